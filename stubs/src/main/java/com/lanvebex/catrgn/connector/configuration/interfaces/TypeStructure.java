/*
 * Stand-in for the report generator host's type structure (the host cannot be had here).
 */
package com.lanvebex.catrgn.connector.configuration.interfaces;

import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;

public interface TypeStructure {

	/**
	 * The live collection of the structure's types; new types are added to it.
	 */
	Collection<Type> getTypes();
}
