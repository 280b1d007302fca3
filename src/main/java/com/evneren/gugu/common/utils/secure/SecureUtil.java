package com.evneren.gugu.common.utils.secure;

/**
 * The shared-base name of {@link com.evneren.gugu.data.component.secure.SecureUtil}.
 */
public class SecureUtil extends com.evneren.gugu.data.component.secure.SecureUtil {
}
