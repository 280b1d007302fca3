/*
 * Presenter for rewarding authors on a channel, with the reward list loaded in pages of pageSize.
 * requestData starts from page 1: it fetches the reward info (including the wallet balance) and
 * the first page of authors, and combines both into one result. loadMore then appends further
 * pages. Before a reward is entered, the server is asked whether rewarding is allowed; if so, an
 * input dialog opens. Each input change recomputes the remaining balance in the inherited
 * tempWealthInfo from the untouched originalWealthInfo and the adapter's totals. Submit passes
 * that balance and the adapter's rows to the confirm screen.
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
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 给作者打赏的Activity的Presenter
 */
public class ChannelAuthorGrantAwardActivityPresenter extends AbsChannelGrantAwardActivityPresenter {

    public ChannelAuthorGrantAwardActivityPresenter(@NonNull ChannelGrantAwardActivityAgencyPresenter.View view, int type) {
        super(view, type);
    }

    /**
     * Next page to request; requestData resets it to 1 and each successful response adds one, so
     * it always points past the last page received.
     */
    private int page;
    // 每页加载的数据量
    private final int pageSize = 20;

    @Override
    public int getHeadImgRes() {
        return R.drawable.pic_author;
    }

    @Override
    public int getItemText() {
        return R.string.channel_grant_reward_member_handlling_update;
    }

    @Override
    public String getTipsText() {
        // Resolved through the view's activity, so the view must already be attached when this is
        // called.
        return getView().getActivity().getString(R.string.channel_grant_reward_time_tips_author_general);
    }

