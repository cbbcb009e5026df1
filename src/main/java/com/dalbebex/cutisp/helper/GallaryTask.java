/*
 * Loads two photo galleries one after the other and passes their full-size image addresses to
 * Constants. GallaryTask fetches the first gallery into image_list and thumb_list, and when it
 * finishes it starts the inner GallaryTask1. GallaryTask1 fetches the achievement gallery into
 * achievement_list and appends that gallery's thumbnails to thumb_list. When the second task
 * finishes, the images and achievements arrays go to a new Constants. The lists are static and
 * shared by both tasks, and every GallaryTask constructor replaces them.
 */
package com.dalbebex.cutisp.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class GallaryTask extends AsyncTask<String, Void, String> {

	Context context;
	/**
	 * These static arrays hold copies of the url lists and keep their earlier values when a
	 * download fails.
	 */
	static String[] images, achievements;
	static JSONArray jObj = null;
	static String json = "";
	static InputStream is = null;
	static ArrayList<String> image_list;
	static ArrayList<String> thumb_list, achievement_list;
	int j = 0;

	public GallaryTask(Context context) {
		this.context = context;
		image_list = new ArrayList<String>();
		thumb_list = new ArrayList<String>();
		achievement_list = new ArrayList<String>();

	}

	@Override
	protected void onPreExecute() {

	}

	protected String doInBackground(String... url) {
		try {

			// An empty or non-array reply throws JSONException, which is caught below, so images
			// keeps its previous value.
			JSONArray ret = downloadUrl(url[0], null);

			for (int i = 0; i < ret.length(); i++) {

				image_list.add(ret.getJSONObject(i).getString("url"));
				thumb_list.add(ret.getJSONObject(i).getString("thumb"));

				// The array is rebuilt after every element, so after n elements it holds all n
				// urls; for example, 3 elements build arrays of size 1, then 2, then 3.
				images = new String[image_list.size()];

				for (j = 0; j < image_list.size(); j++) {
					images[j] = image_list.get(j);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String content) {

		// Started only after this task finishes, so images are filled before the second gallery loads.
		new GallaryTask1()
				.execute("http://api.clinic.example/testimonials/photos?gallery=achievement");

	}

	/**
	 * Same fetch and parse as the feed screen, but a failed download or a body that is not a JSON
	 * array throws JSONException.
	 */
	public static JSONArray downloadUrl(String url, Object object) throws JSONException {

		// defaultHttpClient

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		} catch (Exception e) {
			// nothing read: the last gallery's text is not parsed again
			json = "";
		}

		jObj = new JSONArray(json);

		// return the parsed JSON array
		return jObj;

	}

	/**
	 * This is an inner, non-static class, so an instance is created from a GallaryTask, and it
	 * reads the static lists that the outer task filled.
	 */
	public class GallaryTask1 extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		protected String doInBackground(String... url) {
			try {

				// A failure here is only logged, and onPostExecute still builds Constants, with
				// achievements unchanged.
				JSONArray ret = downloadUrl(url[0], null);

				for (int i = 0; i < ret.length(); i++) {

					achievement_list.add(ret.getJSONObject(i).getString("url"));
					// Thumbnails from both galleries go into the same thumb_list, after the first
					// gallery's.
					thumb_list.add(ret.getJSONObject(i).getString("thumb"));

					achievements = new String[achievement_list.size()];

					for (j = 0; j < achievement_list.size(); j++) {
						achievements[j] = achievement_list.get(j);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String content) {

			// Either array can be null if its gallery never loaded successfully in any run.
			new Constants(images, achievements);

		}

	}

}
