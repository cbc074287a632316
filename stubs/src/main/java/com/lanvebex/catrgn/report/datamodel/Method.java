/*
 * Stand-in for the report generator host's report method (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.datamodel;

import java.util.ArrayList;
import java.util.List;

public class Method {

	private final String name;
	private final String label;
	private final String category;
	private final int id;
	private final int cardinality;
	private final Type returnType;
	private final List<MethodParameter> parameters = new ArrayList<>();

	/**
	 * Cardinality 0 is single, 1 optional, 2 multiple; the implementation name is not kept here.
	 */
	public Method(String name, String label, String implementationName, String category, int id, int cardinality,
			Type returnType) {
		this.name = name;
		this.label = label;
		this.category = category;
		this.id = id;
		this.cardinality = cardinality;
		this.returnType = returnType;
	}

	public String getName() {
		return name;
	}

	public String getLabelOrName() {
		return label != null ? label : name;
	}

	public String getCategory() {
		return category;
	}

	public int getID() {
		return id;
	}

	public int getCardinality() {
		return cardinality;
	}

	public Type getReturnType() {
		return returnType;
	}

	public void addParameter(MethodParameter parameter) {
		parameters.add(parameter);
	}

	public List<MethodParameter> getParameters() {
		return parameters;
	}
}
