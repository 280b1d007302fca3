/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.evneren.gugu.modules.pencel.event;

public class StopScrollEvent {
}
