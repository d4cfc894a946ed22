/*
 * Holds the turns of one buzzer game. Each turn picks a target vocable not yet used as a target in
 * this game, adds other random vocables up to nrOfVocablesPerTurn, shuffles them and hands them
 * out in a repeating order. The caller runs initNewGame, then newTurn for each turn, and
 * nextVocable before each getCurrentVocable.
 */
package de.welbevex.iqvokabeltrainer.core.buzzer;

import com.jalsalia.mUtils.CollectionUtils;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

import java.util.ArrayList;
import java.util.List;

public class BuzzerModel {

    private Vocable targetVocable;
    private List<Vocable> vocablesForCurrentTurn;
    /**
     * This is -1 right after initNewGame, so that draw is not excluded and is not counted. With
     * turnsCount 10, newTurn then succeeds for currentTurn 0 to 9.
     */
    private int currentTurn;

    private int currentVocableIndex;

    /**
     * Targets already used in this game. They are passed to the target draw so that none repeats
     * until initNewGame clears the list.
     */
    private List<Vocable> excludeVocablesUntilNewGame = new ArrayList<Vocable>();
    private int turnsCount;
    private int nrOfVocablesPerTurn;

    public BuzzerModel(int turnsCount, int nrOfVocablesPerTurn) {
        this.turnsCount = turnsCount;
        this.nrOfVocablesPerTurn = nrOfVocablesPerTurn;
    }

    public boolean hasNextTurn() {
        return (currentTurn < turnsCount);
    }

    public boolean newTurn() {
        boolean turnCreated = false;
        if (this.hasNextTurn()) {
            this.currentVocableIndex = -1;
            // The target is drawn only from vocables marked wrong or unused.
            List<Vocable> list = Vocables.getRandomVocables(SettingsManager.GameType.buzzer, 1,
                    this.excludeVocablesUntilNewGame, Vocable.UsedState.wrong, Vocable.UsedState.unused);
            if (list.size() == 1) {
                this.targetVocable = list.get(0);
            } else {
                this.targetVocable = null;
            }
            // The other vocables may also be ones marked correct, and the target is excluded from
            // them. Without a target only nrOfVocablesPerTurn - 1 remain, so the check below
            // fails.
            this.vocablesForCurrentTurn = Vocables.getRandomVocables(SettingsManager.GameType.buzzer,
                    this.nrOfVocablesPerTurn - 1, this.targetVocable, Vocable.UsedState.wrong,
                    Vocable.UsedState.unused, Vocable.UsedState.correct);
            if (this.targetVocable != null) {
                this.vocablesForCurrentTurn.add(this.targetVocable);
                if (this.currentTurn != -1) {
                    this.excludeVocablesUntilNewGame.add(this.targetVocable);
                }
            }
            this.currentTurn++;
            this.vocablesForCurrentTurn = CollectionUtils.shuffle(this.vocablesForCurrentTurn);
            // A turn is valid only with a full set; 4 others plus the target give 5 >= 5.
            turnCreated = (vocablesForCurrentTurn.size() >= this.nrOfVocablesPerTurn);
        }
        return turnCreated;
    }

    public boolean initNewGame() {
        this.currentTurn = -1;
        this.excludeVocablesUntilNewGame.clear();
        return this.newTurn();
    }

    public Vocable getCurrentVocable() {
        return this.vocablesForCurrentTurn.get(this.currentVocableIndex);
    }

    public Vocable getTargetVocable() {
        return this.targetVocable;
    }

    /**
     * Compares identity, which works because the target object itself was added to the list.
     */
    public boolean currentVocableMatchesTarget() {
        return (this.getCurrentVocable() == this.targetVocable);
    }

    /**
     * Wraps around, so with 5 words the index goes -1, then 0 to 4, then back to 0, and the words
     * repeat until a tap.
     */
    public void nextVocable() {
        this.currentVocableIndex++;
        if (this.currentVocableIndex >= this.vocablesForCurrentTurn.size()) {
            this.currentVocableIndex = 0;
        }
    }

}
