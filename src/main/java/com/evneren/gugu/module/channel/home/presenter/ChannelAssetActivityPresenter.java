/*
 * Presenter for a channel's asset screen. requestData fetches the channel's wealth info, keeps its
 * description URL and hands the whole bean to the view. The click handlers open related screens
 * using the stored channelId: reward details, a member's contribution page, the full rewarder
 * list, the two grant-award modes and the help page. Those handlers depend on requestData having
 * run first, and the help page also needs that request to have succeeded.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.data.model.channel.WealthInfoBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.home.ChannelAllRewarderActivity;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardActivity;
import com.evneren.gugu.modules.channel.award.ChannelReceiptsExpensesDetailActivity;
import com.evneren.gugu.modules.user.activity.MyIncomeWebHelpActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ChannelAssetActivityPresenter extends MvpPresenter<ChannelAssetActivityPresenter.View> {
    /**
     * Both are set only by requestData. channelId is set when the request starts, while url stays
     * null until a response succeeds.
     */
    private String channelId,url;

    public ChannelAssetActivityPresenter(@NonNull View view) {
        super(view);
    }


    public void requestData(String channelId) {
        this.channelId = channelId;
        // The loading indicator closes on both success and error. A failure shows the load-fail
        // state and leaves url unchanged.
        RepositoryProvider.providerChannel().getChannelWealthInfo(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<WealthInfoBean>() {
            @Override
            public void accept(WealthInfoBean wealthInfoBean) {
                url = wealthInfoBean.getDesc_url();
                getView().resetData(wealthInfoBean);

            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                getView().showLoadingFail();
            }
        });

    }








    public void onClickRewardDetails() {
        // Acts only when the view object is itself an Activity. It clears the unread marker on the
        // tab first, then opens the details screen with the view cast as the context.
        if (getView() instanceof Activity) {
            getView().showTabActionUnread(false);
            ChannelReceiptsExpensesDetailActivity.open(((Activity) getView()), channelId);
        }

    }


    public void onClickIcon(ChannelRewarderInfo member) {
        // The last argument is true only when the view's current member type is 1.
        ChannelEditorContributeActivity.open(getView().getActivity(), channelId, member.getUser_id(), getView().getCurMemberType() == 1);
    }

    public void onClickMore() {
        // Passes the view's current member type to the list screen unchanged.
        ChannelAllRewarderActivity.open(getView().getActivity(), channelId, getView().getCurMemberType());
    }

    public void onClickRewardEditor() {
        // Opened for a result so the grant screen can report back to this activity;
        // onClickRewardAuthor does the same in author mode.
        ChannelGrantAwardActivity.openEditorForResult(getView().getActivity(), channelId);
    }

    public void onClickRewardAuthor() {
        ChannelGrantAwardActivity.openAuthorForResult(getView().getActivity(),channelId);
    }

    public void onClickRewardHelp() {
        // Uses the description URL from the last successful load, with a title string taken from
        // the app's resources.
        MyIncomeWebHelpActivity.open(getView().getActivity(),url,getView().getActivity().getString(R.string.activity_channel_help_reward_title));
    }



    /**
     * Screen contract: loading states, the wealth bean refresh, the tab unread marker and access
     * to the activity and current member type.
     */
    public interface View extends MvpView {
        void showLoading();

        void resetData(WealthInfoBean wealthInfoBean);

        void resetRewarderList(List<ChannelRewarderInfo> rewarderList);

        void resetWealthInfo(WealthInfo myWealthInfo);

        void closeLoading();

        int getCurMemberType();

        Activity getActivity();

        void showRewardBtn(boolean isAuthorOrEditor);

        void showTabActionUnread(boolean show);

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showLoadingFail();


        void showLoadEmpty();
    }
}
