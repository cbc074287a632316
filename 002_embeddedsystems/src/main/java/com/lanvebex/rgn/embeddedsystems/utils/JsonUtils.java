/*
 * Holds shared jakarta.json factories that the data classes use to create array and object
 * builders.
 */
package com.lanvebex.rgn.embeddedsystems.utils;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonReaderFactory;
import jakarta.json.JsonWriterFactory;

/**
 * Manages JSON features
 *
 */
public class JsonUtils {

    /**
     * A null configuration map gives factories with default settings, each created once when the
     * class loads.
     */
    public static final JsonBuilderFactory BUILDER_FACTORY = Json.createBuilderFactory(null);
    public static final JsonReaderFactory READER_FACTORY = Json.createReaderFactory(null);
    public static final JsonWriterFactory WRITER_FACTORY = Json.createWriterFactory(null);
}
