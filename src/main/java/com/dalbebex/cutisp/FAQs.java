/*
 * Shows a list of question strings passed in through the fragment arguments and opens a detail
 * screen for the tapped one. onCreateView reads the array into queAr, and getList wraps each
 * string in a QuestionList row in the same order. QuestionAdapter renders those rows, so a list
 * position maps directly to the queAr index used by the click handler. An empty array yields a
 * single placeholder row instead.
 */
package com.dalbebex.cutisp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FAQs extends Fragment {

	String[] queAr;
	static String[] question; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.faqs, container, false);

		// The caller must put a string array under the key "array" in the arguments Bundle;
		// getList and the click handler both read queAr.
		queAr = getArguments().getStringArray("array");

		final ListView lvf = (ListView) rootView.findViewById(R.id.listView_faq);

		ArrayList<QuestionList> faqs = getList();
		lvf.setAdapter(new QuestionAdapter(getActivity(), faqs));

		lvf.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

				// With an empty array the only row is the placeholder, so tapping it shows a toast
				// instead of indexing into queAr.
				if(queAr.length>0)
				{
					String que = queAr[position];
					Intent intent = new Intent(getActivity(),QuestionPage.class);
					// The detail screen reads the question back under the extra key "que".
					intent.putExtra("que", que);

					startActivity(intent);
				}
				else
				{
					Toast.makeText(getActivity(), "Faq's not available", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return rootView;
	}
	public ArrayList<QuestionList> getList() {
		ArrayList<QuestionList> ques_res = new ArrayList<QuestionList>();

		if(queAr.length>0)
		{
			for(int i=0;i<queAr.length;i++)
			{
				QuestionList ql = new QuestionList();
				ql.setName(queAr[i]);

				ques_res.add(ql);
			}

		}
		else
		{
			QuestionList ql = new QuestionList();
			ql.setName("no FAQ's Available");
			ques_res.add(ql);		
		}

		return ques_res;
	}
	public class ViewHolder
	{
		TextView textque;
	}
	public class QuestionAdapter extends BaseAdapter
	{

		LayoutInflater inflater;
		Context context;
		ArrayList<QuestionList> questiondata;
		public QuestionAdapter(Context c, ArrayList<QuestionList> Questions)
		{
			questiondata = Questions;
			inflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			return questiondata.size();
		}

		@Override
		public Object getItem(int position) {
			return questiondata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions; the list has no stable ids of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			ViewHolder holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.list_text, null);

				holder = new ViewHolder();

				holder.textque = (TextView) convertView.findViewById(R.id.textque);

				convertView.setTag(holder);
			}
			else
			{
				holder =(ViewHolder) convertView.getTag();
			}
			holder.textque.setText(questiondata.get(position).getName());
			return convertView;
		}
	}
}
