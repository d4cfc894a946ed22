/*
 * Runs the memory game logic on a column-by-row grid of card models. createMemoryCards deals
 * random vocables as shuffled pairs. Each flipCard call toggles one card and, once two are face
 * up, either removes them as a found pair or turns both back, telling an optional listener.
 * createMemoryCards must run before the other methods give results.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.model;

import com.jalsalia.mUtils.CollectionUtils;

import de.welbevex.iqvokabeltrainer.core.base.Vocable;

import java.util.List;
import java.util.Vector;

import junit.framework.Assert;

/**
 * This model handles the game logic of the memory card game.
 */
public class MemoryGameModel {
    private int numberOfPairs;
    private int numberOfFoundPairs;
    private Vector<Vector<MemoryCardModel>> memoryCards = new Vector<Vector<MemoryCardModel>>();
    private List<Vocable> vocables;
    private Vector<MemoryCardModel> revealedCards = new Vector<MemoryCardModel>();

    private MemoryGameModelListener listener;

    public MemoryGameModel(List<Vocable> vocables) {
        this.vocables = vocables;
    }

    public MemoryCardModel getMemoryCardModel(int column, int row) {
        return this.memoryCards.get(column).get(row);
    }

    public void createMemoryCards(int xElements, int yElements) {
        // the number of fields must be dividable by 2
        Assert.assertTrue(xElements * yElements % 2 == 0);
        numberOfFoundPairs = 0;

        int numberOfDesiredPairs = xElements * yElements / 2;
        List<Vocable> loadedVocables = CollectionUtils.getRandomElements(vocables, numberOfDesiredPairs);
        // numberOfPairs counts the vocables actually returned, so if fewer than the requested
        // pairs come back, the win check uses that smaller number.
        numberOfPairs = loadedVocables.size();
        loadedVocables = CollectionUtils.duplicateAllItemsInList(loadedVocables);
        loadedVocables = CollectionUtils.shuffle(loadedVocables);

        memoryCards.clear();
        for (int i = 0; i < xElements; i++) {
            Vector<MemoryCardModel> vocableModels = new Vector<MemoryCardModel>();
            memoryCards.add(vocableModels);

            for (int j = 0; j < yElements; j++) {
                // Cells fill column by column, and once the dealt list runs out the remaining
                // cells hold null; e.g. a 4x3 grid wants 6 pairs, but with only 4 vocables dealt
                // the last 4 cells are null.
                Vocable currentVocable = loadedVocables.isEmpty() ? null : loadedVocables.remove(0);
                vocableModels.add(currentVocable == null ? null : new MemoryCardModel(currentVocable));
            }
        }
    }

    public void restart() {
        int xElements = memoryCards.size();
        // firstElement throws on an empty Vector, so restart needs an earlier createMemoryCards
        // call.
        int yElements = memoryCards.firstElement().size();
        createMemoryCards(xElements, yElements);
    }

    private void removePair(List<MemoryCardModel> pair) {
        for (MemoryCardModel currentVocableModel : pair) {
            currentVocableModel.setRemoved(true);
        }
        numberOfFoundPairs++;
    }

    private boolean pairFound() {
        Assert.assertTrue(revealedCards.size() == 2);
        MemoryCardModel firstCardModel = revealedCards.firstElement();
        MemoryCardModel lastCardModel = revealedCards.lastElement();
        // Reference comparison: two cards match only when they hold the same Vocable object.
        return firstCardModel.getVocable() == lastCardModel.getVocable();
    }

    public boolean gameIsWon() {
        // With more than one pair, the game counts as won once all but one pair are found, since
        // the last two cards must match; e.g. 6 pairs needs 5 found, 1 pair needs 1, and 0 pairs
        // is won at once.
        return (numberOfFoundPairs >= numberOfPairs - (numberOfPairs > 1 ? 1 : 0));
    }

    public void flipCard(MemoryCardModel currentCardModel) {
        currentCardModel.flip();

        if (currentCardModel.getRevealed()) {
            this.revealedCards.add(currentCardModel);
        } else {
            this.revealedCards.remove(currentCardModel);
        }

        if (revealedCards.size() == 2) {
            if (pairFound()) {
                removePair(revealedCards);
                // The listener gets the live revealedCards list, which is cleared right after, so
                // it must copy the cards if it keeps them.
                if (listener != null) listener.memoryGameModelDidFoundPair(this, revealedCards);
                revealedCards.clear();
            } else {
                while (!revealedCards.isEmpty()) {
                    MemoryCardModel revealedVocableModel = revealedCards.remove(0);
                    if (listener != null) listener.memoryGameModelDidFlipCard(this, revealedVocableModel);
                    revealedVocableModel.flip();
                }
            }
        }
    }


    // setter

    public void setMemoryGameModelListener(MemoryGameModelListener listener) {
        this.listener = listener;
    }
}
