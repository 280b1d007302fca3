/*
 * Backs the chat ListView: it maps each message to one of eight row types, builds or reuses the
 * matching row, and binds it. Text, image and voice messages get ChatRowView rows split by sender,
 * and a custom body with the sayHi extension gets a tip row. System and bodyless messages get a
 * text-only system row. The message list changes through the set, add, append and update methods,
 * and each of them calls notifyDataSetChanged. Voice playback goes through one AudioPlayer, and
 * mPlayingMessage, set and cleared by its callbacks, tells voice rows which one shows the playing
 * state.
 */
package com.evneren.gugu.modules.im.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageAudioBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageSysBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.im.chat.utils.AudioPlayer;
import com.evneren.gugu.modules.im.chat.view.row.ChatRowImageView;
import com.evneren.gugu.modules.im.chat.view.row.ChatRowTextView;
import com.evneren.gugu.modules.im.chat.view.row.ChatRowView;
import com.evneren.gugu.modules.im.chat.view.row.ChatRowVoiceView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ChatMessageAdapter extends BaseAdapter {
    /**
     * Type values must stay distinct and within 0 to 7, the range getViewTypeCount allows.
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_VOICE = 4;
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_RECV_VOICE = 5;
    private static final int MESSAGE_TYPE_TIP = 6;
    private static final int MESSAGE_TYPE_SYSTEM = 7;

    /**
     * After setMessageData this may be the caller's own list, which the add methods then change in
     * place.
     */
    private List<IMMessage> mMessageData = new ArrayList<>();
    private String toChatUsername;
    private boolean showUserNick;
    private boolean showAvatar;
    private Drawable myBubbleBg;
    private Drawable otherBuddleBg;
    private ChatMessageListView.MessageListItemClickListener itemClickListener;

    /**
     * Matched by message ID, so the playing state survives an updated copy of the same message.
     */
    @Nullable
    private IMMessage mPlayingMessage = null;
    private AudioPlayer mAudioPlayer;

    ChatMessageAdapter(Context context, String username) {
        this.mAudioPlayer = new AudioPlayer(context);
        this.toChatUsername = username;
    }

    @Nullable
    @Override
    public IMMessage getItem(int position) {
        // Out-of-range positions return null instead of throwing; setData relies on this for the
        // previous message at position 0.
        return 0 <= position && position < mMessageData.size() ? mMessageData.get(position) : null;
    }

    @Override
    public int getCount() {
        return mMessageData.size();
    }

    /**
     * get count of message type
     */
    @Override
    public int getViewTypeCount() {
        // Must be the largest type value plus one: types run 0 to 7.
        return 8;
    }

    /**
     * get type
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        if (message == null) {
            return MESSAGE_TYPE_SYSTEM;
        }
        IMMessageBody body = message.getBody();
        if (body == null) {
            return MESSAGE_TYPE_SYSTEM;
        }
        if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT) {
            return message.isMyMsg() ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT;
        } else if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_IMAGE) {
            return !message.isMyMsg() ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        } else if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_VOICE) {
            return !message.isMyMsg() ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        } else if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS) {
            return MESSAGE_TYPE_SYSTEM;
        } else if (body.getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM && TextUtils.equals(body.getExt(), "chuman:sayHi")) {
            return MESSAGE_TYPE_TIP;
        } else {
            // ListView neither recycles nor hands back rows of type -1, so getView builds these
            // new each time.
            return -1;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = getItem(position);
        if (message == null) {
            // A null message gets a system row with its text hidden; a reused row is returned
            // unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_chat_sys_item, parent, false);
                SysViewHolder sysViewHolder = new SysViewHolder(convertView);
                sysViewHolder.setData(null);
            }
            return convertView;
        }
        MessageViewHolder holder = null;
        SysViewHolder sysViewHolder = null;
        TipViewHolder tipViewHolder = null;
        // Branch order must agree with getItemViewType so that a recycled convertView always has
        // the holder this branch expects.
        if (message.getBody() != null && message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM && "chuman:sayHi".equals(message.getBody().getExt())) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_chat_tip_item, parent, false);
                tipViewHolder = new TipViewHolder(convertView);
            }
        } else if (message.getBody() == null || (message.getBody() instanceof IMMessageSysBody
                || message.getBody().getMessageType() == IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_chat_sys_item, parent, false);
                sysViewHolder = new SysViewHolder(convertView);
            }
        } else {
            if (convertView == null) {
                // createChatRow returns null for bodies other than text, image and voice; for
                // example, a custom body without sayHi falls to the system row below.
                convertView = createChatRow(parent.getContext(), message);
            }
            if (convertView != null) {
                // With a recycled view this wraps it in a fresh holder that replaces the view's
                // tag; the cast needs the recycled view to be a ChatRowView, which the matching
                // view type gives.
                holder = new MessageViewHolder(convertView);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_chat_sys_item, parent, false);
                sysViewHolder = new SysViewHolder(convertView);
            }
        }
        // Holders set themselves as the tag, so a reused view yields the holder it was given
        // earlier, and a new view yields the one just made.
        Object tag = convertView != null ? convertView.getTag() : null;
        if (tag instanceof TipViewHolder) {
            tipViewHolder = (TipViewHolder) tag;
        } else if (tag instanceof MessageViewHolder) {
            holder = (MessageViewHolder) tag;
        } else if (tag instanceof SysViewHolder) {
            sysViewHolder = (SysViewHolder) tag;
        }
        if (tipViewHolder != null) {
            tipViewHolder.setData(message);
        }
        if (holder != null) {
            holder.setData(message, position);
        }
        if (sysViewHolder != null) {
            sysViewHolder.setData(message);
        }

        return convertView;
    }

    /**
     * onPlay and onStop set or clear mPlayingMessage and refresh the list, so rows rebind with the
     * new playing state.
     */
    private void startPlayVoice(@NonNull Uri voiceUri, final IMMessage message) {
        mAudioPlayer.playVoice(voiceUri, new AudioPlayer.OnPlayCallBack() {
            @Override
            public void onPlay() {
                mPlayingMessage = message;
                notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mPlayingMessage = null;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The player's onStop callback then clears mPlayingMessage.
     */
    private void stopPlayVoice() {
        mAudioPlayer.stopPlay();
    }

    /**
     * Wraps a ChatRowView row; for voice rows it also wires the play and stop toggle.
     */
    private class MessageViewHolder {
        ChatRowView rowView;

        MessageViewHolder(View itemView) {
            itemView.setTag(this);
            rowView = (ChatRowView) itemView;
        }

        public void setData(final IMMessage message, final int position) {
            // The previous message is null at position 0 because getItem checks bounds.
            IMMessage prevMessage = getItem(position - 1);
            rowView.bindViewData(message, prevMessage, itemClickListener);
            if (message.getBody() instanceof IMMessageAudioBody && rowView instanceof ChatRowVoiceView) {
                // Captured at bind time; it stays current because each onPlay and onStop callback
                // triggers a rebind.
                final boolean isCurrentPlaying = mPlayingMessage != null && TextUtils.equals(message.getMessageID(), mPlayingMessage.getMessageID());
                ((ChatRowVoiceView) rowView).setPlayingState(isCurrentPlaying);
                ((ChatRowVoiceView) rowView).setOnVoiceClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isCurrentPlaying) {
                                stopPlayVoice();
                                ((ChatRowVoiceView) rowView).setPlayingState(false);
                            } else {
                                IMMessageAudioBody audioBody = (IMMessageAudioBody) message.getBody();
                                Uri uri = null;
                                String netUrl = audioBody.getNetUrl();
                                // Source order is an existing local file, then a netUrl that is an
                                // existing absolute path, then netUrl as a server URL passed
                                // through QiniuUtil.fixQiniuServerUrl.
                                if (audioBody.getLocalFile() != null && audioBody.getLocalFile().exists()) {
                                    uri = Uri.fromFile(audioBody.getLocalFile());
                                } else if (!TextUtils.isEmpty(netUrl)) {
                                    if (netUrl.startsWith("/") && new File(netUrl).exists()) {
                                        uri = Uri.fromFile(new File(netUrl));
                                    } else {
                                        uri = Uri.parse(QiniuUtil.fixQiniuServerUrl(netUrl));
                                    }
                                }
                                // With no local file and an empty netUrl, uri stays null and only
                                // a toast is shown.
                                if (uri != null) {
                                    startPlayVoice(uri, message);
                                    ((ChatRowVoiceView) rowView).setPlayingState(true);
                                } else {
                                    ToastUtils.show("语音地址错误…");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while resolving or starting playback is reported to
                            // Bugly and logged, and the user sees a toast.
                            CrashReport.postCatchedException(e);
                            LogUtils.e(e);
                            ToastUtils.show("无法播放…");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null for any other body type or a null body; getView then falls back to a system
     * row.
     */
    private ChatRowView createChatRow(Context context, @NonNull IMMessage message) {
        IMMessageBody body = message.getBody();
        if (body != null) {
            switch (body.getMessageType()) {
                case MESSAGE_BODY_TXT:
                    return new ChatRowTextView(context, message);
                case MESSAGE_BODY_IMAGE:
                    return new ChatRowImageView(context, message);
                case MESSAGE_BODY_VOICE:
                    return new ChatRowVoiceView(context, message);
            }
        }
        return null;
    }


    public String getToChatUsername() {
        return toChatUsername;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    public Drawable getOtherBuddleBg() {
        return otherBuddleBg;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setMyBubbleBg(Drawable myBubbleBg) {
        this.myBubbleBg = myBubbleBg;
    }

    public void setOtherBuddleBg(Drawable otherBuddleBg) {
        this.otherBuddleBg = otherBuddleBg;
    }

    /**
     * A non-null list is kept as the backing list, not copied; null clears the current list
     * instead.
     */
    public void setMessageData(@Nullable List<IMMessage> newMessageList) {
        if (newMessageList != null) {
            mMessageData = newMessageList;
        } else {
            mMessageData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * insertIndex must lie between 0 and the list size, as List.addAll requires; null data is
     * ignored without a refresh.
     */
    public void addMessageData(int insertIndex, @Nullable List<IMMessage> data) {
        if (data != null) {
            mMessageData.addAll(insertIndex, data);
            notifyDataSetChanged();
        }
    }

    public void appendMessage(@NonNull IMMessage newMsg) {
        mMessageData.add(newMsg);
        notifyDataSetChanged();
    }

    public void appendMessageList(@NonNull List<IMMessage> newMessageList) {
        mMessageData.addAll(newMessageList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first message with the same ID; a message with no match is ignored.
     */
    public void updateMessage(@NonNull IMMessage message) {
        int index = getMessageIndex(message);
        if (index != -1) {
            mMessageData.set(index, message);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by message ID; returns -1 when none matches.
     */
    private int getMessageIndex(IMMessage message) {
        for (int i = 0; i < mMessageData.size(); i++) {
            if (TextUtils.equals(mMessageData.get(i).getMessageID(), message.getMessageID())) {
                return i;
            }
        }
        return -1;
    }

    public void setItemClickListener(ChatMessageListView.MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stops and releases any playing clip without a callback, so mPlayingMessage keeps its last
     * value.
     */
    public void destroy() {
        mAudioPlayer.destroy();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when messages are inserted above.
        return position;
    }

    private class TipViewHolder {
        View tipView;

        TipViewHolder(View itemView) {
            itemView.setTag(this);
            tipView = itemView.findViewById(R.id.click_hi);

        }

        public void setData(IMMessage message) {
            // Clicking the tip passes the message sender's contact ID to onSayHi, if a listener is
            // set.
            tipView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onSayHi(message.getFromContactID());
                }
            });
        }
    }

    private class SysViewHolder {
        private TextView tipView;

        SysViewHolder(View itemView) {
            itemView.setTag(this);
            tipView = (TextView) itemView.findViewById(R.id.tip_text_view);
        }

        public void setData(IMMessage message) {
            // A null message or body hides the text; otherwise the text shows the body's content,
            // for example a custom body without sayHi.
            if (message == null || message.getBody() == null) {
                tipView.setVisibility(View.GONE);
                return;
            }
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(message.getBody().getContent());
        }
    }

}
