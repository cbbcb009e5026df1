package com.dalbebex.cutisp;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for push messaging.
 */
public final class CommonUtilities {
	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";  

	/**
	 * Used by the push registration code, which checks it is not null before registering.
	 */
	public static final String SERVER_URL = "http://api.lumora.example/gcm";

	/**
	 * Shared key: the sender puts the message under this extra and the receiver reads it back with
	 * the same name.
	 */
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCMDemo";

	/**
	 * Intent action used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.dalbebex.cutisp.Setting.DISPLAY_MESSAGE";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// The action string must match the IntentFilter the receiver registers, or the broadcast
		// is not delivered to it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
