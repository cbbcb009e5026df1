/*
 * Shows one category as a fragment, with its title and an HTML description taken from the
 * fragment's arguments and placed in a scrollable layout. The caller must set arguments holding
 * the strings "name" and "desc", because getArguments() is used without a null check.
 */
package com.dalbebex.cutisp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class Category extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category, container, false);
		ScrollView svd = (ScrollView) view.findViewById(R.id.scrollViewcat);
		svd.setVerticalScrollBarEnabled(true);

		TextView s_name = (TextView) view.findViewById(R.id.cat_title);
		TextView det = (TextView) view.findViewById(R.id.cat_des);
		det.setText(Html.fromHtml(getArguments().getString("desc")));
		s_name.setText(getArguments().getString("name"));

		return view;
	}
}
