/*
 * Robolectric tests of the Twitter sign-in through TwitterManager and its web activity against a
 * local TwitterServer. The server is started and stopped around each test that needs it. signIn
 * loads the page the web view was given without following redirects, and passes the Location
 * header to the web view client as the browser would. The test then waits until the web activity
 * finishes. The access token ends up in shared preferences, and a later launch reads it back.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import com.jalsalia.mUtils.SharedPreferencesUtils;
import com.jalsalia.mUtils.classes.TFTwitterWebActivity;
import com.jalsalia.tUtils.TwitterManager;

import de.welbevex.iqvokabeltrainer.host.AppHost;
import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {

	private final AppHost host = new AppHost();
	/**
	 * Each test starts and stops this server in try and finally, so a failed assertion does not
	 * leave it running.
	 */
	private final TwitterServer twitter = new TwitterServer();

	private MenueActivity start() {
		return host.startToMenu();
	}

	private static WebView webView(TFTwitterWebActivity web) {
		return (WebView) web.findViewById(R.id.twitter_webview_view);
	}

	@Test
	public void signInStoresTheAccessTokenAndTheNextStartRestoresIt() throws Exception {
		twitter.start();
		try {
			MenueActivity menu = start();
			assertFalse(TwitterManager.get().isTwitterOnline(menu));
			signIn();

			assertTrue(TwitterManager.get().isTwitterOnline(menu));
			String token = SharedPreferencesUtils.getString(menu, "twitter_access_token", null);
			// The stored token must be one this server actually issued, not just any non-empty
			// value.
			assertTrue(twitter.issued(token));
			// A fresh launch restores the stored token into the manager without signing in again.
			new AppHost().launch();
			assertEquals(token, TwitterManager.get().getTwitter().getOAuthAccessToken().getToken());
		} finally {
			twitter.stop();
		}
	}

	@Test
	public void signingInAgainAfterSigningOutGetsAFreshPageAndToken() throws Exception {
		twitter.start();
		try {
			MenueActivity menu = start();
			signIn();
			String first = SharedPreferencesUtils.getString(menu, "twitter_access_token", null);
			// the user signs out, and the app starts again in the same process
			SharedPreferencesUtils.remove(menu, "twitter_access_token");
			SharedPreferencesUtils.remove(menu, "twitter_access_token_secret");
			// The same host starts the menu again, which stands for a restart in the same process
			// after the tokens were removed.
			host.startToMenu();
			signIn();
			assertTrue(TwitterManager.get().isTwitterOnline(menu));
			// The second sign-in yields a different token from the first.
			assertNotEquals(first, SharedPreferencesUtils.getString(menu, "twitter_access_token", null));
		} finally {
			twitter.stop();
		}
	}

	/** The user signs in on the page, which sends the browser on to the app's callback. */
	private void signIn() throws Exception {
		TwitterManager.get().showTwitterAuth();
		TFTwitterWebActivity web = host.runUntilTop(TFTwitterWebActivity.class, 5_000);
		WebView view = webView(web);
		// Redirects are not followed, so the response's Location header holds the callback address
		// the page would send the browser to.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		// The client must claim the callback URL (true) instead of letting the web view load it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location")));
		host.runUntil(web::isFinishing, 5_000);
	}

	@Test
	public void noPageWithoutTheServiceAndNoTokenWithoutTheRightVerifier() throws Exception {
		MenueActivity menu = start();
		TwitterManager.get().showTwitterAuth();
		// Without a server no web page opens, and the menu stays on top after two simulated
		// seconds.
		host.run(2_000);
		assertSame(menu, host.top());

		twitter.start();
		try {
			TwitterManager.get().showTwitterAuth();
			TFTwitterWebActivity web = host.runUntilTop(TFTwitterWebActivity.class, 5_000);
			WebView view = webView(web);
			WebViewClient client = shadowOf(view).getWebViewClient();
			// The sign-in page itself is left to the web view. A denied callback is claimed, yet
			// the activity stays open, so the user can still sign in.
			assertFalse(client.shouldOverrideUrlLoading(view, shadowOf(view).getLastLoadedUrl()));
			assertTrue(client.shouldOverrideUrlLoading(view, "tftwitter://callback?denied=1"));
			host.run(1_000);
			assertFalse(web.isFinishing());

			// A callback with a wrong verifier closes the web activity without leaving the app
			// signed in.
			client.shouldOverrideUrlLoading(view, "tftwitter://callback?oauth_verifier=falsch");
			host.runUntil(web::isFinishing, 5_000);
			assertFalse(TwitterManager.get().isTwitterOnline(menu));
		} finally {
			twitter.stop();
		}
	}
}
