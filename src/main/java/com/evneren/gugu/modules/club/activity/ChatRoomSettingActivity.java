/*
 * Settings screen for one club chat room, identified by the "club_id" intent extra. onCreate binds
 * the views and starts ClubApi.getClubManageInfo. A loading dialog is shown in onStart and
 * dismissed in onFinally. initData fills the header and the avatar row once data arrives. The
 * silent-message switch is read from and written to Settings directly, apart from the server
 * request. Tapping the member count or the avatar row opens the member list.
 */
package com.evneren.gugu.modules.club.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.club.api.ClubApi;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class ChatRoomSettingActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView sdvClubIcon;
    private TextView tvClubName;
    private TextView tvClubNumber;
    /**
     * Five fixed slots, filled in layout order. initData shows one slot per member for the first
     * five list entries and hides the rest.
     */
    private UserAvatar[] sdvMemberAvatars;
    private ImageView ivMsgSwitch;
    private String clubID;
    private ClubHomePageData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_setting);

        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sdvClubIcon = (SimpleDraweeView) findViewById(R.id.comic_club_icon);
        tvClubName = (TextView) findViewById(R.id.tv_club_name);
        LinearLayout llMemberCount = (LinearLayout) findViewById(R.id.ll_member_count);
        tvClubNumber = (TextView) findViewById(R.id.comic_club_member_count);
        LinearLayout llMemberAvatar = (LinearLayout) findViewById(R.id.ll_member_avatar);
        sdvMemberAvatars = new UserAvatar[5];
        sdvMemberAvatars[0] = (UserAvatar) findViewById(R.id.comic_club_member_icon_1);
        sdvMemberAvatars[1] = (UserAvatar) findViewById(R.id.comic_club_member_icon_2);
        sdvMemberAvatars[2] = (UserAvatar) findViewById(R.id.comic_club_member_icon_3);
        sdvMemberAvatars[3] = (UserAvatar) findViewById(R.id.comic_club_member_icon_4);
        sdvMemberAvatars[4] = (UserAvatar) findViewById(R.id.comic_club_member_icon_5);
        ivMsgSwitch = (ImageView) findViewById(R.id.iv_chat_silent);
        TextView tvSearchChatRecord = (TextView) findViewById(R.id.tv_search_chat_record);

        llMemberCount.setOnClickListener(this);
        llMemberAvatar.setOnClickListener(this);
        ivMsgSwitch.setOnClickListener(this);
        tvSearchChatRecord.setOnClickListener(this);

        clubID = getIntent().getStringExtra("club_id");
        // The request is asynchronous. Until onSuccess runs, mData is null and the header keeps
        // the layout's defaults.
        ClubApi.getClubManageInfo(clubID, new SingleTypeCallback<ClubHomePageData>(this) {

            @Override
            protected void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ClubHomePageData data) {
                mData = data;
                initData();
            }

            @Override
            public void onFail(String errorMsg) {
                // On failure mData stays null and initData is never called, so the placeholders
                // remain. Here this refers to the callback object, not the activity.
                CreateUtils.trace(this, errorMsg);
            }

            @Override
            protected void onFinally() {
                dismissLoadingDialog();
            }
        });

        // The switch state comes from local settings and is set right after the request starts,
        // without waiting for the server data.
        ivMsgSwitch.setSelected(Settings.isHxSilentEnable());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_member_avatar:
            case R.id.ll_member_count:
                ComicClubMemberActivity.open(this, clubID, 1);
                break;
            case R.id.iv_chat_silent:
                // The selection is toggled first and the new state is stored after, so the saved
                // value matches what the icon shows.
                ivMsgSwitch.setSelected(!ivMsgSwitch.isSelected());
                Settings.setHxSilentSwitch(ivMsgSwitch.isSelected());
                break;
        }
    }

    private void initData() {
        if (this.mData != null) {
            sdvClubIcon.setImageURI(TPUtil.parseAvatarForSize45(mData.getLogo_url()));
            tvClubName.setText(mData.getName());
            tvClubNumber.setText(getString(R.string.comic_club_management_member_count, String.valueOf(mData.getMember_num())));
            // Slots beyond the member count, or every slot when the list is null, become INVISIBLE
            // rather than GONE, so the row keeps its spacing. For example, with 3 members, slots 0
            // to 2 are shown and slots 3 and 4 are hidden.
            for (int i = 0; i < sdvMemberAvatars.length; i++) {
                if (mData.getMember_list() != null && i < mData.getMember_list().size()) {
                    ComicClubMember clubMember = mData.getMember_list().get(i);
                    // The VIP marker is requested only when is_vip equals 1.
                    sdvMemberAvatars[i].setUserAvatar(clubMember.getIs_vip() == 1, TPUtil.parseAvatarForSize50(clubMember.getTitle_img()));
                    sdvMemberAvatars[i].setVisibility(View.VISIBLE);
                } else {
                    sdvMemberAvatars[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
