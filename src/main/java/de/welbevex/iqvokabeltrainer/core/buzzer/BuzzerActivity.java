/*
 * Runs a reaction game. Each turn shows one target vocable's picture while a small set of vocables
 * is shown as text and spoken one after another in a loop, and the player taps the picture or the
 * text when the spoken word belongs to the picture. BuzzerModel supplies the turns and the word
 * order, and a State field drives handleState. handleState is re-entered from audio completion
 * callbacks, so the loop advances without a timer. A tap sets the state to waiting, scores the
 * answer, plays the target's sound and then starts the next turn, while the tab bar, dashboard,
 * menu and onPause pause or resume the audio chain.
 */
package de.welbevex.iqvokabeltrainer.core.buzzer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.ImageViewUtils;
import com.jalsalia.mUtils.classes.LOG;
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
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;

/**
 * Receives tab bar clicks and dashboard show and hide events through the two delegate interfaces,
 * which are linked in createLayout and unlinked in destroyLayout.
 */
public class BuzzerActivity extends BaseActivity implements MWTabBar.MWTabBarDelegate, Dashboard.DashboardDelegate {

    /**
     * A turn is playable only when the model finds this many vocables, the target plus four
     * others. handleState also compares the category size with it to tell a too-small category
     * from a used-up one.
     */
    private final int nrOfVocablesPerTurn = 5;
    /**
     * Upper bound on turns. The favorites count below is the smaller of the category size and this
     * value, computed when the instance is built, so 7 favorites give 7 turns.
     */
    private final int nrOfGameTurns = 10;
    // 10 turns, each turn has 5 vocables to click => 50 vocables per game. In favorites mode the number of turns
    // is limited by the number of vocables in favorites.
    private final int nrOfGameTurnsFav = ((Vocables.getVocables(CommunicationHelper.getSelectedCategory())
            .size() < nrOfGameTurns)
            ? Vocables.getVocables(CommunicationHelper.getSelectedCategory()).size() : nrOfGameTurns);
    /**
     * Delay handed to AudioUtils.play with each cycled word; normalSpeed and speedUp switch
     * currentDelayAfterAudioCompleted between 700 and 300.
     */
    private final long normalDelayWithAudio = 700;
    private final long fastDelayWithAudio = 300;
    /**
     * Tab bar button ids. tabBarButtonClicked switches on them and setPause, speedUp and
     * normalSpeed look buttons up by them, so each must stay unique.
     */
    private final int BUTTON_PAUSE = 0;
    private final int BUTTON_PLAY = 1;
    private final int BUTTON_NORMALSPEED = 2;
    private final int BUTTON_SPEEDUP = 3;
    private final int BUTTON_FAVORITES = 4;
    private FrameLayout correctFrameLayout;
    private FrameLayout wrongFrameLayout;
    private ImageView vocableImageView;
    private TextView currentTargetVocableTextView;
    /**
     * Both tap handling and the word audio callback check this flag, so no new word or turn starts
     * while play is halted.
     */
    private boolean paused = false;
    /**
     * Audio callbacks compare against this state to decide whether they are still current, so a
     * callback from an earlier step does nothing.
     */
    private State state;
    private long currentDelayAfterAudioCompleted = this.normalDelayWithAudio;
    BuzzerModel buzzerModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.buzzer);

        // Used later for the points lock lookup and the vocable reset in handleState.
        this.gameType = SettingsManager.GameType.buzzer;
        // Favorites get as many turns as there are favorites, capped at 10; every turn offers 5
        // words.
        this.buzzerModel = new BuzzerModel(
                (CommunicationHelper.selectedCategoryIsFavorites()) ? this.nrOfGameTurnsFav : this.nrOfGameTurns,
                this.nrOfVocablesPerTurn);

        this.vocableImageView = (ImageView) this.findViewById(R.id.buzzerVocableImage);
        this.currentTargetVocableTextView = (TextView) this.findViewById(R.id.buzzer_currentWordTextView);
        this.navigationBar = (NavigationBar) this.findViewById(R.id.buzzerNavigationBar);
        this.navigationBar.setBackButtonVisible(true);
        this.correctFrameLayout = (FrameLayout) this.findViewById(R.id.buzzer_correctFrameLayout);
        this.wrongFrameLayout = (FrameLayout) this.findViewById(R.id.buzzer_wrongFramelayout);
        // Both result overlays start hidden. showResultImage reveals one after a tap, and
        // displayCurrentTargetVocable hides both for the next turn.
        this.correctFrameLayout.setVisibility(View.INVISIBLE);
        this.wrongFrameLayout.setVisibility(View.INVISIBLE);
        this.tabBar = (MWTabBar) this.findViewById(R.id.buzzerTabBar);

        this.hintCaption = this.getResources().getString(R.string.introlayer_buzzer_caption);
        this.hintText = this.getResources().getString(R.string.introlayer_buzzer);

        this.navigationBar.setCaption("Buzzer");
        // Tapping either the picture or the word text counts as a buzz.
        this.vocableImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuzzerActivity.this.clickedOnImage();
            }
        });
        this.currentTargetVocableTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuzzerActivity.this.clickedOnImage();
            }
        });

        // createLayout must run before normalSpeed, because normalSpeed selects a tab bar button
        // that exists only once the buttons are added.
        createLayout();

        normalSpeed();

        // The game itself starts in startBaseActivity, not here.
        this.state = State.newGame;
    }

    @Override
    public void startBaseActivity() {
        this.handleState(State.newGame);
    }

    private void createLayout() {
        this.tabBar.delegate = this;
        int width = DisplayUtils.getScreenDimensions(this, 5).x;
        this.tabBar.addTabBarButton(new TabBarButton(this.tabBar, "buzzer_cf_pause", null, width, BUTTON_PAUSE, 0));
        this.tabBar.addTabBarButton(new TabBarButton(this.tabBar, "buzzer_cf_play", null, width, BUTTON_PLAY, 0));
        this.tabBar.addTabBarButton(new TabBarButton(this.tabBar, "buzzer_c_tempo_aus", null, width,
                this.BUTTON_NORMALSPEED, 1));
        this.tabBar.addTabBarButton(new TabBarButton(this.tabBar, "buzzer_c_tempo_an", null, width, this.BUTTON_SPEEDUP,
                1));
        this.favoritesButton = new TabBarButton(this.tabBar, "buzzer_favoriten", null, width, this.BUTTON_FAVORITES, 2);
        this.favoritesButton.addFileName("favoriten_haken_160", TabBarButton.ButtonState.normalToSelected);
        this.favoritesButton.addFileName("favoriten_kreuz_160", TabBarButton.ButtonState.selectedToNormal);
        this.tabBar.addTabBarButton(this.favoritesButton);
        // Play is shown selected at first, matching paused being false.
        this.tabBar.getButton(this.BUTTON_PLAY).setSelected(true);
        this.navigationBar.getDashboard().delegate = this;
    }

    /**
     * Undoes the delegate links set in createLayout and recycles the picture through
     * ImageViewUtils before the activity ends.
     */
    private void destroyLayout() {
        this.tabBar.delegate = null;
        ImageViewUtils.recycle(this.vocableImageView);
        this.navigationBar.getDashboard().delegate = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is kept while isCurrentRunningActivity reports true; otherwise it is torn
        // down and finished rather than left in the background.
        if (this.isCurrentRunningActivity()) {
        } else {
            this.destroyLayout();
            this.finish();
        }
    }

    private void clickedOnImage() {
        // Taps count only while words are being cycled. In waiting, newGame or gameFinished, or
        // while paused, they are ignored, so a second tap on the same word cannot score twice.
        if ((this.paused == false) && (this.state == State.gameIsRunning)) {
            LOG.v(this, "clicked on image in state " + this.state);
            boolean isCorrect = this.buzzerModel.currentVocableMatchesTarget();
            this.showResultImage(isCorrect);
            // Switching to waiting makes the pending completion callback of the word audio do
            // nothing, which stops the loop on the tapped word.
            this.state = State.waiting;

            // The target's sound is played after the tap. When it ends, and only if no other state
            // was entered meanwhile, the next turn begins.
            AudioUtils.play(this, this.buzzerModel.getTargetVocable().getSoundId(this),
                    new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (BuzzerActivity.this.state == State.waiting) {
                                BuzzerActivity.this.handleState(State.newTurn);
                            }
                        }
                    });
            // Points are recorded against the target vocable together with whether the tap was
            // correct.
            SettingsManager.increasePoints(this, this.buzzerModel.getTargetVocable(),
                    isCorrect);
        }
    }

    /**
     * Exactly one overlay is visible afterwards, and a wrong answer also vibrates for
     * Constants.VIBRATE_DURATION.
     */
    public void showResultImage(final boolean wasCorrect) {
        this.correctFrameLayout.setVisibility((wasCorrect) ? View.VISIBLE : View.INVISIBLE);
        this.wrongFrameLayout.setVisibility((wasCorrect) ? View.INVISIBLE : View.VISIBLE);

        if (wasCorrect == false) {
            SystemServiceManager.vibrate(this, Constants.VIBRATE_DURATION);
        }
    }

    /**
     * Re-runs the handler for the state already held. Audio callbacks and unpausing use it to
     * continue where the game stopped.
     */
    private void handleCurrentState() {
        this.handleState(this.state);
    }

    /**
     * Stores newState and then acts on it, often by calling itself for the follow-up state, so
     * newGame, newTurn and gameIsRunning can pass in one call chain. Nothing happens once the
     * activity is finishing, so a late callback cannot restart it. waiting has no branch here; it
     * is left only through the target audio callback.
     */
    private void handleState(State newState) {
        if (!this.isFinishing()) {
            LOG.v(this, "handle state " + newState + " in pause mode " + this.paused + ".... waiting.... ");
            this.state = newState;
            if (this.state == State.newGame) {
                // initNewGame clears the exclusions and draws a turn. On success the newTurn
                // branch draws a fresh turn at once, and that one is played first.
                boolean success = this.buzzerModel.initNewGame();
                if (success) {
                    this.handleState(State.newTurn);
                } else {
                    // A failed start with fewer than 5 vocables in the category can never succeed,
                    // so the only choice is to leave. Otherwise the eligible vocables are used up
                    // and a replay is offered.
                    if (Vocables.getVocables(CommunicationHelper.getSelectedCategory()).size() < this.nrOfVocablesPerTurn) {
                        AlertDialogUtils.show(this,
                                this.getResources().getString(R.string.noVocablesFoundStringTextBuzzer), this
                                        .getResources().getString(R.string.noVocablesFoundStringCaption),
                                new AlertDialogUtils.OnOkClickListener() {

                                    @Override
                                    public void onOkClicked(String message, String title) {
                                        BuzzerActivity.this.finish();
                                    }
                                });
                    } else {
                        // The message depends on whether favorites are selected and whether points
                        // are locked for this game type in the category.
                        AlertDialogUtils.showOkCancelDialog(this, this.getResources().getString(
                                        (!(CommunicationHelper.selectedCategoryIsFavorites()) && !(SettingsManager
                                                .getLockGamePointsForCategory(
                                                        CommunicationHelper.getSelectedCategory(),
                                                        this.gameType)) ? R.string.gameRoundDonePlayMoreTextWithoutPoints
                                                : R.string.buzzerDoneText)),
                                this.getResources().getString(R.string.buzzerDoneCaption),
                                new AlertDialogUtils.OnOkCancelClickListener() {

                                    @Override
                                    public void onOkClicked(String message, String title) {
                                        BuzzerActivity.this.handleState(State.newGame);
                                    }

                                    @Override
                                    public void onCancelClicked(String message, String title) {
                                        BuzzerActivity.this.finish();
                                    }
                                });
                        // The unused-vocable indices are reset as soon as the dialog is shown,
                        // before the player picks OK or Cancel.
                        Vocables.resetUnusedVocableIndices(this.gameType, true, false);
                    }
                }
            } else if (this.state == State.newTurn) {
                // newTurn returns false both when all turns are played and when no full turn of 5
                // could be drawn; either case ends the game.
                if (this.buzzerModel.newTurn() == true) {
                    this.displayCurrentTargetVocable();
                    this.handleState(State.gameIsRunning);
                } else {
                    this.handleState(State.gameFinished);
                }
            } else if (this.state == State.gameIsRunning) {
                // Advances to the next word and speaks it. The word's completion callback comes
                // back here, which forms the loop.
                this.displayNextVocable();
            } else if (this.state == State.gameFinished) {
                // OK starts a new game; Cancel leaves the activity.
                AlertDialogUtils.showOkCancelDialog(this,
                        this.getResources()
                                .getString(
                                        (!(CommunicationHelper.selectedCategoryIsFavorites()) && !(SettingsManager
                                                .getLockGamePointsForCategory(
                                                        CommunicationHelper.getSelectedCategory(),
                                                        this.gameType)) ? R.string.gameRoundDonePlayMoreText
                                                : R.string.gameRoundDonePlayMoreTextFav)),
                        this.getResources().getString(R.string.gameRoundDoneCaption),
                        new AlertDialogUtils.OnOkCancelClickListener() {

                            @Override
                            public void onOkClicked(String message, String title) {
                                BuzzerActivity.this.handleState(State.newGame);
                            }

                            @Override
                            public void onCancelClicked(String message, String title) {
                                BuzzerActivity.this.finish();
                            }
                        });
            }
        }
    }

    /**
     * Prepares the picture for a new turn by hiding the overlays and scaling the target's bitmap
     * to a square of the view's shorter side. For example, a 400x300 view gives 300x300, while a
     * square view keeps the bitmap as loaded.
     */
    private void displayCurrentTargetVocable() {
        this.correctFrameLayout.setVisibility(View.INVISIBLE);
        this.wrongFrameLayout.setVisibility(View.INVISIBLE);
        Bitmap bitmap = this.buzzerModel.getTargetVocable().getBitmap(this);
        // Without a bitmap, setImageBitmap is skipped and the previous turn's picture stays in the
        // view.
        if (bitmap != null) {
            int width = this.vocableImageView.getWidth();
            int height = this.vocableImageView.getHeight();
            if (width > height) {
                bitmap = Bitmap.createScaledBitmap(bitmap, height, height, true);
            } else if (height > width) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
            }
            this.vocableImageView.setImageBitmap(bitmap);
        }
        // The favorites button is updated for the new target, which is what getCurrentVocable
        // returns.
        this.updateFavoritesBarButtonSelectedState();
    }

    /**
     * Shows and speaks the word at the model's current index, passing
     * currentDelayAfterAudioCompleted to AudioUtils.play. On completion the next word follows only
     * if the game is still running and not paused, so a tap or a pause breaks the loop.
     */
    private void displayCurrentVocable() {
        Vocable vocable = this.buzzerModel.getCurrentVocable();
        this.currentTargetVocableTextView.setText(vocable.getArticleAndText());
        AudioUtils.play(this, vocable.getSoundId(this), this.currentDelayAfterAudioCompleted,
                new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if ((BuzzerActivity.this.state == State.gameIsRunning) && !BuzzerActivity.this.paused) {
                            BuzzerActivity.this.handleCurrentState();
                        }
                    }
                });
    }

    /**
     * nextVocable must come before getCurrentVocable, because a new turn starts at index -1.
     */
    private void displayNextVocable() {
        this.buzzerModel.nextVocable();
        this.displayCurrentVocable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground pauses the audio and the loop.
        this.setPause(true);
    }

    @Override
    public boolean tabBarButtonShouldBeClicked(MWTabBar theTabBar, TabBarButton button) {
        return true;
    }

    /**
     * Resuming first tries to continue paused audio so the interrupted word finishes. If nothing
     * was resumed, the remaining tasks are cancelled and the current state is re-entered; in
     * gameIsRunning, for example, the next word is spoken.
     */
    private void setPause(boolean value) {
        this.paused = value;
        // Marks the matching tab button, so the bar shows the actual mode also when the pause
        // comes from the dashboard, the menu or onPause.
        this.tabBar.getButton((this.paused) ? this.BUTTON_PAUSE : this.BUTTON_PLAY).setSelected(true);
        if (this.paused) {
            AudioUtils.pauseAllCurrentRunningAudioTasks();
        } else {
            boolean resumed = AudioUtils.resumeAllCurrentPausedAudioTasks();
            if (!resumed) {
                AudioUtils.cancelAllAudioTasks();
                this.handleCurrentState();
            }
        }
    }

    /**
     * Takes effect from the next spoken word, since the delay is read when displayCurrentVocable
     * starts playback.
     */
    private void speedUp() {
        this.currentDelayAfterAudioCompleted = this.fastDelayWithAudio;
        this.tabBar.getButton(this.BUTTON_SPEEDUP).setSelected(true);
    }

    private void normalSpeed() {
        this.currentDelayAfterAudioCompleted = this.normalDelayWithAudio;
        this.tabBar.getButton(this.BUTTON_NORMALSPEED).setSelected(true);
    }

    @Override
    public void tabBarButtonClicked(MWTabBar theTabBar, TabBarButton button) {
        switch (button.getId()) {
            case BUTTON_PAUSE:
                this.setPause(true);
                break;
            case BUTTON_PLAY:
                this.setPause(false);
                break;
            case BUTTON_NORMALSPEED:
                this.normalSpeed();
                break;
            case BUTTON_SPEEDUP:
                this.speedUp();
                break;
            case BUTTON_FAVORITES:
                // Passes the button's selected state to the base class's favorites handling, which
                // works on the vocable from getCurrentVocable.
                handleCurrentVocableToFavorites(button.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    protected Vocable getCurrentVocable() {
        return this.buzzerModel.getTargetVocable();
    }

    @Override
    public boolean dashboardShouldAppear(Dashboard dashboard) {
        return true;
    }

    /**
     * The dashboard pauses the game while shown; dashboardDidDisappear resumes it.
     */
    @Override
    public void dashboardWillAppear(Dashboard dashboard) {
        this.setPause(true);
    }

    @Override
    public void dashboardDidDisappear(Dashboard dashboard) {
        this.setPause(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Manual, settings and about keep the game paused. Any other item resumes it before
        // MenuManager handles the item.
        if ((item.getItemId() != R.id.menu_manual) && (item.getItemId() != R.id.menu_settings)
                && (item.getItemId() != R.id.menu_about)) {
            this.setPause(false);
        }
        return MenuManager.get().handleOnOptionsItemSelected(this, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the menu pauses the game while the menu is open.
        this.setPause(true);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The states handled by handleState. waiting is set only while the target's sound plays after
     * a tap.
     */
    private enum State {
        newGame, gameIsRunning, newTurn, waiting, resumed, gameFinished
    }

}
