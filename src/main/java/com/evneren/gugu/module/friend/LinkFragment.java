/*
 * Friend tab that shows a ContactHomePageModel from FriendPresenter in its header: unread counts,
 * a lottery dot, and either my club or a prompt to join one. The presenter is asked to reload when
 * the view is created with onReload(false), and with onReload(true) when the tab is shown again or
 * resumed after the first time. Results come back through commitData or reload, and both end in
 * the same bind. Taps are passed to the presenter, and the goto methods are the screen openers on
 * the view interface.
 */
package com.evneren.gugu.module.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.home_friend.ContactHomePageModel;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.NoJoinClubActivity;
import com.evneren.gugu.module.friend.circleofconcern.LinkTabCircleOfConcernFrament;
import com.evneren.gugu.module.friend.friend_message_setting.FriendMessageSettingActivity;
import com.evneren.gugu.module.lottery.LotteryActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.im.add_friend.ChatAddFriendActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 联系人: the friend tab. A header with my club and the entries to messages, finding friends, the
 * lottery and the settings, over the circle of concern.
 */
public class LinkFragment extends MvpFragment<FriendPresenter> implements FriendPresenter.View, View.OnClickListener {

    /**
     * Bound in onViewCreated; reload and the loading methods expect these views to exist.
     */
    private TextView tvMessageUnread;
    private TextView tvFindFriendUnread;
    private View vLotteryDot;
    private SimpleDraweeView sdvClubLogo;
    private TextView tvClubName;
    private TextView tvClubUnread;
    private View loadingView;
    /**
     * The model last received, possibly null; hasClub reads it, so a club tap follows what is
     * shown.
     */
    private ContactHomePageModel data;
    /**
     * Stays false until the first onResume, so the resume that follows creation does not reload on
     * top of the call made in onViewCreated.
     */
    private boolean resumed;

    @NonNull
    @Override
    protected FriendPresenter createPresenter() {
        return new FriendPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvMessageUnread = (TextView) view.findViewById(R.id.tv_message_unread);
        tvFindFriendUnread = (TextView) view.findViewById(R.id.tv_find_friend_unread);
        vLotteryDot = view.findViewById(R.id.v_lottery_dot);
        sdvClubLogo = (SimpleDraweeView) view.findViewById(R.id.sdv_club_logo);
        tvClubName = (TextView) view.findViewById(R.id.tv_club_name);
        tvClubUnread = (TextView) view.findViewById(R.id.tv_club_unread);
        loadingView = view.findViewById(R.id.loading);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.fl_message).setOnClickListener(this);
        view.findViewById(R.id.fl_find_friend).setOnClickListener(this);
        view.findViewById(R.id.fl_lottery).setOnClickListener(this);
        view.findViewById(R.id.ll_club).setOnClickListener(this);
        // The circle of concern is added only once; after recreation the child fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_circle_of_concern, LinkTabCircleOfConcernFrament.newInstance())
                    .commit();
        }
        // Runs on every view creation, including after recreation, because the header views start
        // out empty.
        getPresenter().onReload(false);
    }

    /**
     * Back on the tab, or back from a screen it opened: the counts and the dot are loaded again,
     * without the loading indicator.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getPresenter().onReload(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isHidden is checked because a hidden tab's fragment still gets onResume along with its
        // activity; showing the tab is handled by onHiddenChanged.
        if (resumed && !isHidden()) {
            getPresenter().onReload(true);
        }
        resumed = true;
    }

    /**
     * Reloads the header, e.g. after the list below was pulled to refresh.
     */
    public void refreshUserInfo() {
        // Only the header part is requested again.
        getPresenter().onReloadHeader();
    }

    @Override
    public void commitData(ContactHomePageModel data) {
        // Both presenter callbacks bind the model in the same way.
        reload(data);
    }

    @Override
    public void reload(ContactHomePageModel data) {
        this.data = data;
        // A null model is stored, but the header keeps what it already shows.
        if (data == null) {
            return;
        }
        setUnread(tvMessageUnread, data.noti_unread_num);
        setUnread(tvFindFriendUnread, data.find_friend_unread_num);
        // Only the value 1 shows the dot; any other value hides it.
        vLotteryDot.setVisibility(data.game_house_red_point == 1 ? View.VISIBLE : View.GONE);
        if (hasClub()) {
            sdvClubLogo.setImageURI(TPUtil.parseAvatarForSize45(data.club_info.logo_url));
            tvClubName.setText(data.club_info.name);
            setUnread(tvClubUnread, data.club_info.unread_num);
        } else {
            // The cast picks the String overload to clear the logo; an uncast null would be
            // ambiguous between the setImageURI overloads.
            sdvClubLogo.setImageURI((String) null);
            tvClubName.setText(R.string.link_join_comic_club);
            // The club count is hidden outright, since there is no club.
            tvClubUnread.setVisibility(View.GONE);
        }
    }

    private boolean hasClub() {
        // A club counts only if it has a non-empty id other than "0"; club_id "0" shows the join
        // prompt and sends taps to the no-club screen.
        return data != null && data.club_info != null && !TextUtils.isEmpty(data.club_info.club_id) && !"0".equals(data.club_info.club_id);
    }

    private void setUnread(TextView view, String count) {
        // Empty, null or "0" hides the badge; any other string, such as "12", is shown as it is,
        // without parsing.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(count);
        }
    }

    @Override
    public void showReloading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReloading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(Throwable throwable) {
        ToastUtils.show(throwable.getMessage());
    }

    @Override
    public void gotoSetting() {
        FriendMessageSettingActivity.open(getContext());
    }

    @Override
    public void gotoMessage() {
        TrendMessageListActivity.open(getContext());
    }

    @Override
    public void gotoComicClub() {
        startActivity(new Intent(getContext(), ComicClubMainActivity.class));
    }

    @Override
    public void gotoNoJoinClub() {
        NoJoinClubActivity.open(getContext());
    }

    @Override
    public void gotoFindFriend() {
        ChatAddFriendActivity.open(getContext());
    }

    @Override
    public void gotoLottery() {
        // the visit is reported, as the square's lottery entry does, so the dot goes
        getPresenter().taskGameHouse();
        LotteryActivity.open(getContextProxy());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                getPresenter().clickSetting();
                break;
            case R.id.fl_message:
                getPresenter().clickMessage();
                break;
            case R.id.fl_find_friend:
                getPresenter().clickFindFriend();
                break;
            case R.id.fl_lottery:
                getPresenter().clickLottery();
                break;
            case R.id.ll_club:
                // The same row leads either to the club or to the join screen, depending on the
                // model last bound.
                if (hasClub()) {
                    getPresenter().clickComicClub();
                } else {
                    getPresenter().clickNoJoinClub();
                }
                break;
            default:
                break;
        }
    }
}
