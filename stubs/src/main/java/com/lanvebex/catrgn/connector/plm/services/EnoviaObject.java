/*
 * Stand-in for the report generator host's PLM object (the host cannot be had here): an object or
 * a relationship of a type, known by its id.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.report.datamodel.Type;

public class EnoviaObject implements UniObject {

	private final Type type;
	private final String id;
	private final boolean relationship;

	EnoviaObject(Type type, String id, boolean relationship) {
		this.type = type;
		this.id = id;
		this.relationship = relationship;
	}

	public String getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public boolean isRelationship() {
		return relationship;
	}
}
