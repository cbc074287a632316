/*
 * Stand-in for the report generator host's image (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

public class ImageObject {

	private final MediaData.MediaBuf data;
	private final ImageType type;

	public ImageObject(MediaData.MediaBuf data, ImageType type) {
		this.data = data;
		this.type = type;
	}

	public MediaData.MediaBuf getData() {
		return data;
	}

	public ImageType getType() {
		return type;
	}
}
