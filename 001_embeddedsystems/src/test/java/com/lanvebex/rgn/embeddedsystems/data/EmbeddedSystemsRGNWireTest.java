/*
 * Checks that the wire classes round-trip their fields, each writing into a builder with toJson
 * and reading a JsonObject with fromJson. It also pins the exact JSON of an execute input and of
 * an empty result list. The json helper turns any toJson method reference into a JsonObject
 * through JsonUtils.BUILDER_FACTORY.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.iharder.Base64;

import org.junit.jupiter.api.Test;

/**
 * The JSON that the connector and the service exchange, written with toJson and read back with
 * fromJson.
 */
class EmbeddedSystemsRGNWireTest {

	private static JsonObject json(Consumer<JsonObjectBuilder> toJson) {
		JsonObjectBuilder builder = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
		toJson.accept(builder);
		return builder.build();
	}

	@Test
	void wireClassesReadBackWhatTheyWrite() {
		EmbeddedSystemsRGNType superType = new EmbeddedSystemsRGNType();
		superType.setName("Ecu");
		EmbeddedSystemsRGNType type = new EmbeddedSystemsRGNType();
		type.setName("Controller");
		type.addSuperType(superType);
		EmbeddedSystemsRGNType typeRead = new EmbeddedSystemsRGNType();
		typeRead.fromJson(json(type::toJson));
		assertEquals("Ecu", typeRead.getSuperTypes().get(0).getName());

		EmbeddedSystemsRGNMethodParameter parameter = new EmbeddedSystemsRGNMethodParameter();
		parameter.setName("pin");
		parameter.setDisplayName("Pin");
		parameter.setType("String");
		parameter.setCardinality(1);
		EmbeddedSystemsRGNMethod method = new EmbeddedSystemsRGNMethod();
		method.setName("pinSignal");
		method.setDisplayName("Signal on pin");
		method.setReturnType("String");
		method.setMethodType(2);
		method.setOptional(true);
		method.addParameter(parameter);
		EmbeddedSystemsRGNMethod methodRead = new EmbeddedSystemsRGNMethod();
		methodRead.fromJson(json(method::toJson));
		// Comparing the JSON written by the original and by the read copy covers every method
		// field at once, the nested parameter included.
		assertEquals(json(method::toJson), json(methodRead::toJson));
		assertEquals(1, methodRead.getParameters().get(0).getCardinality());

		EmbeddedSystemsRGNResultObject image = new EmbeddedSystemsRGNResultObject();
		image.setType("Image");
		image.setValue("<svg/>");
		JsonObject imageJson = json(image::toJson);
		// Image values travel encoded, so the SVG text does not show in the JSON, and fromJson
		// decodes it back to the original string.
		assertFalse(imageJson.getString("value").contains("svg"));
		EmbeddedSystemsRGNResultObject imageRead = new EmbeddedSystemsRGNResultObject();
		imageRead.fromJson(imageJson);
		assertEquals("<svg/>", imageRead.getValue());

		EmbeddedSystemsRGNResultObjectList list = new EmbeddedSystemsRGNResultObjectList();
		list.setIds(List.of("sw-1", "link-1"));
		list.setTypes(List.of("Software", "rel_Link"));
		EmbeddedSystemsRGNResultObjectList listRead = new EmbeddedSystemsRGNResultObjectList();
		listRead.fromJson(json(list::toJson));
		assertEquals(List.of("Software", "rel_Link"), listRead.getTypes());

		EmbeddedSystemsRGNExecuteInput input = new EmbeddedSystemsRGNExecuteInput();
		input.setId("ecu-1");
		input.setMethod("pinSignal");
		input.setArgs(List.of("2"));
		// Keys appear in the order toJson adds them: id, method, args.
		assertEquals("{\"id\":\"ecu-1\",\"method\":\"pinSignal\",\"args\":[\"2\"]}", json(input::toJson).toString());
		EmbeddedSystemsRGNExecuteInput inputRead = new EmbeddedSystemsRGNExecuteInput();
		inputRead.fromJson(json(input::toJson));
		assertEquals(List.of("2"), inputRead.getArgs());
	}

	@Test
	void imageValuesReadOnlyTextAndUnsetListsWriteEmptyArrays() throws Exception {
		// This value decodes to a gzipped serialized Integer rather than to text, so fromJson
		// keeps the encoded string as it is.
		String encodedNumber = Base64.encodeObject(Integer.valueOf(7), Base64.GZIP);
		EmbeddedSystemsRGNResultObject imageRead = new EmbeddedSystemsRGNResultObject();
		imageRead.fromJson(json(builder -> builder.add("type", "Image").add("value", encodedNumber)));
		assertEquals(encodedNumber, imageRead.getValue());

		EmbeddedSystemsRGNResultObjectList unset = new EmbeddedSystemsRGNResultObjectList();
		// Lists that were never set are written as empty arrays.
		assertEquals("{\"ids\":[],\"types\":[]}", json(unset::toJson).toString());
	}
}
