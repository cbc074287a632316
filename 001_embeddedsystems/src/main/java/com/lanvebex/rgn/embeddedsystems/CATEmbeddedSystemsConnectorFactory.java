/*
 * Registers the connector with the framework: create returns a fresh CATEmbeddedSystemsConnector,
 * the PLM connector's class name is its one dependency, and "EmbeddedSys" is its prefix.
 */
package com.lanvebex.rgn.embeddedsystems;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;

import java.util.Collections;
import java.util.Set;

public class CATEmbeddedSystemsConnectorFactory implements ConnectorFactory {
	@Override
	public IRGNConnector create() {
		return new CATEmbeddedSystemsConnector();
	}
	
	@Override
	public Set<String> getDependencies() {
		return Collections.singleton("com.lanvebex.catrgn.connector.plm.PLMConnector");
	}
	
	@Override
	public String getPrefix() {
		return "EmbeddedSys";
	}
}
