/*
 * Runs a vocable memory game: each round draws vocables, lets MemoryGameModel lay out a 4x4 or 6x6
 * board, and shows each card model as a clickable MasterBrainCardView, with black fillers in empty
 * slots. handleState steps through the round: startNewGame builds the board and flips it face
 * down, userInput unlocks clicks, and restart reveals leftover cards, removes all and offers
 * another round. The model calls back to turn unmatched cards over again or to score and remove a
 * matched pair. The click handler, the sound callbacks and the model callbacks all share
 * userInteractionAllowed and remainingCards.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.jalsalia.mUtils.AlertDialogUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.DisplayUtils;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MGridView;
import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;
import com.jalsalia.mUtils.guiComponents.mwTabBar.TabBarButton;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.BaseActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.NavigationBar;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.masterbrain.model.MemoryCardModel;
import de.welbevex.iqvokabeltrainer.core.masterbrain.model.MemoryGameModel;
import de.welbevex.iqvokabeltrainer.core.masterbrain.model.MemoryGameModelListener;
import de.welbevex.iqvokabeltrainer.core.masterbrain.view.MasterBrainCardView;
import de.welbevex.iqvokabeltrainer.core.menu.MenuManager;

import java.util.List;
import java.util.Vector;

public class MasterBrainActivity extends BaseActivity implements MemoryGameModelListener {
    
    private enum                                            MasterBrainState {
        startNewGame, 
        userInput, 
        restart, 
        gameEnded,
        allVocablesPlayed
    }
    
    /**
     * Holds one view per board slot in row order, card views and filler views alike.
     */
    MGridView                                               gridView;
    
    private HandlerUtils.MWHandler                          autohideVocableTextViewHandler;
    private MemoryGameModel                                 memoryGameModel;
    private TextView                                        vocableTextView;
    /**
     * Count of cards that are face down and still on the board. Clicks lower it, and cards that
     * turn back face down raise it again.
     */
    private int                                             remainingCards;
    
    private final int                                       showVocableTextDuration = 2000; // in ms
    private final int                                       showVocableTextDurationLastPair = 500; // in ms
    private final int                                       SIZE_SMALL = 4;
    private final int                                       SIZE_LARGE = 6;
    /**
     * Side length of the board; SIZE_SMALL gives 16 slots and SIZE_LARGE 36, matching the two tab
     * bar buttons.
     */
    private int                                             currentSize = SIZE_SMALL;
    
    private final int                                       DELAY_BEFORE_ALL_CARDS_ARE_SHOWN = 500;
    private final int                                       DELAY_AFTER_ALL_CARDS_ARE_SHOWN = 500;
    private final int                                       DELAY_AFTER_ALL_CARDS_ARE_HIDDEN = 750;
    private final int                                       DELAY_AFTER_ALL_CARDS_ARE_FLIPPED = 750;
    private final int                                       DELAY_AFTER_WRONG_PAIR_REVEALED = 200;
    
    /**
     * Only real card views, in the order they were created; hideAllCards and flipAllCards hang
     * their completion callback on the last element.
     */
    private Vector<MasterBrainCardView>                     cards                            = new Vector<MasterBrainCardView>();
    /**
     * Gate for both card clicks and tab bar clicks; it is false while the board is being built,
     * animated or finished.
     */
    boolean                                                 userInteractionAllowed           = true;
    /**
     * Stays null until startBaseActivity starts the first game, so that later calls do not restart
     * a running one.
     */
    private MasterBrainState                                state                            = null;
    
    /**
     * Vocables drawn for the current round; an empty list means none are left to play.
     */
    List<Vocable>vocables;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_brain);
        gameType = SettingsManager.GameType.masterbrain;
        
        //gridView
        gridView = (MGridView)findViewById(R.id.masterBrain_GridView);
        gridView.setMakeSquare(true);
        gridView.setShuffle(true);
        gridView.setCellBackgroundColor(Color.BLACK);
        gridView.setBackgroundColor(Color.BLACK);
        
        //vocable text view
        vocableTextView = (TextView)findViewById(R.id.masterbrain_TextView);
        vocableTextView.setVisibility(View.INVISIBLE);
        
        //introlayer
        this.hintCaption = getResources().getString(R.string.introlayer_masterbrain_caption);
        this.hintText = getResources().getString(R.string.introlayer_masterbrain);
        
        //navigation bar
        navigationBar = (NavigationBar)findViewById(R.id.masterBrain_navigationBar);
        navigationBar.setBackButtonVisible(true);
        navigationBar.setCaption("Master Brain");
        
        // tab bar
        tabBar = (MWTabBar) findViewById(R.id.masterBrain_tabBar);
        tabBar.delegate = this;
        int tabButtonWidth = DisplayUtils.getScreenDimensions(this, 2).x;
        tabBar.addTabBarButton(new TabBarButton(tabBar, "masterbrain_16", null, tabButtonWidth, 0,0));
        tabBar.addTabBarButton(new TabBarButton(tabBar, "masterbrain_36", null, tabButtonWidth, 1,0));
        // Button 0 is preselected because currentSize starts at SIZE_SMALL.
        tabBar.getButton(0).setSelected(true);
    }
    
    /**
     * Rebuilds model and views for currentSize. Example: size 4 gives createMemoryCards(4, 4), a
     * 4x4 board, even though up to 36 vocables are requested.
     */
    private void initNewGame() {
        gridView.clearViews();
        gridView.setSize(currentSize);
        vocables = Vocables.getRandomVocables(gameType, 36);
        memoryGameModel = new MemoryGameModel(vocables);
        memoryGameModel.createMemoryCards(currentSize, currentSize);
        // The listener is set on the new model so that flip and pair callbacks reach this
        // activity.
        memoryGameModel.setMemoryGameModelListener(this);
        createCardViews();
    }
    
    /**
     * Walks the board row by row so that the order of grid children matches the model's (x, y)
     * layout.
     */
    private void createCardViews() {
        destroyCardViews();
        Display display = getWindowManager().getDefaultDisplay();
        // Cards are square and sized from the shorter screen side. Example: on a 720x1280 display
        // with size 4, each card is 720 / 4 = 180 px.
        int cardSize = Math.min(display.getWidth(), display.getHeight()) / currentSize;
        remainingCards = 0;
        
        for (int y=0; y<currentSize; y++) {
            for (int x=0; x<currentSize; x++) {
                MemoryCardModel memoryCardModel = memoryGameModel.getMemoryCardModel(x, y);
                // A null model marks an empty slot. A black filler keeps the grid aligned and is
                // not counted in remainingCards.
                if (memoryCardModel != null) {
                    MasterBrainCardView memoryCardView = new MasterBrainCardView(this, memoryCardModel, memoryGameModel, cardSize);
                    memoryCardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickedOnCardView((MasterBrainCardView)view);
                        }
                    });
                    cards.add(memoryCardView);
                    gridView.addView(memoryCardView);
                    ++remainingCards;
                    
                } else {
                    gridView.addView(ViewUtils.createFillView(this, Color.BLACK));
                }
            }
        }
    }
    
    /**
     * Waits 500 ms, flips every card to its back, then after another 100 ms enables input. If the
     * board has no cards, no callback fires and input stays locked.
     */
    private void gameStartAnimation() {
        HandlerUtils.postDelayed(DELAY_BEFORE_ALL_CARDS_ARE_SHOWN, new Runnable() {
            @Override
            public void run() {
                flipAllCards(100, MasterBrainCardView.FlipMode.flipToBack, new Runnable() {
                    @Override
                    public void run() {
                        handleState(MasterBrainState.userInput);
                    }
                });
            }
        });
    }
    
    /**
     * Each branch sets userInteractionAllowed itself. States may also be entered from delayed
     * runnables and dialog buttons, so the stored state is always the latest one requested.
     */
    private void handleState(MasterBrainState state) {
        // Delayed callbacks can arrive after finish(), and starting a new round or dialog at that
        // point would act on a closing activity.
        if (isFinishing())
            return;
        
        this.state = state;
        
        if (state == MasterBrainState.startNewGame) {
            gridView.setBackgroundColor(Color.BLACK);
            userInteractionAllowed = false;
            // Cancels pending cancelable handlers before the board is rebuilt, so delayed
            // runnables from the previous round do not run against the new one.
            HandlerUtils.cancleAllCancleableHandlers();
            initNewGame();
            if (vocables.isEmpty())
                handleState(MasterBrainState.allVocablesPlayed);
            else
                gameStartAnimation();
            
        } else if (state == MasterBrainState.allVocablesPlayed) {
            // Shown when no vocables could be drawn. The message depends on whether the category
            // is not favorites and its points are not locked. OK resets the unused vocable indices
            // for this game type and starts over; Cancel closes the activity.
            AlertDialogUtils.showOkCancelDialog(
                this, 
                getResources().getString(!CommunicationHelper.selectedCategoryIsFavorites()
                        && !SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType)
                        ? R.string.gameRoundDonePlayMoreTextWithoutPoints : R.string.masterBrainDoneText),
                getResources().getString(R.string.masterBrainDoneCaption),
                new AlertDialogUtils.OnOkCancelClickListener() {
                    public void onOkClicked(String message, String title) {
                        Vocables.resetUnusedVocableIndices(gameType, true, false);
                        handleState(MasterBrainState.startNewGame);
                    }
                    public void onCancelClicked(String message, String title) {
                        finish();
                    }
                });
            
        } else if (state == MasterBrainState.userInput) { 
            userInteractionAllowed = true;
            
        } else if (state == MasterBrainState.restart) {
            // Reveals the cards still on the board, removes every card with a 750 ms pause
            // afterwards, then asks whether to play another round.
            userInteractionAllowed = false;
            showLastPair(new Runnable() {
                @Override
                public void run() {
                    LOG.v(this, "show all pairs completed.");
                    hideAllCards(DELAY_AFTER_ALL_CARDS_ARE_HIDDEN, new Runnable() {
                    	@Override
                    	public void run() {
                    		LOG.v(this, "hideAllCards with delay "+DELAY_AFTER_ALL_CARDS_ARE_HIDDEN+" completed.");
                            AlertDialogUtils.showOkCancelDialog(
	                                MasterBrainActivity.this, 
	                                getResources().getString(!CommunicationHelper.selectedCategoryIsFavorites()
	                                        && !SettingsManager.getLockGamePointsForCategory(CommunicationHelper.getSelectedCategory(), gameType)
	                                        ? R.string.gameRoundDonePlayMoreText : R.string.gameRoundDonePlayMoreTextFav),
	                                getResources().getString(R.string.gameRoundDoneCaption),
	                                new AlertDialogUtils.OnOkCancelClickListener() {
	                                public void onOkClicked(String message, String title) {
	                                    handleState(MasterBrainState.startNewGame);
	                                }
	                                public void onCancelClicked(String message, String title) {
	                                    finish();
	                                }
	                            });
                    	}
                    });
                }
            });
            
        } else if (state == MasterBrainState.gameEnded) {
            userInteractionAllowed = false;
        }
    }
    
    /**
     * Only the first call starts a game; later calls keep the current board and state.
     */
    @Override
    public void startBaseActivity() {
        if (state == null)
            handleState(MasterBrainState.startNewGame);
    }
    
    /**
     * Stops audio that is already playing so the sounds do not overlap. When playback finishes and
     * the model reports a win, the restart sequence begins.
     */
    private void playSound(Vocable vocable) {
        int soundId = vocable.getSoundId(this);
        AudioUtils.muteAllCurrentRunningAudioTasks();
        AudioUtils.play(MasterBrainActivity.this, soundId, false, 0, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (memoryGameModel.gameIsWon()) {
                    // Clearing the flag before the restart makes this one-shot. showCards plays a
                    // sound again during restart, and that completion then finds the flag false
                    // and does nothing.
                    if (userInteractionAllowed == true) {
                        userInteractionAllowed = false;
                        // Stops the pending auto-hide if any cards are left, before restart shows
                        // the text again.
                        if (getLastCards().size() > 0 && autohideVocableTextViewHandler != null)
                            autohideVocableTextViewHandler.stop();
                        handleState(MasterBrainState.restart);
                    }
                }
            }
        });
    }
    
    private void clickedOnCardView(MasterBrainCardView cardView) {
    	// Clicks are ignored while exactly two face-down cards remain and a fresh random draw for
    	// this game type yields more than one vocable.
    	if (remainingCards == 2 && Vocables.getRandomVocables(gameType, 36).size() > 1)
    		return;
    	
        boolean closed = !cardView.getMemoryCardModel().getRevealed();
        boolean animationPlaying = cardView.getAnimation() != null;
        boolean removed = cardView.getMemoryCardModel().isRemoved();
        // A click counts only on a face-down card that is not animating or removed, and only while
        // input is allowed. This prevents double clicks from lowering remainingCards twice.
        if (closed && !animationPlaying && !removed && userInteractionAllowed == true) {
            --remainingCards;
            System.out.println("remaining: "+remainingCards);
            cardView.flip(true, null);
            playSound(cardView.getMemoryCardModel().getVocable());
        }
    }
    
    /**
     * Linear search by reference identity; returns null when no view wraps the given model.
     */
    private MasterBrainCardView getCardViewForModel(MemoryCardModel cardModel) {
        MasterBrainCardView foundCardView = null;
        for (MasterBrainCardView cardView : cards) {
            if (cardView.getMemoryCardModel() == cardModel) {
                foundCardView = cardView;
                break;
            }
        }
        return foundCardView;
    }
    
    /**
     * Only the last view in cards gets the callback, so it runs once, when that view's removal
     * ends. With no cards it never runs.
     */
    private void hideAllCards(final long delayAfterCompleted, final Runnable runOnCompleted) {
        for (final MasterBrainCardView cardView : cards) {
            cardView.remove(delayAfterCompleted, (cardView != cards.lastElement()? null : runOnCompleted));
        }
    }
    
    private void flipAllCards(final long delayAfterCompleted, MasterBrainCardView.FlipMode flipMode, final Runnable runOnCompleted) {
        // The background turns white while cards are flipped; startNewGame sets it back to black.
        gridView.setBackgroundColor(Color.WHITE);
        for (final MasterBrainCardView cardView : cards) {
            cardView.flip(flipMode, false, (cardView != cards.lastElement()? null : new Runnable() {
                @Override
                public void run() {
                    // The delay counts from the end of the last card's flip. At game start that is
                    // 100 ms before userInput.
                    HandlerUtils.postDelayed(delayAfterCompleted, runOnCompleted);
                }
            }));
        }
    }
    
    /**
     * Returns the cards whose models are not yet removed, in board order; after a win these are
     * the leftover cards.
     */
    private Vector<MasterBrainCardView> getLastCards() {
        Vector<MasterBrainCardView> lastCards = new Vector<MasterBrainCardView>();
        for (MasterBrainCardView cardView : cards) {
            if (cardView.getMemoryCardModel().isRemoved() == false) {
                lastCards.add(cardView);
            }
        }
        return lastCards;
    }
    
    private void showLastPair(Runnable runOnComplete) {
        Vector<MasterBrainCardView> notRemovedCardViews = getLastCards();
        // With nothing left on the board, the callback runs at once and synchronously, so the
        // restart chain goes straight on to hiding.
        if (notRemovedCardViews.size() > 0) {
            showCards(notRemovedCardViews, 100, runOnComplete);
        } else {
            if (runOnComplete != null)
                runOnComplete.run();
        }
    }
    
    private void showCards(Vector<MasterBrainCardView> cardViews, final long delayAfterCompleted, final Runnable runOnCompleted) {
        for (final MasterBrainCardView memoryCardView : cardViews) {
            
            Vocable vocable = memoryCardView.getMemoryCardModel().getVocable();
            LOG.v(this, "show card " + vocable.getTranslatedText());
            
            //only need to do this for last tile, therefore the test in the if-statement
            if (memoryCardView == cardViews.lastElement()) {
                showVocableText(vocable, showVocableTextDuration);
                playSound(vocable);
            }
            
            // Each card flips face up. Only the last one carries runOnCompleted, so the chain
            // continues once, after that flip.
            memoryCardView.flip(false, 
                    (memoryCardView != cardViews.lastElement()? null : runOnCompleted));
        }
    }
    
    /**
     * Called for a card that must turn face down again. The 200 ms delay lets the player see the
     * wrong pair, and the counter rises because the card is clickable again.
     */
    @Override
    public void memoryGameModelDidFlipCard(final MemoryGameModel gameModel, final MemoryCardModel cardModel) {
        HandlerUtils.postDelayed(DELAY_AFTER_WRONG_PAIR_REVEALED, true, new Runnable() {
            @Override
            public void run() {
                ++remainingCards;
                getCardViewForModel(cardModel).flip(MasterBrainCardView.FlipMode.flipToBack, false, null);
            }
        });
    }
    
    /**
     * Fades the text in over 150 ms and schedules the fade-out for 150 + duration ms. Example:
     * 2000 gives a hide after 2150 ms plus a 150 ms fade.
     */
    public void showVocableText(Vocable vocable, long duration) {
        vocableTextView.setText(vocable.getArticleAndText());
        Animation fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(150);
        fadeInAnim.setFillAfter(true);
        // Fades in only when the text is hidden. A call while it is showing just swaps the text
        // and restarts the timer below.
        if (vocableTextView.getVisibility() != View.VISIBLE) {
            vocableTextView.clearAnimation();
            vocableTextView.startAnimation(fadeInAnim);
            vocableTextView.setVisibility(View.VISIBLE);
        }
        
        // Stopping the previous timer lets the newest call set when the text hides.
        if (autohideVocableTextViewHandler != null) 
            autohideVocableTextViewHandler.stop();
        autohideVocableTextViewHandler = HandlerUtils.postDelayed(150 + duration, new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                
                Animation fadeOutAnim = new AlphaAnimation(1, 0);
                fadeOutAnim.setDuration(150);
                fadeOutAnim.setFillAfter(true);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The text becomes invisible after the fade so the next showVocableText
                        // fades it in again.
                        vocableTextView.setVisibility(View.INVISIBLE);
                    }
                });
                vocableTextView.clearAnimation();
                vocableTextView.startAnimation(fadeOutAnim);
            }
        });
    }
    
    @Override
    public void memoryGameModelDidFoundPair(final MemoryGameModel gameModel, final List<MemoryCardModel> cardModels) {
        // Both cards of a pair share one vocable, so the first card's vocable is used for points
        // and text.
        Vocable vocable = cardModels.get(0).getVocable();
        SettingsManager.increasePoints(this, vocable, true);

        showVocableText(vocable, showVocableTextDuration);
        for (MemoryCardModel cardModel : cardModels) {
            // Removes each matched view right away, with no delay and no callback.
            getCardViewForModel(cardModel).remove(0, null);
        }
    }
    
    @Override
    public boolean tabBarButtonShouldBeClicked(MWTabBar tabBar, TabBarButton button) {
        return userInteractionAllowed;
    }
    
    @Override
    protected Vocable getCurrentVocable() {
        return null;
    }
    
    /**
     * Unhooks the tab bar delegate before destroying its buttons, so no click reaches this
     * activity during teardown.
     */
    private void destroyLayout() {
        destroyCardViews();
        
        tabBar.delegate = null;
        tabBar.destroyAllButtons();
    }
    
    /**
     * Destroys every card view and empties both the list and the grid, so createCardViews starts
     * from an empty board.
     */
    private void destroyCardViews() {
        for (MasterBrainCardView cardView : cards) {
            cardView.destroy();
        }
        cards.clear();
        gridView.clearViews();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The activity tears down and finishes only when it is no longer the current running one.
        if (isCurrentRunningActivity() == false) {
            destroyLayout();
            finish();
        }
    }
    
    @Override
    public void tabBarButtonClicked(MWTabBar tabBar, TabBarButton button) {
        // Case 0 selects 4x4 and case 1 selects 6x6. Tapping the size already in use does nothing;
        // a new size starts a new round.
        switch (button.getId()) {
            case 0:
                if (currentSize != SIZE_SMALL) {
                    currentSize = SIZE_SMALL;
                    handleState(MasterBrainState.startNewGame);
                }
                break;
            case 1:
                if (currentSize != SIZE_LARGE) {
                    currentSize = SIZE_LARGE;
                    handleState(MasterBrainState.startNewGame);
                }
                break;
        }
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Menu creation and item handling are both handed to the MenuManager instance.
	    return MenuManager.get().handleOnCreateOptionsMenu(this, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return MenuManager.get().handleOnOptionsItemSelected(this, item);
	}
}
