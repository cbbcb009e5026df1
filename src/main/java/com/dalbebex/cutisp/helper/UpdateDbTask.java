/*
 * Syncs the local FAQ table with records fetched from a server. onPreExecute opens Cuties.db.
 * doInBackground POSTs the last update time, parses the JSON array in the reply and, for each
 * record, deletes, inserts or updates the row with that id. onPostExecute closes the database. db
 * is opened and closed around one run, so each instance serves a single execute, and downloadUrl
 * can also be called without a database.
 */
package com.dalbebex.cutisp.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDbTask extends AsyncTask<String, Void, String> {

	Context context;
	SQLiteDatabase db;
	/**
	 * These per-record scratch fields are overwritten for each array element.
	 */
	int update, delete, id1, s_id1, t_id1, serv_id, posi, pare_id;
	String que, ans, content, name, location, descr;
	Cursor c2;
	/**
	 * This update time is sent to the server; it is 0 with the one-argument constructor, which
	 * also skips the progress dialog.
	 */
	long update_m = 0;

	// InputStream
	InputStream is = null;

	// Objects of JSONArray and JSONObject
	JSONArray jObj = null;
	JSONObject jOb = null;

	// JSON String
	String json = "";
	int count2;

	public UpdateDbTask(Context context) {
		this.context = context;

	}

	public UpdateDbTask(Context context, long update_max) {
		this.context = context;
		update_m = update_max;

	}

	private ProgressDialog dialog;

	@Override
	protected void onPreExecute() {
		// A progress dialog is shown only when an update time was given.
		if (update_m > 0) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading data... Please wait...");
			dialog.show();
		}

		// The database is opened on the main thread before doInBackground uses db.
		openDb();
	}

	protected String doInBackground(String... url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The time is sent as the form field named update, which carries "0" when no time was
		// given.
		params.add(new BasicNameValuePair("update", String.valueOf(update_m)));

		try {

			JSONArray ret = downloadUrl(url[0], params);

			for (int i = 0; i < ret.length(); i++) {

				id1 = ret.getJSONObject(i).getInt("id");
				serv_id = ret.getJSONObject(i).getInt("service_id");
				posi = ret.getJSONObject(i).getInt("position");

				que = ret.getJSONObject(i).getString("question");
				ans = ret.getJSONObject(i).getString("answer");
				// A missing or non-numeric field throws JSONException, which ends the loop, and
				// the records handled before it have already been written.
				update = ret.getJSONObject(i).getInt("updated_at");
				delete = ret.getJSONObject(i).getInt("deleted_at");

				// Each cursor is closed once its count is read.
				c2 = db.rawQuery("select * from FAQ where id =?",
						new String[] { String.valueOf(id1) });
				// For example, a record with id 5 and deleted_at 0 and no stored row gives count 0
				// and is inserted; the same record sent again gives count 1 and updates the row.
				count2 = c2.getCount();
				c2.close();

				// delete the row if the server marks it as deleted.
				if (delete > 0) {
					db.execSQL("delete from FAQ where id=?",
							new String[] { String.valueOf(id1) });
				} else {

					// insert new values if it not available.
					if (count2 == 0) {
						db.execSQL(
								"insert into FAQ(id,service_id,position,question,answer,updated_at,deleted_at) values(?,?,?,?,?,?,?)",
								new String[] { String.valueOf(id1),
										String.valueOf(serv_id),
										String.valueOf(posi), que, ans,
										String.valueOf(update),
										String.valueOf(delete) });
					} else {

						// update values if it is already available.
						db.execSQL(
								"update FAQ set service_id=?,position=?,question=?, answer=?,updated_at=?,deleted_at=? where id=?",
								new String[] { String.valueOf(serv_id),
										String.valueOf(posi), que, ans,
										String.valueOf(update),
										String.valueOf(delete),
										String.valueOf(id1) });
					}
				}

			}

		} catch (JSONException e) {
			// toasts must be shown from the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "connect internet", Toast.LENGTH_SHORT)
							.show();
				}
			});
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String content) {
		// The dialog exists only when update_m > 0, which matches the check in onPreExecute.
		if (update_m > 0) {
			dialog.dismiss();
		}
		// The database is closed even after a failure, because onPostExecute runs whenever
		// doInBackground returns.
		db.close();

	}

	// functions get DB values in JSON from Server; a failed download or a body that is not a
	// JSON array throws JSONException
	JSONArray downloadUrl(String url, List<NameValuePair> params) throws JSONException {

		// defaultHttpClient

		try {
			// POSTs params as a form-encoded body. Network errors are only logged, and is then
			// keeps the value from an earlier call on this instance; if is is null, the read fails
			// silently and the unchanged json is parsed.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			HttpResponse httpResponse = httpClient.execute(httpPost);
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
			// The stream is closed only after every line has been read; on a read error it stays
			// open.
			is.close();
			json = sb.toString();

		} catch (Exception e) {
		}

		// convert json string to JSONArray
		jObj = new JSONArray(json);

		// return the parsed JSON array
		return jObj;

	}

	// open local DB.
	public void openDb() {
		// Only opens the file in the app's private database storage; the FAQ queries expect that
		// table to exist already.
		db = context.openOrCreateDatabase("Cuties.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}
}
