/*
 * Stand-in for the report generator host's untranslated label (the host cannot be had here).
 */
package com.lanvebex.catrgn.i18n;

public class HardcodedString {

	private final String text;

	public HardcodedString(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
