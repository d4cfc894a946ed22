/*
 * Shared compile-time settings: animation and delay durations, scale factors, asset file and
 * folder names, the display names of the five games, and external news and learning links. All
 * fields are static final except startActivity, which can be reassigned at run time.
 */
package de.welbevex.iqvokabeltrainer.core;

import android.app.Activity;
import android.net.Uri;

public class Constants {
    public static final boolean DEBUG = false;

    /**
     * The value is fixed at true, so code reading this flag always sees the hint bubble as already
     * shown.
     */
    public static final boolean saveHintBubbleWasShown = true;
    public static final long splashScreenDuration = 100;
    public static final long animationDurationForRemovingCards = 500;
    public static final long animationDurationForShowAnimation = 400;
    public static final int pointsPerVocable = 5;
    public static final String extensionDirectoryName = "extension_files";
    public static final int minSizeToScaleImage = 100;
    public static final double sizeScaleFactorFromDecodedBitmaps = 0.75;
    public static final double sizeScaleFactorForGuiImageViewBitmaps = 0.75;

    /**
     * Only a count is defined here; how many card images exist must match the assets that use it.
     */
    public static final int CardImagesCount = 32;
    public static final long flipAnimationDuration = 500;
    public static final long delayDurationAfterRevealedCardsAtEndGame = 800;
    public static final String picturesFolder = "pictures";
    public static final long VIBRATE_DURATION = 100;
    public static final String vocableRecordingFileName = "vocableRecording.3gp";
    public static final String vocablesFileNamePrefix = ".voc";

    //game names
    public static final String wordlist = "Wortliste";
    /**
     * GameSelectionActivity uses these names as button subcaptions, in its own order: word list,
     * Match it!, Buzzer, Master Brain, Letter Puzzle.
     */
    public static final String buzzer = "Buzzer";
    /**
     * Not final, unlike every other field here, so this activity class can be swapped at run time;
     * it defaults to MenueActivity.
     */
    public static Class<? extends Activity> startActivity = MenueActivity.class;
    public static final String matchit = "Match it!";
    public static final String masterbrain = "Master Brain";
    public static final String letterpuzzle = "Letter Puzzle";

    public static final Uri newsAboUrl = Uri.parse("http://www.examplepublisher.example/Newsletter/110");
    public static final Uri newsFacebookUrl = Uri.parse("https://www.facebook.com/examplepublisher?fref=ts");
    public static final Uri newsTwitterUrl = Uri.parse("https://twitter.com/ExamplePublisher");
    public static final Uri learnManagerUrl = Uri.parse("http://www.examplepublisher-iq.example/lernmanager");
}
