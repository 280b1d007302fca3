package com.evneren.gugu.modules.im.message.widget;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.message.domain.ChatMessageUserGreetVal;
import com.evneren.gugu.modules.im.message.event.ChatMessageEvent;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds one greet row. The same row layout shows either a single request or the entry to the whole
 * greet list, depending on is_in_chat.
 */
public class ChatMessageGreetItem extends AbsSingleRecyclerRegister<ChatMessageUserGreetVal> {

    public ChatMessageGreetItem() {
        super(R.layout.newfriend_message_greet_item);
    }

    @Override
    public Class<? extends ChatMessageUserGreetVal> getDataClass() {
        return ChatMessageUserGreetVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatMessageUserGreetVal> onCreateHolder(View itemView, int viewType) {
        return new ChatMessageHolder(itemView, viewType);
    }

    /**
     * Holders are reused, so a view state set by one bind stays until another bind changes it.
     */
    private class ChatMessageHolder extends BaseRecyclerHolder<ChatMessageUserGreetVal> {

        private TextView mTvName;
        private View mItem;
        private SimpleDraweeView mUserAvatar;
        private TextView mTvTime;
        private TextView mTvDesc;
        private TextView mTvRedDot;
        private TextView mBtn;
        private View mCPFlag;

        ChatMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mItem = itemView;
            mUserAvatar = (SimpleDraweeView) getView(R.id.user_avatar);
            mTvName = getTextView(R.id.tv_name);
            mTvDesc = getTextView(R.id.tv_desc);
            mBtn = getTextView(R.id.tv_status);
            mTvTime = getTextView(R.id.tv_time);
            mTvRedDot = getTextView(R.id.red_dot);
            mCPFlag = getView(R.id.iv_cp_flag);
        }

        @Override
        public void setData(final ChatMessageUserGreetVal data) {
            super.setData(data);
            // A null row leaves every view as the previous bind left it.
            if(data != null){
                // Stays empty when no case below matches, for example the sender side with status
                // 3. The button text is then cleared.
                String btn_content = "";
                // The border is shared by all types. Group rows get 3dp corners and all other
                // types get a circle.
                RoundingParams circle = new RoundingParams();
                circle.setBorder(Color.parseColor("#e2e2e2"), 1);
                // type 2 is a group invite, type 3 a CP friend, and any other value is drawn as a
                // plain friend request. obj_info and its name must be non-null in every branch.
                if (data.type == 2){
                    // 加群
                    mCPFlag.setVisibility(View.GONE);
                    circle.setRoundAsCircle(false);
                    circle.setCornersRadius(ScreenUtil.dpToPx(3));

                    // Only status 1 counts as pending. Every other status shows the
                    // already-invited text.
                    btn_content = ResourcesUtils.getString(data.status == 1 ?
                            R.string.invite_as_member :  R.string.has_invited_as_member);
                    String name = ResourcesUtils.getString(R.string.somebody_invite_as_member, data.obj_info.obj_name);
                    SpannableString spannableString = new SpannableString(name);
                    // The colour covers the first obj_name.length() characters of the formatted
                    // text. It marks only the name if the format string starts with it.
                    spannableString.setSpan(new ForegroundColorSpan(ResourcesUtils.getColor(R.color.color_fc6a70)),
                            0, data.obj_info.obj_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mTvName.setText(spannableString);

                    // The pending button gets the accent style, an accepted one is plain grey, and
                    // any other status hides it.
                    if (data.status == 1){
                        mBtn.setBackgroundResource(R.drawable.btn_style_1_1_color_43a9fe);
                        mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_ffffff));
                    }else if (data.status == 2){
                        mBtn.setBackgroundResource(0);
                        mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                    }else {
                        mBtn.setVisibility(View.GONE);
                    }
                } else if(data.type == 3){
                    // CP好友
                    mCPFlag.setVisibility(View.VISIBLE);
                    circle.setRoundAsCircle(true);
                    mTvName.setText(data.obj_info.obj_name);
                    // The receiving side can accept a pending request, while the requesting side
                    // only sees its progress.
                    if (data.is_receiver == 1) {
                        if (data.status == 1) {
                            btn_content = ResourcesUtils.getString(R.string.accept_friend_request);
                            mBtn.setBackgroundResource(R.drawable.btn_style_1_1_color_43a9fe);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_ffffff));
                        } else if (data.status == 2){
                            btn_content = ResourcesUtils.getString(R.string.has_added_as_friend);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }else {
                            mBtn.setVisibility(View.GONE);
                        }
                    }else {
                        //我是申请方
                        if (data.status == 1){
                            btn_content = ResourcesUtils.getString(R.string.wait_for_reply);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }else if (data.status == 2){
                            btn_content = ResourcesUtils.getString(R.string.has_added_as_friend);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }
                    }
                }else {
                    mCPFlag.setVisibility(View.GONE);
                    circle.setRoundAsCircle(true);
                    mTvName.setText(data.obj_info.obj_name);
                    if (data.is_receiver == 1) {
                        if (data.status == 1) {
                            btn_content = ResourcesUtils.getString(R.string.accept_friend_request);
                            mBtn.setBackgroundResource(R.drawable.btn_style_1_1_color_43a9fe);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_ffffff));
                        } else if (data.status == 2){
                            btn_content = ResourcesUtils.getString(R.string.has_added_as_friend);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }else {
                            mBtn.setVisibility(View.GONE);
                        }
                    }else {
                        //我是申请方
                        if (data.status == 1){
                            btn_content = ResourcesUtils.getString(R.string.wait_for_reply);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }else if (data.status == 2){
                            btn_content = ResourcesUtils.getString(R.string.has_added_as_friend);
                            mBtn.setBackgroundResource(0);
                            mBtn.setTextColor(ContextCompat.getColor(mBtn.getContext(), R.color.color_999999));
                        }
                    }
                }
                final String content = btn_content;
                mUserAvatar.getHierarchy().setRoundingParams(circle);
                // Asks for an avatar sized to 50dp in pixels, e.g. 150px at density 3.
                mUserAvatar.setImageURI(TPUtil.parseAvatarForSize(data.obj_info.obj_img, ScreenUtil.dpToPx(50)));
                // The profile opens from the avatar only for status 1 or 3.
                if (data.status == 1 || data.status == 3) {
                    mUserAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnotherNewActivity.open(itemView.getContext(), data.obj_info.obj_id);
                        }
                    });
                }
                mTvDesc.setText(data.message);

                // When false, the row is one request. When true, the row is the entry to the greet
                // list, with a time, an unread badge and a fixed icon.
                if (!data.is_in_chat){
                    mTvTime.setVisibility(View.GONE);
                    // This visibility is final only when the unread check below has nothing to
                    // replace it with.
                    mTvRedDot.setVisibility(data.is_receiver == 1 ? View.GONE : View.VISIBLE);

                    mBtn.setVisibility(View.VISIBLE);
                    // With unread messages, the receiver keeps the button while the requester sees
                    // the count badge in its place.
                    if (TPUtil.isStrEmpty(data.unread_num) || data.unread_num.equals("0")) {
                        mTvRedDot.setVisibility(View.GONE);
                    } else {
                        mBtn.setVisibility(data.is_receiver == 1 ? View.VISIBLE : View.GONE);
                        mTvRedDot.setVisibility(data.is_receiver != 1 ? View.VISIBLE : View.GONE);
                        mTvRedDot.setText(data.unread_num);
                    }

                    mBtn.setText(content);

                    // Params can be null before the view is laid out. Both branches reset the rule
                    // the other one sets, because the holder is reused.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvRedDot.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.topMargin = 0;
                    // An anchor of 0 removes the BELOW rule set by the in-chat branch.
                    params.addRule(RelativeLayout.BELOW, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    mTvRedDot.setLayoutParams(params);
                    if(data.is_receiver == 1){
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button acts only while the request is pending.
                                if (data.status == 1){
                                    AnalyticsUtil.trackEvent("jy379");
                                    EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ON_CLICK_GREET_ADD_BTN, data));
                                }
                            }
                        });
                    }
                    mItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An accepted request (status 2) opens the chat, and every other
                            // status opens the greeting.
                            if (data.status == 2) {
                                EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ON_CLICK_CHAT_MESSAGE, data));
                            } else {
                                EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ON_CLICK_CHAT_GREET, data));
                            }
                        }
                    });
                }else{
                    mTvTime.setVisibility(TPUtil.isStrEmpty(data.time) ? View.GONE : View.VISIBLE);
                    // Hidden only when unread_num is empty.
                    mTvRedDot.setVisibility(TPUtil.isStrEmpty(data.unread_num) ? View.GONE : View.VISIBLE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvRedDot.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.topMargin = ScreenUtil.dpToPx(4);
                    // Clears the centring from the request layout so the badge can sit 4dp below
                    // R.id.center.
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.BELOW, R.id.center);
                    mTvRedDot.setLayoutParams(params);
                    // Replaces the avatar loaded above with the greet-list icon. The rounding set
                    // above still applies.
                    mUserAvatar.setImageResource(R.drawable.icon_chat_msg_greet);
                    mBtn.setVisibility(View.GONE);
                    if(!TPUtil.isStrEmpty(data.time)){
                        // Seconds become milliseconds here, e.g. "90" becomes 90000.
                        mTvTime.setText(IMUtil.formatIMConversationTime(TypeParseUtil.parseLong(data.time) * 1000));
                    }
                    mTvRedDot.setText(data.unread_num);
                    mItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.ON_CLICK_MESSAGE_GREET_LIST, data));
                        }
                    });
                }
            }
        }
    }
}
