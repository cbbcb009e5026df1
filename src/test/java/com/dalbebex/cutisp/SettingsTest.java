/*
 * Drives the Setting and QtHomeMainActivity screens under Robolectric against the shared test
 * server, then checks the results in preferences, toasts, the local Cuties.db tables and the
 * server's hit counts per path. network() sets fake wifi and mobile states. choose() and sync()
 * operate the Setting screen, and home() saves a frequency name before it opens the home screen.
 * local() and remote() turn a local query and the server's live rows into the same id-sorted text,
 * so one string comparison checks a whole table.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

/**
 * Settings: the update frequency, the sync button, and the update check the home screen runs.
 */
public class SettingsTest extends AppTestBase {

	/**
	 * Sets both network types on every call, so each call fully replaces the state left by the
	 * previous one.
	 */
	private void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo info(int type, boolean on) {
		// The fourth argument keeps isAvailable true even when the network is off, so only the
		// detailed state and the state tell on from off.
		return ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0,
				true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private Spinner choose(int position) {
		// A fresh Setting activity is built on each call, so no view state carries over from an
		// earlier call.
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		Spinner spinner = s.findViewById(R.id.spinner_update);
		spinner.setSelection(position);
		// The spinner reports a selection to its listener from a posted message, so the looper is
		// idled before callers check preferences or toasts.
		shadowOf(Looper.getMainLooper()).idle();
		return spinner;
	}

	private void sync() throws InterruptedException {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		touch(s.findViewById(R.id.button_sync));
		// Callers read the tables as soon as this returns, and settle() is the only wait between
		// the touch and those reads.
		settle();
	}

	/** Rows of a local table as id → text, in id order. */
	private String local(String sql) {
		// The TreeMap sorts by id whatever order the rows arrive in; for example, rows (3, "FUE")
		// and (1, "Hair") give "{1=Hair, 3=FUE}", the same form remote() builds.
		TreeMap<Integer, String> out = new TreeMap<>();
		SQLiteDatabase db = app.openOrCreateDatabase("Cuties.db", 0, null);
		try (Cursor c = db.rawQuery(sql, null)) {
			// Column 0 is read as the int key and column 1 as the text, so every query passed here
			// must select the id first; a repeated id keeps the last row read.
			while (c.moveToNext())
				out.put(c.getInt(0), c.getString(1));
		} finally {
			db.close();
		}
		return out.toString();
	}

	/** The server's rows not marked deleted, as id → text, in id order. */
	private String remote(String table, String key, String field) throws Exception {
		TreeMap<Integer, String> out = new TreeMap<>();
		JSONArray rows = server.rows(table);
		// Rows with a nonzero deleted_at are left out, so the comparison also requires that sync
		// removes such rows locally, such as service 4 and testimonial 2 in
		// syncAppliesNewerServerRows.
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getLong("deleted_at") == 0)
				out.put(rows.getJSONObject(i).getInt(key), rows.getJSONObject(i).getString(field));
		return out.toString();
	}

	private QtHomeMainActivity home(String frequency) throws InterruptedException {
		// SelectedName takes the spinner's item texts, such as "wifi" or "do not check", and the
		// home screen's check depends on it.
		prefs().edit().putString("SelectedName", frequency).commit();
		QtHomeMainActivity home = Robolectric.buildActivity(QtHomeMainActivity.class).setup().get();
		settle();
		return home;
	}

	@Test
	public void chosenFrequencyIsSavedAndShownAgain() {
		network(true, true);
		// Position 2 is the "wifi" entry, as the saved name shows; both networks are up, so no
		// warning interferes.
		choose(2);

		assertEquals(2, prefs().getInt("SelectedPosition", -1));
		assertEquals("wifi", prefs().getString("SelectedName", null));
		// A new activity has to restore the spinner from the saved choice; the preferences holding
		// it are not enough on their own.
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals("wifi", ((Spinner) again.findViewById(R.id.spinner_update)).getSelectedItem());
	}

