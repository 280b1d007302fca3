/*
 * Loads the user's drama entries from the drama repository page by page and hands them to the
 * view, building on WorksSingleFragmentPresenter. refresh resets the shared page counter to 1 and
 * replaces the list. loadMore requests whatever page the counter holds and appends the result, so
 * it only makes sense after a refresh. Every loaded item is tagged with type 14, which delDrama
 * checks when it removes a confirmed deletion from the adapter. Edit and publish/draft clicks log
 * an analytics event and then defer to the base class.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.works.manage.WorksSingleFragment;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 作品管理-剧本-单话
 */
public class ComicPlaysSingleFragmentPresenter extends WorksSingleFragmentPresenter {
    public ComicPlaysSingleFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void refresh(final boolean is_reload) {
        // Starting from 1 makes this a fresh load; a successful response moves page to 2, so the
        // next loadMore asks for page 2.
        page = 1;

        RepositoryProvider.getDramaRepository()
                .getManageDramaList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // showLoading runs only when is_reload is false, so a reload does not show
                        // the loading state.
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
                        // page advances only on success, so a failed request is retried with the
                        // same page number.
                        page++;

                        for (int i = 0; i < list.size(); i++) {
                            // Tagging each item with 14 matters later: delDrama removes an adapter
                            // entry only when the deleted item carries type 14.
                            list.get(i).setType(14);
                        }

                        // The header is built with 3, the same value getMode returns for this
                        // presenter.
                        getView().setHeadData(new WorksSingleFragment.HeaderHolderData(3));
                        getView().resetData(list);


                        // An empty first page shows the drama-specific empty state; the loading
                        // view is not closed in this branch and load-more is left as it was.
                        if (list == null || list.size() == 0) {
                            getView().showOnlyComicPlayEmpty();
                        } else {
                            getView().closeLoading();
                            // The list is non-empty here, so load more is always turned on.
                            getView().setEnableLoadMore(list.size() > 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed refresh leaves page at 1 and shows the load-failure state.
                        getView().showLoadingFail();
                    }
                });


    }

    @Override
    public void loadMore() {
        RepositoryProvider.getDramaRepository()
                .getManageDramaList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserSingleComic>>bindToLifecycle())
                .subscribe(new Consumer<List<UserSingleComic>>() {
                    @Override
                    public void accept(List<UserSingleComic> list) throws Exception {
                        page++;

                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setType(14);
                        }

                        getView().addPageData(list);
                        // An empty page turns load more off, which ends paging until the next
                        // refresh.
                        getView().setEnableLoadMore(list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On failure page is not advanced and paging stops; a refresh is needed to
                        // turn it back on.
                        getView().setEnableLoadMore(false);
                    }
                });
    }

    @Override
    public int getItemDecorationSize() {
        // Spacing between items: 10dp converted to pixels for the device's density.
        return ScreenUtil.dpToPx(10f);
    }


    @Override
    public void delDrama(final UserSingleComic data) {
        String message = getView().getContext().getString(R.string.activity_my_works_del_drama);


        // The delete request is sent only from the dialog's positive button; the negative button
        // does nothing.
        getView().showDelDialog(message, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                RepositoryProvider.getDramaRepository()
                        .delDrama(data.getSingle_id())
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
                                // doOnTerminate runs on both success and error, so the loading
                                // dialog is dismissed either way.
                                getView().dismissLoadingDialog();
                            }
                        })
                        .compose(ComicPlaysSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement jsonElement) throws Exception {
                                ToastUtils.show(R.string.gugu_ga_toast_succeed);
                                // The adapter's list is edited in place instead of being reloaded:
                                // the first entry with the same single_id is removed, but only if
                                // the deleted item has type 14. The loop breaks right after the
                                // removal, so the shifted indices are never visited.
                                if (null != getView().getAdapter()) {
                                    List list = getView().getAdapter().getData();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (data.getSingle_id().equals(((UserSingleComic) list.get(i)).getSingle_id())
                                                && data.getType() == 14) {
                                            list.remove(list.get(i));
                                            getView().getAdapter().notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    // When the last entry is gone, the empty state is shown and a
                                    // sticky DramaAddEvent(6, null) is posted; because it is
                                    // sticky, subscribers that register later still receive it.
                                    if (list.size() <= 0) {
                                        getView().showOnlyComicPlayEmpty();
                                        EventBus.getDefault().postSticky(new DramaAddEvent(6, null));
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().dismissLoadingDialog();
                            }
                        });
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    @Override
    public void onClickPublishOrDraft(UserSingleComic data) {
        // The analytics event is logged before the base class handles the click.
        AnalyticsUtil.trackEvent("xqb227");
        super.onClickPublishOrDraft(data);
    }

    @Override
    public void onClickEdit(UserSingleComic data) {
        AnalyticsUtil.trackEvent("xqb228");
        super.onClickEdit(data);
    }

    @Override
    public int getMode() {
        return 3;
    }
}
