package com.dalbebex.cutisp.helper;

/**
 * Keeps the gallery and achievement image URLs that GallaryTask loaded, where other code can read
 * them.
 */
public class Constants {
	public static String[] images;
	public static String[] achievements;

	/**
	 * Sets static fields: each new instance replaces both arrays for every reader.
	 */
	public Constants(String[] images, String[] achievements) {
		Constants.images = images;
		Constants.achievements = achievements;
	}
}
