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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("uuid", uuid));
		if (post(SERVER_URL + "/register", params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			displayMessage(context, context.getString(R.string.server_registered));
			return true;
		}
		displayMessage(context, context.getString(R.string.server_register_error));
		return false;
	}

	/**
	 * Removes the id from the server; true when the server accepted it.
	 */
	static boolean unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		if (post(SERVER_URL + "/unregister", params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
			displayMessage(context, context.getString(R.string.server_unregistered));
			return true;
		}
		displayMessage(context, context.getString(R.string.server_unregister_error));
		return false;
	}

	/**
	 * Posts the form; true on an HTTP 200 answer.
	 */
	private static boolean post(String url, List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			response.getEntity().consumeContent();
			return response.getStatusLine().getStatusCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}
}
