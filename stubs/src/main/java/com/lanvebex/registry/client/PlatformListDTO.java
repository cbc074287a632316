/*
 * Stand-in for the platform service registry's answer (the registry cannot be had here).
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformListDTO {

	private final List<PlatformDTO> platforms;

	public PlatformListDTO(List<PlatformDTO> platforms) {
		this.platforms = platforms;
	}

	public List<PlatformDTO> getPlatforms() {
		return platforms;
	}
}
