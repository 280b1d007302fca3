/*
 * Front presenter for the reward screen that delegates to one of two concrete presenters. In
 * onReady it reads the type from the bundle and builds the author variant for type 2, or the
 * team-member variant for any other value. It passes the same view and type to the chosen variant.
 * The screen reaches the chosen variant through getPresenter. The View interface lists everything
 * either variant calls on the screen.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.module.channel.award.RepetitionRewardDialog;
import com.evneren.gugu.modules.channel.award.adapter.ChannelGrantAwardAdapter;
import com.evneren.gugu.modules.channel.dialog.GrantAwardInputMoneyDialog;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import java.util.List;

/**
 * 漫画打赏界面，Activity的Presenter的代理
 */
public class ChannelGrantAwardActivityAgencyPresenter extends MvpPresenter<ChannelGrantAwardActivityAgencyPresenter.View> {

    /**
     * 当前所用的presenter
     */
    private AbsChannelGrantAwardActivityPresenter presenter;

    /**
     * Defaults to 1 when the bundle lacks "extra_type", which selects the team-member variant.
     */
    protected int type;

    public ChannelGrantAwardActivityAgencyPresenter(@NonNull ChannelGrantAwardActivityAgencyPresenter.View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);
        // Reads from the bundle passed to onReady, so that bundle must carry "extra_type".
        type = savedInstanceState.getInt("extra_type", 1);
        // Only exactly 2 selects the author variant; 1, 0 or any other value falls through to the
        // team-member variant.
        if (type == 2) {
            presenter = new ChannelAuthorGrantAwardActivityPresenter(getView(), type);
        } else {
            presenter = new ChannelEditorGrantAwardActivityPresenter(getView(), type);
        }
    }

    /**
     * Returns null until onReady has run, so callers must wait for it.
     */
    public AbsChannelGrantAwardActivityPresenter getPresenter() {
        return presenter;
    }

    /**
     * Shared contract for both variants. Paging methods such as setLoadMoreEnabled and addListData
     * are used only by the author variant.
     */
    public interface View extends MvpView {
        Activity getActivity();

        void showLoading();

        void showAdvertising(boolean show);

        ChannelGrantAwardAdapter getAdapter();

        void resetBeanData(ListChannelRewardMember data);

        void closeLoading();

        void setTotalReward(int gemCount, int goldCount);

        void setSubmitBtnEnabled(boolean enable);

        void showEditDialog();

        void showLoadingFail();

        void setLoadMoreEnabled(boolean enable);

        void showLoadEmpty();

        void addListData(List<ChannelRewardMember> members);

        void showGrantAwardDialog(@NonNull ChannelRewardMember entity, WealthInfo wealthInfo, GrantAwardInputMoneyDialog.OnInputChangedListener inputChangedListener);

        void setRefreshEnabled(boolean enable);

        void showRepetitionRewardDialog(Context context, String channelId, int type, RepetitionRewardDialog.IRepetitionRewardDialog iRepetitionRewardDialog);

        // 显示正在提交的tips
        void showLoadingDialog();

        // 关闭正在提交的tips
        void dismissLoadingDialog();
    }
}
