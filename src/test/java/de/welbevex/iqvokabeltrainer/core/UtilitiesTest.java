/*
 * Robolectric tests of the shared utility library the app builds on. They cover memory trimming in
 * the application class, the microphone level thread, fullscreen and finishing checks, maps, the
 * flip animation, bitmap scaling, audio muting, view helpers, the tab bar, files and the
 * main-thread runner. Each test sets up its own activity or app launch and asserts on the results
 * the utilities return or leave behind.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ContextUtils;
import com.jalsalia.mUtils.FileUtils;
import com.jalsalia.mUtils.MapUtils;
import com.jalsalia.mUtils.RunnableUtils;
import com.jalsalia.mUtils.ThreadVolume;
import com.jalsalia.mUtils.ViewUtils;
import com.jalsalia.mUtils.classes.FullscreenActivity;
import com.jalsalia.mUtils.classes.MWApplication;
import com.jalsalia.mUtils.classes.MWView;
import com.jalsalia.mUtils.classes.MultiDimensionalMap;
import com.jalsalia.mUtils.classes.MultiMap;
import com.jalsalia.mUtils.guiComponents.mwTabBar.MWTabBar;
import com.jalsalia.mUtils.guiComponents.mwTabBar.TabBarButton;

import de.welbevex.iqvokabeltrainer.core.masterbrain.view.MFlipAnimation;
import de.welbevex.iqvokabeltrainer.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void theAppsApplicationEndsTheProcessOnlyAboveTrimLevelSixty() {
		// The launched app uses MWApplication. TRIM_MEMORY_MODERATE (60) leaves the process alive,
		// while TRIM_MEMORY_COMPLETE (80) kills it.
		Application app = new AppHost().launch().getApplication();
		assertTrue(app instanceof MWApplication);
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void volumeThreadPrintsTheLevelOfEachBufferUntilStopped() throws Exception {
		ThreadVolume volume = new ThreadVolume(new Handler(Looper.getMainLooper()));
		// Array cell so the anonymous source can count reads.
		int[] reads = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// The first buffer is filled with 2000 and later ones with 20. The third read
				// stops the thread, yet its buffer is still returned in full.
				Arrays.fill(buffer, offset, offset + size, (short) (++reads[0] == 1 ? 2000 : 20));
				if (reads[0] == 3) {
					volume.stop();
				}
				return size;
			}
		});
		// Console output is captured to read the printed levels and is restored in finally, even
		// when the wait fails.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			volume.start();
			// Waits in real time, at most 100 × 50 ms = 5 s, because the thread runs outside the
			// simulated looper.
			for (int i = 0; i < 100 && out.toString().split("\n").length < 3; i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(console);
		}
		// 20 * log10(rms / 0.000002): 180 dB for an RMS of 2000, 140 dB for 20
		String[] lines = out.toString().split("\n");
		// The buffer read while stopping is still printed, so there are three lines. substring(4)
		// skips the fixed prefix before the number.
		assertEquals(3, lines.length);
		assertEquals(180, Double.parseDouble(lines[0].substring(4)), 1e-9);
		assertEquals(140, Double.parseDouble(lines[1].substring(4)), 1e-9);
	}

	@Test
	public void utilityClassesDoWhatTheirCodeSays() {
		Activity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		// FullscreenActivity sets the fullscreen window flag. isFinishingActivity turns true after
		// finish and is false for a context that is not an activity.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(ContextUtils.isFinishingActivity(activity));
		activity.finish();
		assertTrue(ContextUtils.isFinishingActivity(activity));
		assertFalse(ContextUtils.isFinishingActivity(activity.getApplication()));

		int[] inits = {0};
		// The MWView constructor calls init exactly once.
		new MWView(activity) {
			@Override
			public void init() {
				inits[0]++;
			}
		};
		assertEquals(1, inits[0]);

		// Values are stored under key paths of different lengths. Lookup works with a new, equal
		// list, and an unknown path gives null.
		MultiDimensionalMap<String, Integer> points = new MultiDimensionalMap<>();
		points.put(15, new LinkedList<>(List.of("Freizeit", "buzzer", "Runde 1")));
		points.put(10, new LinkedList<>(List.of("Freizeit", "puzzle")));
		assertEquals(15, (int) points.get(new LinkedList<>(List.of("Freizeit", "buzzer", "Runde 1"))));
		assertEquals(10, (int) points.get(new LinkedList<>(List.of("Freizeit", "puzzle"))));
		assertNull(points.get(new LinkedList<>(List.of("Tiere", "puzzle"))));

		Map<String, String> names = new HashMap<>();
		names.put("de", "Hund");
		names.put("en", null);
		// A missing key ("fr") falls back to the second key, but a key present with a null value
		// ("en") gives null instead of falling back.
		assertEquals("Hund", MapUtils.get(names, "fr", "de"));
		assertNull(MapUtils.get(names, "en", "de"));

		Transformation flip = new Transformation();
		MFlipAnimation animation = new MFlipAnimation();
		animation.setDuration(100);
		// Halfway through, at 50 of 100 ms, the flip leaves an identity matrix and full alpha.
		animation.getTransformation(50, flip);
		assertTrue(flip.getMatrix().isIdentity());
		assertEquals(1, flip.getAlpha(), 0);
	}

	// the native decoder reads the image from the stream as a device does
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void assetImagesAskedForASizeLoadHalvedWhileNotBelowIt() {
		// 128x80 with a target edge of 30 (75% of 40) halves once
		Bitmap image = BitmapUtils.getBitmap(new AppHost().launch(), "abspielen", 40, 40);
		assertNotNull(image);
		assertEquals(64, image.getWidth());
		// The height equals the requested 40, so one more halving would go below the target and is
		// not done.
		assertEquals(40, image.getHeight());
	}

	@Test
	public void soundsPlayingWhenTheQueueIsStoppedCanStillBeMuted() {
		Activity activity = new AppHost().launch();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// One queued sound is played, then the queue is stopped and the sounds still running are
		// muted. Exactly one player was created, and its left volume is now 0.
		AudioUtils.play(activity, "worditem003e070d_41a7_4e93_8107_a00a016a1bad");
		AudioUtils.stopAllQueuedAudioTasks();
		AudioUtils.muteAllCurrentRunningAudioTasks();
		assertEquals(1, players.size());
		assertEquals(0f, players.get(0).getLeftVolume(), 0f);
	}

	@Test
	public void viewHelpersWrapInflateAndWeighAndATabKeepsItsSelectedImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View word = new View(activity);
		FrameLayout container = new FrameLayout(activity);
		// After wrapping, the word view's parent is the given container.
		ViewUtils.wrapInContainer(word, container);
		assertSame(container, word.getParent());

		FrameLayout group = new FrameLayout(activity);
		// The inflated layout is attached to the given group and contains its progress view.
		View inflated = ViewUtils.inflateView(R.layout.progressbar, group);
		assertSame(group, inflated.getParent());
		assertTrue(inflated.findViewById(R.id.progressbar_progressView) != null);

		LinearLayout row = new LinearLayout(activity);
		View cell = new View(activity);
		row.addView(cell);
		// setWeight reports true for a view inside a LinearLayout and writes the weight 2 into its
		// layout params.
		assertTrue(ViewUtils.setWeight(cell, 2));
		assertEquals(2, ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight, 0);

		// tapping the selected one of two tabs keeps it selected, so its selected image (200 px
		// wide) stays and the 128 px wide transition image is not shown
		MWTabBar bar = new MWTabBar(activity);
		TabBarButton favourite = new TabBarButton(bar, "favoriten_320", "favoriten_haken_320", 100, 0, 0);
		favourite.addFileName("favoriten_kreuz_160", TabBarButton.ButtonState.selectedToNormal);
		bar.addTabBarButton(favourite);
		bar.addTabBarButton(new TabBarButton(bar, "favoriten_320", null, 100, 1, 0));
		favourite.setSelected(true);
		favourite.getTabImage().performClick();
		// 400 ms of the main looper cover the tap's image transition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(favourite.isSelected());
		assertEquals(200, ((BitmapDrawable) favourite.getTabImage().getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void fileMapAndRunnableHelpersKeepFilesValuesAndTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The returned private file is not a directory.
		assertFalse(FileUtils.createPrivateFile(activity, "notes.txt").isDirectory());

		MultiMap<String, String> tasks = new MultiMap<>();
		// The same pair put twice is kept twice. Removing by value takes away a single occurrence,
		// leaving one "x" beside "y".
		tasks.put("a", "x");
		tasks.put("a", "x");
		tasks.put("b", "y");
		assertTrue(tasks.remove("x"));
		assertEquals(Arrays.asList("x", "y"), tasks.getValues());

		// the first call made from a background thread still runs the runnable on the main thread
		ReflectionHelpers.setStaticField(RunnableUtils.class, "handler", null);
		List<Thread> ranOn = new ArrayList<>();
		Thread background = new Thread(() -> RunnableUtils.runOnMainThread(() -> ranOn.add(Thread.currentThread())));
		background.start();
		background.join();
		// Idling the main looper runs the posted runnable, so the recorded thread is the main one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), ranOn);
	}
}
