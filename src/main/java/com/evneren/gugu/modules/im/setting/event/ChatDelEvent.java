/*
 * An empty class with no fields or methods; only its type distinguishes it.
 */
package com.evneren.gugu.modules.im.setting.event;

public class ChatDelEvent {
}
