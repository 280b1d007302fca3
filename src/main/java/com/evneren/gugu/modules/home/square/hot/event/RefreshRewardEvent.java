/*
 * Holds no fields or methods, so an instance carries nothing but its type.
 */
package com.evneren.gugu.modules.home.square.hot.event;

public class RefreshRewardEvent {
}
