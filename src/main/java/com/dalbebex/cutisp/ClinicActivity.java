package com.dalbebex.cutisp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Fragment for the "Locate" tab: the clinic's address and contacts. The e-mail and phone rows hand
 * the address and numbers to the phone, and the map row opens the clinic on a map.
 */
public class ClinicActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.clinic, container, false);
		((ScrollView) view.findViewById(R.id.scrollView_clinic))
				.setVerticalScrollBarEnabled(true);

		// One listener serves all four rows, told apart by view id; any other id does nothing.
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_email:
					// ACTION_SENDTO with a mailto: URI goes only to apps that send mail, with the
					// address filled in.
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
							+ getString(R.string.email))));
					break;
				case R.id.button_phn1:
					// ACTION_DIAL only fills in the dialer and the user still places the call, so
					// no call permission is needed.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ getString(R.string.phn1))));
					break;
				case R.id.button_phn2:
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ getString(R.string.phn2))));
					break;
				case R.id.button_map:
					// The map is a screen of this app, not an outside map app.
					startActivity(new Intent(getActivity(), MapActivity.class));
					break;
				}
			}
		};
		view.findViewById(R.id.button_email).setOnClickListener(open);
		view.findViewById(R.id.button_phn1).setOnClickListener(open);
		view.findViewById(R.id.button_phn2).setOnClickListener(open);
		view.findViewById(R.id.button_map).setOnClickListener(open);
		return view;
	}
}
