/*
 * Checks the splash screen: the first launch copies the clinic's data into local tables, and a
 * later launch skips that download. Each check compares a table's row count with the test server's
 * rows. Tests alter the server before launching: multiline answers, a stopped server, a service
 * missing its desc, and a reset between two launches.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash screen: the first launch downloads the clinic's data, a later one only opens home.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchFillsTablesAndTouchOpensHome() throws Exception {
		Cutis cutis = launch();

		// Each local table must hold exactly as many rows as the server serves.
		assertEquals(server.rows("services").length(), count("select count(*) from Service"));
		assertEquals(server.rows("faq").length(), count("select count(*) from FAQ"));
		assertEquals(server.rows("testimonials").length(), count("select count(*) from Testimonial"));
		assertEquals(server.rows("photos").length(), count("select count(*) from Photos"));
		assertEquals(QtHomeMainActivity.class.getName(), nextStarted(cutis).getComponent().getClassName());
		// The splash finishes itself once home is started.
		assertTrue(cutis.isFinishing());
		// push registration was asked for
		Intent push = shadowOf(app).getNextStartedService();
		// The first launch also asks the push client to register the phone.
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", push.getAction());
	}

	@Test
	public void backOnSplashOpensNothing() throws Exception {
		Cutis cutis = Robolectric.buildActivity(Cutis.class).setup().get();
		settle();
		cutis.onBackPressed();
		// Back is pressed before the touch. The private splash thread is then joined for up to 5 s
		// and the looper idled, so any start it would post has had its chance before the null
		// check.
		cutis.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((Thread) ReflectionHelpers.getField(cutis, "mSplashThread")).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(cutis));
	}

	@Test
	public void firstLaunchReadsAnswersSpreadOverLines() throws Exception {
		// Answers spread over several lines must still be parsed into full tables.
		server.multiline = true;
		launch();

		assertEquals(server.rows("services").length(), count("select count(*) from Service"));
		assertEquals(server.rows("faq").length(), count("select count(*) from FAQ"));
		assertEquals(server.rows("photos").length(), count("select count(*) from Photos"));
	}

	@Test
	public void firstLaunchOfflineSaysSoForEachDownload() throws Exception {
		server.stop();
		try {
			launch();
		} finally {
			server.start();
		}

		// Each of the four downloads reports the failure with its own toast; the text connect
		// internet must be among them.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("connect internet"));
	}

	@Test
	public void launchAfterAnUnfinishedFirstDownloadStoresPhotosAgain() throws Exception {
		JSONObject service = server.rows("services").getJSONObject(0);
		// Without desc, the first service makes the first launch store no services at all, leaving
		// the download unfinished.
		service.remove("desc");
		server.put("services", service);
		launch();
		assertEquals(0, count("select count(*) from Service"));

		server.reset();
		// After reset and one added photo row, the second launch must bring both tables up to the
		// server's counts.
		server.put("photos", new JSONObject("{picture_id:6,gallery_id:12}"));
		launch();

		assertEquals(server.rows("services").length(), count("select count(*) from Service"));
		assertEquals(server.rows("photos").length(), count("select count(*) from Photos"));
	}

	@Test
	public void laterLaunchOpensHomeWithoutDownloading() throws Exception {
		launch();
		server.reset();

		Cutis cutis = launch();

		assertEquals(QtHomeMainActivity.class.getName(), nextStarted(cutis).getComponent().getClassName());
		// None of the four max endpoints may be hit after reset, since the data is already on the
		// phone.
		assertEquals(0, server.hits("/maxval_services") + server.hits("/maxval_faq")
				+ server.hits("/maxval_testimonials") + server.hits("/max_photos"));
	}
}
