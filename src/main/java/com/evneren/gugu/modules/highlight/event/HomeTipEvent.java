/*
 * Carries a tip ID such as TIP_SQUARE plus an untyped target object; both are set once in the
 * constructor and only read afterwards.
 */
package com.evneren.gugu.modules.highlight.event;

public class HomeTipEvent {
    /**
     * 广场按钮提示
     */
    public static final int TIP_SQUARE      = 3;

    private int tipID;
    private Object target;

    public HomeTipEvent(int tipID, Object values) {
        this.tipID = tipID;
        this.target = values;
    }

    public int getTipID() {
        return tipID;
    }

    public Object getTarget() {
        return target;
    }
}
