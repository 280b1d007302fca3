/*
 * Runs the screen that shows another club's profile. requestData keeps the club id and the fetched
 * ClubHomePageData in fields. The member, plan, honour and apply handlers return early until that
 * data has arrived, while the post bar, rank and follow handlers need only the stored id. Apply
 * either joins the club directly or checks the right to join and then opens the application
 * screen; a direct join saves the club id into the user settings and opens the home screen. Follow
 * switches between follow and unfollow calls according to isCanFollow, which starts from
 * has_follow and flips after each successful call.
 */
package com.evneren.gugu.module.club.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.club.contract.OtherComicClubMainActivityContract;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.modules.club.activity.ClubMemberActivity;
import com.evneren.gugu.modules.club.activity.ComicClubHonourActivity;
import com.evneren.gugu.modules.club.controller.ApplyJoinClubController;
import com.evneren.gugu.modules.club.controller.ComicClubActiveRankActivityController;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

public class OtherComicClubMainActivityPresenter extends MvpPresenter<OtherComicClubMainActivity> implements OtherComicClubMainActivityContract.Presenter {
    /**
     * Null until requestData succeeds; the click handlers that need club details check it first.
     */
    private ClubHomePageData data;
    private String clubId;
    /**
     * True while the user does not follow the club, that is when has_follow is 0; any other value
     * counts as followed. For example, has_follow 1 gives false, so the next tap unfollows.
     */
    private boolean isCanFollow;

    public OtherComicClubMainActivityPresenter(@NonNull OtherComicClubMainActivity view) {
        super(view);
    }

    @Override
    public void requestData(String clubId) {
        // The id is stored before the request, so handlers that use only clubId still work if the
        // load fails.
        this.clubId = clubId;
        RepositoryProvider.providerClub()
                .otherClubInfo(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoading())
                .doOnTerminate(() -> getView().closeLoading())
                .compose(this.bindToLifecycle())
                .subscribe(data -> {
                    this.data = data;
                    getView().setClubInfo(this.data.getLogo_url(), this.data.getImg_small(),
                            this.data.getLogo_frame() == 1,
                            this.data.getLevel(), this.data.getName(),
                            this.data.getDescp(), this.data.getActive_rank(),
                            this.data.getMember_num(),
                            this.data.getAllow_member_num());

                    // The unread count is always reset to 0 when the club data loads.
                    getView().showClubUnReadCount(0);
                    // The view shows the apply state from the join permission status, and
                    // onClickApply checks the same value.
                    getView().setApplyStatus(data.getStatus().getJoin_permiss_status_id());

                    // Follow state is set from the server on each load; after that onClickFollow
                    // flips it locally.
                    isCanFollow = (data.getHas_follow() == 0);
                    getView().setClubFollowStatus(isCanFollow);
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    getView().showLoadingFail();
                });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClickMember() {
        if (data == null)
            return;

        // Passes the stored id rather than data.getClub_id(), together with the loaded name.
        ClubMemberActivity.open(getView(), clubId, data.getName());
    }

    @Override
    public void onClickComicPostBar() {
        // Does not wait for data, since only the stored id is needed.
        RegionDetailNormalActivity.open(new ContextProxy(getView()), clubId);
    }

    @Override
    public void onClickPlan() {
        if (data == null)
            return;
        getView().hidePlanUnReadDot();

        // The plan list opens in inside mode only when this club's id equals the id saved as the
        // user's own club.
        if (SettingsManagement.getComicClubId().equals(clubId)) {
            PlanListActivity.openPlanListForInside(getView(), data.getClub_id());
        } else {
            PlanListActivity.openPlanListForOutside(getView(), data.getClub_id());
        }

    }

    @Override
    public void onClickHonor() {
        if (data == null)
            return;

        ComicClubHonourActivity.open(getView(), data.getClub_id() + "");
    }

    @Override
    public void onClickApply() {
        if (data == null)
            return;

        // status 6 allows joining directly without an application
        if (data.getStatus().getJoin_permiss_status_id() == 6) {
            quickJoinComicClub(data.getClub_id());
        } else {
            RepositoryProvider.providerClub()
                    .checkRightToJoin(clubId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> getView().showLoadingDialog())
                    .doOnTerminate(() -> getView().dismissLoadingDialog())
                    .compose(this.bindToLifecycle())
                    .subscribe(item -> {
                        // The application screen opens only when the server grants the right; a
                        // false result does nothing visible. Request code 1000 marks the result
                        // that comes back to the view.
                        if (item.isResult()) {
                            Intent intent = ApplyJoinClubController.getStartIntent(getView(), data.getClub_id());
                            getView().startActivityForResult(intent, 1000);
                        }
                    }, throwable -> {
                        getView().dismissLoadingDialog();
                        // Only an ApiException message reaches the user; other errors just close
                        // the dialog.
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            getView().toastJoinClubError(e.getMessage());
                        }
                    });
        }
    }

    private void quickJoinComicClub(String clubId) {
        RepositoryProvider.providerClub()
                .joinClub(clubId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoadingDialog())
                .doOnTerminate(() -> getView().dismissLoadingDialog())
                .compose(this.bindToLifecycle())
                .subscribe(item -> {
                    if (item.isResult()) {
                        ToastUtils.show(getView().getString(R.string.comic_club_join_success));
                        // On success the joined club id is written under the user settings key
                        // comicClubId before the home screen opens.
                        SettingsManagement.user().put("comicClubId", clubId);

                        Bundle bundle = new Bundle();
                        // HomeActivity receives extra_index 2 in the bundle.
                        bundle.putInt("extra_index", 2);
                        IntentUtil.startActivity(getView(), HomeActivity.class, bundle);
                    }
                }, throwable -> getView().dismissLoadingDialog());
    }

    @Override
    public void onClickFollow() {
        // Users who are not registered are sent to the welcome screen, and no follow request is
        // made.
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(getView(), true);
        } else {
            if (isCanFollow) {
                RepositoryProvider.providerClub()
                        .followClub(clubId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<Object>bindToLifecycle())
                        .subscribe(o -> {
                            // Both the follow and the unfollow branch post a WeiboEvent of type
                            // follow_success carrying clubId, so EventBus subscribers learn of the
                            // change.
                            WeiboEvent event = new WeiboEvent();
                            event.type = "follow_success";
                            event.data = clubId;
                            EventBus.getDefault().post(event);

                            // The flag changes only after success, so a failed call leaves both
                            // the state and the button as they were.
                            isCanFollow = false;
                            getView().setClubFollowStatus(isCanFollow);
                            getView().followSuccess();
                        }, o -> {
                            LogUtils.e(o);
                            getView().followFail();
                        });
            } else {
                RepositoryProvider.providerClub()
                        .unfollowClub(clubId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<Object>bindToLifecycle())
                        .subscribe(o -> {
                            WeiboEvent event = new WeiboEvent();
                            event.type = "follow_success";
                            event.data = clubId;
                            EventBus.getDefault().post(event);

                            isCanFollow = true;
                            getView().setClubFollowStatus(isCanFollow);
                            getView().unFollowSuccess();
                        }, o -> {
                            LogUtils.e(o);
                            getView().unFollowFail();
                        });
            }
        }
    }

    @Override
    public void onClickRank() {
        // Opens the active rank screen from the stored id, without waiting for the club data.
        ComicClubActiveRankActivityController.open(getView(), clubId);
    }
}
