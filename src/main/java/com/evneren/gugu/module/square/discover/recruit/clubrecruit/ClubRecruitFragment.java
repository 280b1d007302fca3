/*
 * Hosts the list of club recruitment posts, loaded through ClubRecruitPresenter and drawn by one
 * shared ClubRecruitAdapterItem, and lets the user join a listed club or publish a recruitment. A
 * join tap passes a login check, then leads either to a direct join or to an eligibility check and
 * an application screen whose OK result refreshes the list. Club membership is read from
 * SettingsManagement. After a direct join, on resume and when the tab becomes visible, the parent
 * ChildRecruitFragment is asked to recheck status, and onChangeJoinClub pushes the result into the
 * adapter item and the floating publish button.
 */
package com.evneren.gugu.module.square.discover.recruit.clubrecruit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.recruit.ChildRecruitFragment;
import com.evneren.gugu.modules.club.activity.PublishRecruimentInfoActivity;
import com.evneren.gugu.modules.club.controller.ApplyJoinClubController;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

public class ClubRecruitFragment extends RvMvpFragment<ClubRecruitPresenter, ClubRecruitInfo>
        implements ClubRecruitPresenter.View, ChildRecruitFragment.OnCheckJoinClubStatusListener {
    /**
     * Request code for the apply-to-join screen; onActivityResult matches it so the list reloads
     * only after that screen returns RESULT_OK.
     */
    private final static int REQUEST_CODE_APPLY_JOIN = 0xB7C2;
    private ImageView ivFloatButton;
    /**
     * Both fields stay null until onViewCreated, which is why onChangeJoinClub checks them before
     * use.
     */
    private ClubRecruitAdapterItem clubRecruitAdapterItem;

    public static ClubRecruitFragment newInstance() {
        return new ClubRecruitFragment();
    }

    @NonNull
    @Override
    protected ClubRecruitPresenter createPresenter() {
        return new ClubRecruitPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_square_discover_recruit_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivFloatButton = view.findViewById(R.id.iv_float_button);
        ChuManRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ComicLoadingWidget loadingLayout = view.findViewById(R.id.loading_layout);

        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(10), 0));
        clubRecruitAdapterItem = new ClubRecruitAdapterItem(new ClubRecruitAdapterItem.Listener() {
            @Override
            public void onClickOpenClub(@NonNull ClubRecruitInfo item) {
                Intent intent = RecruitDetailController.getStartIntent(getActivity(), TypeParseUtil.parseInt(item.recruitId));
                startActivity(intent);
            }

            @Override
            public void onClickJoinClub(@NonNull ClubInfo clubInfo) {
                // Logged-out users are sent to the welcome screen instead of joining; the event is
                // only tracked for logged-in users.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(view.getContext(), true);
                    return;
                }
                AnalyticsUtil.trackEvent("gc381");
                joinComicClub(clubInfo);
            }
        });
        // Seeds the adapter item with the stored club id, so rows hide the join button from the
        // first bind, before any status check has run.
        clubRecruitAdapterItem.setClubId(SettingsManagement.getComicClubId());
        bindRefreshLayout(refreshLayout, recyclerView, loadingLayout, Collections.singletonList(clubRecruitAdapterItem));

        // The publish button is only shown to users who already belong to a club, since the
        // permission check below needs that club's id.
        ivFloatButton.setVisibility(hasJoinClub() ? View.VISIBLE : View.GONE);
        ivFloatButton.setOnClickListener(v -> {
            if (TPUtil.isFastClick500()) {
                return;
            }
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(view.getContext(), true);
                return;
            }

            AnalyticsUtil.trackEvent("gc382");

            // Asks whether the user may publish recruitment for their own club; true opens the
            // publish screen with argument 2, false shows a toast, and errors are logged and shown
            // as a toast. Results are observed on the main thread because both outcomes show
            // toasts or start an activity.
            RepositoryProvider.providerClub()
                    .checkRecruitPermission(getJoinClubId())
                    .compose(this.bindLoadingAndLife(
                            null,
                            false,
                            FragmentEvent.DESTROY)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hasRecruitPermission -> {
                        if (hasRecruitPermission) {
                            PublishRecruimentInfoActivity.openRecruiment(getContextProxy(), 2);
                        } else {
                            ToastUtils.show("管理员才能发布招募哦！");
                        }
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        });
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        getPresenter().refresh();
    }

    private void joinComicClub(@NonNull ClubInfo clubInfo) {
        // Clubs with notAudit == 1 are joined immediately; the others must first pass
        // checkRightToJoin and then go through the application screen.
        boolean noAudit = clubInfo.notAudit == 1;
        String clubId = clubInfo.id;
        if (noAudit) {
            RepositoryProvider.providerClub()
                    .joinClub(clubId)
                    .compose(bindLoadingAndLife(
                            null,
                            false,
                            FragmentEvent.DESTROY)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // On success posts CommonEvent(3) on the EventBus, stores the new club id
                        // in SettingsManagement and asks the parent to recheck status so the rows
                        // and the publish button update; a false result does nothing.
                        if (result.isResult()) {
                            EventBus.getDefault().post(new CommonEvent(3));
                            ToastUtils.show(R.string.comic_club_join_success);
                            SettingsManagement.setComicClubId(clubId);
                            checkJoinClubStatus();
                        }
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        } else {
            RepositoryProvider.providerClub()
                    .checkRightToJoin(clubId)
                    .compose(bindLoadingAndLife(
                            null,
                            false,
                            FragmentEvent.DESTROY)
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // A false result leaves the user on the list with no message; only true
                        // starts the application screen for a result.
                        if (result.isResult()) {
                            startActivityForResult(ApplyJoinClubController.getStartIntent(getActivity(), clubId), REQUEST_CODE_APPLY_JOIN);
                        }
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the application screen reloads the list; a cancel leaves
        // it unchanged.
        if (requestCode == REQUEST_CODE_APPLY_JOIN && resultCode == Activity.RESULT_OK) {
            getPresenter().refresh();
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "2fxzmst";
    }

    /**
     * Together with onResume, rechecks membership both when the tab is shown and when the screen
     * returns to the foreground.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkJoinClubStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkJoinClubStatus();
    }

    /**
     * Only has an effect when nested inside ChildRecruitFragment; with any other parent the call
     * is skipped without notice.
     */
    private void checkJoinClubStatus() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChildRecruitFragment) {
            ((ChildRecruitFragment) parentFragment).chcekJoinClubStatus();
        }
    }

    /**
     * Receives the current club id, possibly null. The full rebind only happens when the id
     * differs from the adapter item's, so repeated checks with the same id do not redraw the list;
     * TextUtils.equals treats two nulls as equal.
     */
    @Override
    public void onChangeJoinClub(@Nullable String clubId) {
        if (clubRecruitAdapterItem != null) {
            if (!TextUtils.equals(clubId, clubRecruitAdapterItem.getClubId())) {
                clubRecruitAdapterItem.setClubId(clubId);
                getAdapter().notifyDataSetChanged();
            }
        }
        // The floating button reads membership from SettingsManagement, not from the clubId
        // argument.
        if (ivFloatButton != null) {
            ivFloatButton.setVisibility(hasJoinClub() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasJoinClub() {
        return !StringUtils.isUnsetID(getJoinClubId());
    }

    /**
     * Single source of the stored club id for both the visibility rule and the permission check.
     */
    private String getJoinClubId() {
        return SettingsManagement.getComicClubId();
    }
}
