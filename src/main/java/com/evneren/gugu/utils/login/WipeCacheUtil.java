package com.evneren.gugu.utils.login;

/**
 * The old name of {@link com.evneren.gugu.common.utils.login.WipeCacheUtil}.
 */
public class WipeCacheUtil extends com.evneren.gugu.common.utils.login.WipeCacheUtil {
}
