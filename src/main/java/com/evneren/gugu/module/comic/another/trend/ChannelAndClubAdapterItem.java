/*
 * Binds the header row of a user's trend list from a UserProfile. It picks which of three
 * exclusive containers to show (channel and club, channel only, club only), or hides all of them.
 * It then fills the views in both the combined and the single variants with the same channel and
 * club data. Each clickable container carries its channel or club object as a view tag, and one
 * shared onClick reads that tag back, records an analytics event and opens the matching screen.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.user.UserProfile;
import com.evneren.gugu.data.model.user.transfer.user;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.lib.core.common.StringUtils;

class ChannelAndClubAdapterItem extends AdapterItem<UserProfile> implements View.OnClickListener {

    @Override
    protected int getLayoutResId(@NonNull UserProfile item) {
        return R.layout.item_comic_another_trend_head;
    }

    @Override
    public void convert(ViewHolderHelper helper, UserProfile item, int position) {
        // channelInfo may be null and is checked before each use below.
        user.ChannelInfo channelInfo = item.profile.channelInfo;
        user.ClubHomePageData clubInfo = item.profile.club_info;

        // A channel counts as joined only when it exists and has a non-empty title, so a channel
        // object with an empty title keeps every channel container hidden.
        boolean hasJoinChannel = channelInfo != null && !TPUtil.isStrEmpty(channelInfo.title);
        // Club membership is decided from the club ID alone, with no check on the name or logo.
        boolean hasJoinClub = !StringUtils.isUnsetID(clubInfo.club_id);

        // At most one of the three containers is visible; when neither flag is set, all three are
        // hidden.
        if(hasJoinChannel && hasJoinClub){
            helper.setVisible(R.id.layout_channel_and_club, true);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, false);
        }
        else if(hasJoinChannel){
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, true);
            helper.setVisible(R.id.layout_only_club, false);
        }
        else if(hasJoinClub){
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, true);
        }
        else{
            helper.setVisible(R.id.layout_channel_and_club, false);
            helper.setVisible(R.id.layout_only_channel, false);
            helper.setVisible(R.id.layout_only_club, false);
        }

        // Both the combined and the channel-only views are filled whichever container is visible;
        // the large image is requested at 64x64 and the compact one at 20x20.
        if(channelInfo != null){
            helper.setText(R.id.tv_channel_name, channelInfo.title);
            helper.setText(R.id.tv_only_channel_name, channelInfo.title);
            helper.setImageURI(R.id.sdv_channel_img, TPUtil.parseImg(channelInfo.title_image, 64, 64));
            helper.setImageURI(R.id.sdv_only_channel_img, TPUtil.parseImg(channelInfo.title_image, 20, 20));
            // The chief-editor sign shows only when is_chief_editor equals exactly 1.
            helper.setVisible(R.id.tv_channel_sign, channelInfo.is_chief_editor == 1);
            helper.setVisible(R.id.tv_only_channel_sign, channelInfo.is_chief_editor == 1);
            // onClick reads this tag to find the channel ID, so the tag is set alongside the
            // listener.
            helper.setTag(R.id.layout_channel, channelInfo);
            helper.setTag(R.id.layout_only_channel, channelInfo);
            helper.setOnClickListener(R.id.layout_channel, this);
            helper.setOnClickListener(R.id.layout_only_channel, this);
        }

        // Club views are filled even when no club is joined, since their container is simply
        // hidden then.
        helper.setText(R.id.tv_club_name, clubInfo.name);
        helper.setText(R.id.tv_only_club_name, clubInfo.name);
        helper.setImageURI(R.id.sdv_club_img, TPUtil.parseImg(clubInfo.logo_url, 64, 64));
        helper.setImageURI(R.id.sdv_only_club_img, TPUtil.parseImg(clubInfo.logo_url, 20, 20));
        helper.setTag(R.id.layout_club, clubInfo);
        helper.setTag(R.id.layout_only_club, clubInfo);
        helper.setOnClickListener(R.id.layout_club, this);
        helper.setOnClickListener(R.id.layout_only_club, this);
    }

    @Override
    public void onClick(View v) {
        // The combined and the single container of each kind share one case, because both carry
        // the same tag type.
        switch (v.getId()){
            case R.id.layout_channel:
            case R.id.layout_only_channel:{
                user.ChannelInfo channelInfo = (user.ChannelInfo) v.getTag();
                // The event is recorded before the channel screen is opened.
                UmengTrackUtils.track(UMActionId.UM_20171030_08);
                ChannelReadMainActivity.open(v.getContext(), channelInfo.channel_id);
                break;
            }
            case R.id.layout_club:
            case R.id.layout_only_club:{
                // A club click records two events before opening the club page for the tagged club
                // ID.
                UmengTrackUtils.track(UMActionId.UM_20171030_09);
                user.ClubHomePageData clubInfo = (user.ClubHomePageData) v.getTag();
                UmengTrackUtils.track(UMActionId.UM_A693);
                OtherComicClubMainActivity.open(v.getContext(), clubInfo.club_id);
                break;
            }
        }
    }
}
