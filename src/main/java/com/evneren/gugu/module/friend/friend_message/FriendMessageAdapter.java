package com.evneren.gugu.module.friend.friend_message;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.im.chuman.SysConversationProxy;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.utils.TimeFormatUtil;
import com.evneren.gugu.data.component.im.yw.YWConversationProxy;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class FriendMessageAdapter extends QuickRecyclerAdapter<IMConversation> {
    private FriendClickListener mListener;

    public FriendMessageAdapter(@NonNull Context context, FriendClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getLayoutResId(int position) {
        int layoutResId = R.layout.chat_message_item;
        if (getItem(position) instanceof YWConversationProxy) {
        } else if (getItem(position) instanceof SysConversationProxy) {
            SysConversationProxy val = (SysConversationProxy) getItem(position);
            if (val.getSubType() == 1) {
                layoutResId = R.layout.chat_message_greet_item;
            }
        } else {
            layoutResId = R.layout.chat_message_greet_item;
        }
        return layoutResId;
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper helper, IMConversation item, int position) {
        if (layoutResId == R.layout.chat_message_greet_item) {
            onCreateFriendMessageGreetItem(helper, item);
        } else if (layoutResId == R.layout.chat_message_item) {
            onCreateFriendMessageItem(helper, item);
        }
    }

    private void onCreateFriendMessageItem(ViewHolderHelper helper, IMConversation data) {
        UserAvatar mUserAvatar = (UserAvatar) helper.getView(R.id.user_avatar);
        UserLevelView mUserLevelView = (UserLevelView) helper.getView(R.id.user_level);
        SimpleDraweeView mGroupAvatar = (SimpleDraweeView) helper.getView(R.id.group_avatar);
        TextView mTvName = (TextView) helper.getView(R.id.tv_name);
        TextView mTvDesc = (TextView) helper.getView(R.id.tv_desc);
        TextView mTvType = (TextView) helper.getView(R.id.tv_type);
        TextView mTvTime = (TextView) helper.getView(R.id.tv_time);
        TextView mTvRedDot = (TextView) helper.getView(R.id.red_dot);
        if (data != null) {
            if (data.getConversationType() == ContactType.USER && data.getTargetUser() != null) {
                final IMUser val = data.getTargetUser();
                mGroupAvatar.setVisibility(View.GONE);
                mUserAvatar.setVisibility(View.VISIBLE);
                mUserLevelView.setVisibility(View.VISIBLE);
                mUserAvatar.setUserAvatar(val.isVip(), TPUtil.parseAvatarForSize(val.getAvatar(), ScreenUtil.dpToPx(40)));
                mUserLevelView.setLevel(val.getUserLevel());
                mTvName.setText(val.getNickname());
                if (val.isSilent() || IM.get().isNotificationSilent()) {
                    mTvRedDot.setBackgroundResource(R.drawable.bg_2bc2fe_corner_30_border_0);
                } else {
                    mTvRedDot.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                }
                mTvType.setVisibility(View.GONE);
                helper.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickUserChat(val.getUserID());
                        }
                    }
                });
            } else if (data.getConversationType() == ContactType.GROUP && data.getTargetGroup() != null) {
                final IMGroup val = data.getTargetGroup();
                mGroupAvatar.setVisibility(View.VISIBLE);
                mUserAvatar.setVisibility(View.GONE);
                mUserLevelView.setVisibility(View.GONE);
                mTvName.setText(val.getName());
                if (val.isSilent() || IM.get().isNotificationSilent()) {
                    mTvRedDot.setBackgroundResource(R.drawable.bg_2bc2fe_corner_30_border_0);
                } else {
                    mTvRedDot.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                }
                RoundingParams roundParams = new RoundingParams();
                roundParams.setBorder(Color.parseColor("#e2e2e2"), 1.0f);
                if (val.getGroupType() != 1) {
                    roundParams.setRoundAsCircle(false);
                    roundParams.setCornersRadius(ScreenUtil.dpToPx(3));
                } else {
                    roundParams.setRoundAsCircle(true);
                }
                mGroupAvatar.getHierarchy().setRoundingParams(roundParams);
                mGroupAvatar.setImageURI(TPUtil.parseAvatarForSize(val.getAvatar(), ScreenUtil.dpToPx(40)));
                mTvType.setVisibility(val.getGroupType() == 1 ? View.GONE : View.VISIBLE);
                if (val.getGroupType() == 3) {
                    mTvType.setBackgroundResource(R.drawable.bg_77ceff_corner_2_border_0);
                    mTvType.setText("作者群");
                } else if (val.getGroupType() == 2) {
                    mTvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                    mTvType.setText("编辑群");
                }
                helper.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickGroupChat(val.getGroupID());
                        }
                    }
                });
            } else if (data.getConversationType() == ContactType.SYS && data.getTargetSysObj() != null) {
                final IMSysObj val = data.getTargetSysObj();
                mGroupAvatar.setVisibility(View.GONE);
                mUserAvatar.setVisibility(View.VISIBLE);
                mUserLevelView.setVisibility(View.GONE);
                mTvType.setVisibility(View.GONE);
                mTvRedDot.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                mUserAvatar.setUserAvatar(false, TPUtil.parseAvatarForSize(val.getImg(), ScreenUtil.dpToPx(40)));
                mTvName.setText(val.getName());
                helper.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickOfficial();
                        }
                    }
                });
            }
            if (data.getLastMessage() != null) {
                IMMessageBody body = data.getLastMessage().getBody();
                if (body != null) {
                    if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                        Spannable span = SmileUtils.getSmiledText(mTvDesc.getContext(), body.getContent());
                        mTvDesc.setText(span, TextView.BufferType.SPANNABLE);
                    } else {
                        mTvDesc.setText(body.getContent());
                    }
                } else {
                    mTvDesc.setText("");
                }
            } else {
                mTvDesc.setText("");
            }
            mTvRedDot.setVisibility(data.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
            mTvRedDot.setText(String.valueOf(data.getUnreadMsgCount()));
            mTvTime.setText(TimeFormatUtil.formatIMConversationTime(data.getLastUpdateTime()));
        }
    }

    private void onCreateFriendMessageGreetItem(ViewHolderHelper helper, IMConversation data) {
        SimpleDraweeView mUserAvatar = (SimpleDraweeView) helper.getView(R.id.user_avatar);
        TextView mTvName = (TextView) helper.getView(R.id.tv_name);
        TextView mTvDesc = (TextView) helper.getView(R.id.tv_desc);
        TextView mTvTime = (TextView) helper.getView(R.id.tv_time);
        TextView mTvRedDot = (TextView) helper.getView(R.id.red_dot);
        helper.setVisible(R.id.tv_status, false);
        if (data != null && data.getTargetSysObj() != null) {
            final IMSysObj val = data.getTargetSysObj();
            RoundingParams roundParams = new RoundingParams();
            roundParams.setBorder(Color.parseColor("#e2e2e2"), 1.0f);
            roundParams.setRoundAsCircle(false);
            roundParams.setCornersRadius(ScreenUtil.dpToPx(3));
            mUserAvatar.getHierarchy().setRoundingParams(roundParams);
            mUserAvatar.setImageResource(R.drawable.icon_chat_msg_greet);
            mTvName.setText(val.getName());
            if (data.getLastMessage() != null) {
                IMMessageBody body = data.getLastMessage().getBody();
                if (body != null) {
                    if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                        Spannable span = SmileUtils.getSmiledText(mTvDesc.getContext(), body.getContent());
                        mTvDesc.setText(span, TextView.BufferType.SPANNABLE);
                    } else {
                        mTvDesc.setText(body.getContent());
                    }
                } else {
                    mTvDesc.setText("");
                }
            } else {
                mTvDesc.setText("");
            }
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mTvRedDot.getLayoutParams();
            if (params3 == null) {
                params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params3.topMargin = ScreenUtil.dpToPx(4);
            params3.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            params3.addRule(RelativeLayout.BELOW, R.id.center);
            mTvRedDot.setLayoutParams(params3);
            mTvRedDot.setVisibility(data.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
            mTvRedDot.setText(String.valueOf(data.getUnreadMsgCount()));
            mTvTime.setText(TimeFormatUtil.formatIMConversationTime(data.getLastUpdateTime()));
            helper.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickGreet();
                    }
                }
            });
        }
    }

    interface FriendClickListener {
        void onClickOfficial();
        void onClickUserChat(String user_id);
        void onClickGroupChat(String group_id);
        void onClickGreet();
    }
}
