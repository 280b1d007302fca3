/*
 * Empty marker event; an instance carries meaning only through its type.
 */
package com.evneren.gugu.modules.weibo.event;

public class SquareMessageAnswerEvent {
}
