/*
 * Checks NMCrashLogger end to end. setup installs a default uncaught-exception handler that saves
 * a report under cache/crashlogs and passes the throwable on to the handler that was default
 * before. Later setups post saved reports and delete a report only once the mailer accepts it.
 * Disk and memory figures are pinned through Robolectric shadows so the report header is
 * predictable. The original default handler is put back in finally, so the static change does not
 * leak into other tests.
 */
package de.welbevex.iqvokabeltrainer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.jalsalia.NMCrashLogger;

import standin.CrashMailer;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

	@Test
	public void crashIsSavedWithTheSystemFiguresAndPostedAtTheNextSetupUntilAccepted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The arguments are block count, free blocks and available blocks, with ShadowStatFs's
		// 4096-byte blocks. 2048*256 blocks * 4096 bytes = 2048 MB total, and 512*256 available
		// blocks = 512 MB. Free blocks are 0, so the 512MB in the report comes from the available
		// count.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048 * 256, 0, 512 * 256);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 << 20 bytes = 300 * 1048576 = the 300MB expected in the report.
		memory.availMem = 300 << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> earlier = new ArrayList<>();
		// This handler is what setup finds as the earlier default. It collects every throwable the
		// logger passes on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> earlier.add(ex));
		try {
			NMCrashLogger.setup(app, "vokabeltrainer");
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("Absturz");
			});
			// The hour is read before the crash and again afterwards. A run that crosses an hour
			// boundary still matches one of the two.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			crashing.start();
			crashing.join();

			assertEquals("Absturz", earlier.get(0).getMessage());
			File[] logs = new File(app.getCacheDir(), "crashlogs").listFiles();
			assertEquals(1, logs.length);
			// The fourth dash-separated field of the log file name holds the hour of the crash.
			int named = Integer.parseInt(logs[0].getName().split("-")[3]);
			assertTrue(named == hour || named == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			String report = new String(Files.readAllBytes(logs[0].toPath()));
			assertTrue(report, report.startsWith("1.0 v1\ndisk space: 512MB free from total 2048MB \navailable memory: 300MB\n"));
			assertTrue(report, report.contains("java.lang.IllegalStateException: Absturz"));

			// the mailer is not reachable: the report stays for the next setup
			NMCrashLogger.setup(app, "vokabeltrainer");
			// No mailer is listening, so the file from the first crash must still exist.
			assertTrue(logs[0].exists());
			CrashMailer mailer = new CrashMailer();
			mailer.start();
			try {
				NMCrashLogger.setup(app, "vokabeltrainer");
			} finally {
				mailer.stop();
			}
			// The posted body is the form fields, a newline, and then the saved report unchanged.
			assertEquals(List.of("filename=crashlog.txt&identifier=vokabeltrainer\n" + report), mailer.reports);
			assertFalse(logs[0].exists());

			// after three setups one crash is saved and reaches the earlier handler once
			crashing = new Thread(() -> {
				throw new IllegalStateException("Zweiter Absturz");
			});
			crashing.start();
			crashing.join();
			// Each crash reached the collecting handler exactly once, even though setup ran three
			// times.
			assertEquals(2, earlier.size());
			assertEquals("Zweiter Absturz", earlier.get(1).getMessage());
			assertTrue(new File(app.getCacheDir(), "crashlogs").listFiles().length > 0);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
