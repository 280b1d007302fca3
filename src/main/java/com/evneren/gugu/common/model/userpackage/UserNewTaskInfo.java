/*
 * Serializable container pairing one AssetInfo with a list of TaskInfo entries. The getters return
 * the stored references, and either may be null until set.
 */
package com.evneren.gugu.common.model.userpackage;

import java.io.Serializable;
import java.util.List;

public class UserNewTaskInfo implements Serializable {

	private AssetInfo asset_info;
	private List<TaskInfo> task_info;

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
