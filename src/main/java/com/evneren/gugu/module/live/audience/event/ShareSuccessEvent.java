/*
 * Empty type with no fields; an instance's class alone signals the event.
 */
package com.evneren.gugu.module.live.audience.event;

public class ShareSuccessEvent {
}
