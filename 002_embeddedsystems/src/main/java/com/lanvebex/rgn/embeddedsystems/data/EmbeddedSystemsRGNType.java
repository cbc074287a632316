/*
 * Represents a named type whose super types are themselves types, and serializes the whole
 * hierarchy recursively to and from nested JSON objects. Each level writes its name and, when it
 * has any, a "superTypes" array of the same shape.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedSystemsRGNType {

    private String name;

    public void setName(String iName) {
        this.name = iName;
    }

    public String getName() {
        return name;
    }

    /**
     * Created eagerly and has no setter, so addSuperType never sees null here.
     */
    List<EmbeddedSystemsRGNType> superTypes = new ArrayList<EmbeddedSystemsRGNType>();

    public void addSuperType(EmbeddedSystemsRGNType iSuperType) {
        superTypes.add(iSuperType);
    }

    public List<EmbeddedSystemsRGNType> getSuperTypes() {
        return superTypes;
    }

    public void toJson(JsonObjectBuilder ioObjectBuilder) {
        ioObjectBuilder.add("name", name);
        // An empty list leaves the key out, and fromJson treats a missing key and an empty array
        // alike.
        if (superTypes != null && !superTypes.isEmpty()) {
            JsonArrayBuilder lSupTBuilder = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
            for (EmbeddedSystemsRGNType lSupType : superTypes) {
                JsonObjectBuilder lItemBuilder = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
                // The recursion follows every super type, so a type reachable from its own super
                // types would recurse until the stack overflows.
                lSupType.toJson(lItemBuilder);
                lSupTBuilder.add(lItemBuilder.build());
            }
            ioObjectBuilder.add("superTypes", lSupTBuilder.build());
        }
    }

    public void fromJson(JsonObject iObject) {
        // The name key is required: getString throws when it is absent or not a string.
        this.setName(iObject.getString("name"));
        JsonArray lSuperTypeArray = iObject.getJsonArray("superTypes");
        // Super types are appended to the existing list, and entries that are not objects are
        // skipped.
        if (lSuperTypeArray != null && !lSuperTypeArray.isEmpty()) {
            for (JsonValue lValue : lSuperTypeArray) {
                if (lValue instanceof JsonObject) {
                    EmbeddedSystemsRGNType lSupType = new EmbeddedSystemsRGNType();
                    lSupType.fromJson((JsonObject)lValue);
                    this.addSuperType(lSupType);
                }
            }
        }
    }
}
