/*
 * Stand-in for the report generator host's HTTP request data (the host cannot be had here).
 */
package com.lanvebex.catrgn.pervasive.server;

public class HttpRequestInfo {

	/**
	 * The HTTP session of the report's user.
	 */
	public Object httpSession;
}
