/*
 * The JSON contract shared by the result types: write fields into a builder supplied by the
 * caller, and fill fields from a parsed object.
 */
package com.lanvebex.rgn.embeddedsystems.data.itf;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

public interface IEmbeddedSystemsRGNResult {

    public void toJson(JsonObjectBuilder iObjectBuilder);
    public void fromJson(JsonObject iObject);
}
