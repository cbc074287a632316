/*
 * Stand-in for the report generator host's type factory (the host cannot be had here).
 */
package com.lanvebex.catrgn.connector.utils;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.Type;

public class DataModelFactory {

	/**
	 * Creates the type and adds it to the structure; the connector passes no supertype and links
	 * supertypes itself, so that argument is not used here.
	 */
	public static Type newType(String qualifiedName, String simpleName, Type superType, TypeStructure ts,
			IRGNConnector connector) {
		Type type = new Type(qualifiedName, simpleName);
		ts.getTypes().add(type);
		return type;
	}
}
