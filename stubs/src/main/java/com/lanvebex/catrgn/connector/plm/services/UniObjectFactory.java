/*
 * Stand-in for the report generator host's object factory (the host cannot be had here).
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

public class UniObjectFactory {

	public static EnoviaObject makeEnoviaObject(RequestNfo reqInfo, Type type, String id, String physicalId,
			IRGNConnector connector, String[] selects) {
		return new EnoviaObject(type, id, false);
	}

	public static EnoviaObject makeRelationshipObject(RequestNfo reqInfo, Type type, String id, String physicalId,
			IRGNConnector connector, String[] selects) {
		return new EnoviaObject(type, id, true);
	}
}
