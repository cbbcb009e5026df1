/*
 * Builds a two-tab screen for one sub-service: its name and description, read by id from the local
 * database, go to a Category fragment, and the FAQs tab comes from the shared faqs query.
 */
package com.dalbebex.cutisp;

import android.database.Cursor;
import android.os.Bundle;

/**
 * One sub-service ("s_id"): its name and description, and its FAQs.
 */
public class ServiceSubCategory extends TabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpTabs(R.layout.servicedisplay, R.string.serviceDetaildisplay);
		openDb();
		int s_id = getIntent().getIntExtra("s_id", 0);

		Cursor c = db.rawQuery("select name,description from Service where id=?",
				new String[] { String.valueOf(s_id) });
		Bundle args = new Bundle();
		// An unknown id leaves the cursor empty, so both arguments become empty strings.
		if (c.moveToFirst()) {
			args.putString("name", c.getString(0));
			args.putString("desc", c.getString(1));
		} else {
			args.putString("name", "");
			args.putString("desc", "");
		}
		c.close();
		Category category = new Category();
		category.setArguments(args);

		addTab("Details", R.drawable.detail_tab_icon, category);
		addTab("FAQs", R.drawable.faqs_tab_icon, faqs(s_id));
	}
}
