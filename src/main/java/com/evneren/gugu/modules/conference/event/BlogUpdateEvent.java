/*
 * Has no fields or methods, so only its type carries meaning to whoever receives it.
 */
package com.evneren.gugu.modules.conference.event;

public class BlogUpdateEvent {
}
