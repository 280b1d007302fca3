/*
 * Presenter for a screen showing one team member's contribution in a channel. The channel and
 * member are identified by the view's getChannelId and getUserId_2. requestData loads the
 * contribution info and hands it to the view. The icon opens that user's page, and remove opens a
 * removal dialog built from the same ids and the user name.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.model.RemoveChannelDialogModel;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 漫画团队成员贡献度信息的Act的Presenter
 */
public class ChannelEditorContributeActivityPresenter extends MvpPresenter<ChannelEditorContributeActivityPresenter.View> {

    public ChannelEditorContributeActivityPresenter(@NonNull ChannelEditorContributeActivityPresenter.View view) {
        super(view);
    }

    public void requestData() {
        // Both ids are read from the view at call time, so the view must already have them. The
        // loading state is opened on subscribe and closed on termination, so it closes on success
        // and on failure alike.
        RepositoryProvider.providerChannel().getMemberContributeIfo(getView().getChannelId(), getView().getUserId_2())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().closeLoading();
                    }
                })
                .compose(this.<ChannelRewarderInfo>bindToLifecycle())
                .subscribe(new Consumer<ChannelRewarderInfo>() {
                    @Override
                    public void accept(ChannelRewarderInfo info) throws Exception {
                        // The whole info object replaces the view's data; no merging or empty
                        // check is done here.
                        getView().resetData(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // No error text is shown or logged; only the failure view is displayed.
                        getView().showLoadingFail();
                    }
                });
    }

    public void onClickIcon() {
        // Opens the user page for the same user id used to load the contribution.
        AnotherNewActivity.open(getView().getActivity(), getView().getUserId_2());
    }

    public void onClickRemove() {
        // Nothing happens when the user id is null or empty, according to StringUtil.isEmpty.
        if (!StringUtil.isEmpty(getView().getUserId_2())) {
            // The removal model bundles the activity, channel id, user id and display name that
            // the dialog needs.
            RemainingBalanceLackDialogPresenter.newInstance(getView().getActivity(), new RemoveChannelDialogModel(
                    getView().getActivity(),
                    getView().getChannelId(),
                    getView().getUserId_2(),
                    getView().getUserName()));
        }
    }


    /**
     * Contract the contribution screen implements. Only some of these methods are called by this
     * presenter.
     */
    public interface View extends MvpView {
        void showLoading();

        void resetData(ChannelRewarderInfo data);

        void showLoadingFail();

        void showRemove(String userId);

        void closeLoading();

        void showLoadEmpty();

        String getUserId_2();

        String getChannelId();

        String getUserName();

        Activity getActivity();

        void dismissLoadingDialog();

        void showLoadingDialog();

    }
}
