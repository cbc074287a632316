/*
 * Stand-in for the report generator host's log (the host cannot be had here): writes to standard
 * error.
 */
package com.lanvebex.catrgn.pervasive.log;

public class Logger {

	public static void printStackTrace(Throwable t) {
		t.printStackTrace();
	}
}
