/*
 * Result posted on EventBus: subscribers match type, check actionResult, then cast data.
 */
package com.evneren.gugu.modules.tribe.event;

public class TribeMainEvent {

    public String	type;
    public boolean actionResult;
    public Object data;

}
