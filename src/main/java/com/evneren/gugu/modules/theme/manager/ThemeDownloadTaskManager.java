/*
 * Process-wide FIFO queue of theme download tasks, shared between code that adds tasks and the
 * manager thread that polls them. addDownloadTask drops any task whose image URL has been seen
 * before, as checked through taskIdSet. getDownloadTask removes from the front, or returns null
 * when the queue is empty. The two collections have separate locks, and when adding, taskIdSet's
 * lock is taken while downloadTasks' lock is held.
 */
package com.evneren.gugu.modules.theme.manager;

import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 　下载管理器
 * 
 */
public class ThemeDownloadTaskManager {

	private static ThemeDownloadTaskManager mSpDIYDownloadTaskManager;
	private ThemeDownloadTask mDownloadTask;
	private LinkedList<ThemeDownloadTask> downloadTasks;
	// 存储下载项的id，避免重复下载
	private Set<String> taskIdSet;

	/**
	 * The whole method is synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static ThemeDownloadTaskManager getInstance() {
		if (mSpDIYDownloadTaskManager == null) {
			mSpDIYDownloadTaskManager = new ThemeDownloadTaskManager();
		}
		return mSpDIYDownloadTaskManager;
	}

	private ThemeDownloadTaskManager() {
		downloadTasks = new LinkedList<ThemeDownloadTask>();
		taskIdSet = new HashSet<String>();
	}

	/**
	 * 添加一个下载项
	 */
	public void addDownloadTask(ThemeDownloadTask downloadTask) {
		synchronized (downloadTasks) {
			if (!isTaskRepeat(downloadTask.getImgUrl())) {
				downloadTasks.addLast(downloadTask);
			}
		}
	}

	// 判断是否已经存在
	public boolean isTaskRepeat(String locaID) {
		synchronized (taskIdSet) {
			if (taskIdSet.contains(locaID)) {
				return true;
			} else {
				CreateUtils.trace(this, "run() 下载管理器增加下载任务：" + locaID);
				taskIdSet.add(locaID);
				return false;
			}
		}
	}

	/**
	 * 获取下载项
	 */
	public ThemeDownloadTask getDownloadTask() {
		synchronized (downloadTasks) {
			ThemeDownloadTask downloadTask = null;
			// Returning null rather than blocking lets the manager thread treat an empty queue as
			// its signal to stop.
			if (downloadTasks.size() > 0) {
				 CreateUtils.trace(this, "run() 下载管理器增加下载任务：取出任务");
				downloadTask = downloadTasks.removeFirst();
			}
			return downloadTask;
		}
	}
}
