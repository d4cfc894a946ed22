/*
 * Keeps one static, in-memory list of vocables that all callers share, and answers queries on it
 * by category, game type and used state. The list is filled by preloadVocables. It first reads the
 * saved ".voc" files, and it rebuilds everything from the bundled raw word list when fewer words
 * were restored than that list has lines. Nearly every other method filters or updates the same
 * list, so queries see only what has been loaded or added. Category names come from a lazily built
 * array whose last entry is the favorites category, and several methods read the selected category
 * from CommunicationHelper instead of taking it as a parameter.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalia.mUtils.ArrayUtils;
import com.jalsalia.mUtils.CollectionUtils;
import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.classes.LOG;
import com.jalsalia.mUtils.classes.MWActivity;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager.GameType;
import de.welbevex.iqvokabeltrainer.core.base.Vocable.UsedState;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Vocables {

    public interface PreloadVocablesDelegate {
        boolean shouldContinue();
    }

    public final static String myWordsCategory = "my_words_internal_category";
    /**
     * The single shared store; each query walks it in full, so lookups take time linear in the
     * number of words.
     */
    private static List<Vocable> vocables = new LinkedList<Vocable>();
    public final static String favoriten = "Meine Favoriten";
    private static String[] categories = null;

    /**
     * Holds nine entries, as many as getCategories returns.
     */
    private static int[] categorieImageIndex = {1,2,8,7,6,3,5,4,9};

    public static String[] getCategories() {
        // Built once on the first call, which needs a running activity for the body-category
        // string; later calls return the same array object, so a change made by one caller is seen
        // by all.
        if (categories == null) {
            Resources r = MWActivity.getCurrentRunningActivity().getResources();
            categories = new String[]{
                    "Small Talk",
                    "Essen & Trinken",
                    "Unterwegs",
                    "Freizeit",
                    "Einkaufen",
                    r.getString(R.string.category_koerper),
                    "Kleidung",
                    "Zahlen & Zeit",
                    favoriten};
        }
        return categories;
    }

    public static List<String> getCategorieNamesWithoutFavorites() {
        // Copies into a new list so that removing favorites does not touch the cached array; the
        // result keeps category order.
        List<String> result = new LinkedList<String>(Arrays.asList(getCategories()));
        result.remove(favoriten);
        return result;
    }


    // Mapping der Kategorien-Namen auf die Ids, wie sie der Server erwartet
    public static HashMap<String, Integer> getCategoriesWithServerIDs() {
        // Built fresh on each call. Favorites get no server ID, and the IDs do not follow the
        // array order: "Unterwegs" is third in getCategories but maps to 8.
        Resources r = MWActivity.getCurrentRunningActivity().getResources();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("Small Talk", 1);
        map.put("Essen & Trinken", 2);
        map.put(r.getString(R.string.category_koerper), 3);
        map.put("Zahlen & Zeit", 4);
        map.put("Kleidung", 5);
        map.put("Einkaufen", 6);
        map.put("Freizeit", 7);
        map.put("Unterwegs", 8);
        return map;
    }

    public static void saveAllVocables() {
        for (Vocable v : vocables)
            v.save();
    }

    public static int[] getCategorieImageIndex() {
        return categorieImageIndex;
    }

    public static void preloadVocables(Context context, PreloadVocablesDelegate preloadVocablesDelegate) {
        // Restores words from saved files only when the list is empty, so a second call does not
        // add them twice.
        if (vocables.isEmpty())
            load(context);
        List<String> vocableStrings = FileUtils.readLinesOfTextFile(context, R.raw.vocables);
        // A rebuild happens when fewer words are in memory than the raw file has lines, for
        // example 0 restored words against 3 lines; every ".voc" file is then deleted, my-words
        // included, and the list is rebuilt from the lines.
        if (vocables.size() < vocableStrings.size()) {
            deleteSavedVocables(context);
            vocables.clear();

            for (String vocableString : vocableStrings) {
                // The delegate can stop the rebuild early; the list then stays shorter than the
                // raw file, so the next call rebuilds again.
                if (preloadVocablesDelegate != null && !preloadVocablesDelegate.shouldContinue()) {
                    break;
                }
                // getNewID starts at the current list size, so with the files gone the words get
                // IDs 0, 1, 2 and so on in line order, as long as no file with that number exists.
                Vocable v = new Vocable(vocableString, getNewID());
                vocables.add(v);
                debugCount--;
            }
        }
    }

    public static void resetUnusedVocableIndices(GameType[] gameType, String category, boolean lockGame, boolean resetPoints) {
        // Applies the single-type reset to each given type in turn, with the same category and
        // flags.
        for (GameType g : gameType)
            resetUnusedVocableIndices(g, category, lockGame, resetPoints);
    }

    private static int debugCount = 50;
    public boolean autosave = true;

    /**
     * Core filter behind every getVocables overload and the random picks; a word is kept when it
     * supports the category and game type, matches the used state and is not excluded.
     */
    private static List<Vocable> getVocables(
            String category,
            GameType gameType,
            Vocable.UsedState usedState,
            int count,
            List<Vocable> excludeVocables) {
        List<Vocable> vocs = new LinkedList<Vocable>();
        boolean isFavoriten = category.equals(favoriten);
        for (Vocable v : vocables) {
            boolean categoryMatch = v.isSupportingCategory(category);
            boolean gameTypeMatch = v.isSupportingGameType(gameType);
            // A null state or a null game type turns the state test off; in the favorites category
            // the separate favorites state is compared instead of the normal one.
            boolean usedStateMatch =
                    usedState == null ||
                            gameType == null ||
                            (isFavoriten ? (v.getFavoritesState(gameType) == usedState) : (v.getState(gameType) == usedState));
            // Exclusion uses contains, so it depends on Vocable equality and scans the exclude
            // list once per word.
            boolean excludeVocable = excludeVocables != null && excludeVocables.contains(v);
            if (categoryMatch && gameTypeMatch && usedStateMatch && !excludeVocable)
                vocs.add(v);
        }
        // A negative count, such as the -1 passed by the shorter overloads, keeps all matches;
        // zero or more trims the result to a random subset through CollectionUtils.
        if (count >= 0)
            vocs = CollectionUtils.getRandomElements(vocs, count);
        return vocs;
    }


    /**
     * Counts words whose used states contain correct, across all categories; a null state
     * collection counts as not correct.
     */
    public static int getNumberOfCorrectVocablesForAllGameTypesAndCategories() {
        int count = 0;
        for (Vocable v : vocables) {
            // All games, all categories
            boolean allMatch = true;
            boolean usedStateMatch = v.getUsedStates() != null && v.getUsedStates().contains(UsedState.correct);
            if (allMatch && usedStateMatch)
                ++count;
        }
        return count;
    }

    public static int getNumberOfCorrectVocablesForCurrentSelectedCategory() {
        int count = 0;
        for (Vocable v : vocables) {
            // Uses the same test as above, limited to the category CommunicationHelper reports as
            // selected; the getter is called again for each word.
            boolean categoryMatch = v.isSupportingCategory(CommunicationHelper.getSelectedCategory());
            boolean usedStateMatch = v.getUsedStates() != null && v.getUsedStates().contains(UsedState.correct);
            if (categoryMatch && usedStateMatch)
                ++count;
        }
        return count;
    }

    private static List<Vocable> getVocables(String category, GameType gameType, Vocable.UsedState usedState, int count) {
        return getVocables(category, gameType, usedState, count, null);
    }

    private static List<Vocable> getVocables(String category, GameType gameType, Vocable.UsedState usedState) {
        return getVocables(category, gameType, usedState, -1);
    }

    private static List<Vocable> getVocables(String category, GameType gameType) {
        return getVocables(category, gameType, null);
    }

    public static List<Vocable> getVocables(String category) {
        return getVocables(category, null);
    }


    public static void resetUnusedVocableIndices(GameType gameType, boolean lockGame, boolean resetPoints) {
        String category = CommunicationHelper.getSelectedCategory();
        resetUnusedVocableIndices(gameType, category, lockGame, resetPoints);
    }

    public static void resetUnusedVocableIndices(GameType gameType, String category, boolean lockGame, boolean resetPoints) {
        // Sets every word of the category back to unused for this game type, using the favorites
        // state when the category is favorites, and then stores the lock flag.
        boolean isFavoriten = category.equals(favoriten);
        for (Vocable v : getVocables(category))
            changeUsedState(v, UsedState.unused, gameType, isFavoriten);

        // Wir setzen Spiel wieder auf unused, sperren aber ggf. die Punkte.
        SettingsManager.setLockGamePointsForCategory(category, gameType, lockGame);

        if (resetPoints) {
            // Wir setzen auch die Punkte auf 0
            int catIdx = ArrayUtils.indexOf(category, getCategories());
            SettingsManager.setPointsForCategory(catIdx, 0, gameType);
        }
    }

    public static List<Vocable> getRandomVocables(GameType gameType, int count, List<Vocable> excludeVocables, Vocable.UsedState... states) {
        // Collects matches for each state from the selected category, shuffles them and draws
        // count of them; a state repeated in the varargs adds its words twice.
        List<Vocable> vocs = new LinkedList<Vocable>();
        for (Vocable.UsedState s : states) {
            vocs.addAll(getVocables(CommunicationHelper.getSelectedCategory(), gameType, s, -1, excludeVocables));
        }
        Collections.shuffle(vocs);
        return CollectionUtils.getRandomElements(vocs, count);
    }


    public static List<Vocable> getRandomVocables(GameType gameType, int count, Vocable excludeVocable, Vocable.UsedState... states) {
        List<Vocable> list = new LinkedList<Vocable>();
        // A null exclude becomes an empty list, so nothing is left out.
        if (excludeVocable != null)
            list.add(excludeVocable);
        return getRandomVocables(gameType, count, list, states);
    }

    public static List<Vocable> getRandomVocables(GameType gameType, int count) {
        // The default pick draws from words that were answered wrong or are not yet used.
        return getRandomVocables(gameType, count, new LinkedList<Vocable>(), Vocable.UsedState.wrong, Vocable.UsedState.unused);
    }


    public static boolean canReset(String category) {
        // True when the category holds any word at all, whatever its state or game type.
        List<Vocable> vocs = getVocables(category);
        return !vocs.isEmpty();
    }

    public static boolean hasRemainingVocables(GameType gameType) {
        // Draws one random wrong or unused word from the selected category; the answer is whether
        // that draw returned anything.
        Vocable v = getRandomVocable(gameType);
        return (v != null);
    }

    public static Vocable getRandomVocable(GameType gameType) {
        Collection<Vocable> col = getRandomVocables(gameType, 1);
        if (col.isEmpty())
            return null;
        return col.iterator().next();
    }

    public static int getSize(String category, GameType gametype) {
        return getVocables(category, gametype).size();
    }


    public static Collection<Vocable> getVocablesForAllGameTypes(String category) {
        return getVocables(category);
    }

    public static Collection<Vocable> getFavorites(Context c) {
        // The context is not used; favorites are the words that support the favorites category,
        // with no game type or state filter.
        return getVocables(favoriten);
    }


    public static List<Vocable> getMyWords() {
        List<Vocable> vocs = new LinkedList<Vocable>();
        // Picks words by their own my-word flag, not by the my-words category tag.
        for (Vocable v : vocables)
            if (v.isMyWord())
                vocs.add(v);
        return vocs;
    }

    // Wenn wir im Favoriten-Modus sind, muss der Schwierigkeitsgrad im Favoriten-States-Status verankert werden,
    // damit kein Konflikt zwischen Original- und Favoriten-Status
    public static void changeUsedState(Vocable currVoc, Vocable.UsedState newUsedState, GameType gameType, boolean favoritenMode) {
        if (favoritenMode)
            currVoc.setFavoritesUsedState(gameType, newUsedState);
        else
            currVoc.setUsedState(gameType, newUsedState);
    }

    public static void addMyWord(Vocable v) {
        v.addSupportedCategory(myWordsCategory);
        // Adds the word only when no equal word is in the list, but saves on every call, so
        // repeated calls rewrite the file without duplicating the entry.
        if (!vocables.contains(v))
            vocables.add(v);
        v.save();
    }

    public static void remove(Vocable v) {
        vocables.remove(v);
        // Deletion goes through the current running activity rather than a passed context.
        v.delete(MWActivity.getCurrentRunningActivity());
    }

    public static void removeMyWord(Vocable v) {
        remove(v);
    }

    /**
     * The first ID from the current list size on whose file is free: a removed my-word leaves a
     * gap, so the list size may belong to a later word.
     */
    public static int getNewID() {
        int id = vocables.size();
        // For example, list size 5 with vocable_5.voc and vocable_6.voc on disk gives 7.
        while (FileUtils.fileExists(MWActivity.getCurrentRunningActivity(), "vocable_" + id + ".voc"))
            id++;
        return id;
    }


    private static List<File> getSavedVocables(Context c) {
        List<File> existingVocables = new LinkedList<File>();
        // Any file in the listing whose name ends in ".voc" counts as a saved word.
        for (File f : FileUtils.listFiles(c))
            if (f.getName().endsWith(".voc"))
                existingVocables.add(f);
        return existingVocables;
    }

    private static void deleteSavedVocables(Context c) {
        for (File f : getSavedVocables(c)) {
            LOG.v(Vocables.class, "deleting vocable file " + f.getName());
            f.delete();
        }
    }


    private static void load(Context c) {
        List<File> existingVocables = getSavedVocables(c);
        for (File f : existingVocables) {
            // Each file is loaded by name and appended; a file that yields null is skipped, so the
            // list can end up shorter than the files on disk and trigger a rebuild in
            // preloadVocables.
            Vocable v = Vocable.load(f.getName());
            if (v != null)
                vocables.add(v);
            debugCount--;
        }
    }

}
