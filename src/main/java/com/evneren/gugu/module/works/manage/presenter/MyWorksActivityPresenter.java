/*
 * Drives the user's works screen. It loads the paged list of the user's groups, remembers whether
 * the user also has single works, shows a creation notice box with an unread count, deletes groups
 * through the repository that matches each group's type, and requests the box reward. refresh
 * resets paging and starts two independent requests, the group list and the notice, whose results
 * reach the view in whatever order they arrive. refresh, loadMore and the delete handlers share
 * the page counter and the hasSingle flag, so refresh must succeed before loadMore or a delete can
 * rely on them. All requests observe on the Android main thread and are bound to the presenter
 * lifecycle.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.comic.CreationNotice;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.WorksInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.works.manage.WorksGainAwardDialog;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyWorksActivityPresenter extends MvpPresenter<MyWorksActivityPresenter.View> {
    /**
     * Next page to request. It stays 0 until refresh sets it to 1, and each successful response
     * increments it, so refresh followed by two loadMore calls requests pages 1, 2 and 3.
     */
    private int page;
    /**
     * Holds whether the last successful refresh reported single works. It is kept so the delete
     * handlers can pass the same value to showEmpty without fetching again; before any refresh
     * succeeds it is false.
     */
    private boolean hasSingle;

    public MyWorksActivityPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * When is_reload is true the full loading state is skipped, for callers that already show
     * their own progress indicator.
     */
    public void refresh(final boolean is_reload) {
        page = 1;
        RepositoryProvider.getComicRepository()
                .getMyGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!is_reload) {
                            getView().showLoading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .compose(MyWorksActivityPresenter.this.<WorksInfo>bindToLifecycle())
                .subscribe(new Consumer<WorksInfo>() {
                    @Override
                    public void accept(WorksInfo resultData) throws Exception {
                        // The group list may be null, and both null and empty lists are handled
                        // below.
                        List<UserComicWorksGroup> groupList = resultData.getGroupList();
                        page++;
                        // Only a value of exactly 1 counts as true; any other value clears the
                        // flag.
                        hasSingle = resultData.getHasSingle() == 1;
                        // Data is replaced even when the list is null or empty so no rows from an
                        // earlier load survive, and the hasSingle flag is passed along with it.
                        getView().resetData(groupList, hasSingle);
                        if (groupList == null || groupList.size() == 0) {
                            // hasSingle is passed along so the empty state can depend on whether
                            // single works exist.
                            getView().showEmpty(hasSingle);
                        } else {
                            getView().closeLoading();
                        }
                        // Paging continues only while a page returned rows.
                        getView().setEnableLoadMore(groupList != null && 0 < groupList.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
        // Runs alongside the group list request, not after it, and its outcome does not affect the
        // list state.
        RepositoryProvider.getComicRepository()
                .getCreationNotice()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CreationNotice>bindToLifecycle())
                .subscribe(new Consumer<CreationNotice>() {
                    @Override
                    public void accept(CreationNotice box) throws Exception {
                        getView().showBox(box);
                        if (box != null) {
                            // A missing notice resets the unread count to 0 rather than leaving an
                            // older value.
                            getView().updateUnreadMsg(box.getMessage_unread_num());
                        } else {
                            getView().updateUnreadMsg(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed here, so a failed notice request leaves the box and the
                    // unread count as they were.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Appends the page left by the last success. A failed request leaves page unchanged, so a
     * retry asks for the same page. Unlike refresh, this does not update hasSingle.
     */
    public void loadMore() {
        RepositoryProvider.getComicRepository()
                .getMyGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(MyWorksActivityPresenter.this.<WorksInfo>bindToLifecycle())
                .subscribe(new Consumer<WorksInfo>() {
                    @Override
                    public void accept(WorksInfo resultData) throws Exception {
                        // The counter moves before the rows are appended, so the next call asks
                        // for the following page.
                        page++;
                        List<UserComicWorksGroup> data = resultData.getGroupList();
                        getView().addPageData(data);
                        // A null or empty page disables load-more, which ends paging.
                        getView().setEnableLoadMore(data != null && 0 < data.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Passive view driven by this presenter, with every call arriving on the main thread.
     */
    public interface View extends MvpView {
        void showLoading();

        void showLoadingFail();

        void showEmpty(boolean hasSingle);

        void closeLoading();

        LoadMoreRecyclerAdapter getAdapter();

        void setRefreshing(boolean refreshing);

        void setEnableLoadMore(boolean enable);

        void resetData(List<UserComicWorksGroup> data, boolean hasSingle);

        void addPageData(List<UserComicWorksGroup> data);

        void updateUnreadMsg(int num);

        void goCreateComicSerials();

        void goCreateMovieSerials();

        void goSingleWorks();

        void goSerials(UserComicWorksGroup group);

        void goSerialsGradeTask(UserComicWorksGroup group);

        void goLogin();

        void goH5LevelHelp();

        void showDelDialog(UserComicWorksGroup group, CommonDialog.ICommonDialogCallback commonDialogCallback, CommonDialog.ICommonDialogCancelCallback commonDialogCancelCallback);

        WorksGainAwardDialog getWorksGainAwardDialog();

        void showBox(CreationNotice box);

        void showLoadingDialog();

        void dismissLoadingDialog();
    }

    /**
     * Returns false without showing anything when the group or its id is missing, so the caller
     * can treat the long click as unhandled. Otherwise it shows the dialog and returns true.
     */
    public boolean onLongClickDel(final UserComicWorksGroup group) {
        if (group == null || TextUtils.isEmpty(group.getGroup_id())) {
            return false;
        }
        // The confirm callback does nothing; deletion starts from the cancel callback below.
        getView().showDelDialog(group, new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {

            }
        }, new CommonDialog.ICommonDialogCancelCallback() {
            @Override
            public void onClickCancel() {
                // The group type picks the repository call: 21 goes to the movie repository, 3 to
                // the comic group delete and 13 to the drama group delete. Any other type leaves
                // the list untouched.
                if (group.getType() == 21) {
                    delMovieSerials(group);
                } else if (group.getType() == 3) {
                    delComicSerials(group);
                } else if (group.getType() == 13) {
                    delPlaysSerials(group);
                }
            }
        });
        return true;
    }

    public void onClickSerials(UserComicWorksGroup group) {
        getView().goSerials(group);
    }

    public void onClickLevel(UserComicWorksGroup group) {
        getView().goSerialsGradeTask(group);
    }

    /**
     * Deletes a comic group and removes its row from the adapter locally instead of reloading. The
     * loading dialog shown on subscribe is dismissed when the request terminates.
     */
    private void delComicSerials(final UserComicWorksGroup data) {
        RepositoryProvider.getComicRepository()
                .delComicGroup(data.getGroup_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog();
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                }).compose(MyWorksActivityPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (getView().getAdapter() != null) {
                            List list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i ++) {
                                if (list.get(i) instanceof UserComicWorksGroup) {
                                    UserComicWorksGroup d = (UserComicWorksGroup) list.get(i);
                                    // Rows are matched by group id because data may not be the
                                    // adapter's instance. The first match is removed and the loop
                                    // returns, and if nothing matches no toast or event follows.
                                    if (d.getGroup_id().equals(data.getGroup_id())) {
                                        getView().getAdapter().removeData(d);
                                        getView().getAdapter().notifyDataSetChanged();
                                        ToastUtils.show(R.string.plan_delete_success);
                                        // Listeners on the event bus are told that a group was
                                        // removed.
                                        EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                        // This is evaluated as (exactly one header that is an
                                        // Integer and an item count of 1) or an item count of 0.
                                        // With header list [Integer] and getItemCount() == 1 only
                                        // that header remains, so the empty state is shown using
                                        // hasSingle from the last refresh.
                                        if (getView().getAdapter().getHeadList().size() == 1 && getView().getAdapter().getHeadList().get(0) instanceof Integer && getView().getAdapter().getItemCount() == 1 || getView().getAdapter().getItemCount() == 0) {
                                            getView().showEmpty(hasSingle);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        // The error's own message becomes the toast text.
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Follows the same flow as delComicSerials but calls the drama group delete in the comic
     * repository. The local row removal, the event and the empty check are the same.
     */
    private void delPlaysSerials(final UserComicWorksGroup data) {
        RepositoryProvider.getComicRepository()
                .delDramaGroup(data.getGroup_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog();
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                }).compose(MyWorksActivityPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (getView().getAdapter() != null) {
                            List list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i ++) {
                                if (list.get(i) instanceof UserComicWorksGroup) {
                                    UserComicWorksGroup d = (UserComicWorksGroup) list.get(i);
                                    if (d.getGroup_id().equals(data.getGroup_id())) {
                                        getView().getAdapter().removeData(d);
                                        getView().getAdapter().notifyDataSetChanged();
                                        ToastUtils.show(R.string.plan_delete_success);
                                        EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                        if (getView().getAdapter().getHeadList().size() == 1 && getView().getAdapter().getHeadList().get(0) instanceof Integer && getView().getAdapter().getItemCount() == 1 || getView().getAdapter().getItemCount() == 0) {
                                            getView().showEmpty(hasSingle);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Follows the same flow as the other delete handlers but goes through the movie repository.
     * The row is still matched by group id in the shared adapter.
     */
    private void delMovieSerials(final UserComicWorksGroup group) {
        RepositoryProvider.getMovieRepository()
                .delMovieSerials(group.getGroup_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog();
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                }).compose(MyWorksActivityPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (getView().getAdapter() != null) {
                            List list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i ++) {
                                if (list.get(i) instanceof UserComicWorksGroup) {
                                    UserComicWorksGroup d = (UserComicWorksGroup) list.get(i);
                                    if (d.getGroup_id().equals(group.getGroup_id())) {
                                        getView().getAdapter().removeData(d);
                                        getView().getAdapter().notifyDataSetChanged();
                                        ToastUtils.show(R.string.plan_delete_success);
                                        // The same event value is posted whichever repository
                                        // performed the delete.
                                        EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                        if (getView().getAdapter().getHeadList().size() == 1 && getView().getAdapter().getHeadList().get(0) instanceof Integer && getView().getAdapter().getItemCount() == 1 || getView().getAdapter().getItemCount() == 0) {
                                            getView().showEmpty(hasSingle);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * A gain status of 1 opens the reward dialog only when reward details are present; without
     * them nothing happens. A status of 0 opens the help page, and any other status does nothing.
     */
    public void onClickBox(CreationNotice box) {
        if (box.getGain_status() == 1) {
            if (box.getReward() != null) {
                gainUserReward(box.getTotal_reward_num(), box.getReward().getGems(), box.getReward().getCoins());
            }
        } else if (box.getGain_status() == 0) {
            getView().goH5LevelHelp();
        }
    }

    /**
     * Fills the view's award dialog with the three numbers and shows it. The reward request starts
     * only when the submit button is clicked, and each click starts a new request.
     */
    private void gainUserReward(final int totalRewardNum, final int gems, final int coins) {
        final WorksGainAwardDialog gainAwardDialog = getView().getWorksGainAwardDialog();
        gainAwardDialog.bindData(totalRewardNum, gems, coins)
                .setOnSubmitListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        RepositoryProvider.getComicRepository().gainUserReward()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        // There is no doOnTerminate step, so each result handler
                                        // below dismisses the loading dialog itself.
                                        getView().showLoadingDialog();
                                    }
                                })
                                .compose(MyWorksActivityPresenter.this.<CreationNotice>bindToLifecycle())
                                .subscribe(new Consumer<CreationNotice>() {
                                    @Override
                                    public void accept(CreationNotice newBoxData) throws Exception {
                                        LogUtils.e("newBoxData=" + newBoxData);
                                        getView().dismissLoadingDialog();
                                        // The award dialog closes only on success, and the box is
                                        // redrawn from the notice the server returns.
                                        gainAwardDialog.dismiss();
                                        ToastUtils.show("领取成功");
                                        getView().showBox(newBoxData);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        LogUtils.e(e);
                                        // On failure the award dialog stays open so the user can
                                        // submit again, and the toast text comes from
                                        // ExceptionUtils rather than the raw message.
                                        getView().dismissLoadingDialog();
                                        ToastUtils.show(ExceptionUtils.getDescription(e));
                                    }
                                });
                    }
                }).show();

    }

}
