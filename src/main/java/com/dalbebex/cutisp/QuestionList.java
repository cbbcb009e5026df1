package com.dalbebex.cutisp;

/**
 * Holds one FAQ question for the FAQs list adapter.
 */
public class QuestionList {
	/**
	 * Stays null until setName is called; nothing else is kept.
	 */
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
