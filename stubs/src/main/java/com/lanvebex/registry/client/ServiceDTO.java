/*
 * Stand-in for a service in the platform service registry's answer (the registry cannot be had
 * here).
 */
package com.lanvebex.registry.client;

public class ServiceDTO {

	private final String url;

	public ServiceDTO(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
