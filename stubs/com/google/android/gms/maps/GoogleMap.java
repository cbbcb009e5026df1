// Stand-in for Play services' map: keeps map type, my-location flag, markers and camera; nothing
// is drawn.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/**
	 * Only stores the flag, whereas Play services' map throws SecurityException when location
	 * permission has not been granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle(), options.getSnippet());
		markers.add(marker);
		return marker;
	}

	/**
	 * Play services' map has no such list; this stub keeps every added marker here so it can be
	 * read back.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/** Applies the update at once; there is no animation to wait for. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		apply(update);
		if (callback != null)
			callback.onFinish();
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	private void apply(CameraUpdate update) {
		if (update.getTarget() != null)
			cameraTarget = update.getTarget();
		cameraZoom = update.getZoom();
	}
}
