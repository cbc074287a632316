/*
 * Stand-in for the report generator host's connector interface (the host cannot be had here): the
 * calls that the host makes on a connector.
 */
package com.lanvebex.catrgn.connector.interfaces;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

public interface IRGNConnector {

	/**
	 * Failure of a connector call; a member type, so the connectors name it unqualified.
	 */
	class ConnectorException extends Exception {
		public ConnectorException(String message) {
			super(message);
		}

		public ConnectorException(Throwable cause) {
			super(cause);
		}
	}

	void initialize(RequestNfo reqInfo) throws ConnectorException;

	void fillTypes(RequestNfo reqInfo, TypeStructure ts) throws ConnectorException;

	void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException;

	Object invoke(UniObject ufObject, Method method, Object... args) throws ConnectorException;

	void afterReportGeneration() throws ConnectorException;
}
