/*
 * Holds one newbie task: id, title, reward type and amount, progress status and link. The setters
 * accept any value, so the status ranges in the comments are not enforced here.
 */
package com.evneren.gugu.modules.home.model;

/**
 * One newbie task with its reward and state.
 */
public class NewbieTaskItem {

    // 任务id
    private int task_id;
    // 任务标题
    private String task_title;
    // 奖励类型
    private int reward_type;
    // 奖励数量
    private int reward_num;
    // 0 未完成 1 可领取 2 已领取
    private int status;
    // 任务链接
    private String url;

    /**
     * An int id, unlike the String ids used by the other models in this package.
     */
    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    /**
     * Only status 1 means the reward can be claimed. Moving from 1 to 2 after a claim is up to the
     * caller.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The task's link as stored, which may be null.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
