/*
 * Enum of three connection phases: idle, connecting and connected.
 */
package com.evneren.gugu.module.live.talk.models;

public enum ConnectState {
    IDLE, CONNECTING, CONNECTED
}
