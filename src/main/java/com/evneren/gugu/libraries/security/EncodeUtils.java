package com.evneren.gugu.libraries.security;

/**
 * The old name of {@link com.evneren.lib.core.security.EncodeUtils}.
 */
public class EncodeUtils extends com.evneren.lib.core.security.EncodeUtils {
}
