/*
 * A registration form shown on the flipper. Taps on the gender rows and the terms row set three
 * boolean flags and swap their icons between check and circle. The register button reads those
 * flags and the text fields through validateRegisterForm, which shows an alert and returns false
 * on the first problem. Only a valid form is packed into a parameter map and passed to
 * ServerManager.register. The form is cleared each time the flipper is about to show it, and
 * showServerUnlock pops it off again.
 */
package de.welbevex.iqvokabeltrainer.core.base.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsalia.mUtils.InputMethodManagerUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;

import java.util.HashMap;
import java.util.Map;

public class ServerRegister extends ScrollView implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

    /**
     * The flipper this form was pushed onto; showServerUnlock pops it from there.
     */
    MWViewFlipper viewFlipper;

    /**
     * register_male and register_female are set together by the two click handlers, so at most one
     * is true. Both stay false until a choice is made, and that fails validation.
     */
    private boolean register_male = false;
    private boolean register_female = false;
    /**
     * Flipped on each tap of the terms row, so a second tap withdraws the acceptance.
     */
    private boolean accept_terms = false;

    private TextView mFirstName;
    private TextView mLastName;
    private TextView mMailAddress;
    private TextView mPassword;
    private TextView mPassword2;
    private TextView mProductNumber;
    private TextView mTermsText;

    public ServerRegister( MWViewFlipper mwViewFlipper ) {
        super( mwViewFlipper.getContext() );

        inflate( mwViewFlipper.getContext(), R.layout.server_register, this );

        viewFlipper = mwViewFlipper;

        mFirstName = (TextView) findViewById( R.id.server_register_first_name );
        mLastName = (TextView) findViewById( R.id.server_register_last_name );
        mMailAddress = (TextView) findViewById( R.id.server_register_mail );
        mPassword = (TextView) findViewById( R.id.server_register_password );
        mPassword2 = (TextView) findViewById( R.id.server_register_password2 );
        mProductNumber = (TextView) findViewById( R.id.server_register_product_number );
        mTermsText = (TextView) findViewById( R.id.server_register_terms_text );

        // Mask password input and render the terms text with styled, clickable links
        mPassword.setTransformationMethod( new PasswordTransformationMethod() );
        mPassword2.setTransformationMethod( new PasswordTransformationMethod() );
        // The anchors are rewritten in their escaped form (&lt;a href=), since that is how the
        // resource text holds them. The colour is inserted as the decimal int from getColor, which
        // is negative when the alpha byte is 0x80 or above.
        mTermsText.setText( Html.fromHtml( getResources().getString( R.string.register_terms_text ).replaceAll(
                "&lt;a href=",
                "&lt;a style=\"text-decoration:none;color:" + getResources().getColor( R.color.langenscheidYellow_75Transparent ) + ";\" href=" ) ) );
        // LinkMovementMethod makes the links in the terms text respond to taps; without it they
        // would only be drawn.
        mTermsText.setMovementMethod( LinkMovementMethod.getInstance() );

        // Hide keyboard when clicking background
        findViewById( R.id.server_register_layout ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                InputMethodManagerUtils.hideHeyboard( view );
            }
        } );

        // Set register as female
        findViewById( R.id.server_register_female ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                // Both flags are written on every tap, which keeps male and female exclusive.
                register_female = true;
                register_male = false;
                ((ImageView) findViewById( R.id.server_register_female_img )).setImageResource( R.drawable.status_haken );
                ((ImageView) findViewById( R.id.server_register_male_img )).setImageResource( R.drawable.status_kreis );
            }
        } );

        // Set register as male
        findViewById( R.id.server_register_male ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                register_female = false;
                register_male = true;
                ((ImageView) findViewById( R.id.server_register_female_img )).setImageResource( R.drawable.status_kreis );
                ((ImageView) findViewById( R.id.server_register_male_img )).setImageResource( R.drawable.status_haken );
            }
        } );

        // Accept terms of use
        findViewById( R.id.server_register_accept_terms ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                accept_terms = !accept_terms;
                ((ImageView) findViewById( R.id.server_register_accept_terms_img )).setImageResource( accept_terms ? R.drawable.status_haken : R.drawable.status_kreis );
            }
        } );

        // Register user
        findViewById( R.id.server_register_button ).setOnClickListener( new OnClickListener() {

            public void onClick( View v ) {
                // Nothing is sent unless validation passes. On failure validation has already
                // shown its own dialog.
                if ( validateRegisterForm() ) {

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put( "mailAddress", mMailAddress.getText().toString() );
                    parameters.put( "password", mPassword.getText().toString() );
                    // Only register_male is tested, because after validation exactly one flag is
                    // set, so false here means female.
                    parameters.put( "salutation", ((register_male) ? "herr" : "frau") );
                    parameters.put( "firstName", mFirstName.getText().toString() );
                    parameters.put( "lastName", mLastName.getText().toString() );
                    // Validation requires accept_terms, so this is always "1" when a request is
                    // sent.
                    parameters.put( "tosAccepted", (accept_terms) ? "1" : "0" );
                    parameters.put( "serialNumber", mProductNumber.getText().toString() );

                    // The request goes to ServerManager together with the running activity and
                    // this form; what happens after the reply is decided there.
                    ServerManager.register( parameters, MWActivity.getCurrentRunningActivity(), ServerRegister.this );
                }
            }

        } );
    }

    /**
     * Pops this form off the flipper and returns to the screen below it, such as the unlock screen
     * whose showServerRegister pushed it.
     */
    public void showServerUnlock() {
        viewFlipper.pop();
    }

    /**
     * Works in two stages. If any field is empty, the salutation is missing or the terms are not
     * accepted, one generic alert is shown. Otherwise the checks run in order: salutation, names,
     * mail format, matching passwords, password length, product number and terms. The first
     * failure picks the alert text, and the method returns true only when every check passes.
     */
    private boolean validateRegisterForm() {
        boolean bValidated = true;
        String strMessage = "";
        String strTitle = "";

        // Bei fehlenden Angaben wird ein Hinweis angezeigt
        if ( ((!register_female && !register_male) || mFirstName.getText().length() == 0
                || mLastName.getText().length() == 0 || mMailAddress.getText().length() == 0
                || mPassword.getText().length() == 0 || mPassword2.getText().length() == 0
                || mProductNumber.getText().length() == 0 || accept_terms == false) ) {

            // Showing alertDialog
            AlertDialog.Builder d = new AlertDialog.Builder( MWActivity.getCurrentRunningActivity() );
            // setCancelable(false) means only the OK button closes the alert.
            d.setTitle( getResources().getString( R.string.register_alert_title ) ).setMessage(
                    getResources().getString( R.string.register_alert ) ).setCancelable( false ).setNeutralButton(
                    "OK", new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int id ) {
                            dialog.cancel();
                        }
                    } ).create().show();

            // bValidated Wert zum Abbruch setzen
            bValidated = false;
        } else {

            // Falls keine Angaben fehlen, wird jedes Einzelne gecheckt

            strTitle = getResources().getString( R.string.register_alert_default_title );
            // Default title and message, used by any failing check below that does not set its own
            // text.
            strMessage = getResources().getString( R.string.register_alert_default );

            // Check for salutation
            if ( register_female || register_male ) {

                // Check for firstname
                if ( mFirstName.getText().length() != 0 ) {

                    // Check for lastname
                    if ( mLastName.getText().length() != 0 ) {

                        // Check if mail is valid
                        if ( ServerManager.checkEmail( mMailAddress.getText().toString() ) ) {

                            // Check if both passwords are equal
                            if ( mPassword.getText().toString().equals( mPassword2.getText().toString() ) ) {

                                // Check if password is longer than 7 but shorter than 21
                                if ( mPassword.getText().length() >= 8
                                        && mPassword2.getText().length() <= 20 ) {

                                    // Check for productnumber
                                    if ( mProductNumber.getText().length() != 0 ) {

                                        // Check for accepted terms
                                        if ( !accept_terms ) {
                                            bValidated = false;
                                        }

                                    } else {
                                        bValidated = false;
                                    }

                                } else {
                                    strTitle = getResources().getString( R.string.register_alert_password_title );
                                    strMessage = getResources().getString( R.string.register_alert_password );
                                    // A length failure also clears both fields, as a mismatch
                                    // does.
                                    clearPassword();
                                    bValidated = false;
                                }

                            } else {
                                strTitle = getResources().getString( R.string.register_alert_password2_title );
                                strMessage = getResources().getString( R.string.register_alert_password2 );
                                clearPassword();
                                bValidated = false;
                            }

                        } else {
                            strTitle = getResources().getString( R.string.register_alert_mail_title );
                            strMessage = getResources().getString( R.string.register_alert_mail );
                            bValidated = false;
                        }

                    } else {
                        bValidated = false;
                    }

                } else {
                    bValidated = false;
                }

            } else {
                bValidated = false;
            }

            // Showing alertDialog if alert message was set for validation
            if ( !bValidated ) {
                AlertDialog.Builder d = new AlertDialog.Builder( MWActivity.getCurrentRunningActivity() );
                d.setTitle( strTitle ).setMessage( strMessage ).setCancelable( false ).setNeutralButton( "OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick( DialogInterface dialog, int id ) {
                                dialog.cancel();
                            }
                        } ).create().show();
            }
        }

        return bValidated;
    }

    /**
     * Resets the three flags, their icons and all six text fields. It runs before each appearance,
     * so a form shown again starts empty.
     */
    public void clearForm() {
        register_male = register_female = accept_terms = false;
        ((ImageView) findViewById( R.id.server_register_female_img )).setImageResource( R.drawable.status_kreis );
        ((ImageView) findViewById( R.id.server_register_male_img )).setImageResource( R.drawable.status_kreis );
        mFirstName.setText( "" );
        mLastName.setText( "" );
        mMailAddress.setText( "" );
        mPassword.setText( "" );
        mPassword2.setText( "" );
        mProductNumber.setText( "" );
        ((ImageView) findViewById( R.id.server_register_accept_terms_img )).setImageResource( R.drawable.status_kreis );
    }

    private void clearPassword() {
        mPassword.setText( "" );
        mPassword2.setText( "" );
    }

    /**
     * Called by the flipper before this form is shown, so earlier input never carries over.
     */
    public void viewWillApearFromViewFlipper( MWViewFlipper viewFlipper ) {
        this.clearForm();
    }
}
