/*
 * Event carrying an integer type code and an optional payload; the codes defined are 2 and 3.
 */
package com.evneren.gugu.modules.web_h5.event;

public class H5Event {

    public static final int H5_PLAYS_CREATE  = 2;
    public static final int H5_PLAYS_REWARD_SUCCESS  = 3;
    public Object data;
    public int type;

    public H5Event(int type){
        this.type = type;
    }

    public H5Event(int type, Object data){
        this.type = type;
        this.data = data;
    }
}
