/*
 * Event pairing an integer type code with an untyped payload, which the part-edit fragment reads
 * as one PartData or a list of them.
 */
package com.evneren.gugu.modules.spdiy.event;

public class SpCharacterChangeEvent{
    public int type;
    public Object data;
    public static final int INT_TYPE_CHANGE_PART = 0;

    public SpCharacterChangeEvent(int type) {
        this.type = type;
    }

    public SpCharacterChangeEvent(int type,Object data){
        this.type = type;
        this.data = data;
    }
}
