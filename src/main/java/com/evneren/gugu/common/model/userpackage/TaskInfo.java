/*
 * Serializable task entry that carries display fields (name, isTitle, itemViewType) and task data
 * fields (task_name, type_id, reward_type, reward_num, status), all exposed through getters and
 * setters.
 */
package com.evneren.gugu.common.model.userpackage;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    /**
     * The ITEM_VIEW_TYPE_ constants are the distinct ints 0 to 4. setItemViewType takes any int
     * and does not check it against them.
     */
    public static final int ITEM_VIEW_TYPE_REWARD = 0; // 领奖
    public static final int ITEM_VIEW_TYPE_INVITE = 1; // 邀请
    public static final int ITEM_VIEW_TYPE_SPECIAL = 2; // 特殊

    public static final int ITEM_VIEW_TYPE_NEWTASK = 3; // TITLE

    public static final int ITEM_VIEW_TYPE_NORMAL = 4; // 清单类

    private String name;
    private boolean isTitle;

    private int itemViewType;
    private String task_name;
    private String type_id;
    /**
     * Reward type, reward count and status are all Strings, so numeric work such as comparing
     * reward_num needs parsing first.
     */
    private String reward_type;
    private String reward_num;
    private String status;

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
     * Bean-style pair with isTitle(): this sets the isTitle flag and does not touch name.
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
