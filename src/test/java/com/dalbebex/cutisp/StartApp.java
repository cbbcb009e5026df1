/*
 * Opens Cutis with a launcher intent under Robolectric against the test server and prints each
 * screen's non-empty texts, followed by the downloaded row counts and the registered push devices.
 * It then acts as the phone twice. First it runs the service start the app requested, by calling
 * onHandleIntent directly. Then it touches the splash screen and opens the activity Cutis started
 * next.
 */
package com.dalbebex.cutisp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The README's start command: starts Cutis as a phone's launcher does, on a new phone, and prints
 * each screen it shows. Not part of the test suite.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, Cutis.class.getName());
		Cutis cutis = Robolectric.buildActivity(Cutis.class, launcher).setup().get();
		show(cutis);
		settle();
		System.out.printf("Downloaded: %d services, %d FAQs, %d testimonials, %d photos%n",
				count("select count(*) from Service"), count("select count(*) from FAQ"),
				count("select count(*) from Testimonial"), count("select count(*) from Photos"));

		// The phone's part: it runs the push registration the app asked for.
		Intent push = shadowOf(app).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, push).create().get();
		// onHandleIntent is protected, so reflection is used to deliver the queued registration
		// intent to the service.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ClassParameter.from(Intent.class, push));
		System.out.println("Push: registered on the server as " + server.devices());

		System.out.println("Touch: on the splash screen");
		// After the touch, the test waits at most 5000 ms for the thread held in mSplashThread to
		// end before it idles the looper.
		cutis.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((Thread) ReflectionHelpers.getField(cutis, "mSplashThread")).join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = nextStarted(cutis);
		show(Robolectric.buildActivity(QtHomeMainActivity.class, next).setup().get());
	}

	private static void show(Activity activity) {
		System.out.println("== Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Walks the whole view tree depth first; TextView subclasses such as buttons are printed
		// too, and empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
