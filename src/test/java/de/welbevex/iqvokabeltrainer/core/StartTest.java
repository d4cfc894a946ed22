/*
 * Robolectric tests of the app start from the splash screen to the menu. They cover the image
 * archive download, push registration, and restoring vocables from files. StandIns provides the
 * content and push servers whose request and device counts are asserted, and it is closed at the
 * end of each try block. ZIP requests are counted per path, so each full download adds 2 to the
 * count.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.StandIns;
import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Server path of the image archive; its request count shows how many downloads a start made.
	 */
	private static final String ZIP = "/extension/worditems.zip";

	private static MenueActivity start() {
		return new AppHost().startToMenu();
	}

	@Test
	public void firstStartDownloadsTheImagesRegistersForPushAndOpensTheMenu() throws Exception {
		try (StandIns standIns = new StandIns()) {
			AppHost host = new AppHost();
			SplashActivity splash = (SplashActivity) host.launch();
			// The first start may download for up to 60 s of simulated time before the menu
			// appears.
			MenueActivity menu = host.runUntilTop(MenueActivity.class, 60_000);

			assertEquals(2, standIns.content.getRequestCount(ZIP));
			assertEquals(View.VISIBLE, splash.findViewById(R.id.download_text_view).getVisibility());
			// The unpacked archive gives 96 image files, and every category apart from the
			// favourites holds 12 vocables.
			assertEquals(96, menu.getExternalFilesDir("extension_files").list().length);
			for (String category : Vocables.getCategorieNamesWithoutFavorites()) {
				assertEquals(category, 12, Vocables.getVocables(category).size());
			}
			// Registration for push finishes after the menu is open, so the test waits until the
			// server knows exactly one device.
			host.runUntil(() -> standIns.push.getDevices().size() == 1, 10_000);
		}
	}

	@Test
	public void laterStartDownloadsOnlyMissingImagesAndRegistersOnce() throws Exception {
		try (StandIns standIns = new StandIns()) {
			MenueActivity menu = start();
			new AppHost().runUntil(() -> standIns.push.getDevices().size() == 1, 10_000);
			// A second start with all images present leaves the count at 2, so nothing is
			// downloaded again.
			start();
			assertEquals(2, standIns.content.getRequestCount(ZIP));

			File[] images = menu.getExternalFilesDir("extension_files").listFiles();
			// Deleting a single image makes the next start fetch the whole archive again: the
			// count goes from 2 to 4, all 96 files are back, and the device is still registered
			// only once.
			assertTrue(images[0].delete());
			start();
			assertEquals(4, standIns.content.getRequestCount(ZIP));
			assertEquals(96, menu.getExternalFilesDir("extension_files").list().length);
			assertEquals(1, standIns.push.getDevices().size());
		}
	}

	@Test
	public void startGoesOnToTheMenuWithoutTheServers() {
		// No servers are running here, yet the menu opens and the vocables are still built.
		start();
		assertEquals(12, Vocables.getVocables("Small Talk").size());
	}

	@Test
	public void aFailedDownloadStillOpensTheMenuAndAFailedTimestampStillDownloadsTheImages() throws Exception {
		// This server only serves the timestamp file, so the archive download fails and the menu
		// still opens with no images.
		File root = Files.createTempDirectory("content").toFile();
		File timestamp = new File(root, "extension/timestamp.txt");
		timestamp.getParentFile().mkdir();
		Files.copy(new File("stubs/content/extension/timestamp.txt").toPath(), timestamp.toPath());
		ContentServer content = new ContentServer(root);
		content.start();
		try {
			MenueActivity menu = start();
			assertEquals(0, menu.getExternalFilesDir("extension_files").list().length);

			// With the timestamp now failing and the archive present, the next start still
			// downloads and unpacks all 96 images.
			assertTrue(timestamp.delete());
			Files.copy(new File("stubs/content" + ZIP).toPath(), new File(root, ZIP).toPath());
			start();
			assertEquals(96, menu.getExternalFilesDir("extension_files").list().length);
		} finally {
			content.stop();
		}
	}

	@Test
	public void vocablesAreRestoredFromTheirFilesAndRebuiltWhenOneIsMissing() throws Exception {
		try (StandIns standIns = new StandIns()) {
			start();
			Vocables.getVocables("Freizeit").get(0).setFavorite(true);
			start();
			// The favourite survives a restart, so vocables are read back from their files.
			assertEquals(1, Vocables.getFavorites(null).size());

			// Removing one vocable file makes the next start rebuild every vocable, so the
			// favourite is lost but the category again has its 12 words.
			assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "vocable_5.voc").delete());
			start();
			assertEquals(0, Vocables.getFavorites(null).size());
			assertEquals(12, Vocables.getVocables("Freizeit").size());
		}
	}
}