    @Override
    public void requestData(String channelId) {
        // Stored in the inherited field because loadMore, onClickInputMoney and onClickSubmit
        // reuse it later.
        this.channelId = channelId;
        // Must be reset before the chain below is built, because the page argument of
        // getRewardAuthorList is read here, at assembly time, not when the request runs.
        page = 1;
        RepositoryProvider.providerChannel().getAuthorRewardInfo(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading state is closed only in the success consumer; on failure the
                        // failure view replaces it.
                        getView().showLoading();
                    }
                })
                .map(new Function<ListChannelRewardMember, ListChannelRewardMember>() {
                    @Override
                    public ListChannelRewardMember apply(ListChannelRewardMember 原始数据) throws Exception {
                        return 原始数据;
                    }
                })
                .zipWith(RepositoryProvider.providerChannel().getRewardAuthorList(channelId, page, pageSize), new BiFunction<ListChannelRewardMember, List<ChannelRewardMember>, ListChannelRewardMember>() {
                    @Override
                    public ListChannelRewardMember apply(ListChannelRewardMember 附加参数, List<ChannelRewardMember> 打赏作者列表) throws Exception {
                        // zipWith emits only once both requests have emitted, so the author page
                        // is attached to the reward info object, and that object is what the
                        // subscriber receives. If either request fails, the error consumer runs.
                        附加参数.setMembers(打赏作者列表);
                        // Every loaded row is given reward type 2 so that it starts from the same
                        // type; loadMore does the same for later pages.
                        for (ChannelRewardMember member : 附加参数.getMembers()) {
                            member.setRewardType(2);
                        }
                        return 附加参数;
                    }
                })
                .compose(this.<ListChannelRewardMember>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListChannelRewardMember>() {
                    @Override
                    public void accept(ListChannelRewardMember 打赏列表) throws Exception {
                        getView().closeLoading();
                        // After the first page succeeds, page becomes 2, which is what loadMore
                        // asks for next.
                        page++;
                        // The balance is captured before the member check, so it is refreshed even
                        // when the list is empty. tempWealthInfo gets copies of the two numbers,
                        // not the same object, so later subtractions never change the baseline.
                        originalWealthInfo = 打赏列表.getWealthInfo();
                        tempWealthInfo.setGems(originalWealthInfo.getGems());
                        tempWealthInfo.setCoins(originalWealthInfo.getCoins());
                        List<ChannelRewardMember> members = 打赏列表.getMembers();
                        if (members != null && members.size() > 0) {
                            getView().resetBeanData(打赏列表);

                            // A full page suggests more may follow. For example, 20 rows enables
                            // load more, while 13 rows disables it because the list has ended.
                            if (members.size() >= pageSize) {
                                getView().setLoadMoreEnabled(true);
                            } else {
                                getView().setLoadMoreEnabled(false);
                            }

                        } else {
                            // Covers both a null list and an empty list; load more is left as it
                            // was.
                            getView().showLoadEmpty();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike loadMore, a failed first load replaces the content with the
                        // failure view as well as showing the error text.
                        getView().showLoadingFail();
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void loadMore() {
        // Requests the current page without resetting it and without a loading indicator; rows are
        // appended, not replaced.
        RepositoryProvider.providerChannel().getRewardAuthorList(channelId, page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ChannelRewardMember>>bindToLifecycle())
                .subscribe(new Consumer<List<ChannelRewardMember>>() {
                    @Override
                    public void accept(List<ChannelRewardMember> members) throws Exception {
                        // Incremented on any successful response, including an empty one. For
                        // example, after pages 1 and 2 succeed, page is 3.
                        page++;
                        if (members != null && members.size() > 0) {
                            for (ChannelRewardMember member : members) {
                                member.setRewardType(2);
                            }
                            getView().addListData(members);
                            if (members.size() >= pageSize) {
                                getView().setLoadMoreEnabled(true);
                            } else {
                                getView().setLoadMoreEnabled(false);
                            }
                        } else {
                            // An empty page ends paging, even though page was still advanced.
                            getView().setLoadMoreEnabled(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // page is not advanced on failure, so the next loadMore retries the same
                        // page.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });

    }

    @Override
    public void onClickInputMoney(final ChannelRewardMember member) {
        // Asks the server whether this channel and type may be rewarded now. The blocking loading
        // dialog is shown on subscribe and dismissed when the request terminates.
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
                        // Only the value 1 opens the input dialog for this member; any other value
                        // goes to the repeated-reward dialog.
                        if (integer == 1) {//允许
                            checkSuccess(member);

                        } else {//不允许
                            // The dialog lets the user either leave the screen, which finishes the
                            // activity, or go to the completion screen with the members the dialog
                            // supplies.
                            getView().showRepetitionRewardDialog(getView().getActivity(), channelId, type, new RepetitionRewardDialog.IRepetitionRewardDialog() {
                                @Override
                                public void onExit() {
                                    getView().getActivity().finish();
                                }

                                @Override
                                public void onCheckout(List<ChannelRewardMember> members) {
                                    // The cast requires the dialog to hand over an ArrayList
                                    // instance.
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
        // The adapter's data is cast to ArrayList for the confirm screen, so the adapter must hold
        // an ArrayList. tempWealthInfo carries the balance left after the entered rewards.
        ChannelGrantAwardConfirmActivity.openAuthorForResult(
                getView().getActivity(),
                channelId,
                tempWealthInfo,
                (ArrayList<ChannelRewardMember>) getView().getAdapter().getData()
        );
    }

    public void checkSuccess(final ChannelRewardMember member) {
        // The dialog receives tempWealthInfo, the balance already reduced by other rows' rewards,
        // and the listener writes each input back into the member and the totals.
        getView().showGrantAwardDialog(member, tempWealthInfo, new GrantAwardInputMoneyDialog.OnInputChangedListener() {

            @Override
            public void onInputChanged(int awardType, int awardCount) {
                member.setRewardType(awardType);
                member.setRewardValue(awardCount);
                getView().getAdapter().changeMoney(member);

                // Totals are re-read from the adapter across all rows rather than adjusted by a
                // difference, so replacing an earlier amount for the same member stays consistent.
                int gems = getView().getAdapter().getCountGems();
                int gold = getView().getAdapter().getCountGold();
                getView().setTotalReward(gems, gold);
                // The remainder is always derived from the fixed original balance. For example,
                // original coins 500 and gems 30, with adapter totals of gold 120 and gems 5,
                // gives coins 380 and gems 25.
                tempWealthInfo.setCoins(originalWealthInfo.getCoins() - gold);
                tempWealthInfo.setGems(originalWealthInfo.getGems() - gems);
                // Submit is enabled as soon as the combined amount is positive, for example gems 0
                // and gold 10.
                getView().setSubmitBtnEnabled((gems + gold) > 0);
            }
        });
    }
}
