/*
 * Stand-in for the report generator host's standard types (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.datamodel;

public class Util {

	public static final Type STANDARD_STRING = new Type("String", "String");
	public static final Type STANDARD_IMAGE = new Type("Image", "Image");
}
