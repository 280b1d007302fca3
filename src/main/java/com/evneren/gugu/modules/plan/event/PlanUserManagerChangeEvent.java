package com.evneren.gugu.modules.plan.event;

/**
 * Sticky message that the managers of a plan changed; the type is the id of the block whose
 * members changed.
 */
public class PlanUserManagerChangeEvent {

    private int type;

    public PlanUserManagerChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
