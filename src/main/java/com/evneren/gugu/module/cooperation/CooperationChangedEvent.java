/*
 * Two cooperation outcomes, Achieved and Stopped, with no fields or behavior.
 */
package com.evneren.gugu.module.cooperation;

public enum  CooperationChangedEvent {
    Achieved,
    Stopped;
}
