/*
 * Common contract letting library exceptions expose a readable description for display.
 */
package com.evneren.lib.core.exception;

public interface AnyException {
    String getDescription();
}
