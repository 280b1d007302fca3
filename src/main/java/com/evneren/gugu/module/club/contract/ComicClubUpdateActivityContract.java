/*
 * Contract for club upgrade. The View shows the club header, the upgrade levels with their benefit
 * lists and a confirmation dialog. The Presenter refreshes, exposes the current upgrade entry and
 * handles an upgrade tap by list position.
 */
package com.evneren.gugu.module.club.contract;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.data.model.club.BenefitList;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.modules.common_dialog.CommonDialog;

import java.util.List;

/**
 * 漫社升级
 */

public interface ComicClubUpdateActivityContract {

    interface View {
        void setClubInfo(String icon, String bgImg, int level, String name);
        void resetData(List<ComicClubUpgrade> upgradeList, List<BenefitList> benefitLists);
        void notifyData(int position, int level);
        /**
         * The dialog callback is passed in by the caller, so the caller decides what happens on
         * the dialog's result.
         */
        void showUpdateDialog(int currLevel, int nextLevel, int needActive, CommonDialog.ICommonDialogCallback commonDialogCallback);
        void showLoading();
        void closeLoading();
        void showLoadingFail();
        HeadFootRecyclerAdapter getAdapter();
    }

    interface Presenter {
        void refresh();
        ComicClubUpgrade getComicClubUpgrade();
        void onClickUpdate(int position);
    }
}
