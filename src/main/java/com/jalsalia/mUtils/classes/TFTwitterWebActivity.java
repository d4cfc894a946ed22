/*
 * Hosts a WebView with JavaScript enabled that loads the URL from the authentication_url extra and
 * shows a progress bar while each page loads. Every navigation is checked against the callback
 * string resource, so the callback URL itself is never loaded in the view.
 */
package com.jalsalia.mUtils.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.welbevex.iqvokabeltrainer.core.R;
import com.jalsalia.tUtils.TwitterManager;

/**
 * Shows the Twitter authentication page. The oauth_verifier of the callback URL goes to
 * TwitterManager, which calls twitterOAuthVerifierHandled when it is done.
 */
public class TFTwitterWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_webview);
		final View progressBar = findViewById(R.id.twitter_progress_bar);
		final String callback = getString(de.welbevex.iqvokabeltrainer.core.R.string.sharing_twitter_callback);
		WebView webView = (WebView) findViewById(R.id.twitter_webview_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so a callback URL followed by any query string still
				// counts. All other URLs return false and load normally.
				if (!url.startsWith(callback))
					return false;
				// getQueryParameter yields null when the parameter is absent, and that null is
				// passed on unchanged.
				TwitterManager.get().handleTwitterOAuthVerifier(Uri.parse(url).getQueryParameter("oauth_verifier"), TFTwitterWebActivity.this);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("authentication_url"));
	}

	/**
	 * The flag is never read, so the activity finishes on success and failure alike.
	 */
	public void twitterOAuthVerifierHandled(boolean success) {
		finish();
	}
}
