package com.dalbebex.cutisp.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which networks are connected, so the update check runs only on the connection the user
 * chose in the settings.
 */
public class CheckForUpdate {
	Context context;

	public CheckForUpdate(Context context) {
		this.context = context;
	}

	/**
	 * True when a wifi or a mobile network is connected.
	 */
	public boolean haveNetworkConnection() {
		// Other connected types, such as ethernet, count as no connection here.
		return isConnected(ConnectivityManager.TYPE_WIFI)
				|| isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * True when a wifi network is connected.
	 */
	public boolean haveWifiConnection() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	private boolean isConnected(int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network type is listed; one connected entry of the wanted type is enough.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			if (ni.getType() == type && ni.isConnected())
				return true;
		}
		return false;
	}
}
