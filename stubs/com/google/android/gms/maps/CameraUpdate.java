// Stand-in for Play services' camera update: an optional target and a zoom, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The new target, or null to keep the current one. */
	LatLng getTarget() {
		return target;
	}

	float getZoom() {
		return zoom;
	}
}
