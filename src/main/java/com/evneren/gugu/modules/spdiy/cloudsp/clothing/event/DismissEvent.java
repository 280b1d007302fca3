/*
 * Declares an empty event type that carries no fields or data.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

public class DismissEvent {

}
