/*
 * Moves the app through time in 50 ms steps. Each step idles the main looper, draws the top
 * window, runs the services the app started, opens the activities the top one started and closes
 * finished ones. open and closeFinished keep stack in lifecycle order, and they pair each activity
 * started for a result with its caller, so the result returns when that activity finishes. run,
 * runUntil and runUntilTop are the public ways time advances. The constructor resets static state
 * and records every prepared sound's source in sounds.
 */
package de.welbevex.iqvokabeltrainer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalsalia.mUtils.AppStartUtils;
import com.jalsalia.mUtils.AudioUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWSettingsManager;
import com.jalsalia.tUtils.TwitterManager;
import com.jalsalia.vending.billing.BillingManager;
import com.jalsalia.vending.expansion.ExtensionDownloadManager;
import com.jalsalia.vending.utils.IabHelper;

import de.welbevex.iqvokabeltrainer.core.MenueActivity;
import de.welbevex.iqvokabeltrainer.core.base.CommunicationHelper;
import de.welbevex.iqvokabeltrainer.core.base.LoadingActivity;
import de.welbevex.iqvokabeltrainer.core.base.SettingsManager;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;
import de.welbevex.iqvokabeltrainer.core.base.server.ServerManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric, its host here: launches it from its launcher
 * intent, runs the main looper, the services it starts and the activities it opens (a task stack
 * with results), and gives every sound its length. Intents for other apps are kept in
 * outsideIntents.
 */
public class AppHost {
	/**
	 * The task stack, bottom first; the last controller holds the screen on top.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Intents whose target is not a class in this app's package, for services as well as
	 * activities; they are kept here and never run.
	 */
	public final List<Intent> outsideIntents = new ArrayList<>();
	/** The data source of every sound the app prepared, in order. */
	public final List<String> sounds = new ArrayList<>();
	/**
	 * Keyed by the started activity: the request that opened it and the activity that asked.
	 * Entries exist only for request codes of 0 or more with a known caller.
	 */
	private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
	private final Map<Activity, Activity> callers = new HashMap<>();
	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Reused between steps and replaced only when the window's size changes.
	 */
	private Bitmap screen;
	/** Set while more activities started in the same step follow: only the last one resumes. */
	private boolean moreStarts;
	/**
	 * The last activity seen on top, used while the stack is empty so that activities it started
	 * are still picked up.
	 */
	private Activity last;

