/*
 * Lists the club styles the user has bought and switches which one is in use. refresh() loads the
 * purchased list and hands it to the view inside a loading state, while onClickChange() asks the
 * repository to apply one style and then updates local state to match. Once a change succeeds, the
 * style's large image is saved in user settings, a CommonEvent is posted and the use flag is
 * rewritten on every row in the adapter. Both requests deliver on the main thread and are bound to
 * the presenter's lifecycle, so view callbacks run on the UI thread only while the view is alive.
 */
package com.evneren.gugu.module.club.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubShopActivity;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeClubStyleActivityPresenter extends MvpPresenter<ChangeClubStyleActivityPresenter.View> {

    /**
     * Callbacks come in two groups: refresh() drives the loading, fail and resetData calls, and
     * onClickChange() drives the dialog, adapter and changeBtn calls.
     */
    public interface View extends MvpView {

        void showLoading();

        void closeLoading();

        void showLoadingFail();

        void showLoadEmpty();

        void resetData(List<ComicClubUpgrade> comicClubUpgrades);

        BaseRecyclerAdapter getAdapter();

        void showLoadingDialog();

        void changeBtn(ComicClubUpgrade data);

        void dismissLoadingDialog();
    }

    public ChangeClubStyleActivityPresenter(@NonNull ChangeClubStyleActivityPresenter.View view) {
        super(view);
    }

    /**
     * showLoading runs on subscribe and closeLoading runs through doOnTerminate on both success
     * and error. An empty list is passed to resetData unchanged, because showLoadEmpty is never
     * called here.
     */
    public void refresh() {
        RepositoryProvider.providerClub().purchasedClubStyleList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(this.<List<ComicClubUpgrade>>bindToLifecycle())
                .subscribe(new Consumer<List<ComicClubUpgrade>>() {
                    @Override
                    public void accept(List<ComicClubUpgrade> comicClubUpgrades) {
                        getView().resetData(comicClubUpgrades);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().closeLoading();
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * data and its id must be non-null, since the id is sent to the repository and has equals
     * called on it below.
     */
    public void onClickChange(final ComicClubUpgrade data) {
        // When the stored club post value is 3, the switch is refused with a warning toast and no
        // request is sent.
        if (Settings.getComicClubPost() == 3) {
            ToastUtils.show(R.string.activity_comic_club_shop_member_style_use_warning);
            return;
        }
        RepositoryProvider.providerClub().changeStyle(data.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                })
                .compose(this.<List<ComicClubUpgrade>>bindToLifecycle())
                .subscribe(new Consumer<List<ComicClubUpgrade>>() {
                    @Override
                    public void accept(List<ComicClubUpgrade> comicClubUpgrades) {
                        ToastUtils.show(R.string.comic_club_upgrade_tab_style_change_success);
                        // Keeps the chosen style's large image under "keyClubBgUrl" in user
                        // settings, so the value outlasts this screen.
                        SettingsManagement.user().put("keyClubBgUrl", data.getImg_big());
                        EventBus.getDefault().post(new CommonEvent(15));
                        // With no adapter, only the toast, the setting and the event happen, and
                        // changeBtn is not called.
                        if (getView().getAdapter() != null) {
                            List list = getView().getAdapter().getData();
                            // Clears is_use on each ComicClubUpgrade row, then sets it to 1 on the
                            // row whose id matches. For example, rows A, B, C with chosen id B end
                            // as 0, 1, 0, and changeBtn receives row B from the list, not the
                            // clicked object. Rows of other types are skipped.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) instanceof ComicClubUpgrade) {
                                    ((ComicClubUpgrade) list.get(i)).setIs_use(0);
                                    if (data.getId().equals(((ComicClubUpgrade) list.get(i)).getId())) {
                                        ((ComicClubUpgrade) list.get(i)).setIs_use(1);
                                        getView().changeBtn((ComicClubUpgrade) list.get(i));
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                        // The DiamondLackUtils dialog needs a Context, so it is shown only for an
                        // ApiException when the view is an Activity. Any other error only
                        // dismisses the dialog.
                        if (throwable instanceof ApiException && getView() instanceof Activity) {
                            DiamondLackUtils.onShowDialog((Context) getView(), throwable);
                        }
                    }
                });
    }

    public void onClickMore() {
        // Both the tracking and the shop launch are skipped when the view is not an Activity.
        if (getView() instanceof Activity) {
            AnalyticsUtil.trackEvent("jy330");
            ComicClubShopActivity.openForResult((Context) getView());
        }
    }
}
