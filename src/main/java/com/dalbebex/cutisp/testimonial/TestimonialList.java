/*
 * Lists every stored testimonial from the Testimonial table of Cuties.db, which UpdateTestimonial
 * writes, and opens TestimonialDisplay for the tapped one. onCreate opens the database, then
 * getList reads all rows in one pass and closes the cursor and the database. That pass fills both
 * the name and testimonial arrays and the list handed to TestimonialAdapter. Because all three are
 * built in the same loop, a list position indexes the arrays directly in the click listener.
 */
package com.dalbebex.cutisp.testimonial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalbebex.cutisp.QtDemo1MainActivity;
import com.dalbebex.cutisp.R;

import java.util.ArrayList;
import java.util.Locale;

public class TestimonialList extends Activity {
	static ListView lvs;
	/**
	 * Each list keeps its own arrays, and the click listener reads them by list position, so they
	 * must stay in the same order as the adapter's list.
	 */
	String[] name;
	String[] testimonial;
	Cursor c,c1;
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.testimonials);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle_with_image);
		TextView title=(TextView)findViewById(R.id.custom_title_text_with_image);
		title.setText(R.string.TestimonialList);
		ImageButton inq=(ImageButton)findViewById(R.id.custom_title_image);

		inq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(TestimonialList.this, QtDemo1MainActivity.class);
				startActivity(intent);
			}
		});

		// getList uses db and closes it, so openDb must run first, and the database is only open
		// while onCreate builds the list.
		openDb();
		lvs=(ListView)findViewById(R.id.listView_test);

		ArrayList<TestimonialData> testimonials=getList();
		lvs.setAdapter(new TestimonialAdapter(TestimonialList.this, testimonials));
		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent i = new Intent(TestimonialList.this, TestimonialDisplay.class);
				i.putExtra("client", name[position]);
				i.putExtra("test", testimonial[position]);
				startActivity(i);
			}
		});
	}
	private void openDb() {

		//open the local database, creating it if needed
		db=openOrCreateDatabase("Cuties.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			db.setLocale(Locale.getDefault());
			db.setLockingEnabled(true);	

		db.setVersion(1);

	}
	private ArrayList<TestimonialData> getList() {
		ArrayList<TestimonialData> testimonial_res=new ArrayList<TestimonialData>();

		// No ORDER BY is given, so rows come in whatever order SQLite returns; the arrays and the
		// adapter list share that order.
		String query1="select name"
				+ ",content" 
				+ " from Testimonial";


		c=db.rawQuery(query1, null); 

		int count = c.getCount();
		// The arrays get one slot more than there are rows, and every slot starts as an empty
		// string. With 3 rows they hold 4 entries, and index 3 stays empty because no list
		// position reaches it.
		testimonial = new String[count+1];

		for(int i=0;i<(count+1);i++)
			testimonial[i]="";
		name=new String[count+1];
		for(int i=0;i<(count+1);i++)
			name[i]="";

		// With no rows the loop is skipped and an empty list is returned, giving an empty
		// ListView.
		if (c.getCount() > 0) {
			int i=0;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {										

				//get the resultset

				testimonial[i]=c.getString(c.getColumnIndex("content"));
				name[i]=c.getString(c.getColumnIndex("name"));

				TestimonialData sl=new TestimonialData();

				sl.setTesti(testimonial[i]);
				sl.setName(name[i]);
				testimonial_res.add(sl);
				i++;

			}


		}
		c.close();
		db.close();

		return testimonial_res;
	}
	class TestimonialAdapter extends BaseAdapter{
		ArrayList<TestimonialData> testimonialdata;
		TestimonialData sl;
		LayoutInflater inflater;

		public TestimonialAdapter(Context context,ArrayList<TestimonialData> testimonials) {
			testimonialdata = testimonials;
			inflater= LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return testimonialdata.size();
		}

		@Override
		public Object getItem(int position) {
			return testimonialdata.get(position); 
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, the same index the click listener uses for the arrays.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.test_list, null);
				holder=new ViewHolder();
				holder.testi=(TextView)convertView.findViewById(R.id.textView_test);
				holder.name_client=(TextView)convertView.findViewById(R.id.textView_client);
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name_client.setText(testimonialdata.get(position).getName());
			holder.testi.setText(testimonialdata.get(position).getTesti());
			return convertView;
		}

	}
	class ViewHolder{
		TextView testi,name_client;

	}

	@Override
	public void onStart() {
	  super.onStart();
	  // Reports this screen to the analytics tracker; activityStop in onStop closes the span.
	  EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
}
