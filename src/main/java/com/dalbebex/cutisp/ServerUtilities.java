package com.dalbebex.cutisp;

import static com.dalbebex.cutisp.CommonUtilities.SERVER_URL;
import static com.dalbebex.cutisp.CommonUtilities.displayMessage;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the app's server about the device's push registration id.
 */
public final class ServerUtilities {

	/**
	 * Registers the id, with the device id, on the server; true when the server accepted it.
	 */
	static boolean register(Context context, String regId, String uuid) {
		// The server reads both fields: the push id and the device id.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("uuid", uuid));
		// true marks the device as registered once the server answers 200.
		return post(context, "/register", params, true, R.string.server_registered,
				R.string.server_register_error);
	}

	/**
	 * Removes the id from the server; true when the server accepted it.
	 */
	static boolean unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		// false clears that mark, but only on a 200 answer.
		return post(context, "/unregister", params, false, R.string.server_unregistered,
				R.string.server_unregister_error);
	}

	/**
	 * Posts the form; on an HTTP 200 answer it keeps whether the device is now registered on the
	 * server. Either way it shows how it went.
	 */
	private static boolean post(Context context, String path, List<NameValuePair> params,
			boolean registered, int done, int failed) {
		try {
			HttpPost httpPost = new HttpPost(SERVER_URL + path);
			// UrlEncodedFormEntity may throw UnsupportedEncodingException, an IOException, so it
			// also ends in the failure message.
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			// Reads the body to its end so the connection is released; its text is not used.
			response.getEntity().consumeContent();
			// Any other status leaves the registered flag as it was and falls through to the
			// failure message.
			if (response.getStatusLine().getStatusCode() == 200) {
				GCMRegistrar.setRegisteredOnServer(context, registered);
				displayMessage(context, context.getString(done));
				return true;
			}
		} catch (IOException e) {
			// the server can't be reached
		}
		displayMessage(context, context.getString(failed));
		return false;
	}
}
