/*
 * Stand-in for the report generator host's connector configuration (the host cannot be had here);
 * the host, or the report run in stubs/, implements it.
 */
package com.lanvebex.catrgn.connector.configuration.interfaces;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.DataModel;

public interface ConnectorConfigurationItf {

	int getConnectorID(IRGNConnector connector);

	DataModel getDataModel();

	/**
	 * The name of a connector's type as the configuration knows it: the connector's prefix, a dot
	 * and the type name.
	 */
	String getQualifiedTypeName(String typeName, IRGNConnector connector);
}
