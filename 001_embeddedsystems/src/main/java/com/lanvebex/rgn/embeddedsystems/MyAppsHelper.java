/*
 * Resolves service URLs from a service registry. The platform id comes from the request's tenant,
 * or falls back to a fixed on-premise id, and the registry base URL comes from environment
 * variables. An instance holds both values and creates its registry client on the first lookup,
 * then reuses it.
 */
package com.lanvebex.rgn.embeddedsystems;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.registry.client.PlatformDTO;
import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.registry.client.RegistryClientException;
import com.lanvebex.registry.client.ServiceDTO;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MyAppsHelper {

	static public final String OP_PLATFORM_ID = "OnPremise";

	public static String getServiceUrl(String platformId,
			String serviceName, RegistryClient registryClient) {

		if (registryClient != null) {

			try {
				// Only the first platform and its first service are used. A null client, a
				// registry error or an empty list all yield null.
				List<PlatformDTO> platforms = registryClient.getServicesByPlatformNoAuth(platformId, serviceName).getPlatforms();
				if (!platforms.isEmpty()) {
					
					List<ServiceDTO>serviceDTOs = platforms.get(0).getServices();
					if (!serviceDTOs.isEmpty()) {
						return serviceDTOs.get(0).getUrl();
					}
				}
			} catch (RegistryClientException e) {
				// lookup failure is reported as no url
			}

		}
		return null;
	}

	public static String getMyAppsServiceUrl(RequestNfo nfo) throws MatrixException {
		
		Context ctx = nfo.getProperty(Context.class);
		return getMyAppsServiceUrl(ctx);
	}

	public static String getMyAppsServiceUrl(Context ctx) throws MatrixException {
		
		// ODTServerMyAppsURL takes precedence over REGISTRY_URL, and null is returned when neither
		// is set.
		String myappsUrl = System.getenv("ODTServerMyAppsURL");
		if (myappsUrl == null) {
			myappsUrl = System.getenv("REGISTRY_URL");
		}
		
		return myappsUrl;
	}

	static public String getPlatformId(RequestNfo nfo) {
		
		String platformId;
		String tenant = nfo.getTenant();
		// An empty tenant counts as missing, so "" maps to OnPremise.
		if (tenant != null && !tenant.isEmpty()) {
			platformId = tenant;
		} else {
			platformId = OP_PLATFORM_ID;
		}
		return platformId;
	}

	/**
	 * Stays null until ensurePlatformServices runs.
	 */
	private RegistryClient registryClient;
	
	
	public final String serviceUrl;
	public final String platformId;

	public MyAppsHelper(String myAppsServiceUrl, String platformId) {
		this.serviceUrl = myAppsServiceUrl;
		this.platformId = platformId;
	}

	public MyAppsHelper(RequestNfo nfo) throws MatrixException {
		this(getMyAppsServiceUrl(nfo), getPlatformId(nfo));
	}
	
	public String getServiceUrl(String serviceName) throws IOException {
		ensurePlatformServices();
		
		return getServiceUrl(platformId, serviceName, registryClient);
	}
	
	protected void ensurePlatformServices() throws IOException {
		// Runs once per instance, pointing the client at the final serviceUrl.
		if (this.registryClient == null) {
			this.registryClient = RegistryClient.getInstance();
			this.registryClient.setUrl(serviceUrl);
		}
	}
    
}
