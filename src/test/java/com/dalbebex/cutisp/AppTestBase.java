package com.dalbebex.cutisp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import clinicserver.ClinicServer;

/**
 * Shared set-up: the clinic server replacement, a phone with a device id, and waits for the app's
 * background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Lets the phone's own TabHost run (robolectric.properties): Robolectric's stand-in for it
	 * neither switches tabs on touch nor tells the listener of the first tab, and hands it a null
	 * tag for an index out of range, which the real one ignores.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Empty, like RealTabHost, so the phone's own TabSpec runs as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected static ClinicServer server;
	protected Application app;
	/** What background threads threw: on a phone each would crash the app. */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startServer() {
		// One server for the whole class; each test resets its data instead of restarting it.
		server = ClinicServer.start();
	}

	@Before
	public void setUpPhone() {
		// Undoes edits an earlier test made to the server's rows.
		server.reset();
		crashes.clear();
		// Collects what background threads throw so the run goes on; settle reports the first one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		app = RuntimeEnvironment.getApplication();
		// The phone's part: it has an id and grants the permission to read it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission granted and an id set, code reading the device id gets a value.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	/**
	 * Waits until the queued AsyncTasks have run, and the main looper has delivered their results;
	 * a few rounds, for tasks that start others. Fails if one of them crashed.
	 */
	public static void settle() throws InterruptedException {
		// Three rounds, one per step when a task's result starts another, as a check starting a
		// table sync does.
		for (int round = 0; round < 3; round++) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs one task at a time, so this marker runs only after every task
			// queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			// Delivers onPostExecute results, which may queue tasks for the next round.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the executor starts its next task before a crash reaches the handler
		Thread.sleep(20);
		if (!crashes.isEmpty())
			throw new AssertionError("a background task crashed", crashes.get(0));
	}

	/**
	 * Starts Cutis as the launcher does; on an empty phone it downloads the clinic's data. A touch
	 * ends the splash wait. Returns the activity after its splash thread has finished.
	 */
	protected Cutis launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, Cutis.class.getName());
		ActivityController<Cutis> controller = Robolectric.buildActivity(Cutis.class, intent).setup();
		settle();
		Cutis cutis = controller.get();
		// The touch ends the splash wait early instead of sitting it out.
		cutis.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread splash = ReflectionHelpers.getField(cutis, "mSplashThread");
		// Waits at most five seconds for the splash thread.
		splash.join(5000);
		// Runs what the splash thread posted to the main thread, such as starting the next screen.
		shadowOf(Looper.getMainLooper()).idle();
		return cutis;
	}

	/** Launches the app and opens the home screen the splash screen starts. */
	protected QtHomeMainActivity home() throws InterruptedException {
		return Robolectric.buildActivity(QtHomeMainActivity.class, nextStarted(launch())).setup().get();
	}

	protected SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences("preferences_settings", 0);
	}

	protected static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected int count(String sql, String... args) {
		// Opens the app's database file directly, with its own connection closed after each call.
		SQLiteDatabase db = app.openOrCreateDatabase("Cuties.db", 0, null);
		try (Cursor c = db.rawQuery(sql, args)) {
			// Expects a one-row, one-column result such as count(*).
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}
}
