/*
 * Stand-in for the platform service registry client's failure (the registry cannot be had here).
 */
package com.lanvebex.registry.client;

public class RegistryClientException extends Exception {

	public RegistryClientException(Throwable cause) {
		super(cause);
	}
}
