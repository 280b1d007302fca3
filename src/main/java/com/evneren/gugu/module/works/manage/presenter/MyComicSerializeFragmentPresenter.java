/*
 * Loads the user's comic groups from the comic repository one page at a time, hands each result to
 * a passive view, and deletes a group when asked. refresh resets paging to the first page and
 * replaces the view's data, while loadMore appends the next page. Both share the page counter,
 * which moves forward only after a successful response, so a failed request can be retried for the
 * same page. Every request observes on the Android main thread and is bound to the presenter
 * lifecycle, so view callbacks run on the UI thread. Clicks, long clicks and create actions go
 * straight to the view.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.drama.serial.manage.add.AddDramaDialog;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyComicSerializeFragmentPresenter extends MvpPresenter<MyComicSerializeFragmentPresenter.View> {
    /**
     * Next page to request. refresh sets it to 1 and each successful response increments it, so
     * once refresh succeeds loadMore asks for page 2, then 3, and so on.
     */
    protected int page = 1;

    public MyComicSerializeFragmentPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * When isReload is true the caller already shows its own progress, so the full loading state
     * is skipped. When it is false, that state is shown as the request is subscribed.
     */
    public void refresh(final boolean isReload) {
        page = 1;
        RepositoryProvider.getComicRepository()
                .getComicCreateGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!isReload) {
                            getView().showLoading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .compose(MyComicSerializeFragmentPresenter.this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> resultData) throws Exception {
                        // The counter advances before the data is handed over, so the next
                        // loadMore requests the following page.
                        page++;
                        // Data is reset even for a null or empty list, so rows from an earlier
                        // load do not remain.
                        getView().resetData(resultData);
                        if (resultData == null || resultData.size() == 0) {
                            getView().showEmpty();
                        } else {
                            getView().closeLoading();
                        }
                        // Load-more stays enabled only while a page returned rows, so an empty
                        // first page ends paging at once.
                        getView().setEnableLoadMore(resultData != null && 0 < resultData.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Requests the page left by the last successful call and appends it. refresh must have
     * succeeded first so that page points past the rows already shown.
     */
    public void loadMore() {
        RepositoryProvider.getComicRepository()
                .getComicCreateGroupList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(MyComicSerializeFragmentPresenter.this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> resultData) throws Exception {
                        page++;
                        getView().addPageData(resultData);
                        // An empty page turns load-more off, which marks the end of the list.
                        getView().setEnableLoadMore(0 < resultData.size());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Passive view driven by this presenter. Every call arrives on the main thread because each
     * request observes there.
     */
    public interface View extends MvpView {
        void showLoading();

        void showLoadingFail();

        void showEmpty();

        void closeLoading();

        LoadMoreRecyclerAdapter getAdapter();

        void setRefreshing(boolean refreshing);

        void setEnableLoadMore(boolean enable);

        void resetData(List<UserComicWorksGroup> data);

        void addPageData(List<UserComicWorksGroup> data);

        void goComicSerials(String serialId);

        void createComicSerialize();

        void createComicSingle(UserComicWorksGroup dramaGroup);

        void createComicPlaysSingle(UserComicWorksGroup dramaGroup);

        void createComicPlaysSerialize();

        void goComicPlaysSerials(String groupId);

        void showDelDialog(UserComicWorksGroup data);

        void dismissLoadingDialog();

        void showLoadingDialog();

        String getGroupId();

        void showAddDramaDialog(AddDramaDialog.OnActionListener listener);
    }

    public void onItemClick(UserComicWorksGroup data) {
        getView().goComicSerials(data.getGroup_id());
    }

    public void onLongClickToDel(UserComicWorksGroup data) {
        getView().showDelDialog(data);
    }

    public void onCreateSerialize() {
        getView().createComicSerialize();
    }

    /**
     * Deletes a group on the server, then removes its row from the adapter locally instead of
     * reloading the list. A loading dialog covers the request and is dismissed when the request
     * terminates.
     */
    public void delSerial(final UserComicWorksGroup data) {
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
                }).compose(MyComicSerializeFragmentPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        // Rows are matched by group id because data may not be the instance the
                        // adapter holds. Only the first match is removed before the loop returns,
                        // and if no row matches, nothing is shown.
                        if (getView().getAdapter() != null) {
                            List list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i ++) {
                                if (list.get(i) instanceof UserComicWorksGroup) {
                                    UserComicWorksGroup d = (UserComicWorksGroup) list.get(i);
                                    if (d.getGroup_id().equals(data.getGroup_id())) {
                                        getView().getAdapter().removeData(d);
                                        getView().getAdapter().notifyDataSetChanged();
                                        ToastUtils.show(R.string.plan_delete_success);
                                        // Listeners on the event bus are told that a group was
                                        // removed.
                                        EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                        // This is evaluated as (exactly one header that is an
                                        // Integer and an item count of 1) or an item count of 0.
                                        // For example, with header list [Integer] and
                                        // getItemCount() == 1, only that header row remains, so
                                        // the empty state is shown.
                                        if (getView().getAdapter().getHeadList().size() == 1 && getView().getAdapter().getHeadList().get(0) instanceof Integer && getView().getAdapter().getItemCount() == 1 || getView().getAdapter().getItemCount() == 0) {
                                            getView().showEmpty();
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

    public void onAddClick(UserComicWorksGroup dramaGroup) {
        getView().createComicSingle(dramaGroup);
    }
}
