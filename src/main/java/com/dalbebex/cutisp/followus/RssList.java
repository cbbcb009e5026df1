package com.dalbebex.cutisp.followus;

/**
 * Holds one blog entry as its title and date, for the feed list adapter.
 */
public class RssList {
	/**
	 * Both stay plain text, null until set.
	 */
	String title, date;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
