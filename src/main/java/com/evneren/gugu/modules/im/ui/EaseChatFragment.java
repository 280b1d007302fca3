/*
 * Shows one Easemob conversation in a ListView above an input menu, with a voice-recorder overlay
 * centred on top. onCreateView builds the views in code. onActivityCreated reads the arguments,
 * opens the conversation, marks it read, attaches the adapter and wires up the input menu. Each
 * send, and each received message for this conversation, calls refresh, which reloads the whole
 * list from the conversation on the UI thread. The receive listener is registered only between
 * onResume and onPause.
 */
package com.evneren.gugu.modules.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.widget.EaseChatInputMenu;
import com.evneren.gugu.modules.im.ease.widget.VoiceRecorderView;
import com.evneren.gugu.modules.im.widget.chatrow.EaseChatRow;
import com.evneren.gugu.modules.im.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * An Easemob chat with one user (chat type 1), a group (2) or a chat room (3): the messages of the
 * conversation and the input menu. Sent messages go out through the Easemob chat manager; the
 * host hears about taps through the EaseChatFragmentHelper.
 */
public class EaseChatFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String ARG_CHAT_TYPE = "chatType";
    private static final String ARG_USER_ID = "userId";
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCAL = 3;

    /**
     * Callbacks from the host, given through setChatFragmentListener. The helper must be set
     * before onActivityCreated, or the custom row provider is never picked up.
     */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    private int chatType;
    private String toChatUsername;
    private EMConversation conversation;
    /**
     * Backs the adapter. It is cleared and refilled only inside refresh on the UI thread.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private ListView listView;
    private EaseChatInputMenu inputMenu;
    private VoiceRecorderView voiceRecorderView;
    private EaseChatFragmentHelper chatFragmentHelper;
    private EaseCustomChatRowProvider customChatRowProvider;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                // A one-to-one message belongs to the conversation of its sender; a group or room
                // message belongs to its target. A group message from u1 to g1 maps to g1.
                String conversationId = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (toChatUsername != null && toChatUsername.equals(conversationId)) {
                    // One refresh reloads the whole conversation, so the rest of the batch need
                    // not be checked.
                    refresh();
                    return;
                }
            }
        }
    };

    /**
     * chatType 2 is a group and 3 is a chat room; any other value is treated as a one-to-one chat
     * by getConversationType.
     */
    public static EaseChatFragment newInstance(int chatType, String toUserID) {
        EaseChatFragment fragment = new EaseChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHAT_TYPE, chatType);
        args.putString(ARG_USER_ID, toUserID);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChatFragmentListener(EaseChatFragmentHelper helper) {
        this.chatFragmentHelper = helper;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        listView.setDivider(null);
        // Always-scroll transcript mode moves the list to the newest message whenever the data
        // changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // A height of 0 with weight 1 lets the list take all the height the input menu leaves.
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(inflater.getContext());
        column.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        voiceRecorderView = new VoiceRecorderView(inflater.getContext());
        root.addView(voiceRecorderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments give a one-to-one chat with a null target id.
        chatType = args != null ? args.getInt(ARG_CHAT_TYPE, 1) : 1;
        toChatUsername = args != null ? args.getString(ARG_USER_ID) : null;
        if (chatFragmentHelper != null) {
            // The provider is read only once here; changing the helper later does not change how
            // rows are built.
            customChatRowProvider = chatFragmentHelper.onSetCustomChatRowProvider();
        }
        // Passing true creates the conversation locally if it does not exist yet, so a new chat
        // still opens.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, getConversationType(), true);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        refresh();

        inputMenu.init(null);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder view handles the press-and-hold gesture and, once a recording
                // finishes, sends its file path and length as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, (voiceFilePath, voiceTimeLength) ->
                        sendMessage(EMMessage.createVoiceSendMessage(voiceFilePath, voiceTimeLength, toChatUsername)));
            }

            @Override
            public void onClickPic() {
                // The picker is put in single-select mode before it opens; the chosen images come
                // back in onActivityResult.
                ImagePicker.getInstance().setMultiMode(false);
                startActivityForResult(new Intent(getActivity(), ImageGridActivity.class), REQUEST_CODE_LOCAL);
            }

            @Override
            public void onClickCamera() {
            }

            @Override
            public void onClickPhoto() {
                onClickPic();
            }

            @Override
            public void onBigExpressionClicked(EaseEmoticon emojicon) {
            }
        });
    }

    private EMConversation.EMConversationType getConversationType() {
        switch (chatType) {
            case 2:
                return EMConversation.EMConversationType.GroupChat;
            case 3:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }

    /**
     * New messages are created as one-to-one, so the type is switched for groups and rooms. The
     * helper then gets a chance to add attributes before the message is sent and the list is
     * reloaded.
     */
    private void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == 3) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result carrying items is handled. Each picked image is sent as its own
        // message, and false asks for the original full-size image not to be sent.
        if (requestCode == REQUEST_CODE_LOCAL && resultCode == ImageGridActivity.RESULT_CODE_ITEMS && data != null) {
            List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
            if (images != null) {
                for (ImageItem image : images) {
                    sendMessage(EMMessage.createImageSendMessage(image.path, false, toChatUsername));
                }
            }
        }
    }

    private void refresh() {
        // The fragment may already be detached when a listener callback arrives; there is then no
        // activity and nothing to update.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // refresh is also called from the message listener, so the list and the adapter are only
        // changed on the UI thread.
        activity.runOnUiThread(() -> {
            messages.clear();
            if (conversation != null && conversation.getAllMessages() != null) {
                messages.addAll(conversation.getAllMessages());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is paused, incoming messages do not trigger a refresh.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Closes the emoticon panel if it is open.
     */
    public void onBackPressed() {
        if (inputMenu != null) {
            inputMenu.onBackPressed();
        }
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            // The custom provider may return null to fall back to the default row. convertView is
            // not reused, so every call builds a new row.
            EaseChatRow row = customChatRowProvider != null ? customChatRowProvider.getCustomChatRow(message, position, this) : null;
            if (row == null) {
                row = new EaseChatRow(parent.getContext(), message, position, this);
            }
            row.getUserAvatar().setOnClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(message.getFrom());
                }
            });
            row.getUserAvatar().setOnLongClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(message.getFrom());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });
            row.getBubble().setOnClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleClick(message);
                }
            });
            row.getBubble().setOnLongClickListener(v -> {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
                return true;
            });
            return row;
        }
    }
}
