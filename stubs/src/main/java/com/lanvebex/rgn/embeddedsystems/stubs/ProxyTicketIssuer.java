/*
 * Stand-in for the CAS server (a sign-in service, not rebuilt here): issues a new proxy ticket
 * for every service that a signed-in principal asks one for.
 */
package com.lanvebex.rgn.embeddedsystems.stubs;

import java.util.UUID;

import org.jasig.cas.client.proxy.ProxyRetriever;

public class ProxyTicketIssuer implements ProxyRetriever {

	@Override
	public String getProxyTicketIdFor(String proxyGrantingTicketId, String targetService) {
		// Both arguments are ignored, so every request gets a new ticket, unlike a CAS server,
		// which can refuse one.
		return "PT-" + UUID.randomUUID();
	}
}
