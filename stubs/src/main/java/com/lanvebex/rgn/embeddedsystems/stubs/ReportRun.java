/*
 * Plays the report generator host's part in one report run (the host cannot be had here): loads
 * the connector factory, hands the connector its request, fills the types and their methods,
 * optionally invokes one method, and ends the report. Run with: [<type> <id> <method> [args…]].
 */
package com.lanvebex.rgn.embeddedsystems.stubs;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import matrix.db.Context;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.AssertionImpl;

public class ReportRun {

	public static void main(String[] args) throws Exception {
		ConnectorFactory factory = ServiceLoader.load(ConnectorFactory.class).findFirst().orElseThrow();
		IRGNConnector connector = factory.create();
		DataModel model = new DataModel();
		RequestNfo request = request(factory, model, signIn());
		connector.initialize(request);
		connector.fillTypes(request, model);
		for (Type type : model.getAllTypes()) {
			connector.fillMethodsOfType(request, type);
			System.out.println("type " + type.getName() + " : " + type.getSupertypes().stream().map(Type::getName).toList());
			for (Method method : type.getMethods()) {
				System.out.println("  " + method.getName()
						+ method.getParameters().stream().map(p -> p.getName() + " : " + p.getType().getSimpleName()).toList()
						+ " : " + method.getReturnType().getSimpleName() + " (" + method.getCategory() + ", ID "
						+ method.getID() + ", cardinality " + method.getCardinality() + ")");
			}
		}
		System.out.println(model.getAllTypes().size() + " types");
		if (args.length >= 3) {
			Type type = model.getTypeForName(factory.getPrefix() + "." + args[0]);
			Method method = type == null ? null
					: type.getMethods().stream().filter(m -> m.getName().equals(args[2])).findFirst().orElse(null);
			if (method == null) {
				System.out.println("No method " + args[2] + " on a type " + args[0]);
			}
			else {
				EnoviaObject object = UniObjectFactory.makeEnoviaObject(request, type, args[1], null, connector, new String[0]);
				Object result = connector.invoke(object, method, (Object[]) Arrays.copyOfRange(args, 3, args.length));
				System.out.println(args[1] + "." + method.getName() + " = " + describe(result));
			}
		}
		connector.afterReportGeneration();
	}

	/**
	 * The request that the host hands its connectors: the configuration (connector ID 1, type
	 * names under the factory's prefix), the database context and an HTTP session holding the CAS
	 * assertion.
	 */
	public static RequestNfo request(ConnectorFactory factory, DataModel model, Assertion assertion) {
		RequestNfo request = new RequestNfo();
		request.setProperty(ConnectorConfigurationItf.class, new ConnectorConfigurationItf() {
			@Override
			public int getConnectorID(IRGNConnector connector) {
				return 1;
			}

			@Override
			public DataModel getDataModel() {
				return model;
			}

			@Override
			public String getQualifiedTypeName(String typeName, IRGNConnector connector) {
				return factory.getPrefix() + "." + typeName;
			}
		});
		request.setProperty(Context.class, new Context());
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo();
		// A session built this way ignores setAttribute, so a later getAttribute gives null where
		// a real HttpSession would return the stored value; only getAttribute of the CAS assertion
		// key answers. Any call whose result is a primitive, such as isNew, getCreationTime, or
		// hashCode and equals on the proxy itself, throws NullPointerException, because the
		// handler returns null and Java's dynamic proxy cannot unbox it.
		httpRequestInfo.httpSession = Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class },
				(proxy, call, callArgs) -> call.getName().equals("getAttribute")
						&& "_const_cas_assertion_".equals(callArgs[0]) ? assertion : null);
		request.setProperty(HttpRequestInfo.class, httpRequestInfo);
		return request;
	}

	/**
	 * The assertion of a user signed in with a proxy granting ticket.
	 */
	public static Assertion signIn() {
		return new AssertionImpl(new AttributePrincipalImpl("reporter", Map.of(), "PGT-" + UUID.randomUUID(),
				new ProxyTicketIssuer()));
	}

	private static String describe(Object result) {
		if (result instanceof ImageObject) {
			ImageObject image = (ImageObject) result;
			return "image " + image.getType() + ", " + image.getData().getBytes().length + " bytes";
		}
		if (result instanceof EnoviaObject) {
			EnoviaObject object = (EnoviaObject) result;
			return (object.isRelationship() ? "relationship " : "object ") + object.getType().getName() + " "
					+ object.getId();
		}
		if (result instanceof List<?>) {
			return ((List<?>) result).stream().map(ReportRun::describe).toList().toString();
		}
		return String.valueOf(result);
	}
}
