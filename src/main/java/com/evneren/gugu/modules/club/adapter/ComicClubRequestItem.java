/*
 * Binds one request row: the user's avatar with VIP flag and identity, level, tag chips, name,
 * message and an invite button. Every getUser() call here runs without a null check.
 * ComicClubItemGroup chooses this item only when the user is non-null and has a non-empty user_id.
 * Invite taps are throttled by TPUtil.isFastClick, logged, and sent to the listener's onInvite.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ComicClubRequestItem extends AdapterItem<ComicClubGetRecruitList.ComicClubGetRecruitData> {

    private ClubRecruitActionListener mListener;

    public ComicClubRequestItem(ClubRecruitActionListener listener) {
        mListener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, final @NonNull ComicClubGetRecruitList.ComicClubGetRecruitData data, int position) {
        UserAvatar userAvatar = (UserAvatar) helper.getView(R.id.user_avatar);
        // is_vip equal to 1 turns on the VIP look; the avatar image is requested at 40x40.
        userAvatar.setUserAvatar(data.getUser().getIs_vip() == 1,
                QiniuUtil.fixQiniuServerUrl(data.getUser().getAvatar(), 40, 40));
        userAvatar.setIdentity(data.getUser().getIdentityLevel());
        UserLevelView userLevelView = (UserLevelView) helper.getView(R.id.user_level_view);
        userLevelView.setLevel(data.getUser().getUserLevel());
        FlowLayout flowLayout = (FlowLayout) helper.getView(R.id.flow_layout_tags);
        // Rows are recycled, so old chips must be removed first; otherwise tags from earlier
        // bindings would pile up.
        if (flowLayout.getChildCount() > 0) flowLayout.removeAllViews();
        // getTags() must be non-null, since a for-each over null throws NullPointerException.
        for (Tag tag : data.getTags()) {
            flowLayout.addView(createTagView(helper.getContext(), tag.name));
        }
        helper.setText(R.id.tv_name, data.getUser().getNickname());
        helper.setText(R.id.tv_message, data.getContent());
        TextView textInvite = (TextView) helper.getView(R.id.tv_invite);
        // Made visible on every bind, so a recycled row always shows the button.
        helper.setVisible(R.id.tv_invite, true);
        // has_invited equal to 1 disables the button with the invited label; any other value
        // enables it.
        if (data.getUser().getHas_invited() == 1) {
            textInvite.setEnabled(false);
            textInvite.setText("已邀请");
        } else {
            textInvite.setEnabled(true);
            textInvite.setText("+邀请");
        }
        textInvite.setOnClickListener(v -> {
            if (mListener != null) {
                // A tap on a disabled button is not delivered, so only enabled buttons reach this
                // check.
                if (!TPUtil.isFastClick()) {
                    AnalyticsUtil.trackEvent("jy375");
                    mListener.onInvite(data);
                }
            }
        });
    }

    @Override
    protected int getLayoutResId(@NonNull ComicClubGetRecruitList.ComicClubGetRecruitData data) {
        return R.layout.item_request_comic_club;
    }

    /**
     * Builds one chip 16dp tall with 4dp side padding. setTextSize(10) with no unit is read as
     * 10sp. The chip uses centered blue text on a rounded background.
     */
    private View createTagView(@NonNull Context context, @NonNull String tagName) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(16)));
        textView.setPadding(DisplayUtils.dp2px(4), 0, DisplayUtils.dp2px(4), 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(10);
        textView.setTextColor(Color.parseColor("#4EA5FF"));
        textView.setBackgroundResource(R.drawable.bg_eaf4fc_corner_15);
        textView.setText(tagName);
        return textView;
    }
}
