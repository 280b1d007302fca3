/*
 * Returned by parseLiveMessage for input it cannot read.
 */
package com.evneren.gugu.module.live.host.model;

public class LiveUnknownMessage extends LiveMessage {
}
