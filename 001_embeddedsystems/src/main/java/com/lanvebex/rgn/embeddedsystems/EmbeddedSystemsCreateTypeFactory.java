/*
 * Builds a data-model Type for a name reported by the service. The configuration qualifies the
 * simple name for the given connector, and DataModelFactory.newType receives both the qualified
 * and the simple name together with the type structure and the connector.
 */
package com.lanvebex.rgn.embeddedsystems;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.report.datamodel.Type;

public class EmbeddedSystemsCreateTypeFactory {
	
	public static Type createType(IRGNConnector connector, TypeStructure ts, String typeName , ConnectorConfigurationItf itfConnectorConfig) {
		String concatenatedName = itfConnectorConfig.getQualifiedTypeName(typeName, connector);
		return DataModelFactory.newType(concatenatedName, typeName, null, ts, connector);
	}
}
