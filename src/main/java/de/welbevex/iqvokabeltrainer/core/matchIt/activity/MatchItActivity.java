/*
 * Runs a timed or untimed vocabulary matching game, with every step routed through the state
 * machine in handleState. Each round fills the model and grid with a growing number of vocables,
 * reveals and plays each card once as an intro, then plays the current vocable and waits for a
 * card tap. A tap is scored, its sound is played, and that sound's completion advances to the next
 * vocable or round. Pause, the timer toggle, the dashboard and the menu all go through setPause or
 * setTimerMode, which stop pending handlers and audio before re-entering the state machine. onStop
 * stops the round timer, and startBaseActivity resumes by re-entering the stored state.
 */
package de.welbevex.iqvokabeltrainer.core.matchIt.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.MWTimer;
import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;
import com.jalsalia.mUtils.guiComponents.mwTabBar.TabBarButton;

import de.welbevex.iqvokabeltrainer.core.Constants;
import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.NavigationBar;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.SystemServiceManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.dashboard.Dashboard;
import de.welbevex.iqvokabeltrainer.core.matchIt.model.MatchItGameModel;
import de.welbevex.iqvokabeltrainer.core.matchIt.view.MatchItGameCardView;
import de.welbevex.iqvokabeltrainer.core.matchIt.view.MatchItGameView;
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;

