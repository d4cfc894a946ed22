package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.WindowManager;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.ContextUtils;
import com.jalsalia.mUtils.MapUtils;
import com.jalsalia.mUtils.ThreadVolume;
import com.jalsalia.mUtils.classes.FullscreenActivity;
import com.jalsalia.mUtils.classes.MWApplication;
import com.jalsalia.mUtils.classes.MWView;
import com.jalsalia.mUtils.classes.MultiDimensionalMap;

import de.welbevex.iqvokabeltrainer.core.masterbrain.view.MFlipAnimation;
import de.welbevex.iqvokabeltrainer.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void theAppsApplicationEndsTheProcessOnlyAboveTrimLevelSixty() {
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
		int[] reads = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				Arrays.fill(buffer, offset, offset + size, (short) (++reads[0] == 1 ? 2000 : 20));
				if (reads[0] == 3) {
					volume.stop();
				}
				return size;
			}
		});
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			volume.start();
			for (int i = 0; i < 100 && out.toString().split("\n").length < 3; i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setOut(console);
		}
		// 20 * log10(rms / 0.000002): 180 dB for an RMS of 2000, 140 dB for 20
		String[] lines = out.toString().split("\n");
		assertEquals(3, lines.length);
		assertEquals(180, Double.parseDouble(lines[0].substring(4)), 1e-9);
		assertEquals(140, Double.parseDouble(lines[1].substring(4)), 1e-9);
	}

	@Test
	public void utilityClassesDoWhatTheirCodeSays() {
		Activity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(ContextUtils.isFinishingActivity(activity));
		activity.finish();
		assertTrue(ContextUtils.isFinishingActivity(activity));
		assertFalse(ContextUtils.isFinishingActivity(activity.getApplication()));

		int[] inits = {0};
		new MWView(activity) {
			@Override
			public void init() {
				inits[0]++;
			}
		};
		assertEquals(1, inits[0]);

		MultiDimensionalMap<String, Integer> points = new MultiDimensionalMap<>();
		points.put(15, new LinkedList<>(List.of("Freizeit", "buzzer", "Runde 1")));
		points.put(10, new LinkedList<>(List.of("Freizeit", "puzzle")));
		assertEquals(15, (int) points.get(new LinkedList<>(List.of("Freizeit", "buzzer", "Runde 1"))));
		assertEquals(10, (int) points.get(new LinkedList<>(List.of("Freizeit", "puzzle"))));
		assertNull(points.get(new LinkedList<>(List.of("Tiere", "puzzle"))));

		Map<String, String> names = new HashMap<>();
		names.put("de", "Hund");
		names.put("en", null);
		assertEquals("Hund", MapUtils.get(names, "fr", "de"));
		assertNull(MapUtils.get(names, "en", "de"));

		Transformation flip = new Transformation();
		MFlipAnimation animation = new MFlipAnimation();
		animation.setDuration(100);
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
		assertEquals(40, image.getHeight());
	}

	@Test
	public void soundsPlayingWhenTheQueueIsStoppedCanStillBeMuted() {
		Activity activity = new AppHost().launch();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioUtils.play(activity, "worditem003e070d_41a7_4e93_8107_a00a016a1bad");
		AudioUtils.stopAllQueuedAudioTasks();
		AudioUtils.muteAllCurrentRunningAudioTasks();
		assertEquals(1, players.size());
		assertEquals(0f, players.get(0).getLeftVolume(), 0f);
	}
}
