/*
 * Builds a static about screen as a support-library fragment: it inflates the about layout, fills
 * two text views with fixed text written in the code, and turns on the vertical scroll bar of the
 * scroll view that wraps them. Nothing is read from arguments, the database or the network, so the
 * screen shows the same content every time.
 */
package com.dalbebex.cutisp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutActivity extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing false as the third argument keeps the inflated view detached, because the
		// fragment manager attaches the returned view to the container itself. Attaching it here
		// as well would leave the view with a parent, and the manager's own attach would then
		// fail.
		View view = inflater.inflate(R.layout.about, container, false);
		ScrollView sv=(ScrollView) view.findViewById(R.id.scrollView_abt);
		TextView tv=(TextView)view.findViewById(R.id.textView_abt_data);
		TextView tvadd=(TextView)view.findViewById(R.id.textView_abt_data_add);
		// Text set here replaces whatever the layout declares for these views. The short
		// introduction and the longer body go to separate views.
		tv.setText("Lumora is an Indian base cosmetic surgery group. Our primary object is to ensure the highest quality patient care in the ambulatory surgery setting.  ");
		// Paragraphs in this string are separated with \n\n, which a TextView shows as a blank
		// line. The text is set as plain text, whereas the Category and Details screens parse
		// their text as HTML.
		tvadd.setText("We are committed to continually improving and refining our services, while researching the latest advances and innovations in the cosmetic surgery.\nThis enables us to offer men and women the most up to date comprehensive range of treatments and services available today and to provide highest standard of treatment that the medical profession can offer.\n\nLumora is the premier cosmetic plastic surgery centre in India. By choosing to focus solely on cosmetic surgery procedures, our plastic surgeons are able to provide the very best in aesthetic surgery to their patients. This commitment and the quality of our results has made us one of the busiest plastic surgery in India.\n\nPrivacy and easy access are the additional features of lumora for plastic surgery. We offer state of the art computer imaging for selected procedures. Our positive supportive atmosphere gives our patients the confidence to achieve their personal desired goals. We also offered a variety of payment options. Our friendly patient care team is readily available to provide support and answer any question that might arise.\n\nLumora is in the forefront of legislative efforts to provide patients with safety and quality assurance in the outpatient surgery setting. We rigorously inspect and evaluate each facility seeking accreditation to ensure that it meets the highest standards. After accreditation is achieved, we required an in-house evaluation to identify any areas that may need improvements. Every year a formal site inspection is done by our trained representative.\n\nWe achieved a wide recognition from the medical community as well as national health care agencies. We are dedicated to the goals of ensuring quality and patient safety while providing innovative, cost containing solutions for patients in our lumora surgery center.");
		sv.setVerticalScrollBarEnabled(true);
		return view;
	}

}
