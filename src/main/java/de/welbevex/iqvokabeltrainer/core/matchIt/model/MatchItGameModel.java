/*
 * Tracks which vocables of a match-it round are still in play and which have been taken.
 * initNewGame loads the available list and empties the used list. takeVocable moves a vocable from
 * available to used, and the head of the available list is the current vocable to match.
 */
package de.welbevex.iqvokabeltrainer.core.matchIt.model;

import com.jalsalia.mUtils.CollectionUtils;
import com.jalsalia.mUtils.classes.LOG;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MatchItGameModel {
    private List<Vocable> usedVocables = new LinkedList<Vocable>();
    private List<Vocable> availableVocables = new LinkedList<Vocable>();

    public void initNewGame(int vocableCount){
        usedVocables.clear();
        // The available list is replaced outright, so call this before anything else in a round.
        availableVocables = Vocables.getRandomVocables(SettingsManager.GameType.matchit, vocableCount);
    }

    private void useVocable(Vocable vocable){
        LOG.v(this, "matchit did use vocable "+vocable.getArticleAndText()+vocable.getArticleAndTextTranslated());
        availableVocables.remove(vocable);
        usedVocables.add(vocable);
    }

    public boolean vocableIsAvailable(Vocable vocable){
        return availableVocables.contains(vocable);
    }

    public Vocable getCurrentVocable(){
        return availableVocables.size()>0 ? availableVocables.get(0) : null;
    }

    public boolean hasNextVocable(){
        // A one-vocable game counts as having a next vocable until its only card is taken;
        // otherwise at least two must remain, e.g. 3 used and 1 left returns false.
        boolean isOneVocableGame = usedVocables.isEmpty() && availableVocables.size()==1;
        return isOneVocableGame || availableVocables.size()>=2;
    }

    public List<Vocable> getVocables(){
        return CollectionUtils.shuffle(availableVocables);
    }

    /**
     * Take a vocable i.e. take a card
     *
     * @param vocable
     * @return true if takenVocable was current vocable, false otherwise
     */
    public boolean takeVocable(Vocable vocable){
        // Identity check against the list head, done before useVocable removes the vocable.
        boolean wasCurrent = vocable == getCurrentVocable();
        useVocable(vocable);
        if (wasCurrent) {
            // After a correct take, the reshuffle picks a new current vocable at random.
            Collections.shuffle(availableVocables);
        }
        return wasCurrent;
    }
}
