package com.evneren.gugu.utils;

/**
 * The old name of the shared {@link com.evneren.gugu.common.utils.ReceiverUtils}.
 */
public class ReceiverUtils extends com.evneren.gugu.common.utils.ReceiverUtils {
}
