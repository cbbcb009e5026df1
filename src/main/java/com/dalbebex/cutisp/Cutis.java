/*
 * Runs the splash screen: it opens the local SQLite database, creates its four tables if they are
 * missing, and then decides how long to stay. If the Service table is empty, the app treats this
 * as the first run, registers for push messages, starts four background update tasks and waits up
 * to 20 seconds. Otherwise it waits one second. A background thread does the waiting and then
 * replaces the splash with QtHomeMainActivity, and a touch wakes it early.
 */
package com.dalbebex.cutisp;

import static com.dalbebex.cutisp.CommonUtilities.DISPLAY_MESSAGE_ACTION;
import static com.dalbebex.cutisp.CommonUtilities.EXTRA_MESSAGE;
import static com.dalbebex.cutisp.CommonUtilities.SENDER_ID;
import static com.dalbebex.cutisp.CommonUtilities.SERVER_URL;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.dalbebex.cutisp.helper.UpdateDbTask;
import com.dalbebex.cutisp.helper.UpdatePhotos;
import com.dalbebex.cutisp.helper.UpdateService;
import com.dalbebex.cutisp.helper.UpdateTestimonial;

import java.util.Locale;

public class Cutis extends Activity {
	boolean haveConnectedWifi = false;
	SQLiteDatabase db;
	/**
	 * This value is passed, still zero, to the first three update tasks started on the first run.
	 */
	long update_m = 0;
	SharedPreferences settings;
	SharedPreferences.Editor editorsettings;
	Cursor check;
	AsyncTask<Void, Void, Void> mRegisterTask;
	String regId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		createDb();

		syncDb();

	}

	private Thread mSplashThread;

	/**
	 * The splash thread waits on its own monitor, so notifying that same object here wakes it
	 * before the timeout and the home screen opens at once.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// finish the splash screen

			synchronized (mSplashThread) {
				mSplashThread.notifyAll();
			}
		}
		return true;
	}

	private void syncDb() {
		check = db.rawQuery("select * from Service", null);
		int check_data = check.getCount();
		// An empty Service table selects the long wait, push registration and the four update
		// tasks.
		if (check_data == 0) {
			final Activity cutis = this;

			// first launch: wait longer so the initial download can run
			mSplashThread = new Thread() {
				@Override
				public void run() {
					try {
						synchronized (this) {
							wait(20000);
						}
					} catch (InterruptedException ex) {
					}

					// Back during the wait has left the app, so home is not opened. Calling finish()
					// before startActivity() removes the splash screen from the back stack.
					if (isFinishing())
						return;
					finish();

					Intent intent = new Intent();
					intent.setClass(cutis, QtHomeMainActivity.class);
					startActivity(intent);
				}
			};

			// Push registration runs only on this first-run path, which is why onDestroy has to
			// tolerate a receiver that was never registered.
			getPushnotification();

			mSplashThread.start();

			// The four tasks run in the background while the splash thread waits. The thread does
			// not wait for them to finish, only for the timeout or a touch.
			UpdateDbTask updateDb = new UpdateDbTask(this, update_m);
			updateDb.execute(new String[] { "http://api.lumora.example/maxval_faq" });
			UpdateTestimonial updateTest = new UpdateTestimonial(this, update_m);
			updateTest.execute(new String[] { "http://api.lumora.example/maxval_testimonials" });

			UpdateService updateServ = new UpdateService(this, update_m);
			updateServ.execute(new String[] { "http://api.lumora.example/maxval_services" });
			UpdatePhotos photo = new UpdatePhotos(this);
			photo.execute(new String[] { "http://api.lumora.example/max_photos" });

		} else {
			final Activity cutis = this;

			mSplashThread = new Thread() {
				@Override
				public void run() {
					try {
						synchronized (this) {
							wait(1000);
						}
					} catch (InterruptedException ex) {
					}
					if (isFinishing())
						return;
					finish();
					Intent intent = new Intent();
					intent.setClass(cutis, QtHomeMainActivity.class);
					startActivity(intent);
				}
			};

			mSplashThread.start();
		}

	}

	private void getPushnotification() {

		final TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is captured here and sent with the registration id when registering with
		// the app server.
		final String uuid = tManager.getDeviceId();

		settings = this.getSharedPreferences("preferences_settings",
				Context.MODE_PRIVATE);
		editorsettings = settings.edit();

		editorsettings.putBoolean("Checked", true);
		editorsettings.commit();

		checkNotNull(SERVER_URL, "SERVER_URL");
		checkNotNull(SENDER_ID, "SENDER_ID");

		GCMRegistrar.checkDevice(this);

		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				DISPLAY_MESSAGE_ACTION));

		regId = GCMRegistrar.getRegistrationId(this);

		// An empty id means the device has no push registration yet, so one is requested with the
		// sender id. Otherwise the id is sent to the server, but only if it is not already
		// recorded there.
		if (regId.equals("")) {

			GCMRegistrar.register(this, SENDER_ID);

		} else {

			if (!GCMRegistrar.isRegisteredOnServer(this)) {

				final Context cutis = this;

				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						boolean registered = ServerUtilities.register(cutis,
								regId, uuid);

						if (!registered) {

							// If the server call fails, the push registration is undone.
							GCMRegistrar.unregister(cutis);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing the field tells onDestroy that there is no running task left to
						// cancel.
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString(EXTRA_MESSAGE);

		}
	};

	private void createDb() {

		db = this.openOrCreateDatabase("Cuties.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);

		// Each statement creates its table only if it does not already exist, so running them on
		// every launch is harmless. Photos rows are later read by gallery_id in CutiesCosmetic.
		String sql = "create table if not exists Service(id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER,position INTEGER, name TEXT,description TEXT,updated_at INTEGER,deleted_at INTEGER,gallery_id INTEGER)";
		db.execSQL(sql);
		String sql2 = "create table if not exists FAQ(id INTEGER PRIMARY KEY AUTOINCREMENT, service_id INTEGER,position INTEGER,question TEXT,answer TEXT,updated_at INTEGER,deleted_at INTEGER)";
		db.execSQL(sql2);
		String sql4 = "create table if not exists Testimonial(id INTEGER PRIMARY KEY AUTOINCREMENT,position INTEGER,name TEXT,content TEXT,updated_at INTEGER,deleted_at INTEGER)";
		db.execSQL(sql4);
		String sql5 = "create table if not exists Photos(id INTEGER PRIMARY KEY AUTOINCREMENT,gallery_id INTEGER,url TEXT)";
		db.execSQL(sql5);

	}

	public void openDb() {

		db = this.openOrCreateDatabase("Cuties.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			// unregisterReceiver throws if the receiver was never registered, as on the one-second
			// path, so the exception is caught and ignored.
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {

		}
		GCMRegistrar.onDestroy(this);

		super.onDestroy();
		// The cursor from syncDb stays open for the activity's whole life and is closed only here.
		if (db.isOpen())
			db.close();
		if (check != null)
			check.close();

	}

	/**
	 * Throws with the error_config message formatted around the given name, which stops push setup
	 * when a setting is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

}
