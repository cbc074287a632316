/*
 * Drives CATEmbeddedSystemsConnector through the order a report run uses: initialize, fillTypes,
 * fillMethodsOfType for each type, then invoke and afterReportGeneration. Each test runs against
 * its own EmbeddedSystemsService, listening on the loopback port named by test.service.port. Every
 * test starts from what report(null) leaves: a fresh DataModel, RequestNfo and connector with no
 * CAS assertion. Tests that need types call report again with a sign-in. The helpers method and
 * invoke look types up under the "EmbeddedSys." qualified name and wrap an id in an EnoviaObject,
 * so connector.invoke is called as the host would call it. The last tests feed hand-built JSON
 * straight to the parse methods.
 */
package com.lanvebex.rgn.embeddedsystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.rgn.embeddedsystems.stubs.EmbeddedSystemsService;
import com.lanvebex.rgn.embeddedsystems.stubs.ReportRun;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.proxy.ProxyRetriever;
import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connector as the host drives it in a report run, against the service replacement on
 * loopback, which the registry at ODTServerMyAppsURL (set by Surefire) names.
 */
class CATEmbeddedSystemsConnectorTest {

	/**
	 * Built from the same test.service.port property that startService passes to the service, so
	 * the URLs the tests expect match where the service listens.
	 */
	private static final String SERVICE_URL = "http://127.0.0.1:" + Integer.getInteger("test.service.port");

	/**
	 * Found through ServiceLoader as the host finds it; orElseThrow makes every test fail at
	 * construction if no ConnectorFactory provider is registered.
	 */
	private final ConnectorFactory factory = ServiceLoader.load(ConnectorFactory.class).findFirst().orElseThrow();
	private EmbeddedSystemsService service;
	/**
	 * model, request and connector are rebound by every report call, so a reference taken before a
	 * later report belongs to the older run.
	 */
	private DataModel model;
	private RequestNfo request;
	private CATEmbeddedSystemsConnector connector;

	@BeforeEach
	void startService() throws Exception {
		// A new service for each test, stopped in stopService, so a test that stops it early
		// leaves the next test unaffected.
		service = new EmbeddedSystemsService(Integer.getInteger("test.service.port"),
				Path.of(System.getProperty("test.service.model")));
		// A report with no assertion, giving the empty baseline that connectorStaysInactive checks
		// first.
		report(null);
	}

	@AfterEach
	void stopService() {
		service.stop();
	}

	/**
	 * A new connector with its request, initialized and filled as the host does at a report's start.
	 */
	private void report(Assertion assertion) throws ConnectorException {
		model = new DataModel();
		request = ReportRun.request(factory, model, assertion);
		connector = (CATEmbeddedSystemsConnector) factory.create();
		// The connector is initialized with the request before types are filled, and methods are
		// filled only once every type exists, so a method's return type can name any type of the
		// model, as software's does.
		connector.initialize(request);
		connector.fillTypes(request, model);
		for (Type type : model.getAllTypes()) {
			connector.fillMethodsOfType(request, type);
		}
	}

	private Method method(String typeName, String methodName) {
		// getTypeForName gives null for an unknown name, which makes getMethods throw
		// NullPointerException; a missing method name throws NoSuchElementException instead.
		Type type = model.getTypeForName("EmbeddedSys." + typeName);
		return type.getMethods().stream().filter(m -> m.getName().equals(methodName)).findFirst().orElseThrow();
	}

	private Object invoke(String typeName, String id, String methodName, Object... args) throws ConnectorException {
		// A plain object, not a relationship, with no physical id and no selects.
		EnoviaObject object = UniObjectFactory.makeEnoviaObject(request, model.getTypeForName("EmbeddedSys." + typeName),
				id, null, connector, new String[0]);
		return connector.invoke(object, method(typeName, methodName), args);
	}

	private static Assertion signIn(ProxyRetriever casServer) {
		// The user is "reporter" with proxy granting ticket PGT-1; the ProxyRetriever passed in
		// decides which proxy ticket the connector gets back, so a test can record the target
		// asked for or answer with an empty ticket.
		return new AssertionImpl(new AttributePrincipalImpl("reporter", Map.of(), "PGT-1", casServer));
	}

