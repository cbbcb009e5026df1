package com.dalbebex.cutisp;

/**
 * Holds one service as its name and HTML description, for the service list adapter.
 */
public class ServiceList {
	/**
	 * Both fields stay null until their setters are called.
	 */
	String name, des;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
