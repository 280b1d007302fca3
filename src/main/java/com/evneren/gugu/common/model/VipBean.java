/*
 * Serializable VIP info with a nested clock-in record, filled through SerializedName keys. Both
 * classes use isNull to treat one zero field as meaning no data.
 */
package com.evneren.gugu.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VipBean implements Serializable {
    @SerializedName("privilege_num")
    private int privilegeNum;
    @SerializedName("box_to_vip")
    private int boxToVip;

    @SerializedName("clock_info")
    private ClockInfo clockInfo;

    /**
     * Reports empty whenever privilegeNum is 0, whatever boxToVip or clockInfo hold, and a missing
     * privilege_num key also gives 0.
     */
    public boolean isNull() {
        return privilegeNum == 0;
    }

    public int getPrivilegeNum() {
        return privilegeNum;
    }

    public void setPrivilegeNum(int privilegeNum) {
        this.privilegeNum = privilegeNum;
    }

    public int getBoxToVip() {
        return boxToVip;
    }

    public void setBoxToVip(int boxToVip) {
        this.boxToVip = boxToVip;
    }

    public ClockInfo getClockInfo() {
        return clockInfo;
    }

    public void setClockInfo(ClockInfo clockInfo) {
        this.clockInfo = clockInfo;
    }

    /**
     * An inner class rather than a static one, so each instance holds its enclosing VipBean, and
     * Java serialization writes that VipBean along with it.
     */
    public class ClockInfo implements Serializable {

        private int clocked;

        @SerializedName("res_type")
        private int resType;

        @SerializedName("res_value")
        private int resValue;

        /**
         * Reports empty whenever resValue is 0, regardless of clocked or resType.
         */
        public boolean isNull() {
            return resValue == 0;
        }

        public int getClocked() {
            return clocked;
        }

        public void setClocked(int clocked) {
            this.clocked = clocked;
        }

        public int getResType() {
            return resType;
        }

        public void setResType(int resType) {
            this.resType = resType;
        }

        public int getResValue() {
            return resValue;
        }

        public void setResValue(int resValue) {
            this.resValue = resValue;
        }
    }

}
