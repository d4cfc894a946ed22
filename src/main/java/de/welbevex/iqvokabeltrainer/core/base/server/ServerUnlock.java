/*
 * A login screen with mail and password fields. The login button sends both to
 * ServerManager.login, but only after validateUnlockForm has confirmed that neither is empty. The
 * register link pushes a new ServerRegister onto the same flipper and clears this form. Each time
 * the flipper is about to show the screen, it sets the dashboard caption and empties both fields.
 */
package de.welbevex.iqvokabeltrainer.core.base.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.InputMethodManagerUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;

public class ServerUnlock extends LinearLayout implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

    /**
     * The shared flipper, which is also handed to the ServerRegister this screen creates.
     */
    MWViewFlipper viewFlipper;

    private TextView mMailAddress;
    private TextView mPassword;

    public ServerUnlock( MWViewFlipper mwViewFlipper ) {
        super( mwViewFlipper.getContext() );

        inflate( mwViewFlipper.getContext(), R.layout.server_unlock, this );

        viewFlipper = mwViewFlipper;

        mMailAddress = (TextView) findViewById( R.id.server_unlock_mail );
        mPassword = (TextView) findViewById( R.id.server_unlock_password );
        // Masks the typed password.
        mPassword.setTransformationMethod( new PasswordTransformationMethod() );

        // Hide keyboard when clicking background
        findViewById( R.id.server_unlock_layout ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                InputMethodManagerUtils.hideHeyboard( view );
            }
        } );

        // Login user
        findViewById( R.id.server_unlock_login_button ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                // The login call is skipped when either field is empty; the validator has then
                // already shown its alert.
                if ( validateUnlockForm() ) {
                    ServerManager.login( mMailAddress.getText().toString(), mPassword.getText().toString(), MWActivity.getCurrentRunningActivity(), ServerUnlock.this );
                }
            }

        } );

        // ServerRegister laden
        findViewById( R.id.server_unlock_register ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                showServerRegister();
            }
        } );
    }

    public void showServerRegister() {
        // A new ServerRegister is built on every tap. This form is cleared right after the push,
        // so a pop back to it shows empty fields.
        viewFlipper.push( new ServerRegister( viewFlipper ) );
        clearForm();
    }

    /**
     * Checks only that both fields are non-empty. The mail format is not checked here, unlike in
     * the registration form.
     */
    private boolean validateUnlockForm() {
        boolean bValidated = true;

        // Show error if fields are empty
        if ( mMailAddress.getText().length() == 0 || mPassword.getText().length() == 0 ) {

            // Show dialog for errors
            AlertDialog.Builder d = new AlertDialog.Builder( MWActivity.getCurrentRunningActivity() );
            // Not cancelable, so only OK closes the alert, and the method returns false right
            // after showing it.
            d.setTitle( getResources().getString( R.string.login_alert_title ) ).setMessage( getResources().getString( R.string.login_alert ) ).setCancelable( false )
                            .setNeutralButton( "OK", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    dialog.cancel();
                                }
                            } ).create().show();

            // set value to abort
            bValidated = false;
        }

        return bValidated;
    }

    /**
     * Empties both fields; called after opening registration and before each appearance.
     */
    public void clearForm() {
        mMailAddress.setText( "" );
        mPassword.setText( "" );
    }

    /**
     * Sets the unlock caption and clears the form each time the flipper is about to show this
     * screen.
     */
    public void viewWillApearFromViewFlipper( MWViewFlipper viewFlipper ) {
        BaseActivity.setDashboardCaption( R.string.dashboard_caption_unlock );
        this.clearForm();
    }
}
