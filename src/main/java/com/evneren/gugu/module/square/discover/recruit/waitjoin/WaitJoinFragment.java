/*
 * Hosts the wait-to-join recruitment list: the presenter loads pages of posts, one
 * WaitJoinAdapterItem renders the rows, and a floating button opens the screen for publishing a
 * recruitment post. The rows get their club id from SettingsManagement when the view is created,
 * and onChangeJoinClub updates it later. checkJoinClubStatus asks the parent ChildRecruitFragment
 * to run its join-status check each time this page resumes or becomes visible. Invite taps check
 * login, then ask the club repository whether the current user may invite, and only then start the
 * invite screen for a result. An InviteEvent from the event bus marks the matching row as invited.
 */
package com.evneren.gugu.module.square.discover.recruit.waitjoin;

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
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cooperation.home.data.InviteEvent;
import com.evneren.gugu.module.square.discover.recruit.ChildRecruitFragment;
import com.evneren.gugu.modules.club.activity.PublishRecruimentInfoActivity;
import com.evneren.gugu.modules.club.controller.InviteJoinClubController;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaitJoinFragment extends RvMvpFragment<WaitJoinPresenter, ClubRecruitInfo>
        implements WaitJoinPresenter.View, ChildRecruitFragment.OnCheckJoinClubStatusListener {

    private static final int REQUEST_CODE_INVITE = 47040;
    public static WaitJoinFragment newInstance() {
        return new WaitJoinFragment();
    }
    @Override
    @NonNull
    protected WaitJoinPresenter createPresenter() {
        return new WaitJoinPresenter(this);
    }

    private ImageView ivFloatButton;
    private WaitJoinAdapterItem waitJoinAdapterItem;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_square_discover_recruit_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivFloatButton = view.findViewById(R.id.iv_float_button);
        ChuManRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ComicLoadingWidget loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(10f), 0));
        // Invite flow: a guest is sent to the welcome screen, and a post without a user is
        // ignored. Otherwise the permission check runs, bound to the fragment lifecycle up to
        // DESTROY, and its result is handled on the main thread.
        waitJoinAdapterItem = new WaitJoinAdapterItem((clubId, user) -> {
            if (!SettingsManagement.isLogin()) {
                //没登录
                WelcomeActivity.openWelcome(view.getContext(), true);
                return;
            }
            if (user.user == null) {
                return;
            }
            AnalyticsUtil.trackEvent("gc378");
            RepositoryProvider.providerClub().checkInvitePermission(clubId, user.user.userId)
                    .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isAdminOrChiefInClub -> {
                        // A false result means the current user is not a chief or admin of the
                        // club, so only a toast is shown.
                        if (!isAdminOrChiefInClub) {
                            ToastUtils.show("社长/管理员才能邀请哦！");
                            return;
                        }
                        // The invite screen takes the target user id as an int, parsed from the
                        // post's string userId.
                        startActivityForResult(InviteJoinClubController.getStartIntent(getActivity(),
                                clubId, TypeParseUtil.parseInt(user.user.userId)), REQUEST_CODE_INVITE);
                    }, throwable -> {
                        // A failure is logged and its description is shown to the user; the flow
                        // stops there.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        });
        // Seeds the rows with the club id stored at view creation; later changes arrive through
        // onChangeJoinClub.
        waitJoinAdapterItem.setClubId(SettingsManagement.getComicClubId());
        bindRefreshLayout(refreshLayout, recyclerView, loadingLayout, Collections.singletonList(waitJoinAdapterItem));
        // 创建
        ivFloatButton.setVisibility((hasJoinClub() || !SettingsManagement.isLogin()) ? View.GONE : View.VISIBLE);
        ivFloatButton.setOnClickListener(v -> {
            if (TPUtil.isFastClick()) {
                return;
            }
            if (!SettingsManagement.isLogin()) {
                //没登录
                WelcomeActivity.openWelcome(view.getContext(), true);
                return;
            }
            AnalyticsUtil.trackEvent("gc379");
            PublishRecruimentInfoActivity.openRequest(getContextProxy());
        });
        // Registration is tied to the view and undone in onDestroyView, so each view registers
        // once and is unregistered before the next view is created.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        getPresenter().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteEvent(InviteEvent event) {
        String userId = event.userId;
        // Scans the loaded contents and marks only the first post whose user id matches the event.
        // Items of any other type are skipped. notifyDataSetChanged redraws the list so that the
        // row's invite button can re-bind.
        for (int i = 0; i < getAdapter().getContents().size(); i++) {
            Object content = getAdapter().getContents().get(i);
            if (content instanceof ClubRecruitInfo) {
                ClubRecruitInfo model = ((ClubRecruitInfo) content);
                if (model.user != null && TextUtils.equals(userId, model.user.userId)) {
                    model.user.hasInvitedToClubInt = 1;
                    getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a gain in visibility triggers the check; losing visibility does nothing.
        if (isVisibleToUser) {
            checkJoinClubStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkJoinClubStatus();
    }

    private void checkJoinClubStatus() {
        Fragment parentFragment = getParentFragment();
        // Outside a ChildRecruitFragment parent, no status check is requested.
        if (parentFragment instanceof ChildRecruitFragment) {
            ((ChildRecruitFragment) parentFragment).chcekJoinClubStatus();
        }
    }

    @Override
    @Nullable
    public String getPageName() {
        return "2fxzmdrs";
    }

    @Override
    public void onChangeJoinClub(@Nullable String clubId) {
        // The list is re-bound only when the club id really changes, because every visible row's
        // invite button depends on it. For example, leaving a club passes an unset id, which hides
        // the invite buttons.
        if (waitJoinAdapterItem != null && !TextUtils.equals(clubId, waitJoinAdapterItem.getClubId())) {
            waitJoinAdapterItem.setClubId(clubId);
            getAdapter().notifyDataSetChanged();
        }
        if (ivFloatButton != null) {
            // Visibility is worked out again from SettingsManagement rather than from the clubId
            // argument.
            ivFloatButton.setVisibility(!hasJoinClub() && SettingsManagement.isLogin() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasJoinClub() {
        return !StringUtils.isUnsetID(SettingsManagement.getComicClubId());
    }
}