public class MatchItActivity extends BaseActivity implements MatchItGameView.MatchItGameDelegate,
		MWTabBar.MWTabBarDelegate, Dashboard.DashboardDelegate {
		
	/**
	 * Vocables per round, indexed by nextRound: round 0 uses 4 and round 5 uses 9. Once nextRound
	 * reaches 6 the game counts as won.
	 */
	private static final int[] nrOfVocablesForRound = new int[]{4,5,6,7,8,9};
	
	/**
	 * Passed to the game view's setSize in onCreate.
	 */
	private final int SIZE = 3;
	/**
	 * The countdown text is shown while introTimerCount is 0, 1, 2 and 3, because the check is <=.
	 * That makes four steps of 500 ms, so 2000 ms pass before the round timer starts.
	 */
	private final int TIMER_INTRO_MAX_COUNT = 3;
	private final long introTimerTickDuration = 500;		
		
	/**
	 * Used as TabBarButton ids and as case labels in tabBarButtonClicked, so they must stay
	 * distinct constants.
	 */
	private final int PAUSE_ON_BUTTON_ID = 0;
	private final int PLAY_BUTTON_ID = 1;
	private final int TIMER_OFF_BUTTON_ID = 2;
	private final int TIMER_ON_BUTTON_ID = 3;
	private final int CHANGE_FAVORITES_STATE_BUTTON_ID = 4;
	/**
	 * The round limit is the vocable count times this value. For example, 6 vocables give 24000
	 * ms, which the counter first shows as 24.
	 */
	private final int turnTimeoutDurationPerVocable = 4000;
		
	private MatchItGameModel matchItGameModel;
	private MatchItGameView matchItGameView;
	/**
	 * Starts true until startBaseActivity clears it. While it is true, intro sound completions do
	 * not advance the game, and nextVocable does not start the round timer.
	 */
	private boolean activityDidStop = true;
	/**
	 * Gates card taps and whether the dashboard may appear.
	 */
	private boolean userInputAllowed = false;
	private boolean timerMode = false;
	private MWTimer roundCountdownTimer;
	private HandlerUtils.MWHandler nextVocableHandler;
	private HandlerUtils.MWHandler introTimerHandler;
	private int introTimerCount = 0;
	/**
	 * Index into the grid's card views during the intro; it is -1 before the first increment.
	 */
	private int currentVocableIndexForIntro;
	private boolean pause = false;
	
	/**
	 * Card whose answer sound is still playing. While it is non-null, setPause(false) replays that
	 * sound so the turn can finish after a pause cancelled the audio.
	 */
	private MatchItGameCardView didClickedOnCard = null;
	/**
	 * Card whose intro sound is playing; it is null once the previous intro sound has completed.
	 */
	private MatchItGameCardView vocableForGameStart = null;
	/**
	 * Index into nrOfVocablesForRound; newGameStart sets it to -1 so the first increment gives
	 * round 0.
	 */
	private int nextRound;
	
	/**
	 * Last state given to handleState; startBaseActivity re-enters it. The initial newGameStart
	 * makes the first start begin a game.
	 */
	private MatchItState state = MatchItState.newGameStart;
	
	private TextView currentVocableTextView;
	private TextView counterTextView;
	private View counterView;
	
	private enum MatchItState {
		newGameStart,
		startNextRound,
		initAndShowVocables,
		nextVocable,
		waitForUserInput,
		animationRunning,
		gameIsWon,
		gameEnded
	}
	
	/**
	 * Wires the views, the model, the delegates and the five tab bar buttons; no game starts here,
	 * because startBaseActivity drives the stored state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.matchit);
		

		gameType = SettingsManager.GameType.matchit;
		
		matchItGameModel = new MatchItGameModel();
				
		matchItGameView = (MatchItGameView)findViewById(R.id.matchItGameView);
		
		currentVocableTextView = (TextView)findViewById(R.id.matchItGameTextView);
		navigationBar = (NavigationBar)findViewById(R.id.matchit_navigationBar);
		navigationBar.setBackButtonVisible(true);
		
		counterView = findViewById(R.id.matchit_counter_relativelayout);
		counterTextView = (TextView)findViewById(R.id.matchit_counterTextView);
		
		hintCaption = getResources().getString(R.string.introlayer_matchit_caption);
		hintText = getResources().getString(R.string.introlayer_matchit);

		navigationBar.setCaption("Match it!");
		
		navigationBar.getDashboard().delegate = this;
		
		ViewUtils.setPadding(navigationBar, 0.0);		
	
		matchItGameView.setSize(SIZE);
		matchItGameView.setMatchItGameModel(matchItGameModel);
		matchItGameView.delegate = this;
		matchItGameView.setBackgroundColor(Color.BLACK);
		
		tabBar = (MWTabBar) findViewById(R.id.matchit_tabBar);
		tabBar.delegate = this;
		
		int buttonWidth = DisplayUtils.getScreenDimensions(this,5).x;
				
		tabBar.addTabBarButton(new TabBarButton(tabBar, "matchit_bf_pause", null, buttonWidth, PAUSE_ON_BUTTON_ID, 0));
		tabBar.addTabBarButton(new TabBarButton(tabBar, "matchit_bf_play", null, buttonWidth, PLAY_BUTTON_ID, 0));
		tabBar.addTabBarButton(new TabBarButton(tabBar, "matchit_timer_aus", null, buttonWidth, TIMER_OFF_BUTTON_ID, 1));
		tabBar.addTabBarButton(new TabBarButton(tabBar, "matchit_timer_an", null, buttonWidth, TIMER_ON_BUTTON_ID, 1));
		
		// The favorites button has extra images for its normal-to-selected and selected-to-normal
		// transitions.
		favoritesButton = new TabBarButton(tabBar, "matchit_favoriten_140", null, buttonWidth, CHANGE_FAVORITES_STATE_BUTTON_ID, 2);
		favoritesButton.addFileName("favoriten_haken_160", TabBarButton.ButtonState.normalToSelected);
		favoritesButton.addFileName("favoriten_kreuz_160", TabBarButton.ButtonState.selectedToNormal);			
		tabBar.addTabBarButton(favoritesButton);
					
	}
	
	/**
	 * Copies the favorites, timer and pause flags into the selected state of the tab bar buttons.
	 */
	private void updateGUI() {
		
		updateFavoritesBarButtonSelectedState();
	
		tabBar.getButton(TIMER_ON_BUTTON_ID).setSelected(timerMode);
		tabBar.getButton(PAUSE_ON_BUTTON_ID).setSelected(pause);
	}
	
	/**
	 * Count 0 gives "3 -" and count 1 gives "3 - 2 -"; counts 2 and 3 both give the full text.
	 */
	private String getTimerText() {
		String str;
		if (introTimerCount == 0) {
			str = "3 -";
		}
		else if (introTimerCount == 1) {
			str = "3 - 2 -";
		}
		else {
			str = "3 - 2 - 1";
		}
		return str;
	}
	
	private void updateCounterTextView() {
		// Whole seconds by integer division; for example, 23999 becomes 23.
		long counter = roundCountdownTimer.getTimeOutDelta() / 1000;
		counterTextView.setText(""+counter);		
	}
	
	/**
	 * States chain by direct recursive calls or later through posted runnables and audio
	 * completion callbacks. The isFinishing check stops late callbacks from driving an activity
	 * that is closing.
	 */
	private void handleState(final MatchItState state) {
		
		if (isFinishing()) {
			return;
		}
		
		// Stored first so that startBaseActivity, setPause and the tap handler can see where the
		// game is.
		this.state = state;
		
		System.out.println("handle state " + state);
				
		if (state == MatchItState.newGameStart) {
	
			nextRound = -1;
			
			// With no remaining matchit vocables, a dialog offers to restart from scratch or to
			// quit.
			if (Vocables.hasRemainingVocables(SettingsManager.GameType.matchit)) {
				
				handleState(MatchItState.startNextRound);
			}
			else {
				
				showStartFromScratchOrStopPlayingDialog();
			}
			
		}
		else if (state == MatchItState.startNextRound) {
			
			// The previous round's timer is dropped so its timeout cannot fire during the new
			// round; initAndShowVocables builds a fresh one.
			if (roundCountdownTimer != null) {
				roundCountdownTimer.stop();
				roundCountdownTimer = null;
			}
			
			nextRound++;
			
			if (nextRound < nrOfVocablesForRound.length) {
			
				userInputAllowed = false;
				
				matchItGameView.setBackgroundColor(Color.BLACK);
								
				matchItGameModel.initNewGame(nrOfVocablesForRound[nextRound]);		
				matchItGameView.fillImagesFromGameModelInGrid(true);
	      		    		
	    		// Resets so the intro starts at card 0 and the countdown at "3 -".
	    		currentVocableIndexForIntro = -1;   
	    		introTimerCount = 0;
	    		
	    		counterView.setVisibility(View.INVISIBLE);
	    		
	    		HandlerUtils.postDelayed(1, new Runnable() {
					
					@Override
					public void run() {
						matchItGameView.setBackgroundColor(Color.WHITE);
					}
				});
	    		
	    		// A round with no vocables ends the game as won.
	    		if (matchItGameModel.getVocables().isEmpty()) {
					
					handleState(MatchItState.gameIsWon);
				}
				else {
					
					handleState(MatchItState.initAndShowVocables);
				}
			}
			else {
				
				handleState(MatchItState.gameIsWon);
			}
		}
		else if (state == MatchItState.initAndShowVocables) {
			
			// Input is allowed here only so the dashboard can open; card taps are still rejected
			// because the state is not waitForUserInput.
			userInputAllowed = true;
			
			// While paused, the intro does not advance; setPause(false) re-enters this state or
			// replays the pending intro sound.
			if (!pause) {
			
				currentVocableIndexForIntro++;
				
				// Each intro sound completion re-enters this state and steps the index. After the
				// last card, the game waits 1 second before the first prompt.
				if (currentVocableIndexForIntro < matchItGameModel.getVocables().size()) {
				
					displayNextVocableForGameStart();
				}
				else {
					
					nextVocableHandler = HandlerUtils.postDelayed(MatchItActivity.this, 1000, new Runnable() {
						
						@Override
						public void run() {
										
							if (timerMode) {
								
								if (roundCountdownTimer != null) {
									roundCountdownTimer.stop();
									roundCountdownTimer = null;
								}
																
								// The timer is created and then stopped at once, with its limit
								// set. It starts only in nextVocable, after the 3-2-1 countdown.
								roundCountdownTimer = new MWTimer(1000, true, new MWTimer.MWTimerTimeOutDelegate() {
					    			
					    			@Override
					    			public void onTimerTick(MWTimer timer) {
					    				updateCounterTextView();
					    			}
					    			
					    			@Override
					    			public void onTimeOut(MWTimer timer) {
					    				
					    				timer.stop();
					    				
					    				// The answer sound of a card tapped just before the limit must not
					    				// finish a turn in the next round.
					    				didClickedOnCard = null;
					    				// Cancels the current prompt so it does not overlap the
					    				// next round's intro.
					    				AudioUtils.cancelAllAudioTasks();
					    				handleState(MatchItState.startNextRound);
					    			}
					    		});
								
								roundCountdownTimer.stop();
								
								roundCountdownTimer.setTimeOut(matchItGameModel.getVocables().size() * turnTimeoutDurationPerVocable);
							}
							
							handleState(MatchItState.nextVocable);
						}
					});
				}
			}
		}
		else if (state == MatchItState.nextVocable) {
			
			// Each tick is posted 500 ms later, increments the count and re-enters with the
			// captured nextVocable state. The handler is kept so setPause can stop and resume it.
			if (timerMode && introTimerCount <= TIMER_INTRO_MAX_COUNT) {
				
				currentVocableTextView.setText(getTimerText());
				
				introTimerHandler = HandlerUtils.postDelayed(introTimerTickDuration, new Runnable() {
					
					@Override
					public void run() {
					
						introTimerCount++;
						
						handleState(state);
					}
				});
			}
			else {
				
				// A null handler tells setPause that the countdown is over, so it may start the
				// round timer.
				introTimerHandler = null;
						
				if (timerMode) {
					// When paused, setPause(false) starts the timer later; when stopped,
					// startBaseActivity does.
					if (!pause && !activityDidStop) {
						roundCountdownTimer.start();
					}
					updateCounterTextView();
					counterView.setVisibility(View.VISIBLE);
				}
				
				// When the model has no next vocable, the round is over.
				if (matchItGameModel.hasNextVocable()) {
					playSoundForCurrentVocableForUserInput();
					handleState(MatchItState.waitForUserInput);
				}
				else {
					handleState(MatchItState.startNextRound);
				}
			}
		}
		else if (state == MatchItState.waitForUserInput) {
			
			userInputAllowed = true;
		}
		else if (state == MatchItState.gameIsWon) {
		
			userInputAllowed = false;
			
			// gameEnded is set directly, and no handleState branch matches it, so re-entering it
			// from startBaseActivity does nothing and the dialog is not shown twice.
			this.state = MatchItState.gameEnded;
			
			showStartNewGameRoundDialog();
		}		
	}
	
	/**
	 * OK resets the unused vocable indices and starts over; Cancel finishes the activity.
	 */
	private void showStartFromScratchOrStopPlayingDialog() {
		
		int titleTextResourceId = R.string.matchItDoneCaption;
		
		// In favorites, or when points are locked for the category, a different message text is
		// chosen.
		boolean isGameComplete = (CommunicationHelper.selectedCategoryIsFavorites() || SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType));
		
		int messageId = isGameComplete ? R.string.matchItDoneText : R.string.gameRoundDonePlayMoreTextWithoutPoints;	
		
		AlertDialogUtils.OnOkCancelClickListener listener = new AlertDialogUtils.OnOkCancelClickListener() {
			
			@Override
			public void onOkClicked(String message, String title) {
				
				Vocables.resetUnusedVocableIndices(gameType, true, false);
				handleState(MatchItState.newGameStart);
			}
			
			@Override
			public void onCancelClicked(String message, String title) {
				
				finish();
			}
		};

		AlertDialogUtils.showOkCancelDialog(this, messageId, titleTextResourceId, listener);
	}
	
	/**
	 * Shown after the last round. OK goes to newGameStart, which checks again for remaining
	 * vocables; Cancel goes back.
	 */
	private void showStartNewGameRoundDialog() {
		
		int titleTextResourceId = R.string.gameRoundDoneCaption;
		
		boolean isGameComplete = (CommunicationHelper.selectedCategoryIsFavorites() || SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType));
		
		int messageId = isGameComplete ? R.string.gameRoundDonePlayMoreTextFav : R.string.gameRoundDonePlayMoreText;
		
		AlertDialogUtils.OnOkCancelClickListener listener = new AlertDialogUtils.OnOkCancelClickListener() {
			
			@Override
			public void onOkClicked(String message, String title) {
				
				handleState(MatchItState.newGameStart);
			}
			
			@Override
			public void onCancelClicked(String message, String title) {
				
				onBackPressed();
			}
		};
		
		AlertDialogUtils.showOkCancelDialog(this, messageId, titleTextResourceId, listener);
	}
	
	private void showVocableInTextView(MatchItGameCardView cardView) {
		
		currentVocableTextView.setText(cardView.getVocable().getArticleAndText());
	}
	
	/**
	 * If the previous intro sound completed, the next card is revealed, its text shown and its
	 * sound played. Otherwise the pending card's sound, cut by a pause, is replayed. Completion
	 * clears the pending card and re-enters initAndShowVocables unless the activity has stopped.
	 */
	private void displayNextVocableForGameStart() {
		
		MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				if (!activityDidStop) {				
						
					vocableForGameStart = null;
					
					handleState(MatchItState.initAndShowVocables);
				}
			}
		};
		
		boolean didPreviousSoundPlayToCompletion = (vocableForGameStart == null);		
		
		if (didPreviousSoundPlayToCompletion) {
			
			MatchItGameCardView cardView = matchItGameView.getGameCardViews().get(currentVocableIndexForIntro);
			vocableForGameStart = cardView;
			cardView.show(false);
			showVocableInTextView(cardView);
			cardView.playSound(onCompletionListener);
		}
		else {
			
			vocableForGameStart.playSound(onCompletionListener);
		}
	}
	
	private void playSoundForCurrentVocableForUserInput() {
		
		MatchItGameCardView cardView = matchItGameView.getGameCardViewForVocable(matchItGameModel.getCurrentVocable());
		showVocableInTextView(cardView);
		// With one vocable or fewer in the model, only the text is shown and no sound plays.
		if (matchItGameModel.getVocables().size() > 1) {
			cardView.playSound();
		}
		updateGUI();
	}
	
	/**
	 * The round timer resumes only while an answer is awaited and the game is not paused.
	 * Re-entering the stored state then repeats the interrupted step.
	 */
	@Override
	public void startBaseActivity() {
		
		activityDidStop = false;
		
		// The round limit that onStop stopped runs on while an answer is awaited.
		if (roundCountdownTimer != null && !pause && state == MatchItState.waitForUserInput) {
			roundCountdownTimer.start();
		}
		
		handleState(state);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		updateGUI();
	}
	
	private void destroyLayout() {
		
		tabBar.delegate = null;
		tabBar.destroyAllButtons();
		matchItGameView.destroy();
	}
	
	/**
	 * The round timer stops on every stop. If this is no longer the current running activity, the
	 * layout is torn down and the activity finishes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		activityDidStop = true;
		
		if (roundCountdownTimer != null) {
			roundCountdownTimer.stop();
		}
				
		if (!isCurrentRunningActivity()) {
			
			destroyLayout();
			finish();
		}
	}
	
	/**
	 * Taps count only while waiting for an answer, unpaused and allowed. Clearing userInputAllowed
	 * blocks further taps until the answer sound completes.
	 */
	@Override
	public void matchItGameViewDidSelectCard(MatchItGameView sender, final MatchItGameCardView cardView) {
		
		if (!userInputAllowed || pause || state != MatchItState.waitForUserInput) {
			return;
		}
		
		userInputAllowed = false;
		
		AudioUtils.muteAllCurrentRunningAudioTasks();
		
		// Captured before takeVocable, so markAsUsed records the vocable that was asked while the
		// points go to the tapped card's vocable.
		Vocable targetVocable = matchItGameModel.getCurrentVocable();
		
		boolean wasCorrect = matchItGameModel.takeVocable(cardView.getVocable());
		cardView.showAnimationForTakeCard(wasCorrect);
		if (!wasCorrect) {
			SystemServiceManager.vibrate(this, Constants.VIBRATE_DURATION);
				
		}
		
		boolean inFavorites = CommunicationHelper.selectedCategoryIsFavorites();
	
		SettingsManager.increasePoints(MatchItActivity.this, cardView.getVocable(), wasCorrect);
		SettingsManager.markAsUsed(targetVocable, gameType, wasCorrect, inFavorites);
		
		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				didClickedOnCard = null;
				userInputAllowed = true;
				cardView.hide(true);
				handleState(MatchItState.nextVocable);	
			}
		};
		
		// Set before the sound plays so that, if a pause cancels it, setPause(false) can replay it
		// and finish the turn.
		didClickedOnCard = cardView;
		cardView.playSound(listener);		
	}
	
	/**
	 * Acts only on a change. It unpauses without repeating the prompt, drops pending cards and
	 * handlers, cancels audio and restarts the game from round 0.
	 */
	private void setTimerMode(boolean timerMode) {
		
		if (this.timerMode != timerMode) {
			
			this.timerMode = timerMode;	
			
			if (pause) {
				setPause(false, false);
			}
			
			didClickedOnCard = null;
			vocableForGameStart = null;
			
			if (nextVocableHandler != null) {
				nextVocableHandler.stop();
				nextVocableHandler = null;
			}
			
			if (introTimerHandler != null) {
				introTimerHandler.stop();
				introTimerHandler = null;
				introTimerCount = 0;
			}
									
			AudioUtils.cancelAllAudioTasks();			
			handleState(MatchItState.newGameStart);
		}
	}
	
	private void setPause(boolean value) {
		setPause(value, true);
	}
	
	/**
	 * Does nothing if the value is unchanged. repeatAudio false suppresses replaying the current
	 * prompt on resume.
	 */
	private void setPause(boolean value, boolean repeatAudio) {
		
		if (pause != value) {
			
			pause = value;
						
			if (pause) {
				
				AudioUtils.cancelAllAudioTasks();
				tabBar.getButton(PAUSE_ON_BUTTON_ID).setSelected(true);
			}
			else {
				
				tabBar.getButton(PLAY_BUTTON_ID).setSelected(true);
			}
			
			// The countdown handler is stopped or resumed only while in nextVocable.
			if (introTimerHandler != null && state == MatchItState.nextVocable) {
				if (pause) {
					introTimerHandler.stop();
				}
				else {
					introTimerHandler.resume();				
				}
			}
			
			// During the 3-2-1 countdown the round timer is not started here; nextVocable starts it
			// when the countdown ends.
			if (roundCountdownTimer != null) {
				if (pause) {
					roundCountdownTimer.stop();
				}
				else if (introTimerHandler == null) {
					roundCountdownTimer.start();
				}
			}
			
			// On resume, the intro continues or replays its pending sound. Otherwise a pending
			// answer sound is replayed to finish its turn, or the prompt is played again while
			// waiting.
			if (!pause) {			
				if (state == MatchItState.initAndShowVocables) {
					
					if (vocableForGameStart != null) {
						displayNextVocableForGameStart();
					}
					else {		
						handleState(MatchItState.initAndShowVocables);
					}
				}
				else {		
					
					if (didClickedOnCard != null) {
				
						didClickedOnCard.playSound(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								
								userInputAllowed = true;
								didClickedOnCard.hide(true);
								didClickedOnCard = null;
								
								handleState(MatchItState.nextVocable);
							}
						});
					}
					else if (repeatAudio && state == MatchItState.waitForUserInput) {
						playSoundForCurrentVocableForUserInput();
					}
				}
			}
		}
	}

	/**
	 * The favorites button works only while an answer is awaited, so getCurrentVocable refers to
	 * the vocable being asked.
	 */
	@Override
	public boolean tabBarButtonShouldBeClicked(MWTabBar tabBar, TabBarButton button) {
		
		return button.getId() != CHANGE_FAVORITES_STATE_BUTTON_ID || state == MatchItState.waitForUserInput;
	}
	
	@Override
	public void tabBarButtonClicked(MWTabBar tabBar, TabBarButton button) {
		
		switch (button.getId()) {
		
		case PAUSE_ON_BUTTON_ID: {
			
			setPause(true);
			break;
		}
		
		case PLAY_BUTTON_ID: {
			
			setPause(false);
			break;
		}	
		
		case TIMER_OFF_BUTTON_ID: {

			setTimerMode(false);
			break;
		}
		
		case TIMER_ON_BUTTON_ID: {
			
			setTimerMode(true);
			break;
		}		
		
		case CHANGE_FAVORITES_STATE_BUTTON_ID: {	
			
			handleCurrentVocableToFavorites(button.isSelected());
			break;
		}
			
		}
	}
	
	@Override
	protected Vocable getCurrentVocable() {

		return matchItGameModel.getCurrentVocable();
	}
		
	@Override
	public boolean dashboardShouldAppear(Dashboard dashboard) {
		
		return userInputAllowed;
	}
	
	/**
	 * Opening the dashboard pauses the game, and dashboardDidDisappear resumes it.
	 */
	@Override
	public void dashboardWillAppear(Dashboard dashboard) {
		
		setPause(true);
	}
	
	@Override
	public void dashboardDidDisappear(Dashboard dashboard) {
		
		setPause(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
	}
	
	/**
	 * Manual, settings and about leave the game paused from onMenuOpened; any other item resumes
	 * it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() != R.id.menu_manual && item.getItemId() != R.id.menu_settings && item.getItemId() != R.id.menu_about) {
		
			setPause(false);
		}
		
		return MenuManager.get().handleOnOptionsItemSelected(this, item);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		setPause(true);
		
		return super.onMenuOpened(featureId, menu);
	}
}
