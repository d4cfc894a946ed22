/*
 * Callbacks from MemoryGameModel.flipCard for when two face-up cards match or are turned back one
 * by one.
 */
package de.welbevex.iqvokabeltrainer.core.masterbrain.model;

import java.util.List;

public interface MemoryGameModelListener {
    public void memoryGameModelDidFoundPair(MemoryGameModel memoryGameModel, List<MemoryCardModel> cards);
    public void memoryGameModelDidFlipCard(MemoryGameModel memoryGameModel, MemoryCardModel vocableModel);
}
