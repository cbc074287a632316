/*
 * Stand-in for a platform in the platform service registry's answer (the registry cannot be had
 * here).
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformDTO {

	private final List<ServiceDTO> services;

	public PlatformDTO(List<ServiceDTO> services) {
		this.services = services;
	}

	public List<ServiceDTO> getServices() {
		return services;
	}
}
