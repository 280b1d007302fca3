/*
 * Drives the club home screen. refresh() loads the home page data, keeps it in a field, writes the
 * member type and club id into settings, and pushes the club info and unread counts to the view.
 * Each click handler logs an analytics event and opens the matching screen. Several handlers read
 * the club id that refresh() stored, and two of them also need the loaded data. onBackPressed
 * hands the loaded data back as the activity result.
 */
package com.evneren.gugu.module.club.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ChangeClubStyleActivity;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.ComicClubShopActivity;
import com.evneren.gugu.module.club.ComicClubSignInActivity;
import com.evneren.gugu.module.club.ComicClubTaskActivity;
import com.evneren.gugu.module.club.ComicClubUpdateActivity;
import com.evneren.gugu.module.club.contract.ComicClubMainActivityContract;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.modules.club.activity.ComicClubManagementActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.controller.ComicClubActiveRankActivityController;
import com.evneren.gugu.modules.club.controller.ComicClubMsgActivityController;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ComicClubMainActivityPresenter extends MvpPresenter<ComicClubMainActivity> implements ComicClubMainActivityContract.Presenter {

    /**
     * Stays null until the first successful refresh and is replaced on each one after that.
     */
    private ClubHomePageData data;

    public ComicClubMainActivityPresenter(@NonNull ComicClubMainActivity view) {
        super(view);
    }

    @Override
    public void refresh() {
        // Here bindToLifecycle is applied before observeOn, unlike the other presenters.
        // showLoading runs on subscribe and closeLoading runs on both success and error.
        RepositoryProvider.providerClub().getHomeClubPage()
                .compose(this.<ClubHomePageData>bindToLifecycle())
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
                .subscribe(new Consumer<ClubHomePageData>() {
                    @Override
                    public void accept(ClubHomePageData data) {
                        ComicClubMainActivityPresenter.this.data = data;
                        // ChangeClubStyleActivityPresenter reads this member type id back through
                        // Settings.getComicClubPost and refuses style changes when it is 3.
                        Settings.setComicClubPost(ComicClubMainActivityPresenter.this.data.getUser_type().getMember_type_id());
                        // onClickIcon, onClickRank, onClickComicPostBar and onClickChat read this
                        // stored club id. Before the first load they get whatever value was stored
                        // earlier.
                        SettingsManagement.setComicClubId(ComicClubMainActivityPresenter.this.data.getClub_id());
                        // The logo frame is passed as true only when logo_frame is exactly 1.
                        getView().setClubInfo(
                                ComicClubMainActivityPresenter.this.data.getLogo_url(),
                                ComicClubMainActivityPresenter.this.data.getImg_small(),
                                ComicClubMainActivityPresenter.this.data.getLogo_frame() == 1,
                                ComicClubMainActivityPresenter.this.data.getLevel(),
                                ComicClubMainActivityPresenter.this.data.getName(),
                                ComicClubMainActivityPresenter.this.data.getActive_rank(),
                                ComicClubMainActivityPresenter.this.data.getRank_status(),
                                ComicClubMainActivityPresenter.this.data.getMember_num(),
                                ComicClubMainActivityPresenter.this.data.getAllow_member_num()
                        );
                        // The sign-in dot is shown when is_sign is 0 and is passed along with the
                        // message count.
                        getView().showClubUnReadDot(ComicClubMainActivityPresenter.this.data.getIs_sign() == 0, ComicClubMainActivityPresenter.this.data.getMessage_num());
                        getView().setPlanUnReadCount(ComicClubMainActivityPresenter.this.data.getWork_comment_num_new());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed refresh leaves any earlier data in place, so the click handlers
                        // still use it.
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void onClickIcon() {
        AnalyticsUtil.trackEvent("jy325");
        // Before data has loaded, only the event is tracked.
        if (data != null) {
            ComicClubManagementActivity.open(getView(), SettingsManagement.getComicClubId(), data.getUser_type().getMember_type_id());
        }
    }

    @Override
    public void onClickRecruit() {
        AnalyticsUtil.trackEvent("jy328");
        ComicClubRecruitmentCenterActivity.open(getView(), 0);
    }

    @Override
    public void onClickMsg() {
        // The dot is hidden locally before navigating, whatever the server count says.
        getView().hideMsgUnReadDot();
        AnalyticsUtil.trackEvent("jy331");
        Intent intent = new Intent(getView(), ComicClubMsgActivity.class);
        // Attaches the controller class to the intent so that ComicClubMsgActivity is built with
        // it.
        ControllerBuilder.attachControllerToIntent(intent, ComicClubMsgActivityController.class);
        getView().startActivity(intent);
    }

    @Override
    public void onClickRank() {
        AnalyticsUtil.trackEvent("jy332");
        ComicClubActiveRankActivityController.open(getView(), SettingsManagement.getComicClubId());
    }

    @Override
    public void onClickUpdate() {
        AnalyticsUtil.trackEvent("jy333");
        ComicClubUpdateActivity.open(getView());
    }

    @Override
    public void onClickComicPostBar() {
        AnalyticsUtil.trackEvent("jy335");
        RegionDetailNormalActivity.open(new ContextProxy(getView()), SettingsManagement.getComicClubId());
    }

    @Override
    public void onClickPlan() {
        getView().hidePlanUnReadDot();
        AnalyticsUtil.trackEvent("jy345");
        if (data != null) {
            // Uses the club id from the loaded data, not the one in settings.
            PlanListActivity.openPlanListForInside(getView(), data.getClub_id());
        }
    }

    @Override
    public void onClickShop() {
        AnalyticsUtil.trackEvent("jy349");
        ComicClubShopActivity.openForResult(getView());
    }

    @Override
    public void onClickChat() {
        getView().hideChatUnReadDot();
        AnalyticsUtil.trackEvent("jy350");
        ChatActivity.openClubGroupChat(getView(), SettingsManagement.getComicClubId());
    }

    @Override
    public void onClickTask() {
        AnalyticsUtil.trackEvent("jy352");
        ComicClubTaskActivity.open(getView());
    }

    @Override
    public void onClickSignIn() {
        getView().hideSignInUnReadDot();
        AnalyticsUtil.trackEvent("jy354");
        ComicClubSignInActivity.open(getView());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The extra is null if no refresh has succeeded. This only sets the result and does not
        // finish the activity.
        intent.putExtra("extra_data", data);
        getView().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClickStyle() {
        AnalyticsUtil.trackEvent("jy329");
        ChangeClubStyleActivity.openForResult(getView());
    }

}
