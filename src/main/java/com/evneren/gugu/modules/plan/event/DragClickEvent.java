/*
 * Empty class with no fields or methods, so an instance carries no data beyond its type.
 */
package com.evneren.gugu.modules.plan.event;

public class DragClickEvent {
}
