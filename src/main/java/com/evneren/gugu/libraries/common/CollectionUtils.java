package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.CollectionUtils}.
 */
public class CollectionUtils extends com.evneren.lib.core.common.CollectionUtils {
}
