/*
 * Stand-in for the platform service registry client (the registry cannot be had here): asks the
 * registry at its URL, over HTTP, for the services of a name on a platform.
 */
package com.lanvebex.registry.client;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RegistryClient {

	private static final RegistryClient INSTANCE = new RegistryClient();

	private String url;

	public static RegistryClient getInstance() {
		return INSTANCE;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * GETs {@code <url>?platform=…&service=…}, which answers
	 * {@code {"platforms":[{"services":[{"url":…}]}]}}.
	 */
	public PlatformListDTO getServicesByPlatformNoAuth(String platformId, String serviceName)
			throws RegistryClientException {
		try {
			URL lookup = new URL(url + "?platform=" + URLEncoder.encode(platformId, StandardCharsets.UTF_8)
					+ "&service=" + URLEncoder.encode(serviceName, StandardCharsets.UTF_8));
			try (JsonReader reader = Json.createReader(lookup.openStream())) {
				List<PlatformDTO> platforms = new ArrayList<>();
				for (JsonValue platform : reader.readObject().getJsonArray("platforms")) {
					List<ServiceDTO> services = new ArrayList<>();
					for (JsonValue service : platform.asJsonObject().getJsonArray("services")) {
						services.add(new ServiceDTO(service.asJsonObject().getString("url")));
					}
					platforms.add(new PlatformDTO(services));
				}
				return new PlatformListDTO(platforms);
			}
		}
		catch (IOException | JsonException e) {
			throw new RegistryClientException(e);
		}
	}
}
