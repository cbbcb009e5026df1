package com.dalbebex.cutisp.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server how many FAQ, service and testimonial rows are newer than the newest local
 * updated_at, and starts the sync task of each table that has any.
 */
public class CheckTask extends AsyncTask<String, Void, JSONObject> {
	Context context;
	long update_m;

	public CheckTask(Context context, long update) {
		this.context = context;
		update_m = update;
	}

	@Override
	protected JSONObject doInBackground(String... url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// update_m is the newest local updated_at; the server counts only rows newer than it.
		params.add(new BasicNameValuePair("update", String.valueOf(update_m)));
		// The server answers [{"faq":n,"services":n,"testimonials":n}]; null when it can't be
		// reached.
		try {
			return new UpdateDbTask(context).downloadUrl(url[0], params).optJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject counts) {
		// No answer means no table sync starts.
		if (counts == null)
			return;
		// optInt gives 0 for a missing or non-numeric key, so that table is skipped. Each table
		// syncs on its own, from the same update value.
		if (counts.optInt("faq") > 0)
			new UpdateDbTask(context, update_m)
					.execute("http://api.lumora.example/maxval_faq");
		if (counts.optInt("services") > 0)
			new UpdateService(context, update_m)
					.execute("http://api.lumora.example/maxval_services");
		if (counts.optInt("testimonials") > 0)
			new UpdateTestimonial(context, update_m)
					.execute("http://api.lumora.example/maxval_testimonials");
	}
}
