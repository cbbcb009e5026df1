package com.dalbebex.cutisp;

/**
 * Fragment for the "Certi" tab: the certificate photos of the "achieve" argument, in the same grid
 * as the clinic photos.
 */
public class CertificatesActivity extends ImageGridActivity {

	/**
	 * Only the layouts and the argument key differ from the clinic photo grid.
	 */
	public CertificatesActivity() {
		layout = R.layout.achievements;
		cell = R.layout.achieve_photo_gallary;
		key = "achieve";
	}
}
