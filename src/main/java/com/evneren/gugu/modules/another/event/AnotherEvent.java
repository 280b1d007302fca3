package com.evneren.gugu.modules.another.event;

/**
 * Result of an AnotherApi request. type names the request, and data is set only when action is
 * true.
 */
public class AnotherEvent {

    public boolean action;//true success, fail false
    public Object data;
    public String type;

}
