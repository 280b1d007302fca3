package com.evneren.gugu.libraries.json;

/**
 * The old name of {@link com.evneren.lib.core.json.JsonUtils}.
 */
public class JsonUtils extends com.evneren.lib.core.json.JsonUtils {
}
