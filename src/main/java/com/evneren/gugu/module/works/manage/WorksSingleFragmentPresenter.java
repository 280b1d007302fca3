/*
 * Presents the current user's single works, which come in two kinds: type 4 is a comic and type 14
 * is a drama. refresh and loadMore page through the comic repository using the shared page
 * counter. Clicks on an item, its edit button or its more menu are routed by type and by the
 * published flag (0 or 1) to H5 screens, the comic editor or repository calls. Publish, unpublish
 * and delete requests show a loading dialog while pending. On success they change the adapter's
 * own data in place, matched by single id, and then notify the view. Sharing a drama uses the
 * description kept from the last successful refresh.
 */
package com.evneren.gugu.module.works.manage;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.comic.UserSingleComicList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Each screen action goes through getView(), so every method here assumes the View is still
 * attached when it is called and when its callbacks run.
 */
public class WorksSingleFragmentPresenter extends MvpPresenter<WorksSingleFragmentPresenter.View> {
    /**
     * Passed as the last argument to both H5PlaysActivity edit calls, so the item-click edit and
     * the content edit hand over the same value.
     */
    public static final int EDIT_DRAMA_BY_ID = 1;
    /**
     * Page number that the next request will ask for. refresh sets it to 1 and each successful
     * load moves it on by one. For example, refresh fetches page 1 and leaves 2, then loadMore
     * fetches page 2 and leaves 3. A failed request leaves it unchanged, so a retry asks for the
     * same page again.
     */
    private int page = 1;

    /**
     * The four menu lists stay null until the first onClickMore for that type and published state.
     * After that the same list instance is reused for every later item of that kind.
     */
    private List<H5DreamTitleVal> comicPublishMenuList;
    private List<H5DreamTitleVal> comicDraftMenuList;
    private List<H5DreamTitleVal> playsPublicMenulist;
    private List<H5DreamTitleVal> playsPrivateMenulist;
    /**
     * Taken from share_info on every successful refresh; loadMore does not touch it. It stays null
     * until a refresh has succeeded, and onClickShare passes it as is into the drama share model.
     */
    private String dramaShareDesc;

