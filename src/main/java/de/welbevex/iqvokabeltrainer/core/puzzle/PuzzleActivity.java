/*
 * Runs a spelling game in which the player rebuilds a vocabulary word by tapping its letters in
 * order in a grid of shuffled cells. A private state machine in handleState drives each game. It
 * starts a game from LetterPuzzleModel, shows each word with its picture, waits for each letter,
 * awards points, plays the word's sound and then moves on. Grid taps and the joker tab button both
 * end in takeLetterFromLetterView, which asks the model whether the letter is the expected one and
 * then either advances the state or records a mistake. Counters for mistakes and jokers are reset
 * for each word and decide how points are passed on at its end.
 */
package de.welbevex.iqvokabeltrainer.core.puzzle;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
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
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;
import de.welbevex.iqvokabeltrainer.core.puzzle.model.LetterPuzzleModel;
import de.welbevex.iqvokabeltrainer.core.puzzle.view.LetterGridView;
import de.welbevex.iqvokabeltrainer.core.puzzle.view.LetterView;

public class PuzzleActivity extends BaseActivity implements LetterGridView.LetterGridViewDelegate, MWTabBar.MWTabBarDelegate {
    /**
     * Holds all game progress: the current word, the character position and the remaining
     * vocables. The activity reads it and only moves it forward through handleState.
     */
    LetterPuzzleModel puzzelModel;
    private LetterGridView letterGridView;
    private TextView currentVocableTextView;
    private ImageView imageView;
    /**
     * Counts wrong letter taps on the current word. It is reset in newTurn and checked in
     * endOfTurn.
     */
    private int wrongLetterClickedCount;
    private State state;
    private final int maxWrongLetterclicks = 0;
    /**
     * Counts joker uses on the current word and is reset in newTurn. Using at most one joker still
     * passes true to increasePoints.
     */
    private int jokerCount;
    private final int maxJockerCount = 1;
    private TextView counterTextView;
    private TabBarButton jockerTabBarButton;
    private final String FILL_CHAR = "_";
    /**
     * True only while the state machine waits for a letter, that is, after newLetter found a next
     * character. Through tabBarButtonShouldBeClicked it decides whether the joker button can be
     * pressed.
     */
    private boolean userInputAlowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_puzzle);

        gameType = SettingsManager.GameType.puzzle;

        currentVocableTextView = (TextView) findViewById(R.id.puzzle_TextView);
        letterGridView = (LetterGridView) findViewById(R.id.puzzle_letterGridView);
        // Grid taps come back through clickedOnLetterView.
        letterGridView.delegate = this;
        imageView = (ImageView) findViewById(R.id.puzzle_imageView);
        tabBar = (MWTabBar) findViewById(R.id.puzzle_TabBar);
        // The tab bar asks tabBarButtonShouldBeClicked before it delivers tabBarButtonClicked.
        tabBar.delegate = this;
        navigationBar = (NavigationBar) findViewById(R.id.letterPuzzle_NavigationBar);
        navigationBar.setBackButtonVisible(true);
        counterTextView = (TextView)findViewById(R.id.puzzle_counterTextView);

        hintCaption = getResources().getString(R.string.introlayer_puzzle_caption);
        hintText = getResources().getString(R.string.introlayer_puzzle);

        navigationBar.setCaption("Letter Puzzle");

        // The model is created here but stays empty until startBaseActivity sends the newGame
        // state.
        puzzelModel = new LetterPuzzleModel();

        createLayout();
    }

    /**
     * Adds the joker button with id 0 and the favorites button with id 1. Both are sized from
     * DisplayUtils.getScreenDimensions(this, 2).x. tabBarButtonClicked switches on these ids, so
     * changing an id means changing both places.
     */
    private void createLayout() {
        int newWidth = DisplayUtils.getScreenDimensions(this, 2).x;

        jockerTabBarButton = new TabBarButton(tabBar, "joker", null, newWidth, 0, 0);
        tabBar.addTabBarButton(jockerTabBarButton);

        favoritesButton = new TabBarButton(tabBar, "favoriten_320", null, newWidth, 1, 1);
        favoritesButton.addFileName("favoriten_haken_320", TabBarButton.ButtonState.normalToSelected);
        favoritesButton.addFileName("favoriten_kreuz_320", TabBarButton.ButtonState.selectedToNormal);
        tabBar.addTabBarButton(favoritesButton);
    }


    @Override
    public void startBaseActivity() {
        // Starts the game loop; from here on everything is driven by handleState.
        handleState(State.newGame);
    }

    private void destroyLayout(){
        tabBar.destroyAllButtons();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Unless this activity still counts as the running one, the tab bar buttons are torn down
        // and the activity finishes, so a stopped puzzle is not resumed later.
        if (!isCurrentRunningActivity()) {
            destroyLayout();
            finish();
        }
    }

    /**
     * Squares the picture to the shorter side of the image view. A 300x200 view and a 200x300 view
     * both scale it to 200x200, and a view with equal sides keeps the bitmap as loaded. The method
     * then refreshes the favorites button and refills the grid with one cell per distinct
     * character of the word, so repeated letters share one cell.
     */
    private void displayCurrentVocable() {
        Bitmap bitmap = puzzelModel.getCurrentVocable().getBitmap(this);
        if (bitmap != null) {
            int calculatedWidth = imageView.getWidth();
            int calculatedHeight = imageView.getHeight();

            if (calculatedWidth > calculatedHeight) {
                bitmap = Bitmap.createScaledBitmap(bitmap, calculatedHeight, calculatedHeight, true);
            } else if (calculatedHeight > calculatedWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, calculatedWidth, calculatedWidth, true);
            }

            imageView.setImageBitmap(bitmap);
        }

        updateFavoritesBarButtonSelectedState();

        // Every character is placed with getRandomEmptyLetterView, so without clearing first the
        // previous word's letters would stay and take up empty cells.
        letterGridView.clear();
        for (Character c : puzzelModel.getCharactersOfCurrentVocable()) {
            letterGridView.getRandomEmptyLetterView().setCharacter(c.toString());
        }
    }

    /**
     * Shows the article prefix plus the word, with every non-space character not yet found shown
     * as "_". For "my cat" while 'c' is expected (position 3) the text is "my ___", so the
     * expected letter itself is hidden too.
     */
    private void updateCurrentVocableText() {
        Vocable v = puzzelModel.getCurrentVocable();
        String displayText = v.getArticlePrefixString() + puzzelModel.getProcessedTextOfCurrentVocable(FILL_CHAR);
        currentVocableTextView.setText(displayText);
    }

    /**
     * Shows how many non-space letters are still to be found, including the expected one, because
     * it runs before the model advances. For "my cat" it shows 5 before the first letter and 4
     * after 'm' is taken.
     */
    private void updateCounter(){
        counterTextView.setText(puzzelModel.getRemainingCharacterCount() + "");
    }

    /**
     * Stores the new state and acts on it. Several states chain straight into the next by
     * recursive calls, so one call can run newGame, newTurn and newLetter in a row. The chain
     * pauses only while it waits for a letter tap, the end of the word's sound or a dialog answer.
     */
    private void handleState(State newState) {
        // Callbacks from audio, dialogs and delayed runnables can arrive after finish(). Returning
        // here keeps them from starting a new turn or showing a dialog.
        if (isFinishing()) {
            return;
        }

        this.state = newState;

        if (this.state == State.newGame) {
            // Input stays blocked while the game is set up; newLetter enables it again.
            userInputAlowed = false;

            puzzelModel.initNewGame();
            if (!puzzelModel.hasNextVocable()) {
                handleState(State.noVocablesAvailable);
            } else {
                handleState(State.newTurn);
            }
        } else if (this.state == State.newTurn) {
            // The counters are per word, so a mistake on one word does not affect points on the
            // next.
            jokerCount = 0;
            wrongLetterClickedCount = 0;

            // When the model has no next vocable, because the list is used up or the turn counter
            // hit its limit, the round ends with the gameEnded dialog.
            if (puzzelModel.hasNextVocable()) {
                puzzelModel.newTurn();
                displayCurrentVocable();
                handleState(State.newLetter);
            } else {
                handleState(State.gameEnded);
            }
        } else if (this.state == State.newLetter) {
            updateCounter();
            // Once all characters are taken, input is blocked, so no joker can be used while the
            // sound plays.
            if (puzzelModel.hasNextCharacter()) {
                userInputAlowed = true;
                puzzelModel.nextCharacter();
                updateCurrentVocableText();
            } else {
                userInputAlowed = false;
                handleState(State.endOfTurn);
            }
        } else if (this.state == State.endOfTurn) {
            Vocable currentVocable = puzzelModel.getCurrentVocable();
            updateCounter();
            // Passes true only with no wrong taps and at most one joker. For example, 0 wrong taps
            // and 1 joker give true, while 0 wrong taps with 2 jokers, or 1 wrong tap with 0
            // jokers, give false.
            SettingsManager.increasePoints(this, currentVocable, (wrongLetterClickedCount > 0 || jokerCount > 1) ? false : true);
            // Replaces the masked text with the complete word and its article.
            currentVocableTextView.setText(currentVocable.getArticlePrefixString() + currentVocable.getOriginalText());

            // The next word starts only from this completion listener, so the game moves on only
            // after the sound has finished.
            AudioUtils.play(this, puzzelModel.getCurrentVocable().getSoundId(this), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handleState(State.newTurn);
                }
            });
        } else if (this.state == State.noVocablesAvailable) {
            // The message text depends on whether the favorites category is selected or points are
            // locked for this category and game type. OK resets the unused-vocable indices for
            // this game type and starts again; cancel closes the activity.
            AlertDialogUtils.showOkCancelDialog(this, getResources().getString((CommunicationHelper.selectedCategoryIsFavorites() 
                        || SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType)) ? R.string.letterPuzzleDoneText : R.string.gameRoundDonePlayMoreTextWithoutPoints), getResources().getString(R.string.letterPuzzleDoneCaption), new AlertDialogUtils.OnOkCancelClickListener() {
                @Override
                public void onOkClicked(String message, String title) {
                    Vocables.resetUnusedVocableIndices(gameType, true, false);
                    handleState(State.newGame);
                }

                @Override
                public void onCancelClicked(String message, String title) {
                    finish();
                }
            });
        } else if (this.state == State.gameEnded) {
            // Uses the same text choice as above with the round-end strings. OK starts a new game
            // without resetting the indices; cancel closes the activity.
            AlertDialogUtils.showOkCancelDialog(this,
                    getResources().getString((CommunicationHelper.selectedCategoryIsFavorites() 
                        || SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType)) ? R.string.gameRoundDonePlayMoreTextFav : R.string.gameRoundDonePlayMoreText),
                    getResources().getString(R.string.gameRoundDoneCaption),
                    new AlertDialogUtils.OnOkCancelClickListener() {
                        @Override
                        public void onOkClicked(String message, String title) {
                            handleState(State.newGame);
                        }

                        @Override
                        public void onCancelClicked(String message, String title) {
                            finish();
                        }
                    });


        }
    }

    /**
     * Grid taps and the joker both use this method, and the cell animates with the result either
     * way. A correct letter disables its cell only when the letter does not occur again later in
     * the word, ignoring case. For "anna" the 'a' cell stays enabled after the first 'a' and is
     * disabled after the last one. The state then moves to the next letter. A wrong letter counts
     * as a mistake, vibrates the device and, after 400 ms, blinks the joker button.
     */
    private void takeLetterFromLetterView(final LetterView letterView) {
        final String letter = letterView.getCharacter();

        boolean letterIsCorrect = puzzelModel.letterIsCorrect(letter);
        letterView.animate(letterIsCorrect);

        if (letterIsCorrect) {
            // This check runs before handleState, while the model still points at the matched
            // letter, so the remaining text is what comes after it.
            if (!puzzelModel.currentVocableContainsLetterInRemainingText(letter)) {
                letterView.setEnabled(false);
            }

            handleState(State.newLetter);
        } else {
            wrongLetterClickedCount++;

            SystemServiceManager.vibrate(PuzzleActivity.this, Constants.VIBRATE_DURATION);

            // blink the joker button as a hint
            HandlerUtils.postDelayed(400, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Makes three 100 ms phases: opaque to transparent, back again, then out
                        // once more (repeat count 2 in reverse mode).
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(100);
                        animation.setRepeatCount(2);
                        animation.setRepeatMode(Animation.REVERSE);

                        if (jockerTabBarButton != null) {
                            jockerTabBarButton.clearAnimation();
                            jockerTabBarButton.startAnimation(animation);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void clickedOnLetterView(final LetterView letterView) {
        takeLetterFromLetterView(letterView);
    }

    /**
     * Counts the joker, then asks the grid for the cell holding the expected character. That cell
     * goes through the same path as a tap, so the joker's pick is judged like any other.
     */
    private void takeJoker() {
        jokerCount++;
        LetterView letterView = letterGridView.getLetterViewForCharacter(puzzelModel.getCurrentCharacter());
        takeLetterFromLetterView(letterView);
    }

    @Override
    public boolean tabBarButtonShouldBeClicked(MWTabBar pTabBar, TabBarButton pButton) {
        // The favorites button can always be clicked; the joker only while a letter is expected.
        return (pButton == favoritesButton ) ? true : userInputAlowed;
    }

    @Override
    public void tabBarButtonClicked(MWTabBar pTabBar, final TabBarButton pButton) {
        // These ids are the ones given in createLayout: 0 for the joker, 1 for favorites.
        switch (pButton.getId()) {
            case 0:
                takeJoker();
                // Selecting the button and deselecting it 100 ms later gives a short visual press.
                pButton.setSelected(true);
                HandlerUtils.postDelayed(100, new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            pButton.setSelected(false);
                        }
                    }
                });
                break;
            case 1:
                // Passes the button's selection state to BaseActivity's favorites handling.
                handleCurrentVocableToFavorites(pButton.isSelected());
                break;

            default:
                break;
        }
    }

    @Override
    protected Vocable getCurrentVocable() {
        return puzzelModel.getCurrentVocable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuManager.get().handleOnOptionsItemSelected(this, item);
    }

    /**
     * newGame and newTurn always pass straight on to another state. newLetter waits for a tap,
     * endOfTurn for the end of the sound, and gameEnded and noVocablesAvailable for a dialog
     * answer.
     */
    private enum State {
        newGame,
        newTurn,
        endOfTurn,
        newLetter,
        gameEnded,
        noVocablesAvailable
    }
}
