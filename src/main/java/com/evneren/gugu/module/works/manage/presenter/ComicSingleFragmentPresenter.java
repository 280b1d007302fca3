/*
 * Loads the user's comic entries from the comic repository page by page and hands them to the
 * view, building on WorksSingleFragmentPresenter. refresh resets the shared page counter to 1 and
 * replaces the list. Each successful load or loadMore advances the counter, so later loadMore
 * calls fetch the next page. Every item is tagged with type 4, which delComic checks when it
 * removes a confirmed deletion from the adapter. The create and edit clicks open creation flows
 * through CreationPresenter, and a failed delete shows the error's description in a dialog.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComicSingleFragmentPresenter extends WorksSingleFragmentPresenter {


    public ComicSingleFragmentPresenter(@NonNull View view) {
        super(view);
    }


    @Override
    public void refresh(final boolean is_reload) {
        // Resetting to 1 starts a fresh load; a successful response moves page to 2 for the first
        // loadMore.
        page = 1;

        RepositoryProvider.getComicRepository()
                .getComicCreateComicList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // showLoading runs only when is_reload is false.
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
                .compose(this.<List<UserSingleComic>>bindToLifecycle())
                .subscribe(new Consumer<List<UserSingleComic>>() {
                    @Override
                    public void accept(List<UserSingleComic> list) throws Exception {
                        page++;

                        for (int i = 0; i < list.size(); i++) {
                            // Type 4 is what delComic requires of the deleted item before it
                            // removes a matching adapter entry.
                            list.get(i).setType(4);
                        }

                        // The adapter is reset before the empty check, so an empty response also
                        // clears any previous entries.
                        getView().resetData(list);

                        if (list == null || list.size() == 0) {
                            getView().showOnlyComicEmpty();
                        } else {
                            getView().closeLoading();
                        }
                        // Load more is turned on only when this first page returned items.
                        getView().setEnableLoadMore(list.size() > 0);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Failure leaves page at 1 and shows the load-failure state.
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void loadMore() {
        RepositoryProvider.getComicRepository()
                .getComicCreateComicList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserSingleComic>>bindToLifecycle())
                .subscribe(new Consumer<List<UserSingleComic>>() {
                    @Override
                    public void accept(List<UserSingleComic> list) throws Exception {
                        // page advances only on success, so a failed call is retried with the same
                        // page number.
                        page++;

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setType(4);
                        }
                        getView().addPageData(list);
                        // An empty page ends paging until the next refresh.
                        getView().setEnableLoadMore(list.size() > 0);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed page is not retried automatically; paging stays off until
                        // refresh turns it back on.
                        getView().setEnableLoadMore(false);
                    }
                });
    }

    @Override
    public void onClickCreateComic() {
        // The view's context is wrapped in a ContextProxy before CreationPresenter starts the
        // comic creation flow.
        CreationPresenter.createComicAutoOpenSerialize(new ContextProxy(getView().getContext()));
    }

    @Override
    public void onClickEdit(UserSingleComic data) {
        // Editing is keyed by the item's single_id only.
        CreationPresenter.editComicAutoOpenSerialize(new ContextProxy(getView().getContext()), data.getSingle_id());
    }

    @Override
    public void delComic(final UserSingleComic data) {
        String message = getView().getContext().getString(R.string.gugu_customdialog_message_deletecomics);
        // The delete request is sent only after the user confirms; the negative button does
        // nothing.
        getView().showDelDialog(message, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                RepositoryProvider.getComicRepository()
                        .delComic(data.getSingle_id())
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
                                // Runs on both success and error, so the loading dialog always
                                // closes.
                                getView().dismissLoadingDialog();
                            }
                        })
                        .compose(ComicSingleFragmentPresenter.this.<Object>bindToLifecycle())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object jsonElement) throws Exception {
                                ToastUtils.show(R.string.gugu_ga_toast_succeed);
                                if (null != getView().getAdapter()) {
                                    // The adapter's list is edited in place: the first entry with
                                    // the deleted single_id is removed, provided the deleted item
                                    // has type 4. The loop breaks right after removing it, so the
                                    // shifted indices are never visited.
                                    List list = getView().getAdapter().getData();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (data.getSingle_id().equals(((UserSingleComic) list.get(i)).getSingle_id())
                                                && data.getType() == 4) {
                                            list.remove(list.get(i));
                                            getView().getAdapter().notifyDataSetChanged();
                                            break;
                                        }
                                    }

                                    // When nothing is left, the comic empty state is shown and a
                                    // sticky CommonEvent(11) is posted; because it is sticky,
                                    // subscribers that register later still receive it.
                                    if (list.size() <= 0) {
                                        getView().showOnlyComicEmpty();
                                        EventBus.getDefault().postSticky(new CommonEvent(11));
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().dismissLoadingDialog();
                                // Unlike the drama presenter, a failed delete shows the
                                // exception's description to the user in a dialog.
                                getView().showDelComicErrorDialog(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }


    @Override
    public int getMode() {
        // 2 is this presenter's mode value; the drama single-episode presenter returns 3.
        return 2;
    }


}
