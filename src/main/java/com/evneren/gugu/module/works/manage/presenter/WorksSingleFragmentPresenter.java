/*
 * Presenter for a list of a user's works that loads pages from the comic repository and answers
 * the view's clicks on each item: open, edit, more menu, publish or unpublish, delete, share and
 * add animation. Each item's getType() picks the path: type 4 goes to comic repository and comic
 * screen calls, type 14 to drama repository and H5PlaysActivity calls, and other types mostly do
 * nothing. refresh must run before loadMore, because it resets the shared page counter and stores
 * the share text that drama shares use. Each network result is applied to the list returned by the
 * view's adapter and to that adapter's item notifications, so the list and the server stay in step
 * without reloading.
 */
package com.evneren.gugu.module.works.manage.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.comic.UserSingleComicList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.history.PublishHistoryActivity;
import com.evneren.gugu.module.works.manage.PublishWorksAsDraftCommand;
import com.evneren.gugu.module.works.manage.WorksSingleFragment;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WorksSingleFragmentPresenter extends MvpPresenter<WorksSingleFragmentPresenter.View> implements OnCommandListener {
    /**
     * Number of the next page to request; refresh sets it to 1 and each successful response adds
     * 1, so after a refresh and two load-mores it is 4.
     */
    protected int page = 1;
    /**
     * Passed as the last argument to both H5PlaysActivity calls, from an item tap and from an edit
     * tap, so both paths hand over the same value.
     */
    public static final int EDIT_DRAMA_BY_ID = 1;
    /**
     * The four menu lists are built on first use by onClickMore and then reused for every later
     * item with the same type and published state.
     */
    private List<H5DreamTitleVal> comicPublishMenuList;
    private List<H5DreamTitleVal> comicDraftMenuList;
    private List<H5DreamTitleVal> playsPublicMenuList;
    private List<H5DreamTitleVal> playsPrivateMenuList;
    /**
     * Drama share description from the latest successful refresh; it stays null until one succeeds
     * and is read only by the type 14 branch of onClickShare.
     */
    private String dramaShareDesc;

    /**
     * Callbacks the presenter drives; the view owns the adapter whose data list the presenter
     * edits in place after publish, unpublish and delete.
     */
    public interface View extends MvpView {
        Context getContext();

        void setHeadData(Object o);

        void resetData(List<UserSingleComic> list);

        void setRefreshing(boolean b);

        void addPageData(List<UserSingleComic> list);

        void closeLoading();

        void showLoadingFail();

        void showEmpty();

        void setEnableLoadMore(boolean enable);

        void showLoading();

        LoadMoreRecyclerAdapter getAdapter();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void showDelComicErrorDialog(String msg);

        void showOnlyComicEmpty();

        void showOnlyComicPlayEmpty();

        void notifyDataItem(int position);

        void showMorMenu(List<H5DreamTitleVal> menuList, UserSingleComic data, android.view.View view);

        void showConfirmDialog(ConfirmCommand confirmCommand);

        void showDelDialog(String content, ICustomDialog iCustomDialog);

        void showShareView(ShareUtil.ShareModel shareModel, OnShareResultListener onShareResultListener);
    }

    public WorksSingleFragmentPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Reloads from page 1 and replaces the whole list; is_reload true skips the full-screen
     * loading state, so an in-place reload keeps showing the current content while it runs.
     */
    public void refresh(final boolean is_reload) {
        // Reset before the request so the request asks for page 1 and a later loadMore continues
        // from page 2.
        page = 1;
        // The third argument is the same 0 that loadMore sends, so both calls ask for the same
        // kind of list.
        RepositoryProvider.getComicRepository().getUserSingleList(SettingsManagement.getUserId(), page, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!is_reload)
                            getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .compose(this.<UserSingleComicList>bindToLifecycle())
                .subscribe(new Consumer<UserSingleComicList>() {
                    @Override
                    public void accept(UserSingleComicList comicList) {
                        // Read before the list checks, so a response with an empty list still
                        // updates the drama share text.
                        dramaShareDesc = comicList.share_info.getDrama_share_desc();
                        // Incremented only on success; a failed refresh leaves page at 1.
                        page++;
                        getView().setHeadData(new WorksSingleFragment.HeaderHolderData(0));
                        getView().resetData(comicList.list);
                        // A null or empty list shows the empty state instead of closing the
                        // loading view.
                        if (comicList.list == null || comicList.list.size() == 0) getView().showEmpty();
                        else
                            getView().closeLoading();

                        // A full page of 30 items means more may exist, so load-more stays on; 30
                        // items enables it and 12 disables it, and a null list disables it.
                        getView().setEnableLoadMore(comicList.list == null || comicList.list.size() < 30 ? false : true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Appends the page held in page to the current list; it has no loading indicator of its own
     * and relies on refresh having set page first.
     */
    public void loadMore() {
        RepositoryProvider.getComicRepository().getUserSingleList(SettingsManagement.getUserId(), page, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UserSingleComicList>bindToLifecycle())
                .subscribe(new Consumer<UserSingleComicList>() {
                    @Override
                    public void accept(UserSingleComicList comicList) {
                        // The counter only advances on success, so after a failed load-more the
                        // next call asks for the same page again.
                        page++;
                        getView().addPageData(comicList.list);
                        // Uses the same page size of 30 as refresh: a short or null page ends
                        // paging.
                        getView().setEnableLoadMore(comicList.list != null && comicList.list.size() >= 30 ? true : false);
                        //加载数据量:30
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }





    /**
     * Opens an item by type: type 4 opens a draft reader when published is 0 and the normal reader
     * otherwise, and type 14 opens the H5 editor. The view's context must be an Activity for the
     * type 14 cast to succeed.
     */
    public void onClickItem(final UserSingleComic comic) {
        int workType = comic.getType();
        // Tracked before the switch, so it is counted for every type, including types that open
        // nothing.
        AnalyticsUtil.trackEvent("w45");
        switch (workType) {
            case 4:
                if (comic.getPublished() == 0) {
                    ReadComicUtil.openDraft(new ContextProxy(getView().getContext()), comic.getSingle_id());
                } else {
                    ReadComicUtil.open(new ContextProxy(getView().getContext()), comic.getSingle_id());
                }
                break;
            case 14:
                H5PlaysActivity.editDramaByID((Activity) getView().getContext(), comic.getSingle_id(), EDIT_DRAMA_BY_ID);
                break;
            default:
        }
    }

    /**
     * Only type 4 items react; the true result reports that the long press was handled, and every
     * other type returns false so it is left to other handling.
     */
    public boolean onLongClickItem(UserSingleComic comic) {
        if (comic.getType() == 4) {
            PublishHistoryActivity.openComicPublishHistory(new ContextProxy(getView().getContext()), comic.getSingle_id());
            return true;
        }
        return false;
    }

    /**
     * Item spacing for the list: 10 dp converted to pixels by ScreenUtil.dpToPx.
     */
    public int getItemDecorationSize() {
        return ScreenUtil.dpToPx(10);
    }

    /**
     * These fixed-value hooks are public and non-final, so a subclass presenter can change what
     * the shared list view shows.
     */
    public boolean isShowMark() {
        return true;
    }

    public int getMode() {
        return 0;
    }

    public boolean isShowMore() {
        return true;
    }


    /**
     * Sends type 4 items to the comic editor and type 14 items to the H5 content editor; trackEdit
     * runs first for every type, even one neither branch handles.
     */
    public void onClickEdit(UserSingleComic comic) {
        AnalyticsUtil.trackEvent("w48");
        trackEdit(comic);
        int workType = comic.getType();
        switch (workType) {
            case 4:
                CreationPresenter.editComic(new ContextProxy(getView().getContext()), comic.getSingle_id());
                break;
            case 14:
                H5PlaysActivity.editDramaContentByID((Activity) getView().getContext(), comic.getSingle_id(), EDIT_DRAMA_BY_ID);

                break;
        }
    }

    /**
     * Called on every edit tap; subclasses add their own tracking.
     */
    public void trackEdit(UserSingleComic data) {
    }

    /**
     * Shows the more menu for an item, picking one of four cached lists by type and published
     * state. For type 4, only published values 1 and 0 show a menu; for type 14, any value other
     * than 1 uses the private list.
     */
    public void onClickMore(UserSingleComic comic, android.view.View anchorView) {
        int workType = comic.getType();
        switch (workType) {
            case 4:
                if (comic.getPublished() == 1) {
                    if (comicPublishMenuList == null) {
                        comicPublishMenuList = getMenuList(4, true);
                    }
                    getView().showMorMenu(comicPublishMenuList, comic, anchorView);
                } else if (comic.getPublished() == 0) {
                    if (comicDraftMenuList == null){
                        comicDraftMenuList = getMenuList(4, false);
                    }
                    getView().showMorMenu(comicDraftMenuList, comic, anchorView);
                }
                break;
            case 14:
                if (comic.getPublished() == 1) {
                    if (playsPublicMenuList == null){
                        playsPublicMenuList = getMenuList(14, true);
                    }
                    getView().showMorMenu(playsPublicMenuList, comic, anchorView);
                } else {
                    if(playsPrivateMenuList == null){
                        playsPrivateMenuList = getMenuList(14, false);
                    }
                    getView().showMorMenu(playsPrivateMenuList, comic, anchorView);
                }
                break;
        }
    }

    /**
     * Builds entries with ids 0, 1 and 2 from string resources, where pos picks the wording of
     * entry 0 (4 or otherwise) and isPublish picks which of its two strings is used. For an
     * unpublished item, entry 0 is removed and the list keeps ids 1 and 2 without renumbering, so
     * a consumer keyed on id still sees delete as 1 and share as 2.
     */
    private List<H5DreamTitleVal> getMenuList(int pos, boolean isPublish) {
        List<H5DreamTitleVal> menuList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            H5DreamTitleVal h5DramaMenu = new H5DreamTitleVal();
            h5DramaMenu.id = i;
            switch (i) {
                case 0:
                    if (pos == 4) {
                        // Each break inside this if and else ends the switch, so case 0 never
                        // falls through into case 1.
                        h5DramaMenu.title = getView().getContext().getResources().getString(isPublish ? R.string.dialog_production_unpublish : R.string.creating_publish);
                        break;
                    } else {
                        h5DramaMenu.title = getView().getContext().getResources().getString(isPublish ? R.string.activity_my_works_menu_plays_private : R.string.activity_my_works_menu_plays_publish);
                        break;
                    }

                case 1:
                    h5DramaMenu.title = getView().getContext().getResources().getString(R.string.dialog_production_delete);
                    break;
                case 2:
                    h5DramaMenu.title = getView().getContext().getResources().getString(R.string.mta_share);
                    break;
            }
            menuList.add(h5DramaMenu);
        }
        // Removes by index after the loop, so entry 0 is always the one dropped.
        if (!isPublish) {
            menuList.remove(0);
        }
        return menuList;
    }


    public void onClickCreateComic() {
        CreationPresenter.createComic(new ContextProxy(getView().getContext()));
    }

    /**
     * Does nothing unless the view object is itself a support Fragment, because the activity to
     * launch from comes from that fragment.
     */
    public void onClickCreatePlays() {
        if (getView() instanceof Fragment) {
            AddDramaSingleActivity.openCreate(((Fragment) getView()).getActivity());
        }
    }

    /**
     * A published item (published 1) first shows a confirmation dialog that carries its type and
     * id; any other value publishes right away by type. The unpublish request runs from
     * onRejectConfirmCommand, not from this method.
     */
    public void onClickPublishOrDraft(final UserSingleComic data) {
        if (data.getPublished() == 1) {
            getView().showConfirmDialog(new PublishWorksAsDraftCommand(data.getType(), data.getSingle_id()));
        } else {
            AnalyticsUtil.trackEvent("w46");
            int workType = data.getType();
            switch (workType) {
                case 4:
                    publishDraftComic(data.getSingle_id());
                    break;
                case 14:
                    publishDrama(data);
                    break;

            }
        }
    }


    /**
     * Publishes a type 14 item, wraps the request in the loading dialog and, on success, sets
     * published to 1 on the first list entry with the same single_id and refreshes only that row.
     */
    private void publishDrama(final UserSingleComic data) {
        RepositoryProvider.getDramaRepository().publishDrama(data.getSingle_id())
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
                .compose(WorksSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement element) {
                        // A null adapter skips the row update, but the success toast still shows.
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> datas = getView().getAdapter().getData();
                            for (int i = 0; i < datas.size(); i++) {
                                if (data.getSingle_id().equals(datas.get(i).getSingle_id())) {
                                    datas.get(i).setPublished(1);
                                    getView().notifyDataItem(i);
                                    break;
                                }
                            }
                        }
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Mirror of publishDrama for unpublishing: on success the matching row's published becomes 0,
     * and no toast is shown.
     */
    private void unPublishDrama(final String worksId) {
        RepositoryProvider.getDramaRepository().unPublishDrama(worksId)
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
                .compose(WorksSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement data) {
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> datas = getView().getAdapter().getData();
                            for (int i = 0; i < datas.size(); i++) {
                                if (worksId.equals(datas.get(i).getSingle_id())) {
                                    datas.get(i).setPublished(0);
                                    getView().notifyDataItem(i);
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Publishes a type 4 draft. The loading dialog is shown from doOnSubscribe, which sits above
     * subscribeOn(mainThread) so it runs on the main thread, and it is skipped if the subscription
     * was already disposed. Failures are logged and their description is toasted, while
     * doOnTerminate closes the dialog on both outcomes.
     */
    private void publishDraftComic(final String comicId) {
        RepositoryProvider.getComicRepository().publishDraftComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(WorksSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement ignored) {
                        // Same row update as publishDrama: the first entry whose single_id matches
                        // is marked published and redrawn alone.
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> datas = getView().getAdapter().getData();
                            for (int i = 0; i < datas.size(); i++) {
                                if (comicId.equals(datas.get(i).getSingle_id())) {
                                    datas.get(i).setPublished(1);
                                    getView().notifyDataItem(i);
                                    break;
                                }
                            }
                        }
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Unpublishes a type 4 item with the same threading and loading dialog as publishDraftComic;
     * on success the matching row's published becomes 0.
     */
    private void unPublishComic(final String comicId) {
        RepositoryProvider.getComicRepository().unPublishComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(WorksSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement data) {
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> datas = getView().getAdapter().getData();
                            for (int i = 0; i < datas.size(); i++) {
                                if (comicId.equals(datas.get(i).getSingle_id())) {
                                    datas.get(i).setPublished(0);
                                    getView().notifyDataItem(i);
                                    break;
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                    }
                });
    }


    /**
     * Types other than 4 and 14 are ignored, so no delete dialog opens for them.
     */
    public void onClickDel(UserSingleComic comic) {
        int type = comic.getType();
        switch (type) {
            case 4:
                delComic(comic);
                break;
            case 14:
                delDrama(comic);
                break;
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request, and the
     * negative button does nothing. Success goes through onDeleteWorksSuccess, and failure only
     * closes the loading dialog.
     */
    public void delDrama(final UserSingleComic data) {
        String content = getView().getContext().getString(R.string.activity_my_works_del_drama);
        getView().showDelDialog(content, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                RepositoryProvider.getDramaRepository().delDrama(data.getSingle_id())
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
                        .compose(WorksSingleFragmentPresenter.this.<JsonElement>bindToLifecycle())
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement element) {
                                onDeleteWorksSuccess(data);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                getView().dismissLoadingDialog();
                            }
                        });
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    /**
     * Same confirm-then-delete flow as delDrama, except that a failure also shows an error dialog
     * with the description from ExceptionUtils.
     */
    public void delComic(final UserSingleComic data) {
        String content = getView().getContext().getString(R.string.gugu_customdialog_message_deletecomics);
        getView().showDelDialog(content, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                RepositoryProvider.getComicRepository().delComic(data.getSingle_id())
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
                        .compose(WorksSingleFragmentPresenter.this.bindToLifecycle())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object result) {
                                onDeleteWorksSuccess(data);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                getView().dismissLoadingDialog();
                                getView().showDelComicErrorDialog(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }


    /**
     * The unpublish request for a confirmed published item is sent from here: the command's work
     * type picks the comic or drama call, and commands of other classes are ignored.
     */
    @Override
    public void onRejectConfirmCommand(ConfirmCommand command) {
        if (command instanceof PublishWorksAsDraftCommand) {
            PublishWorksAsDraftCommand publishCommand = (PublishWorksAsDraftCommand) command;
            int workType = publishCommand.getWorkType();
            switch (workType) {
                case 4:
                    unPublishComic(publishCommand.getWorksId());
                    break;
                case 14:
                    unPublishDrama(publishCommand.getWorksId());
                    break;
            }
        }
    }

    /**
     * Accepting the confirmation leaves the item as it is.
     */
    @Override
    public void onAcceptConfirmCommand(ConfirmCommand command) {

    }

    /**
     * Shared by both delete paths and protected so subclasses can extend it. It removes the first
     * entry with the same single_id and redraws the whole list, then posts a sticky EventBus event
     * chosen by type so subscribers that register later still receive it. It shows the empty state
     * once no entries remain. The event and the empty check run only when the adapter is non-null;
     * the toast and tracking always run.
     */
    protected void onDeleteWorksSuccess(UserSingleComic data) {
        AnalyticsUtil.trackEvent("w50");
        ToastUtils.show(R.string.gugu_ga_toast_succeed);
        if (getView().getAdapter() != null) {
            List<UserSingleComic> datas = getView().getAdapter().getData();
            for (int i = 0; i < datas.size(); i++) {
                if (data.getSingle_id().equals(datas.get(i).getSingle_id())) {
                    // Removes by object after matching the id, then breaks at once, so the loop
                    // never reads past a shifted index.
                    datas.remove(datas.get(i));
                    getView().getAdapter().notifyDataSetChanged();
                    break;
                }
            }
            int type = data.getType();
            // Type 4 posts CommonEvent(11); every other type, not only 14, posts DramaAddEvent(6,
            // null).
            if(type == 4)EventBus.getDefault().postSticky(new CommonEvent(11));
            else    EventBus.getDefault().postSticky(new DramaAddEvent(6, null));


            if (datas.size() <= 0) {
                getView().showEmpty();
            }

        }
    }

    /**
     * Builds a share model by type and shows the share view. After a completed share it tracks the
     * event and reports the share to the repository. Failed and cancelled shares do nothing.
     */
    public void onClickShare(final UserSingleComic data) {
        int workType = data.getType();
        switch (workType) {
            case 4:
                // An empty motion_json selects the plain comic share model; any non-empty value
                // selects the flash comic model, which takes no nickname.
                if (TPUtil.isStrEmpty(data.getMotion_json())) {
                    ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createComicShareModel(true, data.getTitle(), data.getNickName(), data.getSingle_id(), data.getTitle_image());
                    getView().showShareView(shareModel, new OnShareResultListener() {
                        @Override
                        public void onShareComplete(String channelName) {
                            AnalyticsUtil.trackEvent("w49");
                            // ignoreElements().subscribe() sends the report and drops its result,
                            // so the share view does not wait for it.
                            RepositoryProvider.getComicRepository().shareComic(data.getSingle_id())
                                    .ignoreElements().subscribe();
                        }

                        @Override
                        public void onShareFail(String errorMsg) {
                        }

                        @Override
                        public void onShareCancel() {
                        }
                    });
                } else {//闪动漫画
                    ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createFlashComicShareModel(true, data.getSingle_id(), data.getTitle(), data.getTitle_image());
                    getView().showShareView(shareModel, new OnShareResultListener() {
                        @Override
                        public void onShareComplete(String s) {
                            AnalyticsUtil.trackEvent("w49");
                            RepositoryProvider.getComicRepository().shareComic(data.getSingle_id())
                                    .ignoreElements().subscribe();
                        }

                        @Override
                        public void onShareFail(String s) {

                        }

                        @Override
                        public void onShareCancel() {

                        }
                    });
                }
                break;
            case 14:
                // Uses dramaShareDesc from the last successful refresh, which is null if no
                // refresh has succeeded yet.
                ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createDramaShareModel(data.getSingle_id(), data.getTitle(), dramaShareDesc, data.getTitle_image());
                getView().showShareView(shareModel, new OnShareResultListener() {
                    @Override
                    public void onShareComplete(String channelName) {
                        AnalyticsUtil.trackEvent("w49");
                        // Both consumers are empty, so the report's outcome is not shown; the
                        // error consumer keeps a failure from reaching RxJava's global error
                        // handler.
                        RepositoryProvider.getDramaRepository().shareDrama(data.getSingle_id())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                    }
                                });
                    }

                    @Override
                    public void onShareFail(String errorMsg) {
                    }

                    @Override
                    public void onShareCancel() {
                    }
                });
                break;
        }
    }

    /**
     * A comicType of 1 stops with a toast before anything opens; otherwise the flash creator opens
     * for a result only when the view is a Fragment, so the result returns to that fragment. The
     * tracking call runs even when the toast path returns early.
     */
    public void onClickAddDynamicComic(UserSingleComic data) {
        AnalyticsUtil.trackEvent("w47");
        if (data.getComicType() == 1) {
            ToastUtils.show("全景漫画不能添加动画哦！");
            return;
        }
        if (getView() instanceof Fragment) {
            CreationFlashActivity.openForResult((Fragment) getView(), data.getSingle_id());
        }
    }
}
