/*
 * Message carrying a type, an optional payload, and a success flag.
 */
package com.evneren.gugu.modules.new_select_tag.event;

public class NewSelectEvent {
    public String type;
    public Object data;
    public boolean action;
}
