/*
 * Binds a user-profile header item that links to the user's channel and club. It shows the
 * combined layout, the channel-only layout, the club-only layout, or none, depending on whether
 * the channel has a non-empty title and the club id is set. Text, images and tags are written to
 * both the combined and the single views, whichever is visible. The adapter instance is the click
 * listener, and it reads back the stored tag to open the channel or club screen after recording
 * analytics events.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.user.UserProfile;
import com.evneren.gugu.data.model.user.transfer.user;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;

 class ChannelAndClubAdapterConvert extends AdapterConvert<UserProfile> implements View.OnClickListener {
    ChannelAndClubAdapterConvert() {
        super(R.layout.item_comic_another_trend_head, UserProfile.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, UserProfile item, int position) {
        user.ChannelInfo channelInfo = item.profile.channelInfo;
        user.ClubHomePageData clubHomePageData = item.profile.club_info;

        // A channel counts only with a non-empty title; a channel with a blank title still has its
        // views filled below, but its layouts stay hidden.
        boolean isHasChannel = channelInfo != null && !TPUtil.isStrEmpty(channelInfo.title);
        boolean isHasClub = !StringUtils.isUnsetID(clubHomePageData.club_id);

        // Example: a title and a set club id give the combined layout; a title alone gives
        // channel-only; neither hides all three.
        if (isHasChannel && isHasClub) {
            helper.setVisible(R.id.layout_channel_and_club, true);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, false);
        } else if (isHasChannel) {
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, true);
            helper.setVisible(R.id.layout_only_club, false);
        } else if (isHasClub) {
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, true);
        } else {
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, false);
        }

        if (channelInfo != null) {
            helper.setText(R.id.tv_channel_name, channelInfo.title);
            helper.setText(R.id.tv_only_channel_name, channelInfo.title);

            // The 64×64 image is for the combined layout and the 20×20 image for the compact
            // channel-only row.
            helper.setImageURI(R.id.sdv_channel_img, TPUtil.parseImg(channelInfo.title_image, 64, 64));
            helper.setImageURI(R.id.sdv_only_channel_img, TPUtil.parseImg(channelInfo.title_image, 20, 20));
            // The editor badge shows only when is_chief_editor is exactly 1.
            helper.setVisible(R.id.tv_channel_sign, channelInfo.is_chief_editor == 1);
            helper.setVisible(R.id.tv_only_channel_sign, channelInfo.is_chief_editor == 1);


            // onClick casts this tag back to ChannelInfo, so the tag type must match the case that
            // handles these ids.
            helper.setTag(R.id.layout_channel, channelInfo);
            helper.setTag(R.id.layout_only_channel, channelInfo);

            helper.setOnClickListener(R.id.layout_channel, this);
            helper.setOnClickListener(R.id.layout_only_channel, this);
        }

        // Club views are filled even when the club id is unset and the club layouts are hidden.
        helper.setText(R.id.tv_club_name, clubHomePageData.name);
        helper.setText(R.id.tv_only_club_name, clubHomePageData.name);
        helper.setImageURI(R.id.sdv_club_img, TPUtil.parseImg(clubHomePageData.logo_url, 64, 64));
        helper.setImageURI(R.id.sdv_only_club_img, TPUtil.parseImg(clubHomePageData.logo_url, 20, 20));
        helper.setTag(R.id.layout_club, clubHomePageData);
        helper.setTag(R.id.layout_only_club, clubHomePageData);
        helper.setOnClickListener(R.id.layout_club, this);
        helper.setOnClickListener(R.id.layout_only_club, this);
    }

    @Override
    public void onClick(View v) {
        // Each pair of cases covers both layout variants of the same target; ids without a case
        // are ignored.
        switch (v.getId()) {
            case R.id.layout_channel:
            case R.id.layout_only_channel: {
                user.ChannelInfo channelInfo = (user.ChannelInfo) v.getTag();
                UmengTrackUtils.track(UMActionId.UM_20171030_08);
                ChannelReadMainActivity.open(v.getContext(), channelInfo.channel_id);
            }
            break;
            case R.id.layout_club:
            case R.id.layout_only_club: {
                // Two analytics events are recorded before the club screen opens with the tag's
                // club_id.
                UmengTrackUtils.track(UMActionId.UM_20171030_09);
                user.ClubHomePageData clubHomePageData = (user.ClubHomePageData) v.getTag();
                UmengTrackUtils.track(UMActionId.UM_A693);
                OtherComicClubMainActivity.open(v.getContext(), clubHomePageData.club_id);
            }
            break;
        }
    }
}
