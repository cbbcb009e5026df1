/*
 * Downloads changed service records in the background and applies them to the Service table of the
 * local Cuties.db database. onPreExecute opens the database on the UI thread and, for a positive
 * update_max, shows a progress dialog. doInBackground sends update_max as the "update" parameter
 * through UpdateDbTask.downloadUrl and deletes, updates or inserts one row per JSON object.
 * onPostExecute dismisses the dialog and closes the database, so the shared database handle relies
 * on AsyncTask running the three steps in that order.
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

public class UpdateService extends AsyncTask<String, Void, String> {
	/**
	 * Sent as the "update" request value, and also decides whether a progress dialog is shown;
	 * zero or less means no dialog.
	 */
	long update_m=0;
	Context context;
	UpdateDbTask ut;

	public UpdateService(Context ctx,long update_max)
	{
		context=ctx;
		update_m=update_max;
		ut=new UpdateDbTask(context);
	}
	private ProgressDialog dialog;
	int s_id1,pare_id,posi,gallery_id,serv_id,update,delete,t_id1,id1,count2;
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

	// download the changed services and apply them to the local table
	@Override
	protected String doInBackground(String... url) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("update", Long.toString(update_m)));

		// getting JSON Array from url

		try {

			// Any JSONException ends the whole loop, whether it comes from the download or from a
			// missing or mistyped field below. Rows are written without a transaction, so those
			// already applied stay in place.
			JSONArray ret = ut.downloadUrl(url[0],params);


			for (int i=0; i< ret.length(); i++){


				s_id1=ret.getJSONObject(i).getInt("id");
				pare_id=ret.getJSONObject(i).getInt("parent_id");
				posi=ret.getJSONObject(i).getInt("position");
				gallery_id=ret.getJSONObject(i).getInt("gallery_id");
				name=ret.getJSONObject(i).getString("name");            
				descr=ret.getJSONObject(i).getString("desc");
				update=ret.getJSONObject(i).getInt("updated_at");
				delete=ret.getJSONObject(i).getInt("deleted_at");


				// Each cursor is closed once its count is read.
				c2=db.rawQuery("select * from Service where id =?", new String[] {String.valueOf(s_id1)});      //check whether the service is already stored
				count2=c2.getCount();
				c2.close();

				// A positive deleted_at wins: the row is removed whether or not it is stored, so
				// deleting an unknown id changes nothing. Otherwise the count picks update or
				// insert; for example, id 7 with deleted_at 0 and no stored row is inserted.
				if(delete>0)
				{
					db.execSQL("delete from Service where id=?", new String[] {String.valueOf(s_id1)});
				}
				else if(count2!=0)
				{
					db.execSQL("update Service set parent_id=?,position=?,name=?, description=?,updated_at=?,deleted_at=?,gallery_id=? where id=?", new String[] {String.valueOf(pare_id), String.valueOf(posi),name, descr,String.valueOf(update),String.valueOf(delete),String.valueOf(gallery_id),String.valueOf(s_id1)});

				}

				else
				{
					db.execSQL("insert into Service(id,parent_id,position,name,description,updated_at,deleted_at,gallery_id) values(?,?,?,?,?,?,?,?)", new String[] {String.valueOf(s_id1),String.valueOf(pare_id), String.valueOf(posi),name, descr,String.valueOf(update),String.valueOf(delete),String.valueOf(gallery_id)});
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
		// The dialog exists only when update_m is positive, so this guard must match the one in
		// onPreExecute.
		if(update_m>0)
			dialog.dismiss();
		db.close();

	}

}
