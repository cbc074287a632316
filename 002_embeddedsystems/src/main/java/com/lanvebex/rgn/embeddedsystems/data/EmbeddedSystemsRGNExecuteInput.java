/*
 * Carries one execute call, made of an object id, a method name and string arguments, and converts
 * it to and from a JSON object. toJson writes id, method and args in that order; fromJson reads
 * them back into a new argument list.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import com.lanvebex.rgn.embeddedsystems.utils.JsonUtils;

import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedSystemsRGNExecuteInput {

    private String id;
    private String method;
    private List<String> args;

    public void setId(String iId) {
        this.id = iId;
    }

    public String getId() {
        return id;
    }

    public void setMethod(String iMethod) {
        this.method = iMethod;
    }

    public String getMethod() {
        return method;
    }

    public void setArgs(List<String> iArgs) {
        this.args = iArgs;
    }

    public List<String> getArgs() {
        return args;
    }

    public void toJson(JsonObjectBuilder ioBuilder) {
        ioBuilder.add("id", id);
        ioBuilder.add("method", method);
        JsonArrayBuilder lArgsBuilder = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
        // args must be set before toJson is called, since a null list throws NullPointerException
        // here.
        for (String lArg : args) {
            lArgsBuilder.add(lArg);
        }
        ioBuilder.add("args", lArgsBuilder.build());
    }

    public void fromJson(JsonObject iObject) {
        // getString throws if id or method is missing or not a string, whereas args is optional.
        this.setId(iObject.getString("id"));
        this.setMethod(iObject.getString("method"));
        List<String> lArgsList = new ArrayList<String>();
        JsonArray lArgsArray = iObject.getJsonArray("args");
        // A missing args key gives an empty list, and any element that is not a string, such as a
        // number, is skipped.
        if (lArgsArray != null) {
            for (JsonValue lValue : lArgsArray) {
                if (lValue instanceof JsonString) {
                    lArgsList.add(((JsonString) lValue).getString());
                }
            }
        }
        this.setArgs(lArgsList);
    }
}
