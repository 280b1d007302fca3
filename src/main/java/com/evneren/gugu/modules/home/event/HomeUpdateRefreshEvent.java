/*
 * Marker event class with no fields, identified only by its type.
 */
package com.evneren.gugu.modules.home.event;

public class HomeUpdateRefreshEvent {
}
