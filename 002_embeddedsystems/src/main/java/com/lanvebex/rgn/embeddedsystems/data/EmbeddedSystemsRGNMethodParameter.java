/*
 * Holds one parameter as the service describes it: name, display name, type name and cardinality.
 * It writes and reads those four JSON keys. fromJson needs all four, because getString and getInt
 * throw on a missing key or a value of the wrong kind.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public class EmbeddedSystemsRGNMethodParameter {

    private String name;
    private String displayName;
    private String type;
    private int cardinality;

    public void setName(String iName) {
        this.name = iName;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String iDisplayName) {
        this.displayName = iDisplayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setType(String iType) {
        this.type = iType;
    }

    public String getType() {
        return type;
    }

    public void setCardinality(int iCardinality) {
        this.cardinality = iCardinality;
    }

    public int getCardinality() {
        return cardinality;
    }

    public void toJson(JsonObjectBuilder ioBuilder) {
        ioBuilder.add("name", name);
        ioBuilder.add("displayName", displayName);
        ioBuilder.add("type", type);
        // cardinality is 0 when never set and is written as it is.
        ioBuilder.add("cardinality", cardinality);
    }

    public void fromJson(JsonObject iObject) {
        this.setName(iObject.getString("name"));
        this.setDisplayName(iObject.getString("displayName"));
        this.setType(iObject.getString("type"));
        this.setCardinality(iObject.getInt("cardinality"));
    }
}