	@Test
	public void choiceWithoutItsConnectionShowsToast() {
		network(false, false);
		choose(1);
		assertEquals("No mobile or wifi connection", ShadowToast.getTextOfLatestToast());

		// Mobile alone does not satisfy the wifi choice, so position 2 still warns.
		network(false, true);
		choose(2);
		assertEquals("no wifi connection", ShadowToast.getTextOfLatestToast());

		// The toast record is cleared first; otherwise the earlier toast would still count as the
		// latest and the null check could not pass.
		ShadowToast.reset();
		network(true, false);
		choose(2);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void syncAppliesNewerServerRows() throws Exception {
		launch();
		// These rows cover a new id (99), a changed existing id (3) and a row the server marks
		// deleted (4).
		server.put("services", new JSONObject("{id:99,parent_id:1,position:3,gallery_id:0,name:'Beard Transplant',"
				+ "desc:'<p>x</p>',updated_at:1700001000,deleted_at:0}"));
		server.put("services", new JSONObject("{id:3,parent_id:1,position:1,gallery_id:103,name:'FUE',"
				+ "desc:'<p>y</p>',updated_at:1700001001,deleted_at:0}"));
		server.put("services", new JSONObject("{id:4,parent_id:1,position:2,gallery_id:104,name:'gone',"
				+ "desc:'',updated_at:1700001002,deleted_at:1700001002}"));
		server.put("faq", new JSONObject("{id:99,service_id:1,position:9,question:'Does it hurt?',answer:'No.',"
				+ "updated_at:1700001000,deleted_at:0}"));
		// This takes the table's first stored row, not the row just added, and stores it again
		// under its own id with a new question and a later updated_at, so an existing local row
		// must be updated in place.
		JSONObject faq = server.rows("faq").getJSONObject(0);
		server.put("faq", faq.put("question", "Changed?").put("updated_at", 1700001001));
		server.put("testimonials", new JSONObject("{testid:2,position:2,clientname:'R. M.',text_full:'t',"
				+ "updated_at:1700001000,deleted_at:1700001000}"));
		server.put("testimonials", new JSONObject("{testid:9,position:9,clientname:'Nora',text_full:'Great.',"
				+ "updated_at:1700001001,deleted_at:0}"));

		sync();

		assertEquals(remote("services", "id", "name"), local("select id, name from Service"));
		assertEquals(remote("faq", "id", "question"), local("select id, question from FAQ"));
		// On the server, testimonials are keyed by testid and named by clientname, but locally by
		// id and name, so this also checks the field mapping.
		assertEquals(remote("testimonials", "testid", "clientname"), local("select id, name from Testimonial"));
	}

	@Test
	public void syncWithNothingNewerOrNoServerChangesNothing() throws Exception {
		launch();
		// reset() reloads the data file's rows and zeroes the hit counts, so every hit counted
		// below comes from the two syncs.
		server.reset();
		String before = local("select id, name from Service") + local("select id, question from FAQ")
				+ local("select id, name from Testimonial");

		sync();
		// With the listeners stopped, the second sync cannot connect and must neither throw nor
		// change the tables. The finally restarts the server because start() keeps one instance
		// for the whole JVM, which later tests reuse.
		server.stop();
		try {
			sync();
		} finally {
			server.start();
		}

		// Only the first sync reaches the server; it finds nothing newer, so no /maxval_ download
		// follows.
		assertEquals(1, server.hits("/chkupdates"));
		assertEquals(0, server.hits("/maxval_services") + server.hits("/maxval_faq")
				+ server.hits("/maxval_testimonials"));
		assertEquals(before, local("select id, name from Service") + local("select id, question from FAQ")
				+ local("select id, name from Testimonial"));
	}

	@Test
	public void syncAndHomeCheckFromTheNewestOfTiedTables() throws Exception {
		launch();
		network(true, false);
		SQLiteDatabase db = app.openOrCreateDatabase("Cuties.db", 0, null);
		// Gives service 1 the newest testimonial time, so two tables tie for the newest
		// updated_at.
		db.execSQL("update Service set updated_at=(select max(updated_at) from Testimonial) where id=1");
		db.close();
		server.reset();

		sync();
		home("mobile or wifi");
		// One check comes from sync and one from the home screen; no /maxval_testimonials hit
		// means neither check treated the tie as newer testimonial data.
		assertEquals(2, server.hits("/chkupdates"));
		assertEquals(0, server.hits("/maxval_testimonials"));
	}

	@Test
	public void homeChecksForUpdatesOncePerInterval() throws Exception {
		launch();
		network(true, false);
		server.put("faq", new JSONObject("{id:99,service_id:1,position:9,question:'New?',answer:'Yes.',"
				+ "updated_at:1700001000,deleted_at:0}"));

		home("mobile or wifi");
		assertEquals(1, server.hits("/chkupdates"));
		// The home screen's check also downloads the data: FAQ 99, added on the server, is now
		// stored locally.
		assertEquals(1, count("select count(*) from FAQ where id=99"));

		// Opening the screen again right away makes no request, because the last check is recent.
		home("mobile or wifi");
		assertEquals(1, server.hits("/chkupdates"));

		// 90 seconds ago is still inside the interval, while 86400001 ms (one millisecond over a
		// day) is past it and brings the second check.
		prefs().edit().putLong("last_checked", System.currentTimeMillis() - 90000).commit();
		home("mobile or wifi");
		assertEquals(1, server.hits("/chkupdates"));

		prefs().edit().putLong("last_checked", System.currentTimeMillis() - 86400001).commit();
		home("mobile or wifi");
		assertEquals(2, server.hits("/chkupdates"));
	}

	@Test
	public void homeChecksOnlyOnTheChosenConnection() throws Exception {
		launch();
		network(false, false);
		home("mobile or wifi");
		// With no network at all, the "mobile or wifi" choice warns and makes no request.
		assertEquals("connection not available", ShadowToast.getTextOfLatestToast());

		network(false, true);
		home("wifi");
		assertEquals("wifi connection not available", ShadowToast.getTextOfLatestToast());
		// Neither refused case reached the server.
		assertEquals(0, server.hits("/chkupdates"));

		network(true, false);
		home("wifi");
		assertEquals(1, server.hits("/chkupdates"));

		// last_checked is removed so that only the "do not check" choice can hold the count at 1;
		// otherwise the check just made would also hold it back.
		prefs().edit().remove("last_checked").commit();
		home("do not check");
		assertEquals(1, server.hits("/chkupdates"));
	}
}
