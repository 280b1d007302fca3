/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.evneren.gugu.modules.highlight.event;

public class SpDIYCreateBaseCharacterEvent {

}
