/*
 * Shows one marked location on a Google map once Google Play services are confirmed available, and
 * reports screen start and stop to analytics. onCreate calls check first, and only when it passes
 * is the layout set and initMap run. Otherwise a toast is shown and the screen stays empty.
 */
package com.dalbebex.cutisp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends FragmentActivity {

	private GoogleMap googleMap;
	/**
	 * Position of the single marker and the target the camera centres on.
	 */
	static final LatLng cutis = new LatLng(23.05795, 72.54156);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView and initMap are skipped together, because initMap looks up the map
		// fragment inside this layout.
		if(check())
		{
			setContentView(R.layout.activity_map_main);
			initMap();
		}
		else
		{
			Toast.makeText(this, "Google play service not available.", Toast.LENGTH_SHORT).show();
		}
	}

	private Boolean check()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if(status == ConnectionResult.SUCCESS)
			return true;
		else
			return false;
	}

	public void initMap()
	{
		// Getting reference to SupportMapFragment of activity_map_main.xml
		SupportMapFragment sp = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		// Getting GoogleMap object from the fragment
		googleMap = sp.getMap();

		// Enabling MyLocation Layer of Google Map
		googleMap.setMyLocationEnabled(true);

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		googleMap.addMarker(new MarkerOptions()
		.position(cutis)
		.title("Dermaline Cosmetic")
		.snippet("101-102 Sample Mall,Green Nagar,Sample City"));

		// Jumps straight to zoom 12 on the marker. The next line then animates out to zoom 10 over
		// 2000 ms, so the view pulls back around the same point.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cutis,12));

		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics records each time this screen becomes
		// visible and hidden.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
