/*
 * Stand-in for the report generator host's data model (the host cannot be had here): the types
 * of a report, created into it as into a type structure.
 */
package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;

import java.util.ArrayList;
import java.util.List;

public class DataModel implements TypeStructure {

	private final List<Type> types = new ArrayList<>();

	@Override
	public List<Type> getTypes() {
		return types;
	}

	public List<Type> getAllTypes() {
		return types;
	}

	/**
	 * The type of that qualified name, or null.
	 */
	public Type getTypeForName(String qualifiedName) {
		for (Type type : types) {
			if (type.getName().equals(qualifiedName)) return type;
		}
		return null;
	}
}
