/*
 * Contract for club daily tasks, which come in two lists: tasks and reward boxes. The View resets
 * either list from ComicClubTask data, updates one row by position, shows the reward dialogs and
 * exposes both adapters through getters. The Presenter loads data and handles clicks on the active
 * entry, a task or a box by position.
 */
package com.evneren.gugu.module.club.contract;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.data.model.club.ComicClubTask;

/**
 * 漫社日常任务
 */

public interface ComicClubTaskActivityContract {

    interface View {
        void resetData(ComicClubTask data);
        void resetBoxData(ComicClubTask data);
        void notifyTaskData(int position);
        void notifyBoxData(int position);
        void showLoading();
        void closeLoading();
        void showLoadingFail();
        void showTaskRewardDialog(int type, int contributioning, int contributionLeft, int progress);
        void showBoxRewardDialog(int contributioning, int dutyValue);
        HeadFootRecyclerAdapter getTaskAdapter();
        HeadFootRecyclerAdapter getBoxAdapter();
    }

    interface Presenter {
        void requestData();
        void onClickActive();
        void onClickTask(int position);
        void onClickBox(int position);
    }
}
