/*
 * Builds the three-tab screen for one service from the local database. onCreate calls setUpTabs
 * before openDb and the tabs. It then reads the service's description and its child rows ordered
 * by position, packs them into argument bundles and hands them to the Details, SubServices and
 * FAQs fragments through addTab. The child ids travel in their own array, so a tap on list row n
 * opens the child at ids[n].
 */
package com.dalbebex.cutisp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One top-level service ("s_id"): its description and image, its sub-services and its FAQs.
 */
public class ServiceDisplay extends TabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpTabs(R.layout.servicedisplay, R.string.servicedisplay);
		openDb();
		// Without an "s_id" extra the id defaults to 0, and the queries below look up service 0.
		int s_id = getIntent().getIntExtra("s_id", 0);

		Cursor c = db.rawQuery("select description from Service where id=?",
				new String[] { String.valueOf(s_id) });
		Bundle args = new Bundle();
		// An unknown id gives an empty cursor, so the description falls back to an empty string.
		args.putString("description", c.moveToFirst() ? c.getString(0) : "");
		args.putInt("id", s_id);
		c.close();
		Details details = new Details();
		details.setArguments(args);

		c = db.rawQuery(
				"select id,name,description from Service where parent_id=? order by position",
				new String[] { String.valueOf(s_id) });
		// The cursor's count sizes three parallel arrays; index i of each holds columns 0, 1 and 2
		// of the i-th row.
		int[] ids = new int[c.getCount()];
		String[] names = new String[ids.length];
		String[] des = new String[ids.length];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getInt(0);
			names[i] = c.getString(1);
			des[i] = c.getString(2);
		}
		c.close();
		Bundle subArgs = new Bundle();
		subArgs.putIntArray("ids", ids);
		subArgs.putStringArray("names", names);
		subArgs.putStringArray("des", des);
		SubServices sub = new SubServices();
		sub.setArguments(subArgs);

		addTab("Details", R.drawable.detail_tab_icon, details);
		addTab("Services", R.drawable.service_icon, sub);
		addTab("FAQs", R.drawable.faqs_tab_icon, faqs(s_id));
	}

	/**
	 * Lists the sub-services passed in the arguments; a tap opens ServiceSubCategory for it.
	 */
	public static class SubServices extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.services, container, false);
			final int[] ids = getArguments().getIntArray("ids");
			String[] names = getArguments().getStringArray("names");
			String[] des = getArguments().getStringArray("des");
			ArrayList<ServiceList> rows = new ArrayList<ServiceList>();
			for (int i = 0; i < ids.length; i++) {
				ServiceList sl = new ServiceList();
				sl.setName(names[i]);
				sl.setDes(des[i]);
				rows.add(sl);
			}
			ListView lv = (ListView) view.findViewById(R.id.list_services);
			lv.setAdapter(new Services.ServiceAdapter(getActivity(), rows));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					Intent intent = new Intent(getActivity(), ServiceSubCategory.class);
					// ids is final so that the listener can read it; pos is the list row, which
					// matches the array index because the rows were added in cursor order.
					intent.putExtra("s_id", ids[pos]);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
