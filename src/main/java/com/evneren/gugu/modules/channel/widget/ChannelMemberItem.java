/*
 * Renders one channel member as a clickable row with avatar, level, name and an optional role
 * badge. setData stores the member and, when it is non-null, CommitData casts it to ChannelMember
 * and fills the views. The two-argument setData first records a flag in mIsOfficial. A click logs
 * an analytics event and then posts a ChannelCreateEvent tagged ON_CLICK_MEMBER_ITEM with the
 * stored data on the default EventBus.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import org.greenrobot.eventbus.EventBus;

public class ChannelMemberItem extends LinearLayout {
    public static final String ON_CLICK_MEMBER_ITEM = "on_click_member_item";

    private UserAvatar userAvatar;
    private UserLevelView userLevelView;
    private TextView tvName, tvSign;
    // 是否官方
    private int mIsOfficial = 0;

    /**
     * Value last passed to setData; CommitData renders it and click events send it.
     */
    private Object mData;

    public ChannelMemberItem(Context context) {
        super(context);
        LinearLayout.inflate(getContext(), R.layout.channel_member_item, this);
        init();
    }

    private void init() {
        userAvatar = (UserAvatar) findViewById(R.id.userAvatar);
        userLevelView = (UserLevelView) findViewById(R.id.user_level);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        mIsOfficial = 0;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics call runs on every click, before the event is posted.
                AnalyticsUtil.trackEvent("ryy41");
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_CLICK_MEMBER_ITEM;
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void setData(Object data) {
        mData = data;
        // Null is stored but not drawn, leaving the previous member on screen.
        if (mData != null) {
            CommitData();
        }
    }

    public void setData(Object data, int isOfficial) {
        mIsOfficial = isOfficial;
        setData(data);
    }

    private void CommitData() {
        ChannelMember val = (ChannelMember)mData;
        // The badge is hidden first because this row may be reused; only types 1 and 4 turn it
        // back on.
        tvSign.setVisibility(GONE);
        // An empty user_id is treated as the built-in official entry: a fixed name, a bundled
        // image, no level and identity -1.
        if (TPUtil.isStrEmpty(val.getUser_id())) {
            tvName.setText("示例官方");
            userAvatar.setUserAvatar(val.getIs_vip() == 1, UriUtil.getUriForResourceId(R.drawable.pic_chuchu));
            userLevelView.setVisibility(GONE);
            userAvatar.setIdentity(-1);
        } else {
            tvName.setText(val.getNickname());
            userAvatar.setUserAvatar(val.getIs_vip() == 1, TPUtil.parseAvatarForSize30(val.getAvatar()));
            userAvatar.setIdentity(val.getIdentityLevel());
            userLevelView.setLevel(val.getUserLevel());
            // Type 1 shows the chief editor badge and type 4 the deputy chief editor badge; any
            // other type shows none.
            if (val.getType() == 1) { // 主编
                tvSign.setBackgroundResource(R.drawable.bg_comic_club_president);
                tvSign.setVisibility(VISIBLE);
                tvSign.setText("主编");
            } else if (val.getType() == 4) {
                tvSign.setBackgroundResource(R.drawable.bg_comic_club_administrator);
                tvSign.setVisibility(VISIBLE);
                tvSign.setText("副主编");
            }
        }
    }
}
