/*
 * Shows the top-level rows of the Service table (parent_id 0) from a local SQLite database as a
 * list, and opens ServiceDisplay for the tapped row. onCreate opens the database, then getList
 * reads names and descriptions into the service and des arrays and into ServiceList objects that
 * ServiceAdapter draws. A tap looks the row up again by the name at the tapped position in
 * service, so that array must keep the same order as the adapter's list. onDestroy closes the list
 * cursor and the database.
 */
package com.dalbebex.cutisp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Locale;

public class Services extends Activity{
	/**
	 * Id of the last row read by a tap's query; it is sent to ServiceDisplay as the s_id extra.
	 */
	int serv_id;
	Cursor cursor,detailCursor;
	/**
	 * Names and descriptions in list order, filled by getList; the tap handler indexes service by
	 * the ListView position.
	 */
	String[] service;
	String[] des;
	String[] main_desc;
	SQLiteDatabase db;
	ListView lvs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, because Android throws when a
		// window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.services);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mytitle_with_image);
		TextView myTitleText = (TextView) findViewById(R.id.custom_title_text_with_image);
		myTitleText.setText(R.string.service);
		ImageButton inq = (ImageButton)findViewById(R.id.custom_title_image);
		inq.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Services.this,QtDemo1MainActivity.class);
				startActivity(i);
			}
			
		});
		// getList and the tap handler both use db, so it is opened before either runs.
		openDb();
		lvs = (ListView)findViewById(R.id.list_services);
		ArrayList<ServiceList> services = getList();
		lvs.setAdapter(new ServiceAdapter(Services.this, services));
		lvs.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				int index;
				// Each tap's cursor is closed once read; a child service of the same name is not
				// looked at.
				detailCursor = db.rawQuery(
						"select * from Service where name =? and parent_id=0",
						new String[] {service[pos]});
				// Sized one past the row count and filled with empty strings, so a slot no row
				// fills reads as "" rather than null; one match gives length 2, holding the
				// description and then "".
				int count2 = detailCursor.getCount();
				main_desc = new String[count2 + 1];
				for (int i = 0; i < count2 + 1; i++) {
					main_desc[i] = "";
				}

				if (detailCursor.getCount() > 0) {
					index = 0;
					detailCursor.moveToFirst();

					while (!detailCursor.isAfterLast()) {
						

						// If several top-level rows share the tapped name, each pass overwrites
						// serv_id, so the id sent is the last row's.
						serv_id = detailCursor.getInt(detailCursor
								.getColumnIndex("id"));
						main_desc[index] = detailCursor
								.getString(detailCursor
										.getColumnIndex("description"));
						index++;
						detailCursor.moveToNext();
					}
				}				
				detailCursor.close();
				Intent i = new Intent(Services.this,ServiceDisplay.class);
				i.putExtra("s_id", serv_id);
				startActivity(i);
			}
			
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	 /**
	  * Reads every top-level row once, in query order, into both the arrays and the returned list,
	  * so position i means the same row in each. With 3 rows, service and des get length 4:
	  * indexes 0 to 2 hold data and index 3 stays "". The cursor stays in the field and is closed
	  * in onDestroy.
	  */
	 private ArrayList<ServiceList> getList() {
	        ArrayList<ServiceList> service_res = new ArrayList<ServiceList>();
	        
	    	cursor = db.rawQuery("select id,name,description from Service where parent_id=0",null);
			
			int count = cursor.getCount();
			service = new String[count+1];
			for(int i=0;i<count+1;i++)
			{
				service[i]="";
			}
			des = new String[count+1];
			for(int i=0;i<count+1;i++)
			{
				des[i]="";
			}
			if(cursor.getCount() > 0)
			{
				int j = 0;
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					service[j] = cursor.getString(cursor.getColumnIndex("name"));
					des[j] = cursor.getString(cursor.getColumnIndex("description"));
					
					ServiceList sl = new ServiceList();
					sl.setName(service[j]);
					sl.setDes(des[j]);
					service_res.add(sl);
					j++;
					cursor.moveToNext();
				}
			
			} 
		return service_res;
	        
	    }
	
	/**
	 * Adapter over the list that getList returns; positions map straight onto its indexes, and
	 * getItemId returns the position itself.
	 */
	public static class ServiceAdapter extends BaseAdapter {
		ArrayList<ServiceList> servicedata;
		LayoutInflater inflater;
		ServiceList sl;
		 public ServiceAdapter(Context context,
				 ArrayList<ServiceList> services) {
			 servicedata = services;
				inflater = LayoutInflater.from(context);
			}
		 
		@Override
		public int getCount() {
			return servicedata.size();
		}

		@Override
		public Object getItem(int position) {
			return servicedata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.service_list, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.text_servicename);
                holder.des = (TextView) convertView.findViewById(R.id.text_servicedes);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(servicedata.get(position).getName());
             // Descriptions are parsed as HTML, so markup stored in the description column shows
             // as styled text.
             holder.des.setText(Html.fromHtml(servicedata.get(position).getDes()));
			return convertView;
		}
	}
		
			/**
			 * Holds a row's two TextViews; getView stores it as the row's tag so reused rows skip
			 * the lookups.
			 */
			public static class ViewHolder {
				TextView name,des;
			}
	/**
	 * Opens the database file, creating it when absent, applies the device locale and sets the
	 * stored version to 1.
	 */
	public void openDb() {
		db = openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY,
				null);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		db.setVersion(1);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Each tap closes its detailCursor, so only cursor and db are left open here.
		cursor.close();
		db.close();
	}
}
