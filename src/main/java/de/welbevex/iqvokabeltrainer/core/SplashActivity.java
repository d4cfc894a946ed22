/*
 * Splash screen that registers for push messages, counts the app start and waits for the expansion
 * file download before loading. The download listener's onDownloadCompleted calls start, which
 * after a short delay preloads vocables on a background thread, updates mute settings, then
 * launches Constants.startActivity and finishes the splash. onStop sets isRunning to false, which
 * the preload reads through shouldContinue to stop early, and also finishes the splash and cancels
 * the download.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvafen.LPPushClient;
import com.jalsalia.mUtils.AppStartUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.tUtils.TwitterManager;
import com.jalsalia.vending.expansion.ExtensionDownloadManager;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

public class SplashActivity extends MWActivity {
	
//static final variables
public static final boolean SHOULD_UNLOCK_PREMIUM_FEATURES = false;
public static final boolean SHOULD_DOWNLOAD_EXTENSION_FILES = true;
	
	
	//
	// instance variables
	//
	private volatile boolean isRunning;
	private Thread loadingThread;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.splash);
		this.findViewById(R.id.splash_debugText).setVisibility(View.GONE);

		// Any failure in push setup is caught and printed so the rest of startup still runs.
		try {
			LPPushClient.getInstance().initWithConfiguration(this, "jalvafen.xml");
			LPPushClient.getInstance().registerDevice(this);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		notifyPushHasBeenReceivedIfNecessary(getIntent());
				
		// Counted once per splash creation; MenueActivity's rating and advertisement rules read
		// this count.
		AppStartUtils.increaseAppStartCount(this);

		//prepare tweeting
		TwitterManager.get().setActivity(this);
		
        this.findViewById(R.id.download_progress_bar).setVisibility(View.GONE);
        this.findViewById(R.id.download_text_view).setVisibility(View.GONE);
        ExtensionDownloadManager.get().setActivity(this);
        ExtensionDownloadManager.get().setOnCompletionListener(new ExtensionDownloadManager.OnCompletionListener() {
        	
			@Override
			public void onProgressChanged(Integer... values) {
				ProgressBar progressBar = (ProgressBar) SplashActivity.this.findViewById(R.id.download_progress_bar);
				TextView textBar = (TextView) SplashActivity.this.findViewById(R.id.download_text_view);
				
				// The first progress callback shows the bar with a maximum of 100, so values[0] is
				// read as a percentage; at 100 the bar is hidden again.
				if(progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(100);
				}

				progressBar.setProgress(values[0]);
				if (values[0] == 100) {
					progressBar.setVisibility(View.GONE);
				}
					
				if(textBar.getVisibility() != View.VISIBLE) {
					textBar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onDownloadCompleted(boolean didDownloadSuccessfully) {
				// After a failed download the start goes on without the missing images.
				start();
			}
		});
        ExtensionDownloadManager.get().expansionFilesDelivered();
        
	}
	
	//
	// instance methods
	//
	
	private void start() {
		
		this.isRunning = true;
		// Waits 250 ms before the loading thread is created and started.
		HandlerUtils.postDelayed(250L, new Runnable() {
			@Override
			public void run() {
				loadingThread = new Thread (new Runnable() {
					@Override
					public void run() {
						Vocables.preloadVocables(SplashActivity.this, new Vocables.PreloadVocablesDelegate() {
							@Override
							public boolean shouldContinue() {
								return SplashActivity.this.isRunning;
							}
						});
						
						SettingsManager.updateMuteSettings();
						
						// If onStop already finished the splash, no next activity is launched.
						if (SplashActivity.this.isFinishing() == false) {
							Intent myIntent = new Intent(SplashActivity.this, Constants.startActivity);
							startActivity(myIntent);
							SplashActivity.this.finish();
						}
					}
				});
				loadingThread.start();
			}
		});
		
	}

	
	//
	// overridden methods
	//
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Leaving the splash abandons loading: the preload stops, the splash finishes and the
		// download is cancelled.
		this.isRunning = false;
		this.finish();
		
		ExtensionDownloadManager.get().cancelDownload();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		notifyPushHasBeenReceivedIfNecessary(intent);
		if (intent != null && intent.getExtras() != null) {
		}
	}
	
	private void notifyPushHasBeenReceivedIfNecessary(Intent intent) {
		// -1 is the default for a missing extra, so only intents carrying a message ID are
		// reported to the push client.
		if (intent.getIntExtra("de.welbevex.iqvokabeltrainer.push_message_id", -1) != -1) {
			int messageID = intent.getIntExtra("de.welbevex.iqvokabeltrainer.push_message_id", -1);
			LPPushClient.getInstance().notifyMessageWithMessageIdHasBeenReceived(this, messageID);
		}
	}
}