	private static InputStream json(String singleQuoted) {
		// Lets JSON be written with single quotes inside Java strings; every ' becomes ", so no
		// value may contain an apostrophe.
		return new ByteArrayInputStream(singleQuoted.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	private static String methodJson(String name, int methodType, boolean optional, boolean multiple, String returnType,
			String parameters) {
		// One entry as parseMethodsResult reads it; for example ("att", 0, true, true, "String",
		// "") gives {'name':'att',...,'returnType':'String','parameters':[]}. parameters is
		// spliced into the array unquoted, so it must already be objects in single-quote form.
		return "{'name':'" + name + "','displayName':'" + name + "','methodType':" + methodType + ",'optional':" + optional
				+ ",'multiple':" + multiple + ",'returnType':'" + returnType + "','parameters':[" + parameters + "]}";
	}

	@Test
	void factoryIsFoundAsConnectorFactoryProvider() {
		// The prefix qualifies every type name below, so Ecu becomes EmbeddedSys.Ecu.
		assertEquals("EmbeddedSys", factory.getPrefix());
		assertEquals(Set.of("com.lanvebex.catrgn.connector.plm.PLMConnector"), factory.getDependencies());
		assertInstanceOf(CATEmbeddedSystemsConnector.class, factory.create());
	}

	@Test
	void initializeGetsTicketForServiceAndKeepsSessionCookie() throws Exception {
		List<String> ticketsAskedFor = new ArrayList<>();
		// Records each target asked for and answers PT-1 every time; the assertion expects exactly
		// one request, for the service root plus /EmbeddedSystems/rgn/.
		report(signIn((pgt, target) -> {
			ticketsAskedFor.add(target);
			return "PT-1";
		}));
		assertEquals(List.of(SERVICE_URL + "/EmbeddedSystems/rgn/"), ticketsAskedFor);
		// The service refuses every later call that lacks its session cookie.
		assertFalse(model.getAllTypes().isEmpty());
	}

	@Test
	void connectorStaysInactiveWithoutAssertionAcceptedTicketOrService() throws Exception {
		// The report of startService has no CAS assertion.
		assertTrue(model.getAllTypes().isEmpty());
		// An object of the plain string type and an attribute method with id 6001; with no session
		// the connector answers it with ConnectorException.
		EnoviaObject object = UniObjectFactory.makeEnoviaObject(request, Util.STANDARD_STRING, "ecu-1", null, connector,
				new String[0]);
		Method name = new Method("name", null, "name", "Embedded Systems Attributes", 6001, 0, Util.STANDARD_STRING);
		assertThrows(ConnectorException.class, () -> connector.invoke(object, name));

		// A sign-in whose proxy ticket comes back empty still gives no types.
		report(signIn((pgt, target) -> ""));
		assertTrue(model.getAllTypes().isEmpty());

		// With the service gone, even a normal sign-in yields no types, and report completes
		// without an exception.
		service.stop();
		report(ReportRun.signIn());
		assertTrue(model.getAllTypes().isEmpty());
	}

	@Test
	void fillTypesCreatesQualifiedTypesThenLinksSupertypesListedLater() throws Exception {
		report(ReportRun.signIn());
		// Types keep the service's order, each qualified by the prefix; Ecu comes after Controller
		// yet is still linked as its supertype.
		assertEquals(List.of("EmbeddedSys.Controller", "EmbeddedSys.Ecu", "EmbeddedSys.Software", "EmbeddedSys.rel_Link"),
				model.getAllTypes().stream().map(Type::getName).toList());
		assertEquals(List.of(model.getTypeForName("EmbeddedSys.Ecu")),
				model.getTypeForName("EmbeddedSys.Controller").getSupertypes());
	}

	@Test
	void fillMethodsOfTypeAddsServiceMethodsWithCategoryIdCardinalityAndParameters() throws Exception {
		report(ReportRun.signIn());
		Method pinSignal = method("Controller", "pinSignal");
		assertEquals("Embedded Systems External Methods", pinSignal.getCategory());
		// 7001 is the external-method id; cardinality 1 is optional under the Method constructor's
		// rule, and the 2 below is multiple.
		assertEquals(7001, pinSignal.getID());
		assertEquals(1, pinSignal.getCardinality());
		assertEquals("pin", pinSignal.getParameters().get(0).getName());
		assertSame(Util.STANDARD_STRING, pinSignal.getParameters().get(0).getType());
		Method software = method("Controller", "software");
		assertSame(model.getTypeForName("EmbeddedSys.Software"), software.getReturnType());
		assertEquals(2, software.getCardinality());
		// The exact list, in order, pins every method the service reports for Controller.
		assertEquals(List.of("busSpeed", "name", "diagram", "software", "link", "pinSignal", "asController"),
				model.getTypeForName("EmbeddedSys.Controller").getMethods().stream().map(Method::getName).toList());
	}

	@Test
	void invokeAnswersValuesImagesObjectsRelationshipsListsAndCasts() throws Exception {
		report(ReportRun.signIn());
		assertEquals("Brake controller", invoke("Ecu", "ecu-1", "name"));
		// Arguments are passed on as strings; here "2" picks the pin.
		assertEquals("CAN_L", invoke("Ecu", "ecu-1", "pinSignal", "2"));

		// An image answer becomes an ImageObject of type SVG whose bytes are the decoded markup.
		ImageObject image = (ImageObject) invoke("Ecu", "ecu-1", "diagram");
		assertEquals(ImageType.SVG, image.getType());
		assertTrue(new String(image.getData().getBytes(), StandardCharsets.UTF_8).startsWith("<svg"));

		// The returned object carries the model's Controller type and is a plain object; link on
		// an Ecu comes back as a relationship object.
		EnoviaObject host = (EnoviaObject) invoke("Software", "sw-1", "host");
		assertEquals("ecu-1", host.getId());
		assertSame(model.getTypeForName("EmbeddedSys.Controller"), host.getType());
		assertFalse(host.isRelationship());
		assertTrue(((EnoviaObject) invoke("Ecu", "ecu-1", "link")).isRelationship());

		// A multiple method gives a List of EnoviaObject in the service's order.
		List<?> software = (List<?>) invoke("Ecu", "ecu-1", "software");
		assertEquals(List.of("sw-1", "sw-2"), software.stream().map(o -> ((EnoviaObject) o).getId()).toList());

		// The cast answers ecu-1 itself for ecu-1 and null for ecu-2.
		assertEquals("ecu-1", ((EnoviaObject) invoke("Ecu", "ecu-1", "asController")).getId());
		assertNull(invoke("Ecu", "ecu-2", "asController"));
	}

	@Test
	void failingExecuteGivesNullForOptionalMethodElseConnectorException() throws Exception {
		report(ReportRun.signIn());
		// Execute fails for ecu-9: diagram is optional, so the failure turns into null, while name
		// is not and raises ConnectorException.
		assertNull(invoke("Ecu", "ecu-9", "diagram"));
		assertThrows(ConnectorException.class, () -> invoke("Ecu", "ecu-9", "name"));
	}

	@Test
	void otherCategoriesAndObjectsGoToTheParent() throws Exception {
		report(ReportRun.signIn());
		// A method outside the connector's own categories, here PLM Attributes, reaches
		// AbstractPLMConnector.invoke, whose message starts "Only the PLM connector".
		Method plm = new Method("name", null, "name", "PLM Attributes", 1, 0, Util.STANDARD_STRING);
		EnoviaObject object = UniObjectFactory.makeEnoviaObject(request, Util.STANDARD_STRING, "ecu-1", null, connector,
				new String[0]);
		assertTrue(assertThrows(ConnectorException.class, () -> connector.invoke(object, plm)).getMessage()
				.startsWith("Only the PLM connector"));
		// An object that is not an EnoviaObject also goes to the parent, even with one of the
		// connector's own methods.
		UniObject other = new UniObject() {};
		assertTrue(assertThrows(ConnectorException.class, () -> connector.invoke(other, method("Ecu", "name")))
				.getMessage().startsWith("Only the PLM connector"));
	}

	@Test
	void afterReportGenerationClearsTypeCacheAndKeepsTheSession() throws Exception {
		report(ReportRun.signIn());
		Type kept = model.getTypeForName("EmbeddedSys.Software");
		// findType caches: after the type is removed and a new one created, the old instance is
		// still returned until afterReportGeneration clears the cache.
		assertSame(kept, connector.findType("Software", request));
		model.getTypes().remove(kept);
		Type renewed = DataModelFactory.newType("EmbeddedSys.Software", "Software", null, model, connector);
		assertSame(kept, connector.findType("Software", request));
		connector.afterReportGeneration();
		assertSame(renewed, connector.findType("Software", request));
		// The session outlives the clearing: invoke still reaches the service without a new
		// initialize.
		assertEquals("Brake controller", invoke("Ecu", "ecu-1", "name"));
	}

	@Test
	void findTypeTriesPlmThenOwnPrefixThenScansForPrefixedForms() {
		Type plm = DataModelFactory.newType("PLM.Part", "Part", null, model, connector);
		DataModelFactory.newType("EmbeddedSys.Part", "Part", null, model, connector);
		Type own = DataModelFactory.newType("EmbeddedSys.Board", "Board", null, model, connector);
		// PLM.Part wins over EmbeddedSys.Part because the PLM prefix is tried first.
		assertSame(plm, connector.findType("Part", request));
		assertSame(own, connector.findType("Board", request));
		// Names found under neither prefix are matched by simple name once a VPLMtyp/, VPLMrel/ or
		// rel_ start is stripped, alone or together; for example rel_VPLMrel/Pin finds Other.Pin.
		// Each type is created just before its own lookup.
		Map.of("Bus", "Bus", "VPLMtyp/Harness", "Harness", "VPLMrel/Wire", "Wire", "rel_VPLMrel/Pin", "Pin", "rel_Cable",
				"Cable").forEach((simpleName, asked) -> assertSame(
						DataModelFactory.newType("Other." + simpleName, simpleName, null, model, connector),
						connector.findType(asked, request)));
		assertNull(connector.findType("Unknown", request));
	}

	@Test
	void myAppsHelperFindsPlatformRegistryAndServiceUrl() throws Exception {
		RequestNfo nfo = new RequestNfo();
		// A null or empty tenant gives OnPremise; any other tenant is used as it is.
		assertEquals("OnPremise", MyAppsHelper.getPlatformId(nfo));
		nfo.setTenant("");
		assertEquals("OnPremise", MyAppsHelper.getPlatformId(nfo));
		nfo.setTenant("acme");
		assertEquals("acme", MyAppsHelper.getPlatformId(nfo));
		assertEquals(SERVICE_URL + "/registry", MyAppsHelper.getMyAppsServiceUrl(nfo));

		MyAppsHelper helper = new MyAppsHelper(nfo);
		// The registry maps embeddedsystems to the service root and knows nothing of other; once
		// the service is stopped, the lookup gives null rather than throwing.
		assertEquals(SERVICE_URL, helper.getServiceUrl("embeddedsystems"));
		assertNull(helper.getServiceUrl("other"));
		service.stop();
		assertNull(helper.getServiceUrl("embeddedsystems"));
	}

	@Test
	void parsedMethodsTakeCategoryIdAndCardinalityAndDropUnresolvableTypes() {
		Type type = DataModelFactory.newType("EmbeddedSys.Ecu", "Ecu", null, model, connector);
		// Its type Nowhere resolves to no type, so cast keeps no parameters at all.
		String unknownParameter = "{'name':'p','displayName':'P','type':'Nowhere','cardinality':0}";
		// Method types 0 to 3 give attributes, navigation, external methods and type cast; 9 falls
		// back to attributes, and lost is dropped because its return type cannot be resolved.
		connector.parseMethodsResult(type, json("{'methods':[" + methodJson("att", 0, true, true, "String", "") + ","
				+ methodJson("nav", 1, true, false, "Ecu", "") + "," + methodJson("ext", 2, false, false, "Image", "") + ","
				+ methodJson("cast", 3, false, false, "Ecu", unknownParameter) + ","
				+ methodJson("other", 9, false, false, "String", "") + ","
				+ methodJson("lost", 0, false, false, "Nowhere", "") + "]}"), request);

		List<Method> methods = type.getMethods();
		assertEquals(List.of("att", "nav", "ext", "cast", "other"), methods.stream().map(Method::getName).toList());
		assertEquals(List.of("Embedded Systems Attributes", "Embedded Systems Navigation",
				"Embedded Systems External Methods", "Embedded Systems Type Cast", "Embedded Systems Attributes"),
				methods.stream().map(Method::getCategory).toList());
		// Ids follow the category, not the position. Cardinality is 2 when multiple, 1 when only
		// optional, else 0, so att, both optional and multiple, gets 2.
		assertEquals(List.of(6001, 5001, 7001, 8001, 6001), methods.stream().map(Method::getID).toList());
		assertEquals(List.of(2, 1, 0, 0, 0), methods.stream().map(Method::getCardinality).toList());
		// The return type name Image maps to the model's standard image type.
		assertSame(Util.STANDARD_IMAGE, methods.get(2).getReturnType());
		assertTrue(methods.get(3).getParameters().isEmpty());
	}

	@Test
	void unknownSupertypesAreSkipped() {
		// A supertype missing from the model is left out rather than causing a failure.
		connector.parseFillTypeResult(model, json("{'types':[{'name':'A','superTypes':[{'name':'Gone'}]}]}"), request);
		assertTrue(model.getTypeForName("EmbeddedSys.A").getSupertypes().isEmpty());
	}

	@Test
	void castReplyWithValueGivesNull() throws Exception {
		Method cast = new Method("asEcu", null, "asEcu", "Embedded Systems Type Cast", 8001, 1, Util.STANDARD_STRING);
		// A cast expects an object in the reply; a reply carrying a plain value yields null.
		assertNull(connector.parseExecuteResult(cast, json("{'type':'String','value':'x'}"), request));
	}
}
