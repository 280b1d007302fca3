/*
 * Manages the list of drama groups, reusing MyComicSerializeFragmentPresenter and swapping in the
 * drama repository's group list. refresh and loadMore share the page counter: refresh starts at 1
 * and replaces the adapter data, loadMore appends, and every success advances the counter. Item,
 * add and create-serialize clicks are forwarded straight to view navigation methods. delSerial
 * deletes a group by id, removes it from the adapter, posts SerialEvent.comicEvent(2) and shows
 * the empty state once only a header or nothing is left.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyComicPlaysSerializeFragmentPresenter extends MyComicSerializeFragmentPresenter {

    public MyComicPlaysSerializeFragmentPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Starts over at page 1. The adapter data is replaced by the result; an empty result clears
     * it, stops paging and shows the empty state.
     */
    @Override
    public void refresh(final boolean isReload) {
        page = 1;
        RepositoryProvider.getDramaRepository()
                .getManageDramaGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!isReload) {
                            getView().showLoading();
                        }
                    }
                })
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> list) throws Exception {
                        // The counter advances even when the page is empty, so it reads 2 after
                        // any successful refresh.
                        page++;
                        if (null != list && list.size() != 0) {
                            getView().closeLoading();
                            getView().resetData(list);
                            // This branch only runs with items, so load more is always enabled
                            // here.
                            getView().setEnableLoadMore(list.size() > 0);
                        } else {
                            getView().resetData(new ArrayList<UserComicWorksGroup>());
                            getView().setEnableLoadMore(false);
                            getView().showEmpty();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void loadMore() {

        RepositoryProvider.getDramaRepository()
                .getManageDramaGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> list) throws Exception {
                        // Each appended page moves the counter on, for example from 2 to 3 after
                        // the second page arrives.
                        page++;
                        getView().addPageData(list);
                        // An empty page stops further paging until the next refresh.
                        getView().setEnableLoadMore(list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Unlike the single-episode presenters, a failed page shows the full
                        // load-failure state and leaves page unchanged.
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void onItemClick(UserComicWorksGroup group) {
        // Opens the group's episode list by group_id.
        getView().goComicPlaysSerials(group.getGroup_id());
    }

    @Override
    public void onAddClick(UserComicWorksGroup group) {
        // Starts creating a drama episode inside the given group.
        getView().createComicPlaysSingle(group);
    }

    @Override
    public void onCreateSerialize() {
        getView().createComicPlaysSerialize();
    }

    @Override
    public void delSerial(final UserComicWorksGroup data) {

        // No confirmation dialog is shown in this method; the request goes out as soon as it is
        // called.
        RepositoryProvider.getComicRepository()
                .delDramaGroup(data.getGroup_id())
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
                        // The loading dialog closes on both success and error.
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        if (null != getView().getAdapter()) {
                            List list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i++) {
                                // The adapter data can hold entries that are not groups, such as
                                // headers, and those are skipped.
                                if (!(list.get(i) instanceof UserComicWorksGroup)) {
                                    continue;
                                }

                                UserComicWorksGroup group = (UserComicWorksGroup) list.get(i);
                                if (group.getGroup_id()
                                        .equals(data.getGroup_id())) {
                                    // The group is removed by object, through the adapter's own
                                    // removeData.
                                    getView().getAdapter().removeData(group);
                                    getView().getAdapter().notifyDataSetChanged();
                                    ToastUtils.show(R.string.plan_delete_success);
                                    // A plain post, not sticky, so only subscribers registered at
                                    // this moment receive it.
                                    EventBus.getDefault()
                                            .post(SerialEvent.comicEvent(2));
                                    // The list counts as empty when the only remaining item is a
                                    // single Integer header, or when the adapter holds no items at
                                    // all.
                                    if ((getView().getAdapter().getHeadList().size() == 1
                                            && getView().getAdapter().getHeadList().get(0) instanceof Integer
                                            && getView().getAdapter().getItemCount() == 1)
                                            || (getView().getAdapter().getItemCount() == 0)) {
                                        getView().showEmpty();
                                    }
                                    // Only the first matching group is removed.
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        // A failed delete shows the exception message in a toast.
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }
}
