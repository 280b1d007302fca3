package com.evneren.gugu.utils;

/**
 * The old name of {@link com.evneren.gugu.data.component.secure.SecureUtil}.
 */
public class SecureUtil extends com.evneren.gugu.data.component.secure.SecureUtil {
}
