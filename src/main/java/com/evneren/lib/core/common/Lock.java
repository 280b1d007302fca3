package com.evneren.lib.core.common;

/**
 * A plain monitor object to synchronize on.
 */
public class Lock {
}
