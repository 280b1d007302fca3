package com.evneren.gugu.libraries.app;

/**
 * The old name of {@link com.evneren.lib.core.app.DisplayUtils}.
 */
public class DisplayUtils extends com.evneren.lib.core.app.DisplayUtils {
}
