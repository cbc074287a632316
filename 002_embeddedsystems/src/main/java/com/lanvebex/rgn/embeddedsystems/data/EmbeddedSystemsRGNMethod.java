/*
 * Describes a method (names, return type, an integer method type, the multiple and optional flags,
 * and parameters) and converts it to and from a jakarta.json object. toJson writes the scalar
 * fields and then a "parameters" array, and each entry is built by the parameter's own toJson.
 * fromJson reads the same keys back and rebuilds each parameter through
 * EmbeddedSystemsRGNMethodParameter.fromJson and addParameter.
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

public class EmbeddedSystemsRGNMethod {

    private String displayName;
    private String name;
    private String returnType;
    private int methodType;
    /**
     * Stays null until the first addParameter call, so a non-null list always holds at least one
     * entry.
     */
    private List<EmbeddedSystemsRGNMethodParameter> parameters;
    private boolean multiple;
    private boolean optional;

    public void setDisplayName(String iDisplayName) {
        this.displayName = iDisplayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setName(String iName) {
        this.name = iName;
    }

    public String getName() {
        return name;
    }

    public void setReturnType(String iReturnType) {
        this.returnType = iReturnType;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setMethodType(int iMethodType) {
        this.methodType = iMethodType;
    }

    public int getMethodType() {
        return methodType;
    }

    public void addParameter(EmbeddedSystemsRGNMethodParameter iParameter) {
        // Lazy creation keeps a method without parameters at null, which toJson uses to leave the
        // key out.
        if (parameters == null) {
            parameters = new ArrayList<EmbeddedSystemsRGNMethodParameter>();
        }
        parameters.add(iParameter);
    }

    public void setMultiple(boolean iMultiple) {
        this.multiple = iMultiple;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setOptional(boolean iOptional) {
        this.optional = iOptional;
    }

    public boolean isOptional() {
        return optional;
    }

    public void toJson(JsonObjectBuilder ioBuilder) {
        ioBuilder.add("methodType", methodType);
        ioBuilder.add("optional", optional);
        ioBuilder.add("multiple", multiple);
        // JsonObjectBuilder.add rejects a null String value, so name, displayName and returnType
        // must be set before toJson is called.
        ioBuilder.add("returnType", returnType);
        ioBuilder.add("name", name);
        ioBuilder.add("displayName", displayName);
        if (parameters != null) {
            JsonArrayBuilder lParBuilder = JsonUtils.BUILDER_FACTORY.createArrayBuilder();
            for (EmbeddedSystemsRGNMethodParameter lPar : parameters) {
                JsonObjectBuilder lItemBuilder = JsonUtils.BUILDER_FACTORY.createObjectBuilder();
                lPar.toJson(lItemBuilder);
                lParBuilder.add(lItemBuilder.build());
            }
            ioBuilder.add("parameters", lParBuilder.build());
        }
    }

    public void fromJson(JsonObject iObject) {
        // getString, getBoolean and getInt throw when a key is missing or has the wrong JSON type,
        // so these six keys are required.
        this.setName(iObject.getString("name"));
        this.setDisplayName(iObject.getString("displayName"));
        this.setMultiple(iObject.getBoolean("multiple"));
        this.setReturnType(iObject.getString("returnType"));
        this.setMethodType(iObject.getInt("methodType"));
        this.setOptional(iObject.getBoolean("optional"));
        JsonArray lMethParArray = iObject.getJsonArray("parameters");
        // A missing or empty array leaves parameters as they were, and non-object entries are
        // skipped. Parameters are appended, so a second fromJson call on the same instance
        // duplicates them.
        if (lMethParArray != null && !lMethParArray.isEmpty()) {
            for (JsonValue lValue : lMethParArray) {
                if (lValue instanceof JsonObject) {
                    EmbeddedSystemsRGNMethodParameter lPar = new EmbeddedSystemsRGNMethodParameter();
                    lPar.fromJson((JsonObject) lValue);
                    this.addParameter(lPar);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, or null when no parameter was ever added.
     */
    public List<EmbeddedSystemsRGNMethodParameter> getParameters() {
        return parameters;
    }
}
