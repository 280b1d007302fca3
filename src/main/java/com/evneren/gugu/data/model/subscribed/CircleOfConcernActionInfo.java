/*
 * Declares no fields, so Gson maps no JSON data into it.
 */
package com.evneren.gugu.data.model.subscribed;

public class CircleOfConcernActionInfo {
}
