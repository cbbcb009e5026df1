/*
 * Downloads changed testimonials in the background and merges them into the Testimonial table of
 * the local Cuties.db database, which TestimonialList later reads. It opens the database and may
 * show a dialog before the work, then upserts or deletes each JSON record off the UI thread, then
 * dismisses the dialog and closes the database. The JSON keys testid, clientname and text_full are
 * stored in the id, name and content columns.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTestimonial extends AsyncTask<String, Void, String> {
	/**
	 * Positive values show a progress dialog and are sent as the "update" request value.
	 */
	long update_m=0;
	Context context;
	UpdateDbTask ut;

	public UpdateTestimonial(Context context,long update_max)
	{
		this.context=context;
		update_m=update_max;
		ut=new UpdateDbTask(context);
	}
	private ProgressDialog dialog;
	int s_id1,pare_id,posi,serv_id,update,delete,t_id1,id1,count2;
	String que,ans,content,location,name,descr;
	SQLiteDatabase db;
	InputStream is=null;
	JSONArray jObj=null;
	JSONObject jOb=null;

	String json ="";
	Cursor c2;

	@Override
	protected void onPreExecute() {

		if(update_m>0)
		{
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading data... Please wait...");
			dialog.show();
		}


		openDb();

	}

	private void openDb() {

		//open the local database, creating it if needed
		db=context.openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);	
		db.setVersion(1);


	}

	// download the changed testimonials and apply them to the local table
	@Override
	protected String doInBackground(String... url) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("update", Long.toString(update_m)));

		// getting JSON Array from url

		try {	

			JSONArray ret = ut.downloadUrl(url[0],params);


			// Rows are written one by one without a transaction, so a JSONException part way
			// through keeps the testimonials already applied and skips the rest.
			for (int i=0; i< ret.length(); i++){

				t_id1=ret.getJSONObject(i).getInt("testid");
				posi=ret.getJSONObject(i).getInt("position");
				name=ret.getJSONObject(i).getString("clientname");            
				content=ret.getJSONObject(i).getString("text_full");
				update=ret.getJSONObject(i).getInt("updated_at");
				delete=ret.getJSONObject(i).getInt("deleted_at");


				// Each cursor is closed once its count is read.
				c2=db.rawQuery("select * from Testimonial where id =?", new String[] {String.valueOf(t_id1)});      //check whether the testimonial is already stored
				count2=c2.getCount();
				c2.close();

				// A deleted_at above 0 removes the row. Otherwise an existing id is updated and a
				// new one inserted, so those two branches always store a deleted_at of 0 or less.
				if(delete>0)
				{
					db.execSQL("delete from Testimonial where id=?", new String[] {String.valueOf(t_id1)});
				}
				else if(count2!=0)
				{
					db.execSQL("update Testimonial set position=?,name=?, content=?,updated_at=?,deleted_at=? where id=?", new String[] {String.valueOf(posi),name,content,String.valueOf(update),String.valueOf(delete),String.valueOf(t_id1)});

				}

				else
				{
					db.execSQL("insert into Testimonial(id,position,name,content,updated_at,deleted_at) values(?,?,?,?,?,?)", new String[] {String.valueOf(t_id1),String.valueOf(posi),name,content,String.valueOf(update),String.valueOf(delete)});
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// toasts must be shown from the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "no network access", Toast.LENGTH_SHORT).show();
				}
			});
		}

		return null;
	}

	@Override
	protected void onPostExecute(String content) {
		if(update_m>0) {
			dialog.dismiss();
		}
		db.close();
	}

}
