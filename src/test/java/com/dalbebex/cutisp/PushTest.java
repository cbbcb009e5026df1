/*
 * Tests push registration and incoming pushes by running the push client's intent service by hand.
 * A launch or a tick of the Settings box queues a service start. runStartedService hands that
 * intent to GCMIntentService, and the tests then check the registration id in prefs, the server's
 * device map and the Settings display. Pushes are built as RECEIVE intents and delivered the same
 * way, and opened reads the intent behind the posted notification.
 */
package com.dalbebex.cutisp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Push registration from the splash screen and Settings, and pushed messages turned into
 * notifications.
 */
public class PushTest extends AppTestBase {
	/**
	 * The device id the server must pair with each registration id.
	 */
	private static final String PHONE = "356938035643809";

	/** Runs the service the push client started, as the phone's OS would. */
	private void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		// Fails unless the queued start targets GCMIntentService.
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		deliver(intent);
	}

	private void deliver(Intent intent) {
		GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, intent).create().get();
		// Calling the protected onHandleIntent through reflection handles the intent at once on
		// the test thread instead of a worker thread. The looper is then idled so the UI updates
		// it posted are applied.
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent push(String message, String type, String subject) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("type", type).putExtra("subject", subject);
	}

	/** The intent the latest notification opens. */
	private Intent opened() {
		// Takes the manager's first notification and the intent saved in its PendingIntent.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private Setting setting() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	private static String shown(Setting s) {
		return ((TextView) s.findViewById(R.id.display)).getText().toString();
	}

	private void tick(Setting s) throws InterruptedException {
		touch(s.findViewById(R.id.checkBox_push_not));
		settle();
	}

	@Test
	public void firstLaunchRegistersPhoneOnServer() throws Exception {
		launch();
		runStartedService();

		// The push client's id is kept under reg, and the server must map it to this phone.
		String reg = prefs().getString("reg", null);
		assertTrue(reg.startsWith("reg-"));
		assertEquals(Map.of(reg, PHONE), server.devices());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void tickingPushRegistersAndShowsProgress() throws Exception {
		Setting s = setting();
		tick(s);
		runStartedService();

		assertTrue(((CheckBox) s.findViewById(R.id.checkBox_push_not)).isChecked());
		assertTrue(prefs().getBoolean("Checked", false));
		assertEquals(Map.of(prefs().getString("reg", null), PHONE), server.devices());
		// Each progress line on the display ends in a newline: first the push-client registration,
		// then the server one.
		assertEquals(s.getString(R.string.gcm_registered) + "\n" + s.getString(R.string.server_registered) + "\n",
				shown(s));
	}

	@Test
	public void untickingUnregistersPhoneOnServer() throws Exception {
		Setting s = setting();
		tick(s);
		runStartedService();

		// The second tick unticks, removing the phone from the server without queuing a service
		// start.
		tick(s);

		assertFalse(prefs().getBoolean("Checked", true));
		assertTrue(server.devices().isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registeredPhoneIsNotRegisteredAgain() throws Exception {
		Setting s = setting();
		tick(s);
		runStartedService();
		tick(s);
		// the push client keeps the id the server has forgotten: ticking sends that id again
		tick(s);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Map.of(GCMRegistrar.getRegistrationId(app), PHONE), server.devices());

		// a box shown unticked on a phone the server knows
		prefs().edit().putBoolean("Checked", false).commit();
		// A fresh Settings screen reads Checked as false while the server still knows the phone.
		// Ticking then only reports already registered and adds no second device.
		Setting again = setting();
		tick(again);
		assertEquals(again.getString(R.string.already_registered) + "\n", shown(again));
		assertEquals(1, server.devices().size());
	}

	@Test
	public void failedServerRegistrationIsShownAndCanBeRetried() throws Exception {
		Setting s = setting();
		server.stop();
		try {
			tick(s);
			runStartedService();
			// Registration with the push client succeeds, but the server step fails, and its error
			// is the display's last line.
			assertTrue(shown(s).endsWith(s.getString(R.string.server_register_error) + "\n"));
			assertFalse(GCMRegistrar.isRegisteredOnServer(app));
			// unticking cannot reach the server either: the phone leaves the push service
			tick(s);
			runStartedService();
			assertEquals("", GCMRegistrar.getRegistrationId(app));
		} finally {
			server.start();
		}
		// Once the server is back, ticking again runs the full registration and the server stores
		// the phone.
		tick(s);
		runStartedService();
		assertEquals(Map.of(GCMRegistrar.getRegistrationId(app), PHONE), server.devices());
	}

	@Test
	public void messagePushOpensNewActivityWithSubjectAndText() throws Exception {
		deliver(push("Open on Sunday", "message", "Hours"));

		Intent open = opened();
		assertEquals(NewActivity.class.getName(), open.getComponent().getClassName());
		NewActivity a = Robolectric.buildActivity(NewActivity.class, open).setup().get();
		// The subject goes to text_client and the message to text_test.
		assertEquals("Hours", ((TextView) a.findViewById(R.id.text_client)).getText().toString());
		assertEquals("Open on Sunday", ((TextView) a.findViewById(R.id.text_test)).getText().toString());

		deliver(push("Closed on Monday", "message", "Hours"));
		// A later push's message is carried to NewActivity in the messg extra.
		assertEquals("Closed on Monday", opened().getStringExtra("messg"));
	}

	@Test
	public void pushWithoutMessageOrTypeIsShownAsMessage() throws Exception {
		deliver(push(null, null, "Hi"));
		// A push with no message shows the fixed text Successfully Registerd, spelled as the code
		// has it.
		assertEquals("Successfully Registerd", opened().getStringExtra("messg"));

		deliver(push("Open", null, "Hours"));
		// A missing type is handled like message.
		assertEquals(NewActivity.class.getName(), opened().getComponent().getClassName());
		assertEquals("Open", opened().getStringExtra("messg"));
	}

	@Test
	public void pushTypesOpenLinkOrService() throws Exception {
		deliver(push("http://api.lumora.example/offer", "URL", "Offer"));
		// A URL push opens a view intent whose data is the message.
		assertEquals(Intent.ACTION_VIEW, opened().getAction());
		assertEquals("http://api.lumora.example/offer", opened().getDataString());

		// A service push carries the service id as its message, passed on as s_id. Id 13 opens
		// ServiceDisplay and id 14 ServiceSubCategory, so the screen depends on the service the id
		// names.
		deliver(push("13", "service", "New"));
		assertEquals(ServiceDisplay.class.getName(), opened().getComponent().getClassName());
		assertEquals(13, opened().getIntExtra("s_id", 0));

		deliver(push("14", "service", "New"));
		assertEquals(ServiceSubCategory.class.getName(), opened().getComponent().getClassName());
		assertEquals(14, opened().getIntExtra("s_id", 0));
	}

	@Test
	public void deletedMessagesAndErrorsAreReported() throws Exception {
		Setting s = setting();
		tick(s);
		// A deleted_messages push with total_deleted 4 puts that count into the ticker text and
		// opens NewActivity.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "4"));
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals(s.getString(R.string.gcm_deleted, 4), n.tickerText.toString());
		assertEquals(NewActivity.class.getName(), opened().getComponent().getClassName());

		// ACCOUNT_MISSING is shown as a plain error, SERVICE_NOT_AVAILABLE as a recoverable one.
		// All three lines reach the Settings display in arrival order.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertTrue(shown(s).endsWith(s.getString(R.string.gcm_deleted, 4) + "\n"
				+ s.getString(R.string.gcm_error, "ACCOUNT_MISSING") + "\n"
				+ s.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE") + "\n"));
	}
}
