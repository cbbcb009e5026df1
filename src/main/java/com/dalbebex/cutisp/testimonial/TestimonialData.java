/*
 * Holds one testimonial's client name and text for TestimonialList's adapter.
 */
package com.dalbebex.cutisp.testimonial;

public class TestimonialData {
	String name,testi;

	public String getTesti() {
		return testi;
	}

	public void setTesti(String testi) {
		this.testi = testi;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
