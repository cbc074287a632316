/*
 * Stand-in for the report generator host's report type (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.datamodel;

import java.util.ArrayList;
import java.util.List;

public class Type {

	private final String name;
	private final String simpleName;
	private final List<Type> supertypes = new ArrayList<>();
	private final List<Method> methods = new ArrayList<>();

	public Type(String name, String simpleName) {
		this.name = name;
		this.simpleName = simpleName;
	}

	/**
	 * The qualified name.
	 */
	public String getName() {
		return name;
	}

	public String getSimpleName() {
		return simpleName;
	}

	public void addSupertype(Type supertype) {
		supertypes.add(supertype);
	}

	public List<Type> getSupertypes() {
		return supertypes;
	}

	public void addMethod(Method method) {
		methods.add(method);
	}

	public List<Method> getMethods() {
		return methods;
	}
}
