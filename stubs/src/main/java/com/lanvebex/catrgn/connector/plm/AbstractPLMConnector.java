/*
 * Stand-in for the report generator host's PLM connector, the parent of this connector (the host
 * cannot be had here): it keeps the request and answers nothing of its own.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

public abstract class AbstractPLMConnector implements IRGNConnector {

	protected RequestNfo reqInfo;

	@Override
	public void initialize(RequestNfo reqInfo) throws ConnectorException {
		this.reqInfo = reqInfo;
	}

	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure ts) throws ConnectorException {
	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException {
	}

	/**
	 * Stands for what only the PLM connector answers.
	 */
	@Override
	public Object invoke(UniObject ufObject, Method method, Object... args) throws ConnectorException {
		throw new ConnectorException("Only the PLM connector answers " + method.getName());
	}

	@Override
	public void afterReportGeneration() throws ConnectorException {
	}
}
