/*
 * Loads friend list data for FriendListPresenter.View and pages through it. GetData resets paging
 * to page 1 with 30 items per page. It fetches the cooperation list and the first friend page
 * together and delivers one combined list to commitData. loadMoreData moves mPage forward and
 * fetches only friends, and the page it gets goes to the view's loadMoreData. mPage and mPageSize
 * are shared by both calls, so GetData must run first; until then mPageSize is 0.
 */
package com.evneren.gugu.module.friend.friend_list;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.home_friend.HomeFriendInfoModel;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FriendListPresenter extends MvpPresenter<FriendListPresenter.View> {

    interface View extends MvpView {
        void commitData(List<Object> list);
        void loadMoreData(List<Object> list);

        void showReloading();
        void hideReloading();
        void showReloadError(String desc);
    }

    /**
     * The 1-based page last requested. GetData sets it to 1 and each loadMoreData call adds 1.
     */
    private int mPage;
    private int mPageSize;

    public FriendListPresenter(@NonNull View view) {
        super(view);
    }

    public void GetData() {
        mPage = 1;
        mPageSize = 30;

        // zip waits for one result from each source before it builds the list, and an error in
        // either source sends the whole load to the error consumer.
        Observable.zip(
            RepositoryProvider.providerContactHomePage().GetCooperationFriendList(),
            RepositoryProvider.providerContactHomePage().GetFriendList(mPage, mPageSize),
            new BiFunction<List<Object>, List<Object>, List<Object>>(){
                @Override
                public List<Object> apply(@io.reactivex.annotations.NonNull List<Object> cooperationList,
                                          @io.reactivex.annotations.NonNull List<Object> friendList) {

                    ArrayList<Object> list = new ArrayList<Object>();

                    // Adds the two fixed rows first, so they always lead the list. FriendListItem
                    // recognises them by these user_id values.
                    for (int i=0;i<2;i++) {
                        HomeFriendInfoModel m = new HomeFriendInfoModel();
                        if (i == 0) {
                            m.user_id = "add_friend";
                            m.nickname = "添加好友";
                        } else {
                            m.user_id = "group_friend";
                            m.nickname = "群聊";
                        }

                        list.add(m);
                    }

                    // Cooperation entries come before friends. For example, 3 cooperation entries
                    // and a 30-friend page give 2 + 3 + 30 = 35 rows.
                    if (cooperationList != null && cooperationList.size() > 0) {
                        list.addAll(cooperationList);
                    }

                    if (friendList != null && friendList.size() > 0) {
                        list.addAll(friendList);
                    }

                    return list;
                }
            }
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    getView().showReloading();
                }
            })
            .doOnTerminate(new Action() {
                @Override
                public void run() throws Exception {
                    getView().hideReloading();
                }
            })
            .compose(this.<List<Object>>bindToLifecycle())
            .subscribe(new Consumer<List<Object>>() {
                @Override
                public void accept(List<Object> list) throws Exception {
                    // Hands over the full list; the view clears its old rows before adding these.
                    getView().commitData(list);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.w(throwable);
                    getView().showReloadError(ExceptionUtils.getDescription(throwable));
                }
            });
    }

    public void loadMoreData() {
        // The page is increased before the request. The first call after GetData asks for page 2
        // with 30 items per page.
        mPage ++;
        RepositoryProvider.providerContactHomePage()
            .GetFriendList(mPage, mPageSize)
            .compose(this.<List<Object>>bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<Object>>() {
                @Override
                public void accept(List<Object> list) throws Exception {
                    // The view appends this page and turns load-more off if the page is empty.
                    getView().loadMoreData(list);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.w(throwable);
                    getView().showReloadError(ExceptionUtils.getDescription(throwable));
                }
            });
    }
}
