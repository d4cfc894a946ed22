/*
 * Tracks the progress of one puzzle game: a list of random puzzle vocables fetched with a count of
 * 10, how many have been played, and the position of the expected character in the current word.
 * initNewGame must run before newTurn, and newTurn before nextCharacter. nextCharacter must also
 * run before anything reads the current character, because the position starts at -1. Letters are
 * compared and searched ignoring case, and spaces are skipped instead of being asked for.
 */
package de.welbevex.iqvokabeltrainer.core.puzzle.model;

import com.jalsalia.mUtils.StringUtils;
import com.jalsalia.mUtils.classes.LOG;

import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

import java.util.List;
import java.util.Set;

public class LetterPuzzleModel {
    /**
     * Upper limit on distinct characters per word, checked by vocableIsSupported.
     */
    public static final int maximumNrOfDistinctChars = 12;
    private final int nrOfVocablesToCompleteTurn = 10;
    public LetterPuzzleModel() {
    }

    private Vocable currentVocable;
    private List<Vocable> vocables;

    private int vocablesProcessed, currentCharPositionInCurrentVocable;

    /**
     * Returns the text after the expected character. For "my cat" at position 3 this is "at"; at
     * position -1 it is the whole word.
     */
    public String getRemainingTextOfCurrentVocable(){
        return currentVocable.getOriginalText().substring(this.currentCharPositionInCurrentVocable+1);
    }

    public int getRemainingCharacterCount(){
        return getRemainingTextOfCurrentVocable().replace(" ","").length();
    }

    /**
     * With a null fillChar, only the text before the expected character is returned. Otherwise the
     * rest of the word, including the expected character, is masked with fillChar, except for
     * spaces.
     */
    public String getProcessedTextOfCurrentVocable(String fillChar){
        final String s = currentVocable.getOriginalText();

        String result = s.substring(0, this.currentCharPositionInCurrentVocable);
        if(fillChar!=null) {
            String append = "";
            for(int i= result.length(); i < s.length(); i++){
                char c = s.charAt(i);
                append += (c!=' ')? fillChar : " ";
            }
            result += append;
        }
        return result;
    }

    public Set<Character> getCharactersOfCurrentVocable(){
        return StringUtils.getDistinctCharacters(currentVocable.getOriginalText(), ' ', true);
    }

    public void initNewGame(){
        vocablesProcessed = -1;
        vocables = Vocables.getRandomVocables(SettingsManager.GameType.puzzle, 10);
    }

    public boolean hasNextVocable(){
        // Both conditions must hold. The counter starts at -1 and newTurn adds one each time, and
        // the game also ends once the fetched list is empty.
        return vocablesProcessed < nrOfVocablesToCompleteTurn && !vocables.isEmpty();
    }

    public void newTurn(){
        if(hasNextVocable()) {
            vocablesProcessed++;
            // Words are taken from the front and removed, so each is played at most once per game.
            // The position of -1 makes the first nextCharacter land on index 0.
            currentVocable = vocables.remove(0);
            currentCharPositionInCurrentVocable = -1;
        }
    }

    public Vocable getCurrentVocable(){
        return this.currentVocable;
    }

    public boolean hasNextCharacter(){
        return (this.currentCharPositionInCurrentVocable+1) < this.currentVocable.getOriginalText().length();
    }

    public boolean currentVocableContainsLetterInRemainingText(String letter){
        LOG.v(LetterPuzzleModel.class, "checking remaining string '" + getRemainingTextOfCurrentVocable().toLowerCase() + "' for letter " + letter);
        return getRemainingTextOfCurrentVocable().toLowerCase().contains(letter.toLowerCase());
    }

    private static String getCharFromVocable(Vocable v, int pos){
        return v.getOriginalText().substring(pos, pos+1);
    }

    /**
     * Needs a position of 0 or more; at -1 the substring call would throw.
     */
    public String getCurrentCharacter(){
        return getCharFromVocable(this.currentVocable, this.currentCharPositionInCurrentVocable);
    }

    public boolean letterIsCorrect(String letter){
        return getCurrentCharacter().equalsIgnoreCase(letter);
    }

    /**
     * Moves to the next character and recurses past spaces, so "my cat" gives m, y, c, a, t. If
     * the word ends in a space, the recursive call finds nothing, logs a warning and returns "",
     * and the position stays on the space.
     */
    public String nextCharacter(){
        if(hasNextCharacter()){
            currentCharPositionInCurrentVocable++;

            String n = getCurrentCharacter();
            if(n.equalsIgnoreCase(" ")){
                System.out.println("curr char is a SPACE!");
                n = nextCharacter();
            }
            else{
                System.out.println("curr char is not a SPACE!");
            }
            return n;
        }
        else{
            LOG.w(LetterPuzzleModel.class, "nextCharacter called but no next character available.");
            return "";
        }
    }

    /**
     * Counts distinct characters, with ' ' as the extra argument, against the limit of 12.
     */
    public static boolean vocableIsSupported(Vocable v){
        return StringUtils.getDistinctCharactersCount(v.getOriginalText(), " ".charAt(0)) <= maximumNrOfDistinctChars;
    }
}
