/*
 * Loads the user's movie groups page by page and deletes them, pushing each result to a View,
 * which MyMovieActivity implements. refresh restarts paging at page 1 and replaces the list.
 * loadMore appends the next page. The page counter moves forward only when a request succeeds. A
 * delete first asks the View for a confirm dialog, then calls the repository, edits the View's
 * adapter in place and posts a SerialEvent. Every request is bound to the presenter lifecycle, and
 * results are handled on the main thread.
 */
package com.evneren.gugu.module.works.manage.movie;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyMoviePresenter extends MvpPresenter<MyMoviePresenter.View> {

    /**
     * Next page to request. After refresh succeeds it is 2, so loadMore fetches page 2 and then
     * moves it to 3, and so on.
     */
    protected int page = 1;

    public MyMoviePresenter(@NonNull View view) {
        super(view);
    }

    public void refresh(final boolean isReload) {
        // The counter is reset before the request, so a refresh during paging restarts from the
        // first page.
        page = 1;
        RepositoryProvider.getMovieRepository()
                .getMyMovieSerialsList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading footer is skipped on reloads, so pull-to-refresh and
                        // post-create reloads keep the current rows on screen.
                        if (!isReload) {
                            getView().showLoading();
                        }
                    }
                })
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                               @Override
                               public void accept(List<UserComicWorksGroup> list) throws Exception {
                                   page++;
                                   // resetData runs before the empty check, so even an empty
                                   // result leaves the head row in place under the empty layout.
                                   getView().resetData(list);
                                   if (list == null || list.size() == 0) {
                                       getView().showEmpty();
                                   } else {
                                       getView().closeLoading();
                                   }
                                   // Load-more is allowed only while the last page returned items.
                                   // An empty first page turns it off.
                                   getView().setEnableLoadMore(list.size() > 0);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().showLoadingFail();
                            }
                        });
    }

    /**
     * Requests the current page without resetting it. If a call fails, the counter is not moved,
     * so the next attempt asks for the same page.
     */
    public void loadMore() {
        RepositoryProvider.getMovieRepository()
                .getMyMovieSerialsList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserComicWorksGroup>>bindToLifecycle())
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                               @Override
                               public void accept(List<UserComicWorksGroup> list) throws Exception {
                                   page++;
                                   getView().addPageData(list);
                                   getView().setEnableLoadMore(list.size() > 0);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A load-more failure also shows the failure row, which clears the
                                // loaded groups from the list.
                                getView().showLoadingFail();
                            }
                        });
    }

    /**
     * Returns false and shows no dialog when the group is null or has an empty id. Otherwise it
     * shows the confirm dialog and returns true, and the delete only starts when its delete button
     * is pressed.
     */
    public boolean onLongClickDel(final UserComicWorksGroup group) {
        if (group != null && !TextUtils.isEmpty(group.getGroup_id())) {
            getView().showDelDialog(group, new CommonDialog.ICommonDialogCancelCallback() {
                @Override
                public void onClickCancel() {
                    delMovieSerials(group);
                }
            });
            return true;
        }
        return false;
    }

    private void delMovieSerials(final UserComicWorksGroup group) {
        RepositoryProvider.getMovieRepository()
                .delMovieSerials(group.getGroup_id())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading dialog opens on subscribe. doOnTerminate closes it when the
                        // request either completes or fails, and the error handler also closes it.
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                               @Override
                               public void accept(JsonElement jsonElement) throws Exception {
                                   // Without an adapter the server-side delete still stands, but
                                   // the list is left unchanged and no toast or event is sent.
                                   if (getView().getAdapter() == null) {
                                       return;
                                   }
                                   List<Object> data = getView().getAdapter().getData();
                                   // Scans the adapter rows, skipping the head placeholder and
                                   // other non-group rows, and removes only the first group whose
                                   // id matches. If none match, nothing on screen changes.
                                   for (int i = 0; i < data.size(); i++) {
                                       if (!(data.get(i) instanceof UserComicWorksGroup)) {
                                           continue;
                                       }
                                       if (!((UserComicWorksGroup) data.get(i)).getGroup_id().equals(group.getGroup_id())) {
                                           continue;
                                       }
                                       getView().getAdapter().remove(i);
                                       getView().getAdapter().notifyDataSetChanged();
                                       ToastUtils.show(R.string.plan_delete_success);
                                       // Tells other screens through EventBus that a series
                                       // changed. The event code 2 is passed on as given.
                                       EventBus.getDefault().post(SerialEvent.comicEvent(2));
                                       // After removal, a list holding only the head placeholder
                                       // counts as empty. For example, deleting the last of one
                                       // group leaves size 1 with a PlaceHolderData at 0, so the
                                       // empty layout is shown.
                                       if (getView().getAdapter().getData().size() == 1 && getView().getAdapter().getItem(0) instanceof PlaceHolderData) {
                                           getView().showEmpty();
                                       }
                                       break;
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().dismissLoadingDialog();
                                // The error's message is shown as a toast.
                                ToastUtils.show(throwable.getMessage());
                            }
                        });
    }

    /**
     * Callbacks the presenter uses to drive the screen. The loading-dialog pair brackets the
     * delete request, and getAdapter lets the presenter remove deleted rows directly.
     */
    public interface View extends MvpView {

        void resetData(List<UserComicWorksGroup> data);

        void addPageData(List<UserComicWorksGroup> data);

        void showLoading();

        void closeLoading();

        void showLoadingFail();

        void showEmpty();

        void setRefreshing(boolean refresh);

        void setEnableLoadMore(boolean refresh);

        void goCreateMovieSerialize();

        void goMovieSerialize(UserComicWorksGroup item);

        void goCreateMovieSingle(UserComicWorksGroup item);

        void showDelDialog(UserComicWorksGroup item, CommonDialog.ICommonDialogCancelCallback listener);

        MultipleRecyclerAdapter getAdapter();

        void showLoadingDialog();

        void dismissLoadingDialog();
    }
}
