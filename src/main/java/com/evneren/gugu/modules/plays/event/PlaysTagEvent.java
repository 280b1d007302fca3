/*
 * Sticky event carrying either a tab key constant or a category id, which the receiver reads
 * through getData.
 */
package com.evneren.gugu.modules.plays.event;

@Deprecated
public class PlaysTagEvent {
    public static final String TAB_CONTRIBUTE = "contribute";
    public static final String TAB_UPDATE = "update";
    public static final String REFRESH_COMPLETE = "refresh_complete";

    private Object data;

    public PlaysTagEvent(Object data) {this.data = data;}

    public Object getData() {return data;}
}
