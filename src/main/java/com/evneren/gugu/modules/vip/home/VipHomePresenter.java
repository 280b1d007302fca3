/*
 * Sits between the VIP home view and MyVipApi: it loads the privilege list and VIP info and turns
 * each user action into the matching view call. fetchAll chains the two requests so the grid is
 * filled before the VIP info arrives, and a failure in either request puts the view in its error
 * state. The return-info-closed flag in Settings is written by closeReturnInfo and read on each
 * VIP info load.
 */
package com.evneren.gugu.modules.vip.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.vip.home.api.MyVipApi;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;

import java.util.List;

public class VipHomePresenter implements VipHomeContract.Presenter {
    private final VipHomeContract.View mView;
    private final MyVipApi mApi;

    /**
     * mView.getHost() is called during construction, so the view must already be able to return
     * its Activity.
     */
    VipHomePresenter(@NonNull VipHomeContract.View view) {
        mView = view;
        mApi = new MyVipApi(mView.getHost());
    }

    @Override
    public void fetchAll(boolean showProgress) {
        // With showProgress false the overlay is not shown, but a successful loadVipInfo still
        // hides it.
        if (showProgress) {
            mView.showLoading(true);
        }
        mApi.getVipPrivilegeList(new MyVipApi.VipPrivilegeCallback() {
            @Override
            public void onSuccess(@Nullable List<VipPrivilege> result) {
                // A null or empty list leaves the grid untouched, but the VIP info is still
                // requested.
                if (result != null && result.size() > 0) {
                    mView.setVipGridData(result);
                }
                // 列表加载后加载VipInfo
                loadVipInfo();
            }

            @Override
            public void onFailed(String message) {
                // On failure the VIP info request is skipped; retrying from the error view reruns
                // the whole chain.
                mView.showError(message);
            }
        });
    }

    @Override
    public void loadVipInfo() {
        mApi.getVipInfo(new MyVipApi.VipInfoCallback() {
            @Override
            public void onSuccess(@NonNull VipInfo result) {
                mView.showLoading(false);
                // 用户已关闭返还信息时不再显示
                if (Settings.isCloseReturnInfo() && !result.isNull()) {
                    result.returnInfo = null;
                }
                mView.setVipInfo(result);
            }

            @Override
            public void onFailed(String message) {
                mView.showError(message);
            }
        });
    }

    @Override
    public void loadPrivilegeList() {
        // Unlike fetchAll, this hides the overlay itself and does not go on to load VIP info; an
        // empty result is traced instead of shown.
        mApi.getVipPrivilegeList(new MyVipApi.VipPrivilegeCallback() {
            @Override
            public void onSuccess(@Nullable List<VipPrivilege> result) {
                mView.showLoading(false);
                if (result != null && result.size() > 0) {
                    mView.setVipGridData(result);
                } else {
                    CreateUtils.trace(VipHomePresenter.this, "vip privilege list is null");
                }
            }

            @Override
            public void onFailed(String message) {
                mView.showError(message);
            }
        });
    }

    @Override
    public void openVipRecode() {
        mView.navigateToVipRecordPage();
    }

    @Override
    public void openBuyVipDialog() {
        mView.showByVipDialog();
    }

    @Override
    public void openBuyVipRenewDialog() {
        mView.showRenewVipDialog();
    }

    @Override
    public void openPrivilegeDetail(@NonNull VipPrivilege vipPrivilege) {
        mView.navigateToPrivilegeDetailPage(vipPrivilege);
    }

    @Override
    public void openReturnInfoDialog(@NonNull VipInfo.ReturnInfo returnInfo) {
        mView.showReturnInfoDialog(returnInfo);
    }

    @Override
    public void notifyBuyViewSuccess() {
        mView.showBuyVipSuccess();
    }

    @Override
    public void closeReturnInfo() {
        // The choice is persisted and takes effect on the next loadVipInfo, not on the VipInfo
        // already on screen.
        Settings.setHasCloseReturnInfo(true);
    }
}
