/*
 * Carries one int index from whoever posts the event to its subscribers, readable and replaceable
 * through the getter and setter.
 */
package com.evneren.gugu.modules.highlight.event;

public class CreateMenuTipEvent {
    
    private int mBottomIndex = 0;
    public CreateMenuTipEvent(int bottomIndex){
        this.mBottomIndex = bottomIndex;
    }
    public int getmBottomIndex() {
        return mBottomIndex;
    }

    public void setmBottomIndex(int mBottomIndex) {
        this.mBottomIndex = mBottomIndex;
    }
    
}
