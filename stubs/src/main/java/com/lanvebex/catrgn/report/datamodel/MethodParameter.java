/*
 * Stand-in for the report generator host's method parameter (the host cannot be had here).
 */
package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.HardcodedString;

public class MethodParameter {

	private String name;
	private HardcodedString label;
	private Type type;
	private int cardinality;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLabel(HardcodedString label) {
		this.label = label;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}
}
