/*
 * Stand-in for the report generator host's report object (the host cannot be had here).
 */
package com.lanvebex.catrgn.connector.interfaces;

public interface UniObject {
}
