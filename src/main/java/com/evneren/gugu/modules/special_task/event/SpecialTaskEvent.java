/*
 * Holds a special-task event as a type string and an untyped payload.
 */
package com.evneren.gugu.modules.special_task.event;

public class SpecialTaskEvent {
	public String type;
	public Object data;
}
