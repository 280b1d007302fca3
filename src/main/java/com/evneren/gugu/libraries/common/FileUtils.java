package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.FileUtils}.
 */
public class FileUtils extends com.evneren.lib.core.common.FileUtils {
}
