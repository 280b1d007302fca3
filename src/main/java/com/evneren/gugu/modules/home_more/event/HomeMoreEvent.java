/*
 * Plain holder pairing an event type string, a payload object and a success flag.
 */
package com.evneren.gugu.modules.home_more.event;

public class HomeMoreEvent {

    public String type;
    public Object data;

    /**
     * 操作的结果 true表示成功
     */
    public boolean actionResult;
}
