/*
 * Holds one result as three strings (value, id, type) and converts it to and from JSON, writing
 * only the fields that are non-null. When the type is "Image", the value is Java-serialized,
 * gzipped and base64-encoded on output, and decoded the same way on input. fromJson reads the type
 * before the value because that decision depends on it.
 */
package com.lanvebex.rgn.embeddedsystems.data;

import com.lanvebex.rgn.embeddedsystems.data.itf.IEmbeddedSystemsRGNResult;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import net.iharder.Base64;

public class EmbeddedSystemsRGNResultObject implements IEmbeddedSystemsRGNResult {

    private String value;
    private String id;
    private String type;

    public void setValue(String iValue) {
        this.value = iValue;
    }

    public String getValue() {
        return value;
    }

    public void setId(String iId) {
        this.id = iId;
    }

    public String getId() {
        return id;
    }

    public void setType(String iType) {
        this.type = iType;
    }

    public String getType() {
        return type;
    }

    @Override
    public void toJson(JsonObjectBuilder ioBuilder) {
        if (value != null) {
            if ("Image".equals(type)) {
                try {
                    // encodeObject serializes the String, gzips it and base64-encodes the result.
                    // If that throws, the plain text is written instead.
                    ioBuilder.add("value", Base64.encodeObject(value, Base64.GZIP));
                }
                catch (IOException exc) {
                    //Send value 'as is' then
                    ioBuilder.add("value", value);
                }
            }
            else {
                ioBuilder.add("value", value);
            }
        }
        if (id != null) {
            ioBuilder.add("id", id);
        }
        if (type != null) {
            ioBuilder.add("type", type);
        }
    }

    @Override
    public void fromJson(JsonObject iObject) {
        // The type must be set before the value is read so that the check below sees it. When the
        // key is absent, any earlier type on this instance is still used.
        JsonString lType = iObject.getJsonString("type");
        if (lType != null) {
            this.setType(lType.getString());
        }
        JsonString lVal = iObject.getJsonString("value");
        if (lVal != null) {
            //If type is Image then we base64 decode the value
            String lRawValue = lVal.getString();
            if ("Image".equals(this.type)) {
                try {
                    // A payload that is not valid base64, gzip or serialization data, or that
                    // holds a non-String object refused by the filter, ends in an IOException and
                    // falls back to the raw text.
                    ObjectInputStream lIn = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(lRawValue, Base64.GZIP)));
                    //Only a serialized String is read; any class in the stream is refused
                    lIn.setObjectInputFilter(ObjectInputFilter.Config.createFilter("!*"));
                    this.setValue((String) lIn.readObject());
                }
                catch (IOException e) {
                    //Set value 'as is' then
                    this.setValue(lRawValue);
                    // The raw string is kept, so an "Image" value that was never encoded survives
                    // as plain text.
                    e.printStackTrace();
                }
                catch (ClassNotFoundException e) {
                    //Set value 'as is' then
                    this.setValue(lRawValue);
                    e.printStackTrace();
                }
            }
            else {
                this.setValue(lRawValue);
            }
        }
        // The same variable is reused for the id, which is read regardless of type.
        lVal = iObject.getJsonString("id");
        if (lVal != null) {
            this.setId(lVal.getString());
        }
    }
}