    public WorksSingleFragmentPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Restarts from page 1 and replaces the whole list. When is_reload is true the full-screen
     * loading view is skipped, leaving any other progress display to the caller.
     */
    public void refresh(final boolean is_reload) {
        page = 1;
        RepositoryProvider.getComicRepository().getUserSingleList(
                SettingsManagement.getUserId(), page, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when the request is subscribed, so the loading view appears before
                        // any network result arrives.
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
                .compose(bindToLifecycle())
                .subscribe(new Consumer<UserSingleComicList>() {
                    @Override
                    public void accept(UserSingleComicList data) throws Exception {
                        dramaShareDesc = data.share_info.getDrama_share_desc();
                        // The page moves on before the view is updated, so a loadMore triggered
                        // from inside resetData already asks for page 2.
                        page ++;
                        // The list is replaced even when it is null or empty, which clears the
                        // rows of an earlier load before the empty state is shown.
                        getView().resetData(data.list);
                        if (data.list == null || data.list.size() == 0) {
                            getView().showEmpty();
                        }else {
                            getView().closeLoading();
                        }
                        // More pages are offered only when this page is full at 30 or more items.
                        // With 30 items load-more is enabled; with 12, or with a null list, it is
                        // turned off.
                        getView().setEnableLoadMore(data.list != null && data.list.size() >= 30);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure no data is replaced, and page keeps the value 1 that was set
                        // before the request.
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Asks for the current page value and appends the result. It shows no loading view of its own
     * and leaves empty handling to the view, so addPageData may receive null or an empty list.
     */
    public void loadMore() {
        RepositoryProvider.getComicRepository().getUserSingleList(SettingsManagement.getUserId(), page, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<UserSingleComicList>() {
                    @Override
                    public void accept(UserSingleComicList data) throws Exception {
                        page ++;
                        getView().addPageData(data.list);
                        // The same rule of 30 items as in refresh: a short last page stops any
                        // further loadMore calls.
                        getView().setEnableLoadMore(data.list != null && data.list.size() >= 30);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed later page uses the same fail state as a failed first page.
                        // page does not advance, so the same page is requested again.
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Opens the item's own screen. For a comic, published == 0 opens the draft view and any other
     * value opens the published view. A drama opens its editor. Types other than 4 and 14 do
     * nothing.
     */
    public void onClickItem(UserSingleComic data) {
        switch (data.getType()) {
            case 4: // comic
                UmengTrackUtils.track(UMActionId.UM_20171116_75);
                if (data.getPublished() == 0) {
                    H5Activity.openDraft(getView().getContext(), data.getSingle_id());
                } else {
                    H5Activity.open(getView().getContext(), data.getSingle_id());
                }
                break;
            case 14: // drama
                UmengTrackUtils.track(UMActionId.UM_20171116_76);
                // The cast requires the View's context to be an Activity; any other Context would
                // throw ClassCastException.
                H5PlaysActivity.editDramaByID((Activity) getView().getContext(), data.getSingle_id(), EDIT_DRAMA_BY_ID);
                break;
        }
    }

    /**
     * For a comic, builds a Comics record from the list row and stores it in UserDraftManager,
     * then opens CreateActivity with the row's id, title and data JSON. A drama opens the content
     * editor instead. Other types are ignored.
     */
    public void onClickEdit(UserSingleComic data) {
        switch (data.getType()) {
            case 4: // comic
                // The parsed id goes to CreateActivity; the same string is parsed again below for
                // the stored record.
                int comicId = TypeParseUtil.parseInt(data.getSingle_id());
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A533);
                Comics comics = new Comics();
                comics.setComic_id(TypeParseUtil.parseInt(data.getSingle_id()));
                // Called only after setComic_id has stored the parsed id, and before the other
                // fields are copied.
                comics.syncIds();
                comics.setTitle(data.getTitle());
                comics.setTitle_image(data.getTitle_image());
                comics.setData_json(data.getData_json());
                comics.setLast_updated(data.getLast_update());
                // The draft record is stored before the editor is opened.
                UserDraftManager.getInstance().updateComic(comics);
                CreateActivity.open(getView().getContext(), comicId, data.getTitle(), data.getData_json(), false);
                break;
            case 14: // drama
                H5PlaysActivity.editDramaContentByID((Activity) getView().getContext(), data.getSingle_id(), EDIT_DRAMA_BY_ID);
                break;
        }
    }


    /**
     * Shows the cached menu that fits the item's type and published state. A published value other
     * than 0 or 1, or a type other than 4 or 14, shows no menu.
     */
    public void onClickMore(UserSingleComic data, android.view.View anchor) {
        switch (data.getType()) {
            case 4: // comic
                if (data.getPublished() == 1) {
                    if (comicPublishMenuList == null) {
                        comicPublishMenuList = getMenuList(4, true);
                    }
                    getView().showMorMenu(comicPublishMenuList, data, anchor);
                } else if (data.getPublished() == 0) {
                    if (comicDraftMenuList == null) {
                        comicDraftMenuList = getMenuList(4, false);
                    }
                    getView().showMorMenu(comicDraftMenuList, data, anchor);
                }
                break;
            case 14: // drama
                if (data.getPublished() == 1) {
                    if (playsPublicMenulist == null) {
                        playsPublicMenulist = getMenuList(14, true);
                    }
                    getView().showMorMenu(playsPublicMenulist, data, anchor);
                } else if (data.getPublished() == 0){
                    if (playsPrivateMenulist == null) {
                        playsPrivateMenulist = getMenuList(14, false);
                    }
                    getView().showMorMenu(playsPrivateMenulist, data, anchor);
                }
                break;
        }
    }

    /**
     * Builds three items whose ids equal their positions: 0 toggles the publish state, 1 deletes
     * and 2 shares. Only the title of item 0 depends on the arguments. For example,
     * getMenuList(14, true) yields the plays-private title, then delete, then share.
     */
    private List<H5DreamTitleVal> getMenuList(int comic_type, boolean isPublishList) {
        List<H5DreamTitleVal> list = new ArrayList<>();
        // The loop always runs three times, so every list has exactly these three entries in this
        // order.
        for (int i = 0; i < 3; i++) {
            H5DreamTitleVal item = new H5DreamTitleVal();
            item.id = i;
            switch (i) {
                case 0:
                    // Any comic_type other than 4 gets the plays titles.
                    if (comic_type == 4) {
                        // For a comic, a draft list offers the publish title and a published list
                        // offers the unpublish title.
                        item.title = getView().getContext().getResources().getString(
                                !isPublishList ?
                                        R.string.creating_publish : R.string.dialog_production_unpublish);
                    } else {
                        item.title = getView().getContext().getResources()
                                .getString(!isPublishList ?
                                        R.string.activity_my_works_menu_plays_publish
                                        : R.string.activity_my_works_menu_plays_private);
                    }
                    break;
                case 1:
                    item.title = getView().getContext().getResources().getString(R.string.dialog_production_delete);
                    break;
                case 2:
                    item.title = getView().getContext().getResources().getString(R.string.mta_share);
                    break;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Asks the repository to create a new comic, with the loading dialog shown while the call is
     * pending. The returned Comics is stored in UserDraftManager, and CreateActivity is then
     * opened with that comic's id, title and data JSON.
     */
    public void onClickCreateComic() {
        RepositoryProvider.getComicRepository().createComic()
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
                        // doOnTerminate runs on both success and error, so the dialog is dismissed
                        // whichever way the request ends.
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        UmengTrackUtils.track(UMActionId.UM_20171116_87);
                        UserDraftManager.getInstance().updateComic(comics);
                        CreateActivity.open(getView().getContext(), comics.getId(), comics.getTitle(),
                                comics.getData_json(), false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * The event is tracked every time, but the create screen opens only when the View is itself a
     * Fragment; otherwise nothing opens.
     */
    public void onClickCreatePlays() {
        UmengTrackUtils.track(UMActionId.UM_20171116_88);
        if (getView() instanceof Fragment) {
            AddDramaSingleActivity.openCreate((Fragment) getView());
        }
    }

    /**
     * Toggles the publish state by type: published 1 is unpublished and published 0 is published.
     * Any other published value, or a type other than 4 or 14, does nothing.
     */
    public void onClickPublishOrDraft(final UserSingleComic data) {
        switch (data.getType()) {
            case 4: // comic
                if (data.getPublished() == 1) {
                    unPublishComic(data.getSingle_id());
                }else if (data.getPublished() == 0) {
                    publishDraftComic(data.getSingle_id());
                }
                break;
            case 14: // drama
                if (data.getPublished() == 1) {
                    unPublishDrama(data);
                }else if (data.getPublished() == 0) {
                    publishDrama(data);
                }
                break;
        }
    }

    /**
     * Publishes a drama. On success the first adapter row with the same single id is marked
     * published (1) and only that position is redrawn. Unlike publishing a comic, no success toast
     * is shown.
     */
    private void publishDrama(final UserSingleComic data) {
        RepositoryProvider.getDramaRepository().publishDrama(data.getSingle_id())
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
        })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        UmengTrackUtils.track(UMActionId.UM_20171116_83);
                        // With no adapter the server state changes, but no row is updated here.
                        if (getView().getAdapter() != null){
                            List<UserSingleComic> list = getView().getAdapter().getData();

                            // Rows are matched by single id alone, and break stops at the first
                            // match. A duplicate id further down keeps its old state.
                            for (int i = 0; i < list.size(); i++) {
                                if (data.getSingle_id().equals(list.get(i).getSingle_id())) {
                                    list.get(i).setPublished(1);
                                    getView().notifyItem(i);
                                    break;
                                }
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

    /**
     * Mirrors publishDrama, but sets published to 0 on the matching row.
     */
    private void unPublishDrama(final UserSingleComic data) {
        RepositoryProvider.getDramaRepository().unPublishDrama(data.getSingle_id())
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
        })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        UmengTrackUtils.track(UMActionId.UM_20171116_84);
                        // As in publishDrama, no local update happens without an adapter, and only
                        // the first row with a matching id changes.
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i++) {
                                if (data.getSingle_id().equals(list.get(i).getSingle_id())) {
                                    list.get(i).setPublished(0);
                                    getView().notifyItem(i);
                                    break;
                                }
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

    /**
     * Publishes a draft comic by id. It updates the matching row to published (1), shows a success
     * toast and, on error, logs and toasts a readable description.
     */
    private void publishDraftComic(final String comicId) {
        RepositoryProvider.getComicRepository().publishDraftComic(comicId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Skips the dialog if the subscription was disposed before this callback
                        // ran.
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The dialog is dismissed here on both success and error, so the error
                        // consumer below does not dismiss it again.
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        UmengTrackUtils.track(UMActionId.UM_20171116_83);
                        if (getView().getAdapter() != null){
                            List<UserSingleComic> list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i++) {
                                if (comicId.equals(list.get(i).getSingle_id())) {
                                    list.get(i).setPublished(1);
                                    getView().notifyItem(i);
                                    break;
                                }
                            }
                        }
                        // The toast is shown even when no adapter row was found or updated.
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // ExceptionUtils turns the throwable into text for the user, while
                        // LogUtils keeps the full error.
                        ToastUtils.show(
                                ExceptionUtils.getDescription(throwable)
                        );
                    }
                });
    }

    /**
     * Same threading and dialog handling as publishDraftComic, but it sets published to 0 and
     * shows no success toast.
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
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        UmengTrackUtils.track(UMActionId.UM_20171116_84);
                        if (getView().getAdapter() != null) {
                            List<UserSingleComic> list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i++) {
                                // The match uses the comicId string that was captured when the
                                // request started, not the row object.
                                if (comicId.equals(list.get(i).getSingle_id())) {
                                    list.get(i).setPublished(0);
                                    getView().notifyItem(i);
                                    break;
                                }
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

    /**
     * Deletes a comic or a drama after confirmation; other types are ignored.
     */
    public void onClickDel(final UserSingleComic data) {
        switch (data.getType()) {
            case 4: // comic
                delComic(data);
                break;
            case 14: // drama
                delDrama(data);
                break;
        }
    }

    /**
     * Asks for confirmation first. Cancelling does nothing, and only the positive button sends the
     * delete request.
     */
    private void delDrama(final UserSingleComic data) {
        String message = getView().getContext().getString(R.string.activity_my_works_del_drama);
        getView().showDelDialog(message,
                new ICustomDialog() {
                    @Override
                    public void onNegativeButton() {

                    }

                    @Override
                    public void onPositiveButton() {
                        RepositoryProvider.getDramaRepository().delDrama(data.getSingle_id())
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
                        })
                                .compose(bindToLifecycle())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement jsonElement) throws Exception {
                                        // The success toast is shown before the list is touched,
                                        // so it appears even when there is no adapter.
                                        UmengTrackUtils.track(UMActionId.UM_20171116_85);
                                        ToastUtils.show(R.string.gugu_ga_toast_succeed);
                                        if (getView().getAdapter() == null) {
                                            return;
                                        } else {
                                            List<UserSingleComic> list = getView().getAdapter().getData();

                                            for (int i = 0; i < list.size(); i++) {
                                                // data is always type 14 when it arrives through
                                                // onClickDel, so rows are in effect matched by
                                                // single id only.
                                                if (data.getSingle_id().equals(list.get(i).getSingle_id())
                                                        && data.getType() == 14) {
                                                    // The first matching row is removed from the
                                                    // adapter's own list, and the full list is redrawn.
                                                    list.remove(list.get(i));
                                                    getView().getAdapter().notifyDataSetChanged();
                                                    break;
                                                }
                                            }

                                            // Runs after the removal, so deleting the last row
                                            // switches the screen to its empty state.
                                            if (list.size() <= 0) {
                                                getView().showEmpty();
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
                });
    }

    /**
     * Same confirmation and removal flow as delDrama, for comics. On failure it also shows an
     * error dialog with the throwable's message, which may be null.
     */
    private void delComic(final UserSingleComic data) {
        String message = getView().getContext().getString(R.string.gugu_customdialog_message_deletecomics);
        getView().showDelDialog(message, new ICustomDialog() {
            @Override
            public void onNegativeButton() {

            }

            @Override
            public void onPositiveButton() {
                RepositoryProvider.getComicRepository().delComic(data.getSingle_id())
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
                })
                        .compose(bindToLifecycle())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                UmengTrackUtils.track(UMActionId.UM_20171116_85);
                                ToastUtils.show(R.string.gugu_ga_toast_succeed);
                                if (getView().getAdapter() == null) {
                                    return;
                                } else {
                                    List<UserSingleComic> list = getView().getAdapter().getData();

                                    for (int i = 0; i < list.size(); i++) {
                                        // Through onClickDel data is always type 4 here, so rows
                                        // are matched by single id.
                                        if (data.getSingle_id().equals(list.get(i).getSingle_id())
                                                && data.getType() == 4) {
                                            list.remove(list.get(i));
                                            getView().getAdapter().notifyDataSetChanged();
                                            break;
                                        }
                                    }

                                    // An empty list after the removal switches the screen to its
                                    // empty state.
                                    if (list.size() <= 0) {
                                        getView().showEmpty();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().dismissLoadingDialog();
                                // The error dialog opens only after the loading dialog has been
                                // dismissed.
                                getView().showDelComicErrorDialog(throwable.getMessage());
                            }
                        });
            }
        });
    }



    /**
     * Builds a share model for the item's type and shows the share view. Only when the share
     * completes is the server told, through the comic or drama repository. Types other than 4 and
     * 14 show nothing.
     */
    public void onClickShare(final UserSingleComic data) {
        switch (data.getType()) {
            case 4:{ // comic
                // A comic share is built from the title, author nickname, single id and title
                // image.
                ShareUtil.ShareModel model = ShareUtil.getComicShareModel(data.getTitle(), data.getNickName(),
                        data.getSingle_id(), data.getTitle_image());
                getView().showShareView(model, new IOnekeyShare() {
                    @Override
                    public void onShareComplete() {
                        RepositoryProvider.getComicRepository().shareComic(data.getSingle_id());
                    }
                });
                break;
            }
            case 14:{ // drama
                // dramaShareDesc is whatever the last successful refresh stored; it is null if no
                // refresh has succeeded yet.
                ShareUtil.ShareModel model = ShareUtil.getDramaShareModel(data.getSingle_id(), data.getTitle(),
                        dramaShareDesc, data.getTitle_image());
                getView().showShareView(model, new IOnekeyShare() {
                    @Override
                    public void onShareComplete() {
                        // The result and any error of this report are both ignored, so a failed
                        // report has no effect on screen.
                        RepositoryProvider.getDramaRepository().shareDrama(data.getSingle_id())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<JsonElement>() {
                                               @Override
                                               public void accept(JsonElement element) throws Exception {
                                               }
                                           },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {

                                            }
                                        });
                    }
                });
                break;
            }
        }
    }


    /**
     * Contract that the screen implements. The presenter calls it only on the main thread, after
     * observeOn, and relies on getContext being an Activity for the drama routes.
     */
    interface View extends MvpView {
        void showLoading();

        void showLoadingFail();

        /**
         * Receives the whole first page, possibly null, and replaces any earlier rows.
         */
        void resetData(List<UserSingleComic> data);

        void addPageData(List<UserSingleComic> data);

        void dismissLoadingDialog();

        void closeLoading();

        void setRefreshing(boolean refreshing);

        void setEnableLoadMore(boolean enable);

        void showEmpty();

        /**
         * The dialog callback's onPositiveButton is where the actual delete request starts.
         */
        void showDelDialog(final String message, final ICustomDialog dialog);

        Context getContext();

        void showLoadingDialog();

        void showMorMenu(final List<H5DreamTitleVal> list,
                         final UserSingleComic data,
                         final android.view.View anchor);

        /**
         * May return null, and every caller checks for that. The presenter edits the list from
         * getData in place before notifying, so those edits appear only if getData returns the
         * adapter's own backing list.
         */
        LoadMoreRecyclerAdapter getAdapter();

        /**
         * position is an index into getAdapter().getData(), as found by the publish and unpublish
         * loops.
         */
        void notifyItem(final int position);

        void showDelComicErrorDialog(String message);

        void showShareView(ShareUtil.ShareModel data, IOnekeyShare iOnekeyShare);
    }
}
