/*
 * A dashboard news screen whose image buttons leave the app through intents. Each intent is
 * started on the activity that MWActivity reports as currently running. Three buttons open fixed
 * URIs from Constants, one opens a rate-app URL from string resources, and one builds a feedback
 * mail from a template filled with device details. Just before the flipper shows the screen, it
 * sets the dashboard caption.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.jalsalia.mUtils.ApplicationUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.Constants;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;

public class NewsView extends LinearLayout implements MWViewFlipper.MWViewFlipperWillAppearDelegate {

    public NewsView( Context context ) {
        super( context );
        inflate(context, R.layout.dashboard_news, this);
        findViewById( R.id.news_aboImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                // Started on the running activity instead of this view's context. The same is done
                // for every button below.
                MWActivity.getCurrentRunningActivity().startActivity( new Intent( Intent.ACTION_VIEW, Constants.newsAboUrl ) );
            }
        } );
        findViewById( R.id.news_facebookImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                MWActivity.getCurrentRunningActivity().startActivity( new Intent( Intent.ACTION_VIEW, Constants.newsFacebookUrl ) );
            }
        } );
        findViewById( R.id.news_twitterImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                MWActivity.getCurrentRunningActivity().startActivity( new Intent( Intent.ACTION_VIEW, Constants.newsTwitterUrl ) );
            }
        } );
        // Feedback
        findViewById( R.id.news_feedbackImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                // Subject and body come from string resources. The body is a template whose
                // placeholders are replaced below.
                String subject = getResources().getString( R.string.feedback_subject );
                String message = getResources().getString( R.string.feedback_message );
                // Versionsmarker, Modell und OS-Version im Mailtext ersetzen
                message = message.replace( "$APPVERSION$", ApplicationUtils.getCurrentVersionString(MWActivity.getCurrentRunningActivity()) );
                // String.replace is literal and replaces every occurrence; a placeholder missing
                // from the template leaves the text unchanged.
                message = message.replace( "$MODEL$", android.os.Build.MODEL );
                // $VERSION$ becomes the release name followed by the API level, so release R on
                // API level N gives "R (API N)".
                message = message.replace( "$VERSION$", android.os.Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")" );

                // ACTION_SEND with a text/plain type offers the mail to apps that accept shared
                // text. EXTRA_EMAIL expects an array of recipients, here one entry.
                Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
                emailIntent.setType( "text/plain" );
                emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { "app-feedback@feedback.example" } );
                emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
                emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, message );

                // Wrapping the intent in createChooser makes the system show an app picker with
                // the resource title every time, instead of reusing a default app.
                MWActivity.getCurrentRunningActivity().startActivity( Intent.createChooser( emailIntent, getResources().getString( R.string.sharing_mail_chooser ) ) );
            }
        } );

        findViewById( R.id.news_bewertenImageView ).setOnClickListener( new OnClickListener() {

            public void onClick( View view ) {
                // The rate URL is read from resources and parsed at tap time.
                MWActivity.getCurrentRunningActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getContext().getString( R.string.CONST_rateAppUrl ) ) ) );
                
            }
        } );
    }

    /**
     * Called by the flipper before this screen appears, so the caption switches to news whenever
     * the screen is shown again.
     */
    public void viewWillApearFromViewFlipper( MWViewFlipper viewFlipper ) {
        BaseActivity.setDashboardCaption( R.string.dashboard_caption_news );
    }
}
