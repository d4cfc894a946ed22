/*
 * A microphone settings screen that wraps a MicrophoneListenerView from its layout. When the
 * flipper reports that the screen has disappeared, it tells that view to stop listening, so
 * listening ends once the screen is off display.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;

public class SettingsMicrophone extends LinearLayout implements MWViewFlipper.MWViewFlipperDidDisappearDelegate {

    
    /**
     * Looked up once after inflation and kept so the disappear callback can reach it.
     */
    MicrophoneListenerView microphoneListenerView;
    
    public SettingsMicrophone(Context context) {
        super(context);

        inflate(context, R.layout.settings_microphone, this);
        
        this.microphoneListenerView = (MicrophoneListenerView)findViewById( R.id.settings_microphoneListenerView );
    }

    /**
     * The flipper calls this after the screen has gone, and that is the only place listening is
     * stopped.
     */
    public void viewDidDisapearFromViewFlipper( MWViewFlipper viewFlipper ) {
        LOG.v( this, "microphoneListenerView stopListening." );
        this.microphoneListenerView.stopListening();
    }

}
