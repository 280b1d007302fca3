/*
 * Holds one entry of a task list, mixing public fields with private fields reached through getters
 * and setters. itemViewType carries one of the ITEM_VIEW_TYPE constants, which picks the row kind
 * for an adapter. The class is Serializable and has no Gson annotations, so any JSON mapping uses
 * the field names, snake_case ones included, as keys.
 */
package com.evneren.gugu.data.model.my_task;

import java.io.Serializable;

/**
 * 任务信息
 */
public class TaskInfo implements Serializable {
    private static final long serialVersionUID = 3913714979776473094L;

    /**
     * Row kinds for itemViewType are numbered 0 to 4 with no gaps. A field never set stays 0,
     * which is the REWARD kind.
     */
    public static final int ITEM_VIEW_TYPE_REWARD = 0; //0只代表悬赏令
    public static final int ITEM_VIEW_TYPE_INVITE = 1;
    public static final int ITEM_VIEW_TYPE_SPECIAL = 2;
    public static final int ITEM_VIEW_TYPE_NEWTASK = 3;
    public static final int ITEM_VIEW_TYPE_NORMAL = 4;


    public String task_id; //任务id
    private String task_name; //任务名称
    private int reward_type; //奖励类型
    private String reward_num; //奖励数量
    /**
     * status is kept as a String, so checks against it compare text rather than numbers.
     */
    private String status; //任务领取状态
    private String type_id; //如果为0，代表非悬赏令，如果不等于0，代表悬赏令
    /**
     * count and total_count together give progress; for example, count 3 with total_count 5 means
     * three of five steps are done.
     */
    public int count; //任务完成进度
    public int total_count; //任务总进度
    public String jump_url; //任务跳转链接
    public String reward_str; //奖励描述
    public String icon; //任务图标
    public String obj_id; //如果是首作品任务，这个ID就是，当前用户的作品ID

    /**
     * 新人任务参数
     */
    private String name; //任务名称

    /**
     * 任务是否隐藏，默认false。true则隐藏
     */
    private boolean isTitle;

    /**
     * 适配器类型，参考ITEM_VIEW_TYPE常量
     */
    private int itemViewType;

    /**
     * name is separate from task_name and is filled only for the new-user task parameters.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * The setter follows the JavaBean pattern for a boolean property named title, which is why it
     * is setTitle rather than setIsTitle.
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    /**
     * Getter and setter names keep the underscores of the fields they wrap.
     */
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

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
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
