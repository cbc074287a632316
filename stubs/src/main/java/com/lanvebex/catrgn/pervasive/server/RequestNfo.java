/*
 * Stand-in for the report generator host's request (the host cannot be had here): the tenant and
 * the objects that the host hands its connectors, by class.
 */
package com.lanvebex.catrgn.pervasive.server;

import java.util.HashMap;
import java.util.Map;

public class RequestNfo {

	private final Map<Class<?>, Object> properties = new HashMap<>();
	private String tenant;

	public <T> T getProperty(Class<T> key) {
		return key.cast(properties.get(key));
	}

	public <T> void setProperty(Class<T> key, T value) {
		properties.put(key, value);
	}

	public String getTenant() {
		return tenant;
	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}
}
