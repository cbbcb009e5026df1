/*
 * Drives the Follow us screen, the testimonial list and the gallery loader against the test clinic
 * server. Each test launches the app and touches a home row through fromHome, builds the started
 * activity from the recorded intent, and checks the lists against the rows the server hands out.
 * Tab switches go through tab, which also lets background tasks finish, and opened reads the view
 * intent that each tap records. The offline cases stop the server inside try and start it again in
 * finally.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalbebex.cutisp.followus.FollowUs;
import com.dalbebex.cutisp.helper.Constants;
import com.dalbebex.cutisp.helper.GallaryTask;
import com.dalbebex.cutisp.testimonial.TestimonialDisplay;
import com.dalbebex.cutisp.testimonial.TestimonialList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import clinicserver.ClinicServer;

/**
 * Follow us (social links and the blog feed), the testimonials and the gallery loader.
 */
public class FollowUsTest extends AppTestBase {

	/** Launches the app, touches a row of home and starts the screen it asks for. */
	private <T extends Activity> T fromHome(int row, Class<T> type) throws Exception {
		// home() runs the whole launch, so the clinic's data is downloaded before the row is
		// touched.
		Activity home = home();
		touch(home.findViewById(row));
		Intent intent = nextStarted(home);
		// Checks that the row asked for the expected screen, then builds that screen from the same
		// intent, extras included.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static void tab(Activity a, String tag) throws InterruptedException {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling first delivers the tab change, which may start a task; settle then waits for that
		// task and its result.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one recorded start, so taps and checks must alternate.
	 */
	private String opened(Activity a) {
		Intent i = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void socialRowsOpenTheClinicsPages() throws Exception {
		FollowUs follow = fromHome(R.id.follow_us, FollowUs.class);
		// Robolectric's TabHost shows no tab until one is chosen (a phone shows the first)
		tab(follow, "Social");

		touch(follow.findViewById(R.id.button_fb_like));
		assertEquals("http://www.facebook.com/ExampleClinic?fref=ts", opened(follow));
		touch(follow.findViewById(R.id.button_tweet_twitter));
		assertEquals("https://twitter.com/ExampleClinic", opened(follow));
		touch(follow.findViewById(R.id.button_web));
		assertEquals("http://clinic.example", opened(follow));
	}

	@Test
	public void blogsListTheFeedAndATapOpensTheEntry() throws Exception {
		FollowUs follow = fromHome(R.id.follow_us, FollowUs.class);
		tab(follow, "Blogs");

		// No dialog may still be showing once the feed has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = follow.findViewById(R.id.listView_rss);
		JSONArray feed = server.rows("rss");
		assertEquals(feed.length(), list.getAdapter().getCount());
		// Row i must show the title and date of entry i, which proves the list keeps the feed's
		// order.
		for (int i = 0; i < feed.length(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(feed.getJSONObject(i).getString("title"), text(row, R.id.text_blog_tit));
			assertEquals(feed.getJSONObject(i).getString("date"), text(row, R.id.text_blog_date));
		}
		// Row 1 rather than row 0 shows that a tap uses its own position.
		shadowOf(list).performItemClick(1);
		assertEquals(feed.getJSONObject(1).getString("url"), opened(follow));
	}

	@Test
	public void blogsReopenedShowTheFeedOnceAndOfflineKeepTheLastOne() throws Exception {
		FollowUs follow = fromHome(R.id.follow_us, FollowUs.class);
		JSONArray feed = server.rows("rss");
		// Switching away and back runs the Blogs fragment again; the count check shows the feed
		// was not added a second time.
		tab(follow, "Blogs");
		tab(follow, "Social");
		tab(follow, "Blogs");
		ListView list = follow.findViewById(R.id.listView_rss);
		assertEquals(feed.length(), list.getAdapter().getCount());

		tab(follow, "Social");
		// With the server down, the reopened tab must still list the last loaded feed and open
		// entry 2.
		server.stop();
		try {
			tab(follow, "Blogs");
		} finally {
			ClinicServer.start();
		}
		list = follow.findViewById(R.id.listView_rss);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(feed.length(), list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		assertEquals(feed.getJSONObject(2).getString("url"), opened(follow));
	}

	@Test
	public void feedStopsAtAnEntryWithoutDate() throws Exception {
		// Entry 1 loses its date, so the list should end after entry 0: a count of 1, with row 0
		// still opening its own URL.
		JSONObject second = server.rows("rss").getJSONObject(1);
		second.remove("date");
		server.put("rss", second);
		FollowUs follow = fromHome(R.id.follow_us, FollowUs.class);
		tab(follow, "Blogs");

		ListView list = follow.findViewById(R.id.listView_rss);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(server.rows("rss").getJSONObject(0).getString("url"), opened(follow));
	}

	@Test
	public void testimonialsListedAndATapShowsOne() throws Exception {
		TestimonialList list = fromHome(R.id.rowViewtest, TestimonialList.class);

		ListView lv = list.findViewById(R.id.listView_test);
		JSONArray rows = server.rows("testimonials");
		assertEquals(rows.length(), lv.getAdapter().getCount());
		// Row 2 is checked against server row 2, and the tap must pass that client name and full
		// text on to TestimonialDisplay.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals(rows.getJSONObject(2).getString("clientname"), text(row, R.id.textView_client));
		assertEquals(rows.getJSONObject(2).getString("text_full"), text(row, R.id.textView_test));

		shadowOf(lv).performItemClick(2);
		Intent intent = nextStarted(list);
		assertEquals(TestimonialDisplay.class.getName(), intent.getComponent().getClassName());
		Activity display = Robolectric.buildActivity(TestimonialDisplay.class, intent).setup().get();
		assertEquals(rows.getJSONObject(2).getString("clientname"), text(display.getWindow().getDecorView(), R.id.text_client));
		assertEquals(rows.getJSONObject(2).getString("text_full"), text(display.getWindow().getDecorView(), R.id.text_test));
	}

	@Test
	public void galleryTaskHandsBothGalleriesToConstants() throws Exception {
		// One task loads both galleries: the asserts expect gallery 12 in Constants.images and
		// gallery 11 in Constants.achievements.
		new GallaryTask(app).execute("http://api.clinic.example/testimonials/photos?gallery=12");
		settle();

		assertArrayEquals(urls(12), Constants.images);
		assertArrayEquals(urls(11), Constants.achievements);
	}

	@Test
	public void galleryTaskOfflineInANewProcessEndsWithoutCrash() throws Exception {
		// as in a new process: no gallery loaded yet
		ReflectionHelpers.setStaticField(GallaryTask.class, "json", "");
		// Resetting the static fields leaves the task no earlier result to fall back on; settle
		// fails the test if the task crashes.
		ReflectionHelpers.setStaticField(GallaryTask.class, "jObj", null);
		server.stop();
		try {
			new GallaryTask(app).execute("http://api.clinic.example/testimonials/photos?gallery=12");
			settle();
		} finally {
			ClinicServer.start();
		}
	}

	private static String[] urls(int gallery) throws Exception {
		JSONArray photos = server.rows("photos");
		List<String> out = new ArrayList<>();
		for (int i = 0; i < photos.length(); i++)
			if (photos.getJSONObject(i).getInt("gallery_id") == gallery)
				out.add("http://api.clinic.example/images/" + gallery + "-"
						+ photos.getJSONObject(i).getInt("picture_id") + ".png");
		return out.toArray(new String[0]);
	}
}
