/*
 * Holds two independent string lists, ids and types, and converts them to and from JSON arrays.
 * toJson always writes both keys, and a null list becomes an empty array. fromJson builds new
 * lists from the string entries only, so a null list written out comes back as an empty list.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import com.lanvebex.rgn.embeddedsystems.data.itf.IEmbeddedSystemsRGNResult;
import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedSystemsRGNResultObjectList implements IEmbeddedSystemsRGNResult {

    /**
     * The setters store the caller's list as is. Nothing here ties the lengths of ids and types
     * together.
     */
    private List<String> ids;
    private List<String> types;

    public void setIds(List<String> iId) {
        this.ids = iId;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setTypes(List<String> iType) {
        this.types = iType;
    }

    public List<String> getTypes() {
        return types;
    }

    @Override
    public void toJson(JsonObjectBuilder ioBuilder) {
        //Ids List
        JsonArrayBuilder lIdArrayBuilder = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
        if (ids != null) {
            for (String lId : ids) {
                // The builder rejects a null String, so a list with a null entry makes toJson
                // throw.
                lIdArrayBuilder.add(lId);
            }
        }
        ioBuilder.add("ids", lIdArrayBuilder.build());
        //Types List
        JsonArrayBuilder lTypesArrayBuilder = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
        if (types != null) {
            for (String lType : types) {
                lTypesArrayBuilder.add(lType);
            }
        }
        ioBuilder.add("types", lTypesArrayBuilder.build());
    }

    @Override
    public void fromJson(JsonObject iObject) {

        JsonArray lIdsArray = iObject.getJsonArray("ids");
        // When the key is missing, the current list is left unchanged rather than cleared.
        if (lIdsArray != null) {
            List<String> lIdsList = new ArrayList<String>();
            for (JsonValue lValue : lIdsArray) {
                // Non-string entries are dropped silently, so ["a", 1, "b"] becomes [a, b].
                if (lValue instanceof JsonString) {
                    lIdsList.add(((JsonString)lValue).getString());
                }
            }
            this.setIds(lIdsList);
        }
        // Types are handled independently of ids, so either key may be present without the other.
        JsonArray lTypesArray = iObject.getJsonArray("types");
        if (lTypesArray != null) {
            List<String> lTypesList = new ArrayList<String>();
            for (JsonValue lValue : lTypesArray) {
                if (lValue instanceof JsonString) {
                    lTypesList.add(((JsonString)lValue).getString());
                }
            }
            this.setTypes(lTypesList);
        }
    }
}
