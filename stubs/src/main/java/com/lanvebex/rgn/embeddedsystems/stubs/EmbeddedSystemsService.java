/*
 * Replacement for the remote embedded systems service and for its platform registry entry (the
 * service cannot be had here): serves a model file on 127.0.0.1, writing its replies with the wire
 * classes of 002_embeddedsystems. Run with: <port> <model file>.
 */
package com.lanvebex.rgn.embeddedsystems.stubs;

import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNExecuteInput;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNMethod;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNResultObject;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNResultObjectList;
import com.lanvebex.rgn.embeddedsystems.data.EmbeddedSystemsRGNType;
import com.lanvebex.rgn.embeddedsystems.data.itf.IEmbeddedSystemsRGNResult;
import com.lanvebex.rgn.embeddedsystems.utils.CATEmbeddedSystemsConstant;
import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class EmbeddedSystemsService {

	private static final String RGN_PATH = "/EmbeddedSystems/rgn/";
	private static final String SESSION_COOKIE = "ESSESSION";

	private final Map<String, EmbeddedSystemsRGNType> types = new LinkedHashMap<>();
	private final Map<String, List<EmbeddedSystemsRGNMethod>> ownMethods = new LinkedHashMap<>();
	private final JsonObject objects;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final HttpServer server;
	private final String baseUrl;

	public static void main(String[] args) throws IOException {
		EmbeddedSystemsService service = new EmbeddedSystemsService(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Embedded systems service on " + service.baseUrl + ", registry lookup at "
				+ service.baseUrl + "/registry");
	}

	/**
	 * Reads the model ({"types":[{"name","superTypes","methods"}],"objects":{id:{"type",…}}}) and
	 * starts serving it.
	 */
	public EmbeddedSystemsService(int port, Path modelFile) throws IOException {
		JsonObject model;
		try (JsonReader reader = JsonUtils.READER_FACTORY.createReader(Files.newBufferedReader(modelFile))) {
			model = reader.readObject();
		}
		for (JsonValue value : model.getJsonArray("types")) {
			EmbeddedSystemsRGNType type = new EmbeddedSystemsRGNType();
			type.fromJson(value.asJsonObject());
			types.put(type.getName(), type);
			List<EmbeddedSystemsRGNMethod> methods = new ArrayList<>();
			for (JsonValue jsonMethod : value.asJsonObject().getJsonArray("methods")) {
				EmbeddedSystemsRGNMethod method = new EmbeddedSystemsRGNMethod();
				method.fromJson(jsonMethod.asJsonObject());
				methods.add(method);
			}
			ownMethods.put(type.getName(), methods);
		}
		objects = model.getJsonObject("objects");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/registry", this::lookup);
		server.createContext(RGN_PATH, this::call);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The registry lookup: this server for the embeddedsystems service, no platform for others.
	 */
	private void lookup(HttpExchange exchange) throws IOException {
		JsonArrayBuilder platforms = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
		if ("embeddedsystems".equals(query(exchange, "service"))) {
			JsonObjectBuilder service = JsonUtils.BUILDER_FACTORY.createObjectBuilder().add("url", baseUrl);
			platforms.add(JsonUtils.BUILDER_FACTORY.createObjectBuilder().add("services",
					JsonUtils.BUILDER_FACTORY.createArrayBuilder().add(service)));
		}
		reply(exchange, 200, JsonUtils.BUILDER_FACTORY.createObjectBuilder().add("platforms", platforms));
	}

	private void call(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(RGN_PATH.length());
		JsonObjectBuilder reply = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
		if (call.equals("initialize")) {
			String ticket = query(exchange, "ticket");
			if (ticket == null || ticket.isEmpty()) {
				reply(exchange, 401, reply.add("error", "no ticket"));
				return;
			}
			JsonObject init = read(exchange);
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			System.out.println("Session for tenant " + init.getString(CATEmbeddedSystemsConstant.TENANT)
					+ " of " + init.getString(CATEmbeddedSystemsConstant.MY_APPS_URL));
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=" + RGN_PATH);
			reply(exchange, 200, reply);
			return;
		}
		if (!hasSession(exchange)) {
			reply(exchange, 403, reply.add("error", "no session"));
			return;
		}
		switch (call) {
			case "types":
				reply(exchange, 200, reply.add("types", array(types.values(), EmbeddedSystemsRGNType::toJson)));
				return;
			case "methods":
				reply(exchange, 200, reply.add("methods",
						array(methodsOf(read(exchange).getString("typeName")), EmbeddedSystemsRGNMethod::toJson)));
				return;
			case "execute": {
				EmbeddedSystemsRGNExecuteInput input = new EmbeddedSystemsRGNExecuteInput();
				input.fromJson(read(exchange));
				IEmbeddedSystemsRGNResult result = execute(input);
				if (result == null) {
					reply(exchange, 404, reply.add("error", "no method " + input.getMethod() + " on " + input.getId()));
					return;
				}
				result.toJson(reply);
				reply(exchange, 200, reply);
				return;
			}
			case "dispose":
				reply(exchange, 200, reply);
				return;
			default:
				reply(exchange, 404, reply.add("error", "no call " + call));
		}
	}

	/**
	 * The value of a method on an object, from the object's entry for the method (under the first
	 * argument when there is one); null for an unknown object or method.
	 */
	private IEmbeddedSystemsRGNResult execute(EmbeddedSystemsRGNExecuteInput input) {
		JsonObject object = objects.getJsonObject(input.getId());
		if (object == null) return null;
		String objectType = object.getString("type");
		EmbeddedSystemsRGNMethod method = null;
		for (EmbeddedSystemsRGNMethod candidate : methodsOf(objectType)) {
			if (candidate.getName().equals(input.getMethod())) method = candidate;
		}
		if (method == null) return null;

		EmbeddedSystemsRGNResultObject single = new EmbeddedSystemsRGNResultObject();
		single.setType(method.getReturnType());
		if (method.getMethodType() == 3) {
			// A cast holds when the object's type is the cast's type or derives from it.
			if (derives(objectType, method.getReturnType())) {
				single.setType(objectType);
				single.setId(input.getId());
			}
			return single;
		}
		JsonValue entry = object.get(method.getName());
		if (!input.getArgs().isEmpty() && entry instanceof JsonObject) {
			entry = entry.asJsonObject().get(input.getArgs().get(0));
		}
		if (method.isMultiple()) {
			List<String> ids = new ArrayList<>();
			List<String> idTypes = new ArrayList<>();
			for (JsonValue value : entry == null ? JsonValue.EMPTY_JSON_ARRAY : entry.asJsonArray()) {
				String id = ((JsonString) value).getString();
				ids.add(id);
				idTypes.add(objects.getJsonObject(id).getString("type"));
			}
			EmbeddedSystemsRGNResultObjectList list = new EmbeddedSystemsRGNResultObjectList();
			list.setIds(ids);
			list.setTypes(idTypes);
			return list;
		}
		String text = entry instanceof JsonString ? ((JsonString) entry).getString() : null;
		if ("String".equals(method.getReturnType()) || "Image".equals(method.getReturnType())) {
			single.setValue(text);
		}
		else if (text != null && objects.containsKey(text)) {
			single.setType(objects.getJsonObject(text).getString("type"));
			single.setId(text);
		}
		return single;
	}

	/**
	 * The type's own methods, then its supertypes'.
	 */
	private List<EmbeddedSystemsRGNMethod> methodsOf(String typeName) {
		List<EmbeddedSystemsRGNMethod> methods = new ArrayList<>(ownMethods.getOrDefault(typeName, List.of()));
		EmbeddedSystemsRGNType type = types.get(typeName);
		if (type != null) {
			for (EmbeddedSystemsRGNType superType : type.getSuperTypes()) {
				methods.addAll(methodsOf(superType.getName()));
			}
		}
		return methods;
	}

	private boolean derives(String typeName, String ancestor) {
		if (typeName.equals(ancestor)) return true;
		EmbeddedSystemsRGNType type = types.get(typeName);
		if (type != null) {
			for (EmbeddedSystemsRGNType superType : type.getSuperTypes()) {
				if (derives(superType.getName(), ancestor)) return true;
			}
		}
		return false;
	}

	private boolean hasSession(HttpExchange exchange) {
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.contains(pair[1])) return true;
			}
		}
		return false;
	}

	private static <T> JsonArrayBuilder array(Iterable<T> items, BiConsumer<T, JsonObjectBuilder> toJson) {
		JsonArrayBuilder array = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
		for (T item : items) {
			JsonObjectBuilder builder = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
			toJson.accept(item, builder);
			array.add(builder);
		}
		return array;
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query == null) return null;
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return null;
	}

	private static JsonObject read(HttpExchange exchange) {
		try (JsonReader reader = JsonUtils.READER_FACTORY.createReader(exchange.getRequestBody())) {
			return reader.readObject();
		}
	}

	private static void reply(HttpExchange exchange, int status, JsonObjectBuilder body) throws IOException {
		StringWriter text = new StringWriter();
		JsonUtils.WRITER_FACTORY.createWriter(text).writeObject(body.build());
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
