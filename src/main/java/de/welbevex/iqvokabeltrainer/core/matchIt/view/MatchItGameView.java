/*
 * Grid that lays out one MatchItGameCardView per vocable of the attached MatchItGameModel and
 * reports card clicks to a delegate. setMatchItGameModel must be called before
 * fillImagesFromGameModelInGrid, which rebuilds every card and fills the rest of the grid with
 * black views. Clicks on cards whose vocable the model no longer lists as available are dropped,
 * so the delegate only hears about cards still in play. destroy releases every card and drops the
 * delegate.
 */
package de.welbevex.iqvokabeltrainer.core.matchIt.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MGridView;

import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.matchIt.model.MatchItGameModel;

import java.util.LinkedList;
import java.util.List;

public class MatchItGameView extends MGridView {

    public interface MatchItGameDelegate {
        public void matchItGameViewDidSelectCard(MatchItGameView view, MatchItGameCardView gameVocableView);
    }

    public MatchItGameDelegate delegate;

    /**
     * Holds only the card views, not the black filler views, so lookups by vocable and destroy
     * never touch fillers.
     */
    private List<MatchItGameCardView> gameCardViews = new LinkedList<MatchItGameCardView>();
    MatchItGameModel matchItGameModel;

    public MatchItGameView(Context context) {
        super(context);
        init();
    }

    public MatchItGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LOG.v(this, "init MatchItGameView");
        setMakeSquare(true);
    }

    public void destroy(){
        delegate = null;
        for (MatchItGameCardView cardView : gameCardViews) {
            cardView.destroy();
        }
        gameCardViews.clear();
        clearViews();
    }

    public void fillImagesFromGameModelInGrid(boolean initiallyHidden){

        // Old cards only lose their sound listeners here, whereas destroy also recycles their
        // bitmaps.
        for(MatchItGameCardView card : gameCardViews){
            card.clearCompletionListener();
        }
        gameCardViews.clear();
        clearViews();

        for(Vocable vocable : matchItGameModel.getVocables()){
            final MatchItGameCardView card = new MatchItGameCardView(getContext(), vocable);
            ViewUtils.matchParent(card);
            // Hidden cards start black and without an image until show is called.
            if(initiallyHidden){
                card.hide(false);
            }
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedOnCard((MatchItGameCardView)v);
                }
            });
            addView(card);
            gameCardViews.add(card);
        }

        // fill the remaining grid cells with black views
        setCellBackgroundColor(Color.BLACK);
        final int cellsCount = getRows()*getColums();
        // Example: a 3 by 4 grid with 5 vocables gets 12 - 5 = 7 filler views; getVocables is
        // called again here only for its size.
        int fillCellsCount = cellsCount-matchItGameModel.getVocables().size();
        for(int i = 0; i<fillCellsCount;i++){
            addView(ViewUtils.createFillView(getContext(), Color.BLACK));
        }
        setShuffle(true); //shuffle views before layout!
    }

    public MatchItGameCardView getGameCardViewForVocable(Vocable vocable){
        for(MatchItGameCardView card : gameCardViews){
            // Matches by identity, and returns null when no card holds this vocable.
            if(card.getVocable() == vocable){
                return card;
            }
        }
        return null;
    }


    public void clickedOnCard(final MatchItGameCardView card){
        Log.println(Log.VERBOSE, getClass().getSimpleName(), "card clicked: "+card.getVocable().getArticleAndText());
        // Cards whose vocable was already taken stay in the grid, but clicks on them are ignored
        // here.
        if(matchItGameModel.vocableIsAvailable(card.getVocable())){
            if(delegate!=null){
                delegate.matchItGameViewDidSelectCard(this, card);
            }
        }
    }

    public MatchItGameModel getMatchItGameModel() {
        return matchItGameModel;
    }

    public void setMatchItGameModel(MatchItGameModel matchItGameModel) {
        this.matchItGameModel = matchItGameModel;
    }

    public List<MatchItGameCardView> getGameCardViews() {
        return gameCardViews;
    }
}
