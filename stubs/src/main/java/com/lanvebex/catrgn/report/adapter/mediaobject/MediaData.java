/*
 * Stand-in for the report generator host's media content (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

public class MediaData {

	/**
	 * Media content held in memory.
	 */
	public static class MediaBuf {

		private final byte[] bytes;

		public MediaBuf(byte[] bytes) {
			this.bytes = bytes;
		}

		public byte[] getBytes() {
			return bytes;
		}
	}
}
