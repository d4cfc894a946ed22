/*
 * Keeps one shared Twitter client and runs its OAuth sign-in through twitter4j. setActivity must
 * be called first, because it builds the client and, when both token preferences exist, restores
 * the saved access token. showTwitterAuth fetches a request token in the background and opens
 * TFTwitterWebActivity with its authentication URL. handleTwitterOAuthVerifier then exchanges that
 * token and the verifier for an access token, saves it to shared preferences and reports back to
 * the web activity. A separate one-shot flag records whether a status update is pending.
 */
package com.jalsalia.tUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.TFTwitterWebActivity;

import de.welbevex.iqvokabeltrainer.core.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManager {

    private static TwitterManager INSTANCE = null;

    /**
     * The instance is created on the first call, and later calls return the same one.
     */
    public static TwitterManager get() {
        if(INSTANCE == null) INSTANCE = new TwitterManager();
        return INSTANCE;
    }

    private static Activity mActiviy;
    private Twitter mTwitter;
    private RequestToken mTwitterRequestToken = null;
    private boolean updateStatus = false;

    public void setActivity(Activity activity) {
        mActiviy = activity;

        // Each call builds a new client, replacing any earlier one along with its access token.
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        if( isTwitterOnline(activity) ){
            // Put the authentificated oAuthToken to the twitter helper
            String token = SharedPreferencesUtils.getString(activity, "twitter_access_token", null);
            String secret = SharedPreferencesUtils.getString(activity, "twitter_access_token_secret", null);

            AccessToken accessToken = new AccessToken(token, secret);
            mTwitter.setOAuthAccessToken(accessToken);
        }
    }

    public Twitter getTwitter(){
        return mTwitter;
    }

    public boolean isTwitterOnline(Activity activity) {
        // Only checks that both keys are stored, not that the token still works.
        return SharedPreferencesUtils.contains(activity, "twitter_access_token") && SharedPreferencesUtils.contains(activity, "twitter_access_token_secret");
    }

    public void showTwitterAuth() {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;

                // Once fetched, the request token is reused until handleTwitterOAuthVerifier has
                // exchanged it for an access token.
                if (mTwitterRequestToken == null) {
                    try {
                        // The callback URL is read from a string resource through mActiviy, so
                        // setActivity must have run.
                        mTwitterRequestToken = mTwitter.getOAuthRequestToken(mActiviy.getString(R.string.sharing_twitter_callback));
                        success = true;
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                } else {
                    success = true;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // On failure nothing is opened and no caller is told.
                if (result) {
                    Intent i = new Intent(mActiviy, TFTwitterWebActivity.class);
                    i.putExtra("authentication_url", mTwitterRequestToken.getAuthenticationURL());
                    mActiviy.startActivity(i);
                }
            }
        }.execute();

    }

    public void handleTwitterOAuthVerifier(final String oauthVerifier, final Activity activity) {
        // A null verifier starts no work and never calls twitterOAuthVerifierHandled.
        if (oauthVerifier != null) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {

                    try {
                        AccessToken at = mTwitter.getOAuthAccessToken(mTwitterRequestToken, oauthVerifier);

                        mTwitter.setOAuthAccessToken(at);
                        // the request token is used up
                        mTwitterRequestToken = null;

                        String token = at.getToken();
                        String secret = at.getTokenSecret();

                        SharedPreferencesUtils.putString(activity, "twitter_access_token", token);
                        SharedPreferencesUtils.putString(activity, "twitter_access_token_secret", secret);

                        return true;
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // Only a TFTwitterWebActivity is told the outcome; any other activity gets no
                    // callback.
                    if (activity instanceof TFTwitterWebActivity)
                        ((TFTwitterWebActivity) activity).twitterOAuthVerifierHandled(result);

                }

            }.execute();
        }
    }

    /**
     * Reads and clears the flag: after setUpdateStatus(true), the first call returns true and
     * every later call returns false until the flag is set again.
     */
    public boolean shouldUpdateStatus() {
        boolean showAlert = updateStatus;
        updateStatus = false;
        return showAlert;
    }

    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }
}
