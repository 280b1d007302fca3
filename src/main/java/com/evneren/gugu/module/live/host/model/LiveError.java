/*
 * Kinds of failure a live session reports to its callers.
 */
package com.evneren.gugu.module.live.host.model;

/**
 * Live error.
 */
public enum LiveError {
    API_ERROR, FORBIDDEN_ERROR
}
