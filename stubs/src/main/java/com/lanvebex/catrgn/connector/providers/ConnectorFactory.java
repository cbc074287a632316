/*
 * Stand-in for the report generator host's connector provider interface (the host cannot be had
 * here); the host finds its implementations with ServiceLoader.
 */
package com.lanvebex.catrgn.connector.providers;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;

import java.util.Set;

public interface ConnectorFactory {

	IRGNConnector create();

	Set<String> getDependencies();

	String getPrefix();
}
