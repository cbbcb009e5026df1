// Stand-in for the push service and the phone's push client: register() makes a registration id
// itself and delivers it to the app's GCMIntentService the way the push service would.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Nothing to check on the phone beyond having a context. */
	public static void checkDevice(Context context) {
		// The library also throws UnsupportedOperationException on phones without the push
		// framework; this stub accepts any phone.
		if (context == null)
			throw new IllegalArgumentException("context is null");
	}

	/** Checks the app declares the service &lt;package&gt;.GCMIntentService. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		String serviceName = packageName + ".GCMIntentService";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not read the package " + packageName);
		}
		if (info.services != null) {
			for (ServiceInfo service : info.services) {
				if (serviceName.equals(service.name))
					return;
			}
		}
		throw new IllegalStateException("No service " + serviceName + " declared in the manifest");
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		// Unlike the library, which returns "" after the app version changes, this keeps the
		// stored id across app updates.
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/** Makes a new registration id and delivers it to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No sender ids");
		Intent intent = serviceIntent(context);
		intent.putExtra(EXTRA_REGISTRATION_ID, "reg-" + UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** Delivers the unregistration of the stored id to the app's GCMIntentService. */
	public static void unregister(Context context) {
		Intent intent = serviceIntent(context);
		intent.putExtra(EXTRA_UNREGISTERED, getRegistrationId(context));
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Nothing is held for the context, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}

	// Called by GCMBaseIntentService when it handles a delivered intent.
	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context) {
		prefs(context).edit().remove(KEY_REG_ID).commit();
	}

	private static Intent serviceIntent(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		String packageName = context.getPackageName();
		intent.setClassName(packageName, packageName + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
