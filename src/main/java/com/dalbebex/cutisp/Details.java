/*
 * Shows a service's HTML description in a scrollable fragment, with a header image when the
 * service id has one. The arguments must carry "description" and an int "id", and the id is looked
 * up in data_img to pick the drawable.
 */
package com.dalbebex.cutisp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class Details extends Fragment {
	View view;
	HashMap<Integer, Integer> data_img = new HashMap<Integer, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The map is refilled on every onCreateView call, but the same keys are overwritten each
		// time, so it never grows.
		data_img.put(1, R.drawable.hair_transplant_1);
		data_img.put(2, R.drawable.facial_surgery_1);
		data_img.put(9, R.drawable.nose_surgery_1);
		data_img.put(13, R.drawable.breast_surgery_1);
		data_img.put(18, R.drawable.body_contouring_surgery_1);

		view = inflater.inflate(R.layout.details, container, false);
		ScrollView svd = (ScrollView) view.findViewById(R.id.scrollViewd);
		ImageView iv_s = (ImageView) view.findViewById(R.id.imageView_ser);
		svd.setVerticalScrollBarEnabled(true);
		TextView det = (TextView) view.findViewById(R.id.textView_detail_des);
		// Html.fromHtml turns the stored markup into styled text for the view.
		det.setText(Html.fromHtml(getArguments().getString("description")));

		// Any id not listed above, such as 3, shows the description without an image.
		Integer img = data_img.get(getArguments().getInt("id"));
		// The image is set as the view's background rather than as its image source.
		if (img != null)
			iv_s.setBackgroundResource(img);
		return view;
	}

}
