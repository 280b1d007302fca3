/*
 * Declares an empty class with no fields or methods.
 */
package com.evneren.gugu.component.push;

public class GuguPushService {
}
