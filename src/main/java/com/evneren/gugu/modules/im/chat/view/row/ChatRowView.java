/*
 * Base row for one chat message. The constructor inflates a sent or received frame, gets the
 * subclass content view from onCreateContentView and adds it to the bubble container. bindViewData
 * fills the shared parts: timestamp, avatar, group sender name, send state and click callbacks. It
 * then stores the message in mIMMessage and hands off to bindContentData. The sent or received
 * frame is fixed when the row is built.
 */
package com.evneren.gugu.modules.im.chat.view.row;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.modules.im.chat.view.ChatMessageListView;
import com.evneren.gugu.modules.user.view.UserAvatar;

public abstract class ChatRowView extends ConstraintLayout {
    protected static final String TAG = "ChatRowView";
    protected ViewGroup mContainer;
    /**
     * Set by bindViewData just before bindContentData, so subclass click handlers and
     * setPlayingState can read it. It stays null until the first bind.
     */
    protected IMMessage mIMMessage;
    private TextView mTimestampView;
    private UserAvatar mUserAvatarView;
    private TextView mUserNameView;
    private View mStateLoadingView, mStateErrorView;

    public ChatRowView(Context context, @NonNull IMMessage message) {
        super(context);
        if (message.isMyMsg()) {
            LayoutInflater.from(context).inflate(R.layout.component_chat_base_send, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.component_chat_base_received, this, true);
        }
        mContainer = (ViewGroup) findViewById(R.id.chat_bubble_container);
        // onCreateContentView runs here, before subclass field initializers, so subclasses must
        // not initialize the fields it assigns.
        mContainer.addView(onCreateContentView(LayoutInflater.from(context), mContainer, message.isMyMsg()));
        mTimestampView = (TextView) findViewById(R.id.chat_time_indicator);
        mUserAvatarView = (UserAvatar) findViewById(R.id.chat_user_avatar);
        mUserNameView = (TextView) findViewById(R.id.chat_user_name);
        mStateLoadingView = findViewById(R.id.chat_state_loading);
        mStateErrorView = findViewById(R.id.chat_state_error);
    }

    @NonNull
    protected abstract View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, boolean isMyMsg);

    public void bindViewData(@NonNull final IMMessage message,
                             @Nullable IMMessage previousMessage,
                             @Nullable final ChatMessageListView.MessageListItemClickListener itemClickListener) {


        // 如果两条消息相差大于等于2分钟则显示消息时间，否则隐藏
        if (previousMessage != null) {
            // The 2-minute constant treats times as milliseconds, so a gap of 120000 or more shows
            // the time. For example, messages at 1000000 and 1120000 show it, while 1000000 and
            // 1119999 hide it. A message with no predecessor always shows its time.
            if (message.getTime() - previousMessage.getTime() >= 2 * 60 * 1000) {
                mTimestampView.setVisibility(VISIBLE);
                mTimestampView.setText(IMUtil.formatIMChatTime(message.getTime()));
            } else {
                mTimestampView.setVisibility(GONE);
            }
        } else {
            mTimestampView.setVisibility(VISIBLE);
            mTimestampView.setText(IMUtil.formatIMChatTime(message.getTime()));
        }
        // 显示用户头像
        final IMUser user = IM.get().getContactService().getUserByID(message.getFromContactID());
        mUserAvatarView.setUserAvatar(user.isVip(), TPUtil.parseImg(user.getAvatar(), 45, 45));
        mUserAvatarView.setIdentity(user.getIdentityLevel());
        // 显示用户名
        if (!message.isMyMsg() && message.getChatType() == ContactType.GROUP) {
            mUserNameView.setText(user.getNickname());
            mUserNameView.setVisibility(VISIBLE);
        } else {
            mUserNameView.setVisibility(GONE);
        }
        // 发送状态：2 失败，0 发送中
        if (message.getState() == 2) {
            mStateErrorView.setVisibility(ChatRowView.VISIBLE);
            mStateLoadingView.setVisibility(ChatRowView.GONE);
        } else if (message.getState() == 0) {
            mStateErrorView.setVisibility(ChatRowView.GONE);
            mStateLoadingView.setVisibility(ChatRowView.VISIBLE);
        } else {
            mStateErrorView.setVisibility(ChatRowView.GONE);
            mStateLoadingView.setVisibility(ChatRowView.GONE);
        }

        // Without a listener no click handlers are set. Clicking the error view asks for this
        // message to be resent.
        if (itemClickListener != null) {
            mUserAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onUserAvatarClick(user.getUserID());
                }
            });
            mStateErrorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onResendClick(message);
                }
            });
        }
        // Must come before bindContentData, since subclasses read the message through mIMMessage.
        mIMMessage = message;
        bindContentData(message);
    }

    protected abstract void bindContentData(@NonNull IMMessage message);
}
