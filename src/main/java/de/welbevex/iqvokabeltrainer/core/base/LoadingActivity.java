/*
 * Loading screen that takes its target from static fields set before it starts. It waits 1.5
 * seconds after resuming, then opens the next or previous activity with a fade.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalia.mUtils.classes.HandlerUtils;

import de.welbevex.iqvokabeltrainer.core.R;

public class LoadingActivity extends Activity {

	public static Class<? extends Activity> nextActivity;
	public static Class<? extends Activity> previousActivity;
	public Class<? extends Activity> _nextActivity;
	public Class<? extends Activity> _previousActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		// The statics are copied and then cleared, so a later launch cannot reuse a stale target.
		this._nextActivity = nextActivity;
		this._previousActivity = previousActivity;
		nextActivity = null;
		previousActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		HandlerUtils.postDelayed(1500L, new Runnable() {
			
			@Override
			public void run() {
				// Only the previous-activity path finishes this screen; going forward leaves it on
				// the back stack. Each field is cleared after use, so a later resume starts
				// nothing again.
				if(_nextActivity!=null){
					startActivity(new Intent(LoadingActivity.this, _nextActivity));
					_nextActivity = null;
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				} else if(_previousActivity!=null){
					startActivity(new Intent(LoadingActivity.this, _previousActivity));
					_previousActivity = null;
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					finish();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// back is disabled while loading
	}
}
