/*
 * One task entry of five string fields with plain accessors. No value is checked or converted.
 */
package com.evneren.gugu.model.userpackage;

import java.io.Serializable;

public class TaskInfo implements Serializable{
    /**
     * 新手任务信息
     */
    private String task_name; //任务名称
    private String type_id;   // 任务类型id
    private String reward_type;//奖励类型
    /**
     * Kept as text, so the reward count must be parsed before it is added to a coin total.
     */
    private String reward_num; //完成任务可得奖励数量
    /**
     * The status is a string, not a boolean, so callers compare it with literal values.
     */
    private String status;//完成状态

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getReward_type() {
        return reward_type;
    }

    public void setReward_type(String reward_type) {
        this.reward_type = reward_type;
    }

    public String getReward_num() {
        return reward_num;
    }

    public void setReward_num(String reward_num) {
        this.reward_num = reward_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
