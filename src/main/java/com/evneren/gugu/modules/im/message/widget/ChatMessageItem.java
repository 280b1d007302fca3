package com.evneren.gugu.modules.im.message.widget;

import android.graphics.Color;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.utils.TimeFormatUtil;
import com.evneren.gugu.data.component.im.yw.YWConversationProxy;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.im.message.event.ChatMessageEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageItem extends AbsSingleRecyclerRegister<IMConversation> {

    public ChatMessageItem() {
        super(R.layout.chat_message_item);
    }

    @Override
    public Class<? extends IMConversation> getDataClass() {
        // Returns the concrete YWConversationProxy class, not the declared IMConversation type
        // that the holder binds.
        return YWConversationProxy.class;
    }

    @Override
    public BaseRecyclerHolder<IMConversation> onCreateHolder(View view, int layoutResource) {
        return new ChatMessageHolder(view, layoutResource);
    }

    private class ChatMessageHolder extends BaseRecyclerHolder<IMConversation> {

        private View mItem;

        private UserAvatar mUserAvatar;
        private UserLevelView mUserLevelView;
        private SimpleDraweeView mGroupAvatar;
        private TextView mTvName;
        private TextView mTvDesc;
        private TextView mTvType;
        private TextView mTvTime;
        private TextView mTvRedDot;

        ChatMessageHolder(View itemView, int layoutResource) {
            super(itemView, layoutResource);
            mItem = itemView;

            mUserAvatar = (UserAvatar) this.getView(R.id.user_avatar);
            mUserLevelView = (UserLevelView) this.getView(R.id.user_level);
            mGroupAvatar = (SimpleDraweeView) this.getView(R.id.group_avatar);
            mTvName = this.getTextView(R.id.tv_name);
            mTvDesc = this.getTextView(R.id.tv_desc);
            mTvType = this.getTextView(R.id.tv_type);
            mTvTime = this.getTextView(R.id.tv_time);
            mTvRedDot = this.getTextView(R.id.red_dot);
        }

        @Override
        public void setData(IMConversation data) {
            super.setData(data);
            if (data != null) {

                // Each branch sets visibility on both avatar views because holders are recycled. A
                // conversation whose target user or group is null matches neither branch, so it
                // keeps the previous row's avatar, name, badge colour and label.
                if (data.getConversationType() == ContactType.USER && data.getTargetUser() != null) {
                    IMUser val = data.getTargetUser();
                    mGroupAvatar.setVisibility(View.GONE);
                    mUserAvatar.setVisibility(View.VISIBLE);
                    mUserLevelView.setVisibility(View.VISIBLE);

                    // The avatar URL is sized to 40dp in pixels, the same size the group avatar
                    // requests below.
                    mUserAvatar.setUserAvatar(val.isVip(), TPUtil.parseAvatarForSize(val.getAvatar(), ScreenUtil.dpToPx(40.0F)));
                    mUserLevelView.setLevel(val.getUserLevel());
                    mTvName.setText(val.getNickname());

                    // Silent only swaps the unread badge background; the count is still shown
                    // further down.
                    if (val.isSilent()) {
                        mTvRedDot.setBackgroundResource(R.drawable.bg_2bc2fe_corner_30_border_0);
                    } else {
                        mTvRedDot.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                    }

                    // Tag 0 hides the label. Any tag other than 0, 1 or 2 shows it with whatever
                    // text and background the recycled view last had.
                    mTvType.setVisibility(val.getTag() == 0 ? View.GONE : View.VISIBLE);

                    if (val.getTag() == 2) {
                        mTvType.setBackgroundResource(R.drawable.bg_fc6970_corner_2_border_f34d55);
                        mTvType.setText("学徒");
                    } else if (val.getTag() == 1) {
                        mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                        mTvType.setText("导师");
                    }

                } else if (data.getConversationType() == ContactType.GROUP && data.getTargetGroup() != null) {
                    IMGroup val = data.getTargetGroup();
                    mGroupAvatar.setVisibility(View.VISIBLE);
                    mUserAvatar.setVisibility(View.GONE);
                    mUserLevelView.setVisibility(View.GONE);

                    mTvName.setText(val.getName());

                    if (val.isSilent()) {
                        mTvRedDot.setBackgroundResource(R.drawable.bg_2bc2fe_corner_30_border_0);
                    } else {
                        mTvRedDot.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                    }

                    // A new RoundingParams is built on every bind, so circle or corner settings
                    // from an earlier group do not carry over.
                    RoundingParams roundingParams = new RoundingParams();
                    roundingParams.setBorder(Color.parseColor("#e2e2e2"), 1.0F);

                    // Group type 1 gets a circular avatar and no label. Every other type gets 3dp
                    // rounded corners.
                    if (val.getGroupType() != 1) {
                        roundingParams.setRoundAsCircle(false);
                        roundingParams.setCornersRadius(ScreenUtil.dpToPx(3.0F));
                    } else {
                        roundingParams.setRoundAsCircle(true);
                    }

                    mGroupAvatar.getHierarchy().setRoundingParams(roundingParams);
                    mGroupAvatar.setImageURI(TPUtil.parseAvatarForSize(val.getAvatar(), ScreenUtil.dpToPx(40.0F)));

                    // As with user tags, group types other than 1, 2 and 3 show the label with
                    // stale text.
                    mTvType.setVisibility(val.getGroupType() == 1 ? View.GONE : View.VISIBLE);

                    if (val.getGroupType() == 3) {
                        mTvType.setBackgroundResource(R.drawable.bg_77ceff_corner_2_border_0);
                        mTvType.setText("作者群");
                    } else if (val.getGroupType() == 2) {
                        mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                        mTvType.setText("编辑群");
                    }
                }

                // Both the missing-message case and the missing-body case clear the preview, so a
                // recycled row never shows another conversation's text.
                if (data.getLastMessage() != null) {
                    IMMessageBody lastMessageBody =  data.getLastMessage().getBody();
                    if (lastMessageBody != null) {
                        // Only text bodies are run through SmileUtils to become emoticon spans;
                        // other body types show getContent() unchanged.
                        if (lastMessageBody.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                            Spannable span = SmileUtils.getSmiledText(mTvDesc.getContext(), lastMessageBody.getContent());
                            mTvDesc.setText(span, TextView.BufferType.SPANNABLE);
                        } else {
                            mTvDesc.setText(lastMessageBody.getContent());
                        }
                    } else {
                        mTvDesc.setText("");
                    }
                } else {
                    mTvDesc.setText("");
                }

                // A count of zero or less hides the badge, but the text is still set, so it is
                // correct when the badge shows again.
                mTvRedDot.setVisibility(data.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
                mTvRedDot.setText(String.valueOf(data.getUnreadMsgCount()));

                mTvTime.setText(TimeFormatUtil.formatIMConversationTime(data.getLastUpdateTime()));

                // Reads getData() at click time and posts code 2 with the conversation bound at
                // that moment.
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ChatMessageEvent(2, getData()));
                    }
                });
            }
        }
    }
}
