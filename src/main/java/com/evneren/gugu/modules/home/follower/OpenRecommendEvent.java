/*
 * Event class with no fields; its type alone is the signal.
 */
package com.evneren.gugu.modules.home.follower;

public class OpenRecommendEvent {

}
