package com.evneren.gugu.module.friend.friend_message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.im.chuman.SysConversationProxy;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.ClubObjInfo;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class LinkTabMessageAdapter extends QuickRecyclerAdapter<Object> {

    @Nullable
    private FriendClickListener listener;

    public LinkTabMessageAdapter(@NonNull Context context, @Nullable FriendClickListener listener) {
        super(context);

        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        Object object = getItem(viewType);
        if (object instanceof IMConversation) {
            IMConversation conversation = (IMConversation) object;
            if (conversation.getConversationType() == ContactType.SYS) {
                if (conversation.getSubType() == 1) {
                    return R.layout.chat_message_greet_item;
                } else if (conversation.getSubType() == 2) {
                    return R.layout.chat_message_chuman_item;
                } else if (conversation.getSubType() == 4) {
                    return R.layout.chat_message_notice_item;
                } else if (conversation.getSubType() == 5) {
                    return R.layout.chat_message_call_item;
                }
            }
            return R.layout.chat_message_item;
        } else if (object instanceof ClubObjInfo) {
            return R.layout.chat_message_item_club;
        } else if (object instanceof NoFriend) {
            return R.layout.chat_message_no_friend;
        } else {
            return R.layout.chat_message_greet_item;
        }
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper holder, Object object, int position) {
        if (object == null) {
            return;
        }
        if (layoutResId == R.layout.chat_message_greet_item) {
            onCreateFriendMessageGreetItem(holder, (IMConversation) object);
        } else if (layoutResId == R.layout.chat_message_item) {
            onCreateFriendMessageItem(holder, (IMConversation) object);
        } else if (layoutResId == R.layout.chat_message_item_club) {
            onCreateClubItem(holder, (ClubObjInfo) object);
        } else if (layoutResId == R.layout.chat_message_chuman_item) {
            onCreateChumanItem(holder, (SysConversationProxy) object);
        } else if (layoutResId == R.layout.chat_message_notice_item) {
            onCreateNoticeItem(holder, (SysConversationProxy) object);
        } else if (layoutResId == R.layout.chat_message_no_friend) {
            onCreateFindFriend(holder);
        } else if (layoutResId == R.layout.chat_message_call_item) {
            onCreateFriendCall(holder, (SysConversationProxy) object);
        }
    }

    private void onCreateFriendCall(ViewHolderHelper holder, SysConversationProxy object) {
        holder.setText(R.id.tv_name, object.getTargetSysObj().getName());
        holder.setText(R.id.tv_desc, object.getSysConversationRef().getMessage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TPUtil.isFastClick()) {
                    return;
                }

                if (listener != null) {
                    listener.onClickFriendCall();
                }
            }
        });
    }

    private void onCreateFriendMessageItem(@NonNull ViewHolderHelper holder, @NonNull IMConversation conversation) {
        UserAvatar userAvatar = holder.getView(R.id.user_avatar);
        UserLevelView userLevelView = holder.getView(R.id.user_level);
        SimpleDraweeView groupAvatarView = holder.getView(R.id.group_avatar);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        TextView tvType = holder.getView(R.id.tv_type);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView redDotView = holder.getView(R.id.red_dot);

        if (conversation.getConversationType() == ContactType.USER) {
            groupAvatarView.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
            tvType.setVisibility(View.GONE);
            final IMUser user = conversation.getTargetUser();
            if (user != null) {
                userLevelView.setVisibility(View.VISIBLE);
                userAvatar.setUserAvatar(user.isVip(), TPUtil.parseAvatarForSize(user.getAvatar(), DisplayUtils.dp2px(55)));
                userAvatar.setIdentity(user.getIdentityLevel());
                userLevelView.setLevel(user.getUserLevel());
                tvName.setText(user.getNickname());
                holder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickUserChat(user.getUserID());
                        }
                    }
                });
            } else {
                userLevelView.setVisibility(View.GONE);
                userAvatar.setAvatar("");
                userAvatar.setIdentity(-1);
                tvName.setText("");
                holder.getContentView().setOnClickListener(null);
            }
        } else if (conversation.getConversationType() == ContactType.GROUP) {
            groupAvatarView.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
            userLevelView.setVisibility(View.GONE);
            final IMGroup group = conversation.getTargetGroup();
            if (group != null) {
                tvName.setText(group.getName());
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setBorder(Color.parseColor("#e2e2e2"), 1);
                if (group.getGroupType() != 1) {
                    roundingParams.setRoundAsCircle(false);
                    roundingParams.setCornersRadius(DisplayUtils.dp2px(3));
                } else {
                    roundingParams.setRoundAsCircle(true);
                }
                groupAvatarView.getHierarchy().setRoundingParams(roundingParams);
                groupAvatarView.setImageURI(TPUtil.parseAvatarForSize(group.getAvatar(), DisplayUtils.dp2px(55)));
                // 设置圈子类型
                tvType.setVisibility(group.getGroupType() == 1 ? View.GONE : View.VISIBLE);
                if (group.getGroupType() == 3) {
                    tvType.setBackgroundResource(R.drawable.bg_77ceff_corner_2_border_0);
                    tvType.setText("作者群");
                } else if (group.getGroupType() == 2) {
                    tvType.setBackgroundResource(R.drawable.btn_bg_ffc71c_corners_2_pre_e6booa);
                    tvType.setText("编辑群");
                }
                holder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickGroupChat(group.getGroupID());
                        }
                    }
                });
            } else {
                groupAvatarView.setImageURI("");
                tvName.setText("");
                tvType.setVisibility(View.GONE);
                holder.getContentView().setOnClickListener(null);
            }
        } else if (conversation.getConversationType() == ContactType.SYS && conversation.getTargetSysObj() != null) {
            IMSysObj sysObj = conversation.getTargetSysObj();
            groupAvatarView.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
            userLevelView.setVisibility(View.GONE);
            tvType.setVisibility(View.GONE);
            userAvatar.setUserAvatar(false, TPUtil.parseAvatarForSize(conversation.getTargetSysObj().getImg(), DisplayUtils.dp2px(55)));
            tvName.setText(sysObj.getName());
            if (conversation.getSubType() == 4) {
                holder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickMessageNotice();
                        }
                    }
                });
            } else {
                holder.getContentView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickOfficial();
                        }
                    }
                });
            }
        } else {
            groupAvatarView.setImageURI("");
            userAvatar.setAvatar("");
            userAvatar.setIdentity(-1);
            userLevelView.setVisibility(View.GONE);
            tvType.setVisibility(View.GONE);
            holder.getContentView().setOnClickListener(null);
        }
        tvDesc.setText("");
        IMMessage message = conversation.getLastMessage();
        if (message != null) {
            IMMessageBody body = message.getBody();
            if (body != null) {
                if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                    tvDesc.setText(SmileUtils.getSmiledText(
                            tvDesc.getContext(),
                            body.getContent()),
                            TextView.BufferType.SPANNABLE);
                } else {
                    tvDesc.setText(body.getContent());
                }
            }
        }
        boolean isSlinet;

        switch (conversation.getConversationType()) {
            case USER:
                IMUser targetUser = conversation.getTargetUser();
                isSlinet = (targetUser != null && targetUser.isSilent()) || IM.get().isNotificationSilent();
                break;
            case GROUP:
                IMGroup targetGroup = conversation.getTargetGroup();
                isSlinet = (targetGroup != null && targetGroup.isSilent()) || IM.get().isNotificationSilent();
                break;
            default:
                isSlinet = false;
        }

        if (isSlinet) {
            redDotView.setBackgroundResource(R.drawable.bg_88ceff_corner_11);
        } else {
            redDotView.setBackgroundResource(R.drawable.bg_fc6970_corner_11);
        }

        int unReadCount = conversation.getUnreadMsgCount();
        redDotView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        redDotView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        tvTime.setText(IMUtil.formatIMConversationTime(conversation.getLastUpdateTime()));
    }

    private void onCreateChumanItem(@NonNull ViewHolderHelper holder, @NonNull SysConversationProxy object) {
        SimpleDraweeView avatar = holder.getView(R.id.avatar);
        TextView nameView = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView redDotView = holder.getView(R.id.red_dot);
        TextView tvDesc = holder.getView(R.id.tv_desc);

        tvDesc.setText("");
        IMMessage message = object.getLastMessage();
        if (null != message) {
            IMMessageBody body = message.getBody();
            if (null != body) {
                if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                    tvDesc.setText(SmileUtils.getSmiledText(
                            tvDesc.getContext(),
                            body.getContent()),
                            TextView.BufferType.SPANNABLE);
                } else {
                    tvDesc.setText(body.getContent());
                }
            }
        }
        IMSysObj targetSysObj = object.getTargetSysObj();
        if (targetSysObj != null) {
            avatar.setImageURI(
                    QiniuUtil.fixQiniuServerUrl(
                            targetSysObj.getImg(),
                            DisplayUtils.dp2px(55),
                            DisplayUtils.dp2px(55)
                    ));
            nameView.setText(targetSysObj.getName());
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickOfficial();
                    }
                }
            });
        } else {
            avatar.setImageURI("");
            nameView.setText("");
            holder.getContentView().setOnClickListener(null);
        }
        int unReadCount = object.getUnreadMsgCount();
        redDotView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        redDotView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        tvTime.setText(IMUtil.formatIMConversationTime(object.getLastUpdateTime()));
    }

    private void onCreateNoticeItem(@NonNull ViewHolderHelper holder, @NonNull SysConversationProxy object) {
        SimpleDraweeView avatar = holder.getView(R.id.avatar);
        TextView nameView = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView redDotView = holder.getView(R.id.red_dot);

        IMSysObj sysObj = object.getTargetSysObj();
        if (sysObj != null) {
            avatar.setImageURI(
                    QiniuUtil.fixQiniuServerUrl(
                            sysObj.getImg(),
                            DisplayUtils.dp2px(55),
                            DisplayUtils.dp2px(55)
                    ));
            nameView.setText(sysObj.getName());
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickMessageNotice();
                    }
                }
            });
        } else {
            avatar.setImageURI("");
            nameView.setText("");
            holder.getContentView().setOnClickListener(null);
        }
        int unReadCount = object.getUnreadMsgCount();
        redDotView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        redDotView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        tvTime.setText(IMUtil.formatIMConversationTime(object.getLastUpdateTime()));
    }

    private void onCreateFriendMessageGreetItem(@NonNull ViewHolderHelper holder, @NonNull IMConversation conversation) {
        TextView nameView = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView redDotView = holder.getView(R.id.red_dot);

        IMSysObj sysObj = conversation.getTargetSysObj();
        nameView.setText("");
        if (sysObj != null) {
            nameView.setText(sysObj.getName());
        }
        tvDesc.setText("");
        IMMessage message = conversation.getLastMessage();
        if (message != null && message.getBody() != null) {
            IMMessageBody body = message.getBody();
            if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
                tvDesc.setText(SmileUtils.getSmiledText(
                        tvDesc.getContext(),
                        body.getContent()),
                        TextView.BufferType.SPANNABLE);
            } else {
                tvDesc.setText(body.getContent());
            }
        }
        int unReadCount = conversation.getUnreadMsgCount();
        redDotView.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
        redDotView.setText(unReadCount > 99 ? "99+" : String.valueOf(unReadCount));
        tvTime.setText(IMUtil.formatIMConversationTime(conversation.getLastUpdateTime()));
        holder.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickGreet();
                }
            }
        });
    }

    private void onCreateClubItem(@NonNull ViewHolderHelper holder, @NonNull final ClubObjInfo object) {
        if (object.status == 1) {
            holder.setVisible(R.id.layout_club_info, true);
            holder.setVisible(R.id.layout_join_club, false);
            holder.setImageURI(
                    R.id.sdv_bg, QiniuUtil.fixQiniuServerUrl(
                            object.bgImg, DisplayUtils.getWidthDp(), 160
                    )
            );
            holder.setImageURI(
                    R.id.sdv_avatar, QiniuUtil.fixQiniuServerUrl(
                            object.img, DisplayUtils.getWidthDp(), 160
                    )
            );
            holder.setText(R.id.tv_name, object.name);
            holder.setText(R.id.red_dot, String.valueOf(object.unreadNum > 99 ? "99+" : object.unreadNum));
            holder.setVisible(R.id.red_dot, object.unreadNum > 0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickOpenClub();
                    }
                }
            });
        } else {
            // 显示加入社团入口
            holder.setVisible(R.id.layout_club_info, false);
            holder.setVisible(R.id.layout_join_club, true);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickJoinClub();
                    }
                }
            });
        }
    }

    private void onCreateFindFriend(@NonNull ViewHolderHelper holder) {
        holder.setOnClickListener(R.id.tv_find_firend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickFindFriend();
                }
            }
        });
    }

    public void setData(List<IMConversation> items) {
        clear();
        if (!CollectionUtils.isEmpty(items)) {
            for (IMConversation item : items) {
                append(item);
            }
        }
    }

    public interface FriendClickListener {
        void onClickUserChat(String userId);

        void onClickGroupChat(String groupId);

        void onClickOfficial();

        void onClickMessageNotice();

        void onClickGreet();

        void onClickJoinClub();

        void onClickOpenClub();

        void onClickFindFriend();

        void onClickFriendCall();
    }
}