	public AppHost() {
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called as each player prepares a source, so sounds grows in prepare order. The length
		// comes from duration, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			sounds.add(source(dataSource));
			return new ShadowMediaPlayer.MediaInfo(duration(source(dataSource)), 0);
		});
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next in its sandbox, while a
	 * real start gets a new process: they go back to their start values here.
	 */
	private static void newProcess() {
		setStatic(MWActivity.class, "currentRunningActivity", null);
		setStatic(MWSettingsManager.class, "instance", null);
		setStatic(Vocables.class, "vocables", new LinkedList<Vocable>());
		setStatic(CommunicationHelper.class, "selectedCategory", null);
		setStatic(ServerManager.class, "task", null);
		setStatic(ServerManager.class, "object", null);
		Vocable.autoSave = true;
		setStatic(TwitterManager.class, "INSTANCE", null);
		setStatic(BillingManager.class, "INSTANCE", null);
		setStatic(ExtensionDownloadManager.class, "INSTANCE", null);
		setStatic(AudioUtils.class, "queuedRunningAudioTasks", new LinkedList<Object>());
		setStatic(AudioUtils.class, "runningAudioTasks", new LinkedList<Object>());
		setStatic(AudioUtils.class, "muteSounds", false);
		setStatic(AppStartUtils.class, "didShowRateDialogForThisLaunch", false);
		setStatic(AppStartUtils.class, "didShowAdvertisementForThisLaunch", false);
		setStatic(HandlerUtils.class, "cancelableHandlers", new LinkedList<Object>());
		LoadingActivity.nextActivity = null;
		LoadingActivity.previousActivity = null;
		IabHelper.setStorePurchasedForTest(null);
		// the saved points are read at the first use of SettingsManager, from the running activity
		ActivityController<MWActivity> process = Robolectric.buildActivity(MWActivity.class).create();
		setStatic(SettingsManager.class, "categoriesPoints", SettingsManager.CategoriesPoints.load());
		SettingsManager.delegates.clear();
		// The helper activity is needed only while the points load, so it is destroyed and the
		// running-activity field is emptied once more.
		process.destroy();
		setStatic(MWActivity.class, "currentRunningActivity", null);
	}

	/** A sound's length as its file gives it: the app's raw WAV sounds; one second for others. */
	private int duration(String source) {
		// Sources that are not raw resources, such as a recorded file, get one second.
		if (!source.startsWith("android.resource://")) {
			return 1000;
		}
		// The resource id is the last path segment of the URI.
		int id = Integer.parseInt(source.substring(source.lastIndexOf('/') + 1));
		try (InputStream in = application.getResources().openRawResource(id)) {
			// The first 44 bytes are the canonical little-endian WAV header: the data size at
			// offset 40 divided by the byte rate at 28 gives the length. For example, 88200 bytes
			// at 44100 bytes per second give 2000 ms. Multiplying as a long keeps the product from
			// overflowing int before the division.
			ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
			return (int) (header.getInt(40) * 1000L / header.getInt(28));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads, by reflection, the private dataSource field of Robolectric's DataSource, which holds
	 * the string the app set.
	 */
	private static String source(DataSource dataSource) {
		try {
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(dataSource);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a static field, private or not; a missing field or a refused write becomes an
	 * IllegalStateException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the launcher intent as the first activity, with request code -1 and no caller, so no
	 * result goes anywhere. It returns whatever is on top; no app time has run yet.
	 */
	public Activity launch() {
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		open(new ShadowActivity.IntentForResult(launcher, -1), null);
		return top();
	}

	/** Starts the app as the launcher does and runs it until its main menu shows. */
	public MenueActivity startToMenu() {
		launch();
		return runUntilTop(MenueActivity.class, 60_000);
	}

	/**
	 * Null while the stack is empty.
	 */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for the given time of its clock. */
	public void run(long millis) {
		// Runs in steps of 50 ms, and a time that is not a multiple of 50 rounds up: run(120) runs
		// three steps, 150 ms.
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	/** Runs the app until the condition holds; fails after maxMillis of its clock. */
	public void runUntil(BooleanSupplier condition, long maxMillis) {
		// The condition is checked before each step, so nothing runs if it already holds. The
		// error comes once more than maxMillis would pass, after maxMillis/50 + 1 steps.
		for (long t = 0; !condition.getAsBoolean(); t += 50) {
			if (t > maxMillis) {
				throw new AssertionError("app did not get there in " + maxMillis + " ms; top: " + top());
			}
			step();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntilTop(Class<T> activityClass, long maxMillis) {
		// A top activity that is finishing does not count, since closeFinished may not have
		// removed it yet.
		runUntil(() -> activityClass.isInstance(top()) && !top().isFinishing(), maxMillis);
		return (T) top();
	}

	private void step() {
		// Advances the looper's clock by 50 ms and runs the messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		draw();
		try {
			// A short real pause lets threads other than the main one progress between steps.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Intent service;
		// Every service start the app queued runs now; intents for other packages go to
		// outsideIntents.
		while ((service = shadowOf(application).getNextStartedService()) != null) {
			runService(service);
		}
		// the splash starts the menu from its own thread and finishes, maybe after the last look
		Activity current = top() == null ? last : (last = top());
		// Robolectric hands out the latest start first; Android opens them in the order started
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		// Reads only the current activity's started intents; inserting each at the front reverses
		// the latest-first order.
		while (current != null && (next = shadowOf(current).getNextStartedActivityForResult()) != null) {
			started.add(0, next);
		}
		for (int i = 0; i < started.size(); i++) {
			// Set for all but the last, so a finish handled while opening them does not resume the
			// activity below in between.
			moreStarts = i < started.size() - 1;
			open(started.get(i), current);
		}
		moreStarts = false;
		// Finished activities are removed after the new ones are open, so a screen that starts
		// another and finishes is replaced rather than uncovered.
		closeFinished();
	}

	/** The views of the given type below root, in drawing order. */
	public static <T> List<T> views(View root, Class<T> type) {
		// Depth first, each parent before its children.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Draws the top window as the screen would; some views build their content while drawing. */
	private void draw() {
		View decor = top() == null ? null : top().getWindow().getDecorView();
		// Skipped until the window has been laid out with a width.
		if (decor != null && decor.getWidth() > 0) {
			if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(screen));
		}
	}

	private Class<?> appClass(Intent intent) {
		try {
			// Intents without a component, for another package, or naming a class that cannot be
			// loaded count as outside the app.
			if (intent.getComponent() == null || !application.getPackageName().equals(intent.getComponent().getPackageName())) {
				return null;
			}
			return Class.forName(intent.getComponent().getClassName(), true, application.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		Class<?> serviceClass = appClass(intent);
		if (serviceClass == null) {
			outsideIntents.add(intent);
			return;
		}
		// Created and given one start command with flags 0 and start id 1; it is not stopped or
		// destroyed here.
		Robolectric.buildService((Class<? extends Service>) serviceClass, intent).create().startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	private void open(ShadowActivity.IntentForResult started, Activity caller) {
		Class<?> activityClass = appClass(started.intent);
		if (activityClass == null) {
			outsideIntents.add(started.intent);
			return;
		}
		// For CLEAR_TOP, the highest activity of the same class is kept. Everything above it is
		// finished and closed one by one from the top, then it receives the intent through
		// newIntent, and no new activity is built.
		if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == activityClass) {
					while (stack.size() > i + 1) {
						stack.get(stack.size() - 1).get().finish();
						closeFinished();
					}
					stack.get(i).newIntent(started.intent);
					return;
				}
			}
		}
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// The covered activity pauses before the new one is set up; one that is already finishing
		// gets its pause later.
		if (previous != null && !previous.get().isFinishing()) {
			previous.pause();
		}
		ActivityController<? extends Activity> next = Robolectric.buildActivity((Class<? extends Activity>) activityClass, started.intent);
		stack.add(next);
		// Only requests with a code of 0 or more from a known caller get a result back.
		if (started.requestCode >= 0 && caller != null) {
			requests.put(next.get(), started);
			callers.put(next.get(), caller);
		}
		// setup runs create, start, postCreate and resume, then makes the window visible.
		next.setup();
		if (previous != null) {
			// A finishing previous activity skipped the pause above, so it pauses now, before
			// being stopped like any covered one; closeFinished destroys it later.
			if (previous.get().isFinishing()) {
				previous.pause();
			}
			previous.stop();
		}
	}

	private void closeFinished() {
		// Walks from the top down, so removing an entry leaves the indexes still to visit in
		// place.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			// Skips activities that are still live and those already destroyed.
			if (!activity.isFinishing() || activity.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			// Only the top activity was resumed, so only it is paused, returns a result and
			// resumes the one below. Covered activities were paused when they were covered and are
			// only stopped and destroyed.
			if (wasTop) {
				controller.pause();
				ShadowActivity.IntentForResult request = requests.remove(activity);
				Activity caller = callers.remove(activity);
				// The result is delivered only if the caller is still in the stack.
				if (request != null && find(caller) != null) {
					shadowOf(caller).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				// While more started activities follow in the same step, the one below stays as it
				// is.
				if (!stack.isEmpty() && !moreStarts) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					below.restart().resume();
				}
			}
			controller.stop().destroy();
		}
	}

	/**
	 * Compares by identity, not with equals.
	 */
	private ActivityController<? extends Activity> find(Activity activity) {
		for (ActivityController<? extends Activity> controller : stack) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}
}
