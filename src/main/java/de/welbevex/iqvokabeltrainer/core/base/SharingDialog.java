/*
 * Shows a title-less dialog that cannot be cancelled and has four buttons. show fills in title and
 * message and stores a delegate. A click dismisses the dialog and reports the button's tag number
 * to that delegate once.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jalsalia.mUtils.classes.LOG;

import de.welbevex.iqvokabeltrainer.core.R;

public class SharingDialog extends Dialog implements OnClickListener{
	private SharingDialogDelegate delegate = null;
	
	public SharingDialog(Context context){
		super(context);
		
		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		setContentView(getLayoutInflater().inflate(R.layout.sharingbutton, null));
		
		setCancelable(false);
		
		findViewById(R.id.sharingDialog_button1).setOnClickListener(this);
		findViewById(R.id.sharingDialog_button2).setOnClickListener(this);
		findViewById(R.id.sharingDialog_button3).setOnClickListener(this);
		findViewById(R.id.sharingDialog_button4).setOnClickListener(this);
	}
	
	public void show(String title, String buttonString, SharingDialogDelegate delegate){
		((TextView)findViewById(R.id.sharingDialog_title)).setText(title);
		((TextView)findViewById(R.id.sharingDialog_message)).setText(buttonString);
		
		this.delegate = delegate;
		
		show();
	}
	
	public interface SharingDialogDelegate {
		public void sharingDialogSelectButton(SharingDialog dialog, int pressedButton);
	}

	@Override
	public void onClick(View v) {
		// the button ID is stored as a string tag on the view
		int pressedButtonID = -1;
		
		// A tag that is not a string gives -1; a string tag must parse as a decimal integer or
		// parseInt throws.
		if(v.getTag() instanceof String)
			pressedButtonID = Integer.parseInt((String)v.getTag());
		
		LOG.v(this, "clicked on view " + v + " with pressedButtonID == " + pressedButtonID);
		
		dismiss();
		
		if(delegate != null){
			delegate.sharingDialogSelectButton(this, pressedButtonID);
			// Cleared so each show call reports at most one click.
			delegate = null;
		}
	}
}
