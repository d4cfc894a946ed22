package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.host.AppHost;
import de.welbevex.iqvokabeltrainer.host.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartDownloadsTheImagesRegistersForPushAndOpensTheMenu() throws Exception {
		try (StandIns standIns = new StandIns()) {
			AppHost host = new AppHost();
			host.launch();
			MenueActivity menu = host.runUntilTop(MenueActivity.class, 60_000);

			assertTrue(standIns.content.getRequestCount("/extension/worditems.zip") > 0);
			assertEquals(96, menu.getExternalFilesDir("extension_files").list().length);
			for (String category : Vocables.getCategorieNamesWithoutFavorites()) {
				assertEquals(category, 12, Vocables.getVocables(category).size());
			}
			host.runUntil(() -> standIns.push.getDevices().size() == 1, 10_000);
		}
	}
}
