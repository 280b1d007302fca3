/*
 * Drives a channel's main screen. requestData stores the channel id and loads the channel info,
 * and only when that succeeds does it chain into the task-list request, so the view gets resetData
 * and closeLoading once both have arrived. The loaded Channel is kept in a field that the click
 * handlers read for member_type, intro_url and member_apply_new; handlers that need it do nothing
 * until it has loaded. Handlers that pass only channelId do not check it. Task-item clicks either
 * open a page or claim a reward, depending on the task's status, and record an analytics event for
 * each task type.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelTask;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.home.ChannelAssetActivity;
import com.evneren.gugu.modules.channel.ChannelEditorWorkspaceActivity;
import com.evneren.gugu.modules.channel.ChannelHomeShowActivity;
import com.evneren.gugu.modules.channel.ChannelMessageListActivity;
import com.evneren.gugu.modules.channel.ChannelRecActivity;
import com.evneren.gugu.modules.channel.ChannelReportActivity;
import com.evneren.gugu.modules.channel.ChannelSettingActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelManageActivityController;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressWarnings("ALL")
public class ChannelMainActivityPresenter extends MvpPresenter<ChannelMainActivityPresenter.View> {

    /**
     * Contract the presenter drives; getActivity supplies the context that every navigation call
     * below opens its page from.
     */
    public interface View extends MvpView {
        void showLoading();

        void showLoadingFail();

        void showLoadEmpty();

        void closeLoading();

        Activity getActivity();

        void resetData(Channel data, List<ChannelTask> taskList);

        void showMsgUnread(int msgUnreadNum);

        void dismissLoadingDialog();

        void showLoadingDialog();
    }

    /**
     * Stays null until requestData runs; the id-only click handlers pass it along unchecked.
     */
    private String channelId;
    /**
     * Holds the last non-null result of getInnerChannelInfo; the task-list success handler hands
     * it to resetData together with the tasks.
     */
    private Channel channel;
    /**
     * Starts false. The first subscription shows the full loading view and sets it to true, so
     * later calls to requestData refresh without showing it again. Either request failing resets
     * it, so the next retry shows the loading view again.
     */
    private boolean isReload;

    public ChannelMainActivityPresenter(@NonNull View mvpView) {
        super(mvpView);
    }

    public void requestData(String channelId) {
        this.channelId = channelId;
        // Results are observed on the main thread because every callback touches the view;
        // bindToLifecycle ends the stream with the presenter's lifecycle.
        RepositoryProvider.providerChannel().getInnerChannelInfo(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Example: first call, flag false, so loading is shown and the flag
                        // becomes true. A second call after success finds it true and skips the
                        // loading view.
                        if (!isReload) {
                            getView().showLoading();
                            isReload = true;
                        }
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Channel>() {
                    @Override
                    public void accept(Channel channel) {
                        // A null channel shows the empty state and stops here, so the task list is
                        // never requested.
                        if (channel == null)
                            getView().showLoadEmpty();
                        else {
                            // 保存数据
                            ChannelMainActivityPresenter.this.channel = channel;
                            // 数据请求
                            requestChannelTaskList();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Cleared so the next requestData call shows the loading view again.
                        isReload = false;
                        getView().showLoadingFail();
                    }
                });
    }


    /**
     * Reads the stored channelId and channel, so it runs only from requestData's success path
     * after both fields are set.
     */
    private void requestChannelTaskList() {
        RepositoryProvider.providerChannel().getChannelTaskList(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<ChannelTask>>() {
                    @Override
                    public void accept(List<ChannelTask> channelTasks) {
                        // resetData comes before closeLoading, so content is in place when the
                        // loading view goes away. isReload stays true after success.
                        getView().resetData(channel, channelTasks);
                        getView().closeLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        isReload = false;
                        getView().showLoadingFail();
                    }
                });
    }


    /**
     * No-op until the channel has loaded, since the help page URL comes from the channel.
     */
    public void onClickHelp() {//跳转到频道帮助页
        if (channel != null) {
            NewsActivity.open(new ContextProxy(getView().getActivity()), channel.intro_url);
        }
    }

    /**
     * Does nothing before the channel loads; afterwards only member_type 1 opens settings, and any
     * other value shows a toast instead.
     */
    public void onClickSettings() {//管理频道 设置界面
        if (channel != null) {
            if (channel.member_type == 1) {//如果是主编
                ChannelSettingActivity.open(getView().getActivity(), channel.channel_id);
            } else {
                ToastUtils.show("只有主编可以设置");
            }
        }
    }

    /**
     * Needs only the id, so it works before the channel has loaded.
     */
    public void onClickMsg() {
        ChannelMessageListActivity.open(getView().getActivity(), channelId);
    }

    public void onClickChannelData() {
        ChannelReportActivity.open(getView().getActivity(), channelId);
    }

    public void onClickChannelAssets() {
        if (channel != null) {
            // Forwards the channel's member_type to the asset page.
            ChannelAssetActivity.open(getView().getActivity(), channelId, channel.member_type);
        }
    }

    public void onClickTalkEdit() {
        ChatActivity.openEditorGroupChat(getView().getActivity(), channelId);
    }

    public void onClickTalkAuthor() {
        ChatActivity.openAuthorGroupChat(getView().getActivity(), channelId);
    }

    public void onClickEditManager() {
        if (channel != null) {
            // member_apply_new is parsed to an int with TypeParseUtil before being passed, along
            // with a fixed 0 as the last argument.
            ChannelManageActivityController.open(getView().getActivity(), channelId, TypeParseUtil.parseInt(channel.member_apply_new), 0);
        }
    }

    public void onClickReviewOrInvite() {
        ChannelEditorWorkspaceActivity.open(getView().getActivity(), channelId);
    }

    public void onClickHomePage() {
        ChannelHomeShowActivity.open(getView().getActivity(), channelId);
    }

    public void onClickRecommend() {
        if (channel != null) {
            ChannelRecActivity.open(getView().getActivity(), channelId, channel.member_type);
        }
    }

    public void onClickReadMainChannel() {
        ChannelReadMainActivity.open(new ContextProxy(getView().getActivity()), channelId);
    }


    //事件埋点, 完成/未完成任务
    public void onClickTaskItem(ChannelTask channelTask) {
        // Status 0 opens the page for the task type; status 1 claims a reward; any other status
        // does nothing.
        if (channelTask.getStatus() == 0) {
            if (channelTask.getType() == 1) {
                AnalyticsUtil.trackEvent("w122");
                // Type 1 opens the workspace with an extra argument of 3, while type 2 opens it
                // with only the id.
                ChannelEditorWorkspaceActivity.open(getView().getActivity(), channelId, 3);
            } else if (channelTask.getType() == 2) {
                AnalyticsUtil.trackEvent("w123");
                ChannelEditorWorkspaceActivity.open(getView().getActivity(), channelId);
            } else if (channelTask.getType() == 3) {
                AnalyticsUtil.trackEvent("w124");
                ChannelHomeShowActivity.open(getView().getActivity(), channelId);
            } else if (channelTask.getType() == 4) {
                AnalyticsUtil.trackEvent("w125");
                // The event is still recorded when the channel has not loaded, but the page opens
                // only once member_type is available.
                if (channel != null) {
                    ChannelRecActivity.open(getView().getActivity(), channelId, channel.member_type);
                }
            }

        } else if (channelTask.getStatus() == 1) {

            // Each type records its own event id. The reward request below sits outside this
            // chain, so it is sent for every status-1 task, including types other than 1 to 4.
            if (channelTask.getType() == 1) {
                AnalyticsUtil.trackEvent("w126");

            } else if (channelTask.getType() == 2) {
                AnalyticsUtil.trackEvent("w127");
            } else if (channelTask.getType() == 3) {
                AnalyticsUtil.trackEvent("w128");
            } else if (channelTask.getType() == 4) {
                AnalyticsUtil.trackEvent("w129");
            }

            // 领取奖励
            RepositoryProvider.providerChannel().gainChannelTaskReward(channelId, channelTask.getType())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) {
                            AnalyticsUtil.trackEvent("w130");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {

                        }
                    });

        }
    }
}
