/*
 * Shows a list of feed entries fetched as a JSON array from a fixed address and opens a tapped
 * entry's link in a browser. onCreateView replaces the shared static lists and starts RssFeedTask.
 * Its background step fills titles, dates and urls from each array element. When the task
 * finishes, getList pairs titles with dates into RssList items, and RssAdapter binds those items
 * to the list view. The fragment, the task and the adapter share state through static fields, so
 * the lists and the dialog must exist before the task runs.
 */
package com.dalbebex.cutisp.followus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbebex.cutisp.R;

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

public class RssActivity extends Fragment {

	/**
	 * These static views are read by the nested static task when it completes, and each call to
	 * onCreateView replaces them.
	 */
	static ListView lvf;
	static View rootView;
	static String[] rss, date;
	private static ProgressDialog dialog;

	/**
	 * These lists are filled in parallel, one entry per array element, so index i in each list
	 * refers to the same feed item.
	 */
	static ArrayList<String> titles;
	static ArrayList<String> dates, urls;

	/**
	 * This download state is shared between calls: json keeps the last text that was read, and
	 * jObj keeps the last array that was parsed.
	 */
	static JSONArray jObj = null;
	static String json = "";
	static InputStream is = null;

	static int j = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.rss, container, false);

		lvf = (ListView) rootView.findViewById(R.id.listView_rss);
		dialog = new ProgressDialog(getActivity());

		// Fresh lists are made each time the view is created, so a re-created view does not append
		// to entries from an earlier load.
		titles = new ArrayList<String>();
		dates = new ArrayList<String>();
		urls = new ArrayList<String>();

		// execute only queues the work, and any network error happens later inside doInBackground,
		// so this catch sees only a failure to start the task.
		try {
			new RssFeedTask(rootView.getContext())
					.execute("http://api.clinic.example/rss");
		} catch (Exception e) {
			Toast.makeText(getActivity(), "no network access",
					Toast.LENGTH_SHORT).show();
		}

		lvf.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row position indexes urls directly, because the adapter's rows are built
				// from titles in the same order that urls was filled.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls
						.get(position)));
				startActivity(intent);

			}
		});

		return rootView;

	}

	/**
	 * Builds one RssList per index, up to the shorter of titles and dates; for example, 3 titles
	 * and 2 dates give 2 items. It also rebuilds the rss and date arrays and leaves j equal to the
	 * item count.
	 */
	public static ArrayList<RssList> getList() {

		ArrayList<RssList> rss_res = new ArrayList<>();

		rss = new String[titles.size()];
		date = new String[dates.size()];

		for (j = 0; j < titles.size() && j < dates.size(); j++) {
			rss[j] = titles.get(j);
			date[j] = dates.get(j);

			RssList rl = new RssList();
			rl.setTitle(rss[j]);
			rl.setDate(date[j]);
			rss_res.add(rl);

		}

		return rss_res;
	}

	/**
	 * Sends a GET request, reads the body as UTF-8 text into json and parses it as a JSON array.
	 * Each stage swallows its own failure, so after a failed fetch or parse the method returns
	 * whatever jObj already held, which is null if no earlier call succeeded. The object argument
	 * is not read.
	 */
	public static JSONArray downloadUrl(String url, Object object) {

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
				// The newline is added back because readLine strips it.
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();

		} catch (Exception e) {

		}

		try {
			jObj = new JSONArray(json);

		} catch (JSONException e) {
			
		}

		// return the parsed JSON array
		return jObj;

	}

	/**
	 * Shows the shared progress dialog before the download and dismisses it afterwards, so dialog
	 * must already have been created when execute is called.
	 */
	public static class RssFeedTask extends AsyncTask<String, Void, String> {

		Context context;

		public RssFeedTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading... Please wait...");
			dialog.show();

		}

		protected String doInBackground(String... url) {
			try {

				// If downloadUrl returns null, ret.length() throws a NullPointerException, which
				// reaches the general catch below and brings up the network alert.
				JSONArray ret = downloadUrl(url[0], null);

				for (int i = 0; i < ret.length(); i++) {

					// If a key is missing, a JSONException is thrown and only logged, and the
					// elements added before it stay in the lists.
					titles.add(ret.getJSONObject(i).getString("title"));
					dates.add(ret.getJSONObject(i).getString("date"));
					urls.add(ret.getJSONObject(i).getString("url"));

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Built here and shown from the main thread.
				final AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle("Network");
				alert.setMessage("connect internet");
				alert.setCancelable(false);
				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						alert.show();
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(String content) {
			// This runs on the main thread after the background step whether or not that step
			// succeeded, so after a failure the list shows only what was added.
			dialog.dismiss();
			ArrayList<RssList> rss = getList();
			lvf.setAdapter(new RssAdapter(rootView.getContext(), rss));

		}
	}

	public static class RssAdapter extends BaseAdapter {

		ArrayList<RssList> Rssdata;
		Context context;
		LayoutInflater inflater;

		public RssAdapter(Context context, ArrayList<RssList> Rsss) {
			this.Rssdata = Rsss;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return Rssdata.size();
		}

		public Object getItem(int position) {
			return Rssdata.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * When a recycled row is passed in, its TextViews are taken from the ViewHolder stored in
		 * its tag instead of being looked up again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rss_data, null);
				holder = new ViewHolder();
				holder.text_blog = (TextView) convertView
						.findViewById(R.id.text_blog_tit);
				holder.rss_date = (TextView) convertView
						.findViewById(R.id.text_blog_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text_blog.setText(Rssdata.get(position).getTitle());
			holder.rss_date.setText(Rssdata.get(position).getDate());

			return convertView;
		}
	}

	/**
	 * Caches the two TextViews of one row so that getView can skip the findViewById calls.
	 */
	public static class ViewHolder {
		TextView text_blog;
		TextView rss_date;
	}

}
