package com.dalbebex.cutisp.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads photo records and inserts each into the Photos table, replacing a stored one with the
 * same id.
 */
public class UpdatePhotos extends AsyncTask<String, Void, String> {

	Context context;
	SQLiteDatabase db;
	int photo_id, gallery_id, id1, serv_id;
	String photo_url, url_p;
	Cursor c2;
	long update_m = 0;

	// InputStream
	InputStream is = null;

	// Objects of JSONArray and JSONObject
	JSONArray jObj = null;
	JSONObject jOb = null;

	// JSON String
	String json = "";
	int count2;
	Bitmap bitmap;
	UpdateDbTask ut;
	String[] photo;

	public UpdatePhotos(Context context) {
		this.context = context;
		// Used only for its POST download helper; its own lifecycle methods are never run.
		ut = new UpdateDbTask(context);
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

		openDb();
	}

	protected String doInBackground(String... url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {

			JSONArray ret = ut.downloadUrl(url[0], params);

			for (int i = 0; i < ret.length(); i++) {

				photo_id = ret.getJSONObject(i).getInt("picture_id");
				gallery_id = ret.getJSONObject(i).getInt("gallery_id");
				photo_url = ret.getJSONObject(i).getString("url");

				// A second run with the same records replaces the rows stored by the first.
				db.execSQL("insert or replace into Photos(id,gallery_id,url) values(?,?,?)",
						new String[] { String.valueOf(photo_id),
								String.valueOf(gallery_id), photo_url });

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// toasts must be shown from the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "no network access", Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
		return null;
	}

	@Override
	protected void onPostExecute(String content) {
		if (update_m > 0) {
			dialog.dismiss();
		}
		db.close();

	}

	// open local DB.
	private void openDb() {
		db = context.openOrCreateDatabase("Cuties.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}
}
