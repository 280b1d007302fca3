/*
 * Describes one diamond log entry: pay type and status codes, amount, time, description,
 * withdrawal text and an optional jump target. The outer fields carry no annotation, so Gson
 * matches them to keys with their exact snake_case names. JumpInfo renames its two keys through
 * @SerializedName.
 */
package com.evneren.gugu.modules.user.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DiamondDetailBean implements Serializable {
    private int log_pay_type;
    private String log_desc;
    /**
     * The amount is stored as a string, unlike the int type and status codes, so arithmetic on it
     * needs parsing by the caller.
     */
    private String log_gem_num;
    private String log_time;
    private int log_status;
    private String log_id;
    private String log_withdraw;
    /**
     * Stays null when the payload has no obj_info object, so readers must check it before touching
     * jumpId or jumpType.
     */
    private JumpInfo obj_info;

    public int getLog_pay_type() {
        return log_pay_type;
    }

    public void setLog_pay_type(int log_pay_type) {
        this.log_pay_type = log_pay_type;
    }

    public String getLog_gem_num() {
        return log_gem_num;
    }

    public void setLog_gem_num(String log_gem_num) {
        this.log_gem_num = log_gem_num;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public int getLog_status() {
        return log_status;
    }

    public void setLog_status(int log_status) {
        this.log_status = log_status;
    }

    public String getLog_desc() {
        return log_desc;
    }

    public void setLog_desc(String log_desc) {
        this.log_desc = log_desc;
    }

    public String getLog_withdraw() {
        return log_withdraw;
    }

    public void setLog_withdraw(String log_withdraw) {
        this.log_withdraw = log_withdraw;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public JumpInfo getObj_info() {
        return obj_info;
    }

    public void setObj_info(JumpInfo obj_info) {
        this.obj_info = obj_info;
    }

    /**
     * Nested jump target whose public fields are read directly; if obj_type is absent, jumpType
     * stays 0 and jumpId stays null.
     */
    public static class JumpInfo {
        @SerializedName("obj_id")
        public String jumpId;
        @SerializedName("obj_type")
        public int jumpType;

    }

}
