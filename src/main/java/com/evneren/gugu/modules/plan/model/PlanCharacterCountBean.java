/*
 * Serializable holder of a current count and a maximum count, both ints that default to 0. The
 * class does not relate the two values to each other.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;

public class PlanCharacterCountBean implements Serializable{
    private int work_role_count;
    private int work_role_max_count;

    public int getWork_role_count() {
        return work_role_count;
    }

    public void setWork_role_count(int work_role_count) {
        this.work_role_count = work_role_count;
    }

    public int getWork_role_max_count() {
        return work_role_max_count;
    }

    public void setWork_role_max_count(int work_role_max_count) {
        this.work_role_max_count = work_role_max_count;
    }
}
