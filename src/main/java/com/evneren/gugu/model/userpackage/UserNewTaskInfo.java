/*
 * Groups one asset record with a task list. Serializing it also writes both nested types, and each
 * of them is Serializable.
 */
package com.evneren.gugu.model.userpackage;

import java.io.Serializable;
import java.util.List;

public class UserNewTaskInfo implements Serializable{
    private AssetInfo asset_info;   // 资产信息（金币）
    /**
     * Whatever List implementation is set here must itself be serializable for the whole object to
     * serialize.
     */
    private List<TaskInfo> task_info;  // 新手任务列表

    public AssetInfo getAsset_info() {
        return asset_info;
    }

    public void setAsset_info(AssetInfo asset_info) {
        this.asset_info = asset_info;
    }

    public List<TaskInfo> getTask_info() {
        return task_info;
    }

    public void setTask_info(List<TaskInfo> task_info) {
        this.task_info = task_info;
    }
}
