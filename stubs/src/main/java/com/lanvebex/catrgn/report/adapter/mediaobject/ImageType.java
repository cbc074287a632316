/*
 * Stand-in for the report generator host's image formats (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

public enum ImageType {
	SVG
}
