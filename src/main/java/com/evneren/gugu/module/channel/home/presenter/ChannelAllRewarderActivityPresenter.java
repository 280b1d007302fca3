/*
 * Presenter for a screen that splits a channel's people into rewarders and everyone else, and
 * saves the rewarder set. requestData loads the list, sorts it on is_rewarder and gives both lists
 * to the view. onClickAdd and onClickRemove change that flag on one entry, then rebuild both lists
 * from the adapter's data. onClickAction sends the rewarder user ids, returns RESULT_OK to the
 * calling activity and closes. channelId is set only in requestData, so that call must come before
 * the click handlers.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ChannelAllRewarderActivityPresenter extends MvpPresenter<ChannelAllRewarderActivityPresenter.View> {

    /**
     * Rebuilt from scratch on every load or regroup, so they always match what was last passed to
     * resetData.
     */
    private List<ChannelRewarderInfo> rewarderList = new ArrayList<>();
    private List<ChannelRewarderInfo> editList = new ArrayList<>();
    private String channelId;
    public ChannelAllRewarderActivityPresenter(@NonNull View view) {
        super(view);
    }

    public void requestData(String channelId, int memberType) {
        this.channelId = channelId;
        // This request returns a plain list rather than a wrapper bean. The loading indicator
        // shows on subscribe and closes on success or error.
        RepositoryProvider.providerChannel().getRewarderList(channelId,memberType,0,20)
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
                .subscribe(new Consumer<List<ChannelRewarderInfo>>() {
            @Override
            public void accept(List<ChannelRewarderInfo> channelRewarderInfos) {
                rewarderList.clear();
                editList.clear();
                for (int i = 0; i < channelRewarderInfos.size(); i++) {
                    ChannelRewarderInfo member = channelRewarderInfos.get(i);
                    // Only is_rewarder equal to 1 puts an entry in rewarderList; every other
                    // value, including an unset 0, goes to editList.
                    if (member.getIs_rewarder() == 1) {
                        rewarderList.add(member);
                    } else {
                        editList.add(member);
                    }
                }
                getView().resetData(rewarderList, editList);
            }
        },new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
               getView().showLoadingFail();
            }
        })
        ;
    }

    /**
     * Regroups from everything the adapter holds; entries that are not ChannelRewarderInfo are
     * skipped, and adapter order is kept within each list.
     */
    private void recombineData(List<Object> list) {
        rewarderList.clear();
        editList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ChannelRewarderInfo) {
                ChannelRewarderInfo member = (ChannelRewarderInfo) list.get(i);
                if (member.getIs_rewarder() == 1) {
                    rewarderList.add(member);
                } else {
                    editList.add(member);
                }
            }
        }
        getView().resetData(rewarderList, editList);
    }

    public void onClickAction() {

        // Joins rewarder user ids with commas, for example 3 and 7 become "3,7". An empty list
        // sends an empty string, which submits an empty rewarder set.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < rewarderList.size(); i++) {
            builder.append(rewarderList.get(i).getUser_id());
            if (i < rewarderList.size() - 1) {
                builder.append(",");
            }
        }
        RepositoryProvider.providerChannel().addRewarder(channelId,builder.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                }).compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        // Sets RESULT_OK with extra_action set to true before finishing, so the
                        // activity that started this screen receives that result.
                        Intent intent = new Intent();
                        intent.putExtra("extra_action", true);
                        getView().getActivity().setResult(Activity.RESULT_OK, intent);
                        getView().getActivity().finish();
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On error the dialog closes and the screen stays open with its current
                        // grouping.
                        getView().dismissLoadingDialog();
                    }
                })

        ;


    }

    public void onClickRemove(ChannelRewarderInfo member) {
        // Changes the entry in place, which relies on it being the same object the adapter holds
        // so that the regroup picks up the change.
        member.setIs_rewarder(0);
        recombineData(getView().getAdapter().getData());
    }

    public void onClickAdd(ChannelRewarderInfo member) {
        member.setIs_rewarder(1);
        recombineData(getView().getAdapter().getData());
    }

    public void onClickIcon(ChannelRewarderInfo member) {
        // The flag passed on is whether the view's current member type equals 1.
        ChannelEditorContributeActivity.open(getView().getActivity(), channelId, member.getUser_id(), getView().getCurMemberType() == 1);
    }



    /**
     * Screen contract: loading and error states, the two-list refresh, and access to the activity,
     * the adapter and the current member type.
     */
    public interface View extends MvpView {
        void showLoading();
        void resetData(List<ChannelRewarderInfo> draflist, List<ChannelRewarderInfo> list);

        void closeLoading();

        Activity getActivity();

        EmptyRecyclerAdapter getAdapter();

        int getCurMemberType();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showLoadingFail();
    }
}
