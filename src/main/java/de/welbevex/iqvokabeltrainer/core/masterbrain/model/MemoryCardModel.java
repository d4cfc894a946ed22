package de.welbevex.iqvokabeltrainer.core.masterbrain.model;

import de.welbevex.iqvokabeltrainer.core.base.Vocable;

/***
 *
 * Representation of a memory card. On the back of every card is a defined image. The front of the card has a mVocable.
 */
public class MemoryCardModel {
    /***
     * The vocable that is displayed on the front side.
     */
    private Vocable vocable;

    /***
     * True if the vocable is visible.
     */
    private boolean revealed = false;

    /***
     * Cards that are removed don't need to be drawn, and clicking them shouldn't cause any action.
     */
    private boolean removed = false;

    public MemoryCardModel(Vocable vocable) {
        this.vocable = vocable;
    }

    /**
     * Only the revealed state changes; a removed card can still be flipped here, so callers must
     * check isRemoved first.
     */
    public void flip() {
        this.revealed = !this.revealed;
    }

    public Vocable getVocable() {
        return vocable;
    }

    public boolean getRevealed() {
        return revealed;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    /**
     * Removing does not reset revealed; the two flags are independent.
     */
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return removed;
    }
}
