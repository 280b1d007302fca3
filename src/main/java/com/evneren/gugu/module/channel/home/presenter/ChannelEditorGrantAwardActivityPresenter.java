/*
 * Presenter for rewarding channel team members, with the whole member list loaded in one request
 * and no paging. The response carries both the members and the wallet balance. The balance is kept
 * as an untouched baseline in originalWealthInfo, with a working copy in tempWealthInfo. Before
 * any amount is entered, the server is asked whether rewarding is allowed. Each input then
 * recomputes the totals and the remaining balance from the adapter. Submit sends the channel, the
 * remaining balance and all adapter rows to the editor confirm screen.
 */
package com.evneren.gugu.module.channel.home.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.award.RepetitionRewardDialog;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardCompleteActivity;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardConfirmActivity;
import com.evneren.gugu.modules.channel.dialog.GrantAwardInputMoneyDialog;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 给团队成员打赏的Activity的Presenter
 */
public class ChannelEditorGrantAwardActivityPresenter extends AbsChannelGrantAwardActivityPresenter {

    public ChannelEditorGrantAwardActivityPresenter(@NonNull ChannelGrantAwardActivityAgencyPresenter.View view, int type) {
        super(view, type);
    }

    @Override
    public int getHeadImgRes() {
        // The header artwork and item label are the ones used for team-member rewards.
        return R.drawable.pic_reward01;
    }

    @Override
    public int getItemText() {
        return R.string.channel_grant_reward_member_handlling_works;
    }

    @Override
    public String getTipsText() {
        // Resolved through the view's activity, so the view must already be attached.
        return getView().getActivity().getString(R.string.channel_grant_reward_time_tips_editor_general);
    }

    @Override
    public void requestData(String channelId) {
        // Saved in the inherited field for later use by onClickInputMoney and onClickSubmit.
        this.channelId = channelId;
        RepositoryProvider.providerChannel().rewardMemberList(channelId)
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
                        // Runs when the request terminates, whether it succeeds or fails, so the
                        // loading state never stays open.
                        getView().closeLoading();
                    }
                })
                .compose(this.<ListChannelRewardMember>bindToLifecycle())
                .subscribe(new Consumer<ListChannelRewardMember>() {
                    @Override
                    public void accept(ListChannelRewardMember 原始数据) throws Exception {
                        // The numbers are copied into tempWealthInfo rather than aliasing the
                        // baseline, so subtracting entered rewards later leaves originalWealthInfo
                        // unchanged.
                        originalWealthInfo = 原始数据.getWealthInfo();
                        tempWealthInfo.setGems(originalWealthInfo.getGems());
                        tempWealthInfo.setCoins(originalWealthInfo.getCoins());
                        //设置类型
                        for (ChannelRewardMember member : 原始数据.getMembers()) {
                            // The loop expects a non-null member list in the response. Each row
                            // starts with reward type 2 before the list is shown.
                            member.setRewardType(2);
                        }
                        // The list is shown even when empty; this presenter has no empty state.
                        getView().resetBeanData(原始数据);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load shows the failure view, logs the error and shows its
                        // description as a toast.
                        getView().showLoadingFail();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onClickInputMoney(final ChannelRewardMember member) {
        // Server-side check for this channel and type. The blocking loading dialog spans the
        // request and is dismissed when it terminates.
        RepositoryProvider.providerChannel().checkSaveReward(channelId, type)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(this.<Integer>bindToLifecycle())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only the value 1 lets the user enter an amount; every other value opens
                        // the repeated-reward dialog instead.
                        if (integer == 1) {//允许
                            checkSuccess(member);

                        } else {//不允许
                            getView().showRepetitionRewardDialog(getView().getActivity(), channelId, type, new RepetitionRewardDialog.IRepetitionRewardDialog() {
                                @Override
                                public void onExit() {
                                    // Leaving from the repeated-reward dialog closes the whole
                                    // reward screen.
                                    getView().getActivity().finish();
                                }

                                @Override
                                public void onCheckout(List<ChannelRewardMember> members) {
                                    // The completion screen takes an ArrayList, so the members
                                    // passed back by the dialog must be one.
                                    ChannelGrantAwardCompleteActivity.open(getView().getActivity(), (ArrayList<ChannelRewardMember>) members);
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onClickSubmit() {
        // The editor variant of the confirm screen is opened. The adapter data is cast to
        // ArrayList, so the adapter must store one.
        ChannelGrantAwardConfirmActivity.openEditorForResult(
                getView().getActivity(),
                channelId,
                tempWealthInfo,
                (ArrayList<ChannelRewardMember>) getView().getAdapter().getData()
        );
    }

    public void checkSuccess(final ChannelRewardMember member) {
        // The input dialog is given the current remaining balance, so it reflects amounts already
        // entered for other members.
        getView().showGrantAwardDialog(member, tempWealthInfo, new GrantAwardInputMoneyDialog.OnInputChangedListener() {

            @Override
            public void onInputChanged(int awardType, int awardCount) {
                member.setRewardType(awardType);
                member.setRewardValue(awardCount);
                getView().getAdapter().changeMoney(member);

                // Totals are summed across all rows each time, so editing an amount that was
                // already entered replaces it instead of adding to it.
                int gems = getView().getAdapter().getCountGems();
                int gold = getView().getAdapter().getCountGold();
                getView().setTotalReward(gems, gold);
                // Example: baseline gems 50 and coins 1000, with row totals of gems 10 and gold
                // 200, leaves gems 40 and coins 800.
                tempWealthInfo.setCoins(originalWealthInfo.getCoins() - gold);
                tempWealthInfo.setGems(originalWealthInfo.getGems() - gems);
                // Submit stays disabled while nothing is being rewarded.
                getView().setSubmitBtnEnabled((gems + gold) > 0);
            }
        });
    }
}
