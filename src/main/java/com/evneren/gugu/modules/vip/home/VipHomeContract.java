/*
 * Splits the VIP home screen into two sides. View lists the screen updates and navigations the
 * presenter may request, and Presenter lists the loads and user actions the view forwards.
 * VipHomeActivity implements View and creates a VipHomePresenter, which calls back through View
 * when data arrives or an action needs navigation.
 */
package com.evneren.gugu.modules.vip.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;

import java.util.List;

public interface VipHomeContract {

    interface View {

        void setVipInfo(@Nullable VipInfo vipInfo);

        void showReturnInfoDialog(@NonNull VipInfo.ReturnInfo returnInfo);

        void navigateToVipRecordPage();

        void showByVipDialog();

        void showRenewVipDialog();

        void setVipGridData(@NonNull List<VipPrivilege> vipPrivileges);

        void navigateToPrivilegeDetailPage(@NonNull VipPrivilege vipPrivilege);

        void showLoading(boolean show);

        void showError(@NonNull String message);

        void showBuyVipSuccess();

        /**
         * The presenter calls this from its constructor, so it must already return a usable
         * Activity.
         */
        Activity getHost();
    }

    interface Presenter {

        void fetchAll(boolean showProgress);

        void loadVipInfo();

        void loadPrivilegeList();

        void openVipRecode();

        void openBuyVipDialog();

        void openBuyVipRenewDialog();

        void openPrivilegeDetail(@NonNull VipPrivilege vipPrivilege);

        void openReturnInfoDialog(@NonNull VipInfo.ReturnInfo returnInfo);

        void closeReturnInfo();

        void notifyBuyViewSuccess();
    }

}
