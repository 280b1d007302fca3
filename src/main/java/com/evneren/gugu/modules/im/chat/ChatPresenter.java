/*
 * Drives a chat screen for a single user or group, fixed by the contact type and ID passed to the
 * constructor. connectToChatServer logs in on an IO thread, looks up the conversation by contact
 * type, initializes it, and then on the main thread registers two listeners, enters the chat and
 * reloads history. After that, message changes flow through mMessageListener, which copies the
 * conversation's list into the view. Sends, page navigation and hasInputPermission all rely on
 * mConversation, which stays null until the connection succeeds, and on isGroupDisband, which only
 * the receive listener sets. onDestroy undoes the listener registration and exits the chat.
 */
package com.evneren.gugu.modules.im.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.chuman.IMMessageBodyMock;
import com.evneren.gugu.data.component.im.chuman.IMMessageMock;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.conversation.IMConversationService;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageGroupSysBody;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The contact type and ID are final, so one presenter serves exactly one conversation target for
 * its whole life.
 */
class ChatPresenter implements ChatContract.Presenter {
    @NonNull
    private final ChatContract.View mChatView;
    @NonNull
    private final ContactType mContactType;
    @NonNull
    private final String mContactId;
    /**
     * Assigned in onCreate and passed to bindToLifecycle in every subscription below, so onCreate
     * has to run before connectToChatServer or any send method.
     */
    private BaseFragment mHost;
    /**
     * Null until the connect chain delivers a conversation; each method that uses it checks for
     * null first and otherwise does nothing, or reports an error in hasInputPermission.
     */
    @Nullable
    private IMConversation mConversation;

    /**
     * A reused buffer: copyList clears and refills this same instance on every message change, so
     * the view always receives one list object whose contents get replaced.
     */
    private List<IMMessage> mCopyMessageList = new ArrayList<>();

    //群是否被解散
    private boolean isGroupDisband = false;

    ChatPresenter(@NonNull ChatContract.View chatView, @NonNull ContactType contactType, @NonNull String contactId) {
        mChatView = chatView;
        mContactType = contactType;
        mContactId = contactId;
    }

    @Override
    public void onCreate(@NonNull BaseFragment host) {
        mHost = host;
    }

    @Override
    public void connectToChatServer() {
        // The connecting view is hidden only on success; on failure it is replaced by
        // showConnectErrorView instead.
        mChatView.showConnectingView(true);
        IM.get().login(SettingsManagement.getUserId())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Object, ObservableSource<IMConversation>>() {
                    @Override
                    public ObservableSource<IMConversation> apply(Object loginResult) throws Exception {
                        IMConversationService conversationService = IM.get().getConversationService();
                        // If there is no conversation service, or the type is neither GROUP nor
                        // USER, the chain ends with an IMException whose message is later shown by
                        // the error consumer.
                        if (conversationService != null) {
                            if (mContactType == ContactType.GROUP) {
                                return conversationService.getConversationByGroupID(mContactId);
                            } else if (mContactType == ContactType.USER) {
                                return conversationService.getConversationByUserID(mContactId);
                            } else
                                return Observable.error(new IMException(ResourcesUtils.getString(R.string.im_unsupported_type)));
                        }
                        return Observable.error(new IMException("无法获取聊天会话…"));
                    }
                })
                .flatMap(new Function<IMConversation, ObservableSource<IMConversation>>() {
                    @Override
                    public ObservableSource<IMConversation> apply(IMConversation conversation) throws Exception {
                        // initChat returns an Observable, so flatMap waits for initialization
                        // before the conversation reaches the main-thread subscriber.
                        return conversation.initChat();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<IMConversation>bindToLifecycle(mHost))
                .subscribe(new Consumer<IMConversation>() {
                    @Override
                    public void accept(IMConversation conversation) throws Exception {
                        mChatView.showConnectingView(false);
                        // Stored before loadHistoryMessage(true) below, because that method
                        // returns immediately while mConversation is still null.
                        mConversation = conversation;
                        if (mContactType == ContactType.GROUP) {
                            if (conversation.getTargetGroup() != null) {
                                mChatView.updateTitleBar(conversation.getTargetGroup().getName());
                                // For a group that cannot be joined, the title is still set and
                                // the chat still opens; only an error message is added.
                                if (!conversation.getTargetGroup().isJoin())
                                    mChatView.showActionError(ResourcesUtils.getString(R.string.chat_error_group_is_full));
                            }
                        } else if (mContactType == ContactType.USER) {
                            if (conversation.getTargetUser() != null) {
                                mChatView.updateTitleBar(conversation.getTargetUser().getNickname());
                            }
                        }
                        // Both listeners are registered before the history reload is requested,
                        // and onDestroy removes the same two instances.
                        conversation.addConversationMsgChangedListener(mMessageListener);
                        conversation.addReceiveMessageListener(receiveMessageListener);

                        conversation.enterChat();
                        loadHistoryMessage(true);

                        IMessagePushHandler messagePushHandler = IM.get().getMessagePushHandler();
                        if (messagePushHandler != null) {
                            // Clears any pending notification for this contact now that its chat
                            // is open.
                            messagePushHandler.cancelContactNotification(conversation.getContactID());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        mChatView.showConnectErrorView(throwable.getMessage());
                    }
                });
    }

    /**
     * Replaces the buffer's contents with the given list: a three-message list leaves three
     * entries, and null leaves the buffer empty. The null check on the field recreates the buffer
     * if it was ever cleared to null.
     */
    private List<IMMessage> copyList(@Nullable List<IMMessage> list) {
        if (mCopyMessageList == null) {
            mCopyMessageList = new ArrayList<>();
        }
        mCopyMessageList.clear();
        if (list != null) {
            mCopyMessageList.addAll(list);
        }
        return mCopyMessageList;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void loadHistoryMessage(boolean isReload) {
        if (mConversation == null) return;
        if (isReload) {
            mConversation.reloadMessage();
        } else {
            mChatView.showLoadingMore(true);
            mConversation.loadMoreMessage();
            mChatView.showLoadingMore(false);
        }
    }

    /**
     * Every change refetches the whole message list, marks all messages read and pushes a fresh
     * copy to the view, so the view never receives partial updates.
     */
    private final IMConversation.OnConversationMsgChangedListener mMessageListener = new IMConversation.OnConversationMsgChangedListener() {
        @Override
        public void onMessageChanged(boolean isScrollToListBottom) {
            if (mConversation != null) {
                List<IMMessage> messageList = mConversation.getConversationMessageList();
                mConversation.makeAllMsgAsRead();
                mChatView.setMessageDataListToView(copyList(messageList));
                if (mContactType == ContactType.USER) {
                    // In a user chat where isTaFriend is false, a local custom message with the
                    // ext "chuman:sayHi" is appended after the real messages, attributed to the
                    // contact's ID. It is rebuilt on each change because the view list is replaced
                    // each time.
                    if (mConversation.getTargetUser() != null && !mConversation.getTargetUser().isTaFriend()) {
                        IMMessageBodyMock messageBody = new IMMessageBodyMock(IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM);
                        messageBody.setExt("chuman:sayHi");
                        IMMessageMock m = new IMMessageMock(messageBody);
                        m.setFromContactID(mConversation.getContactID());
                        mChatView.appendNoFriendAtTail(m);
                    }
                }
                // Scrolling happens only when the conversation reports it, so reloads that should
                // keep the user's position do not jump.
                if (isScrollToListBottom) {
                    mChatView.scrollToListBottom();
                }
            }
        }
    };

    @Override
    public void sendTextMessage(@NonNull String msgText) {
        if (mConversation != null) {
            mConversation
                    .sentTxtMessage(msgText)
                    .compose(RxUtil.<IMMessage>bindToLifecycle(mHost))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {
                        @Override
                        public void accept(IMMessage sentMessage) throws Exception {
                            AnalyticsUtil.trackEvent("jy305");
                            AnalyticsUtil.trackEvent("Z_IM_send_msg", "消息类型", "文本消息");
                        }
                    });
            mChatView.scrollToListBottom();
        }
    }

    @Override
    public void sendVoiceMessage(@NonNull File voiceFile, int duration) {
        if (mConversation != null) {
            mConversation
                    .sentAudioMessage(voiceFile, duration)
                    .compose(RxUtil.<IMMessage>bindToLifecycle(mHost))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {
                        @Override
                        public void accept(IMMessage sentMessage) throws Exception {
                            AnalyticsUtil.trackEvent("jy305");
                            AnalyticsUtil.trackEvent("Z_IM_send_msg", "消息类型", "语音消息");
                        }
                    });
            mChatView.scrollToListBottom();
        }
    }

    @Override
    public void sendImageMessage(@NonNull File imageFile) {
        if (mConversation != null) {
            mConversation
                    .sentImageMessage(imageFile)
                    .compose(RxUtil.<IMMessage>bindToLifecycle(mHost))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {
                        @Override
                        public void accept(IMMessage sentMessage) throws Exception {
                            AnalyticsUtil.trackEvent("jy305");
                            AnalyticsUtil.trackEvent("Z_IM_send_msg", "消息类型", "图片消息");
                        }
                    });
            mChatView.scrollToListBottom();
        }
    }

    @Override
    public void sendEmojiMessage(@NonNull String emojiName, @NonNull String imageFile) {
    }

    @Override
    public void resendMessage(@NonNull IMMessage message) {
        if (mConversation != null) {
            mConversation
                    .sentMessage(message)
                    .compose(RxUtil.<IMMessage>bindToLifecycle(mHost))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {
                        @Override
                        public void accept(IMMessage message) throws Exception {

                        }
                    });
            mChatView.scrollToListBottom();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (mConversation != null) {
            mConversation.removeConversationMsgChangedListener(mMessageListener);
            mConversation.removeReceiveMessageListener(receiveMessageListener);
            mConversation.exitChat();
        }
    }

    @Override
    public void openUserDetailPage(@NonNull String avatarUserId) {
        mChatView.showUserDetailPage(avatarUserId);
    }

    @Override
    public void openFriendSettingPage() {
        // Acts only for user chats whose target user is loaded; otherwise the call has no effect.
        if (mConversation != null && mContactType == ContactType.USER && mConversation.getTargetUser() != null) {
            mChatView.showFriendSettingPage(mConversation.getTargetUser().getUserID());
        }
    }

    @Override
    public void openGroupSettingPage() {
        // The disband check comes before the conversation check, so a disbanded group always shows
        // the toast, even if its data is still present.
        if (isGroupDisband) {
            mChatView.showActionError(ResourcesUtils.getString(R.string.im_group_disband_toast));
            return;
        }
        if (mConversation != null && mContactType == ContactType.GROUP && mConversation.getTargetGroup() != null) {
            mChatView.showGroupSettingPage(mConversation.getTargetGroup().getGroupID(), mConversation.getTargetGroup().getGroupType());
        }
    }

    @Override
    public boolean hasInputPermission() {
        if (mConversation != null) {
            if (mContactType == ContactType.USER) {
                IMUser targetUser = mConversation.getTargetUser();
                if (targetUser == null) {
                    mChatView.showActionError("会话用户异常！");
                    return false;
                }
                if (targetUser.isForbid()) {
                    mChatView.showActionError("你已经被禁言！");
                    return false;
                }
                if (targetUser.isTaBlock()) {
                    mChatView.showActionError("对方已屏蔽你的消息！");
                    return false;

                }
                // Both flags must be true. For example, isFriend true with isTaFriend false still
                // blocks input and shows the say-hi prompt.
                if (!(targetUser.isTaFriend() && targetUser.isFriend())) {
                    mChatView.showActionError("向TA打招呼，加为好友才能聊天哦！");
                    return false;
                }
                return true;
            }
            // Group checks run in this order: disbanded, missing group, muted, no longer a member,
            // not joined, then closed.
            if (mContactType == ContactType.GROUP) {
                if (isGroupDisband) {
                    mChatView.showActionError(ResourcesUtils.getString(R.string.im_group_disband_toast));
                    return false;
                }

                IMGroup targetGroup = mConversation.getTargetGroup();
                if (targetGroup == null) {
                    mChatView.showActionError("会话群组异常！");
                    return false;
                }
                if (targetGroup.isForbid()) {
                    mChatView.showActionError("群聊已被禁言！");
                    return false;
                }
                if (!targetGroup.isMember()) {
                    mChatView.showActionError("你已经退群！");
                    return false;
                }
                if (!targetGroup.isJoin()) {
                    mChatView.showActionError(GuGuContextUtil.getApplication().getString(R.string.chat_error_group_is_full));
                    return false;
                }
                // A closed group whose type is neither 2 nor 3 gets the first message. A closed
                // group of type 2 or 3 skips it and fails the next check, which shows the second
                // message.
                if (targetGroup.isClosure() && targetGroup.getGroupType() != 3 && targetGroup.getGroupType() != 2) {
                    mChatView.showActionError("漫画社已被封禁！");
                    return false;
                }
                if (targetGroup.isClosure()) {
                    mChatView.showActionError("频道已被封禁！");
                    return false;
                }

                return true;
            }
            // A conversation with any other contact type is allowed input without further checks.
            return true;
        }
        // Reached only when no conversation exists yet, for example before connectToChatServer
        // succeeds or after it fails.
        mChatView.showActionError("会话异常！");

        return false;
    }

    /**
     * Only group system messages with type 2 are handled here; every other message, including
     * null, is ignored by this listener.
     */
    private final IMConversation.OnReceiveMessageListener receiveMessageListener = new IMConversation.OnReceiveMessageListener() {
        @Override
        public void onReceiveMessage(IMMessage message) {
            if (message != null && message.getBody() instanceof IMMessageGroupSysBody) {
                final int groupSysType = ((IMMessageGroupSysBody) message.getBody()).getGroupSysType();
                if (groupSysType == 2) {
                    // Nothing in this class sets the flag back to false, so after one such message
                    // the settings page and input stay blocked for this presenter's lifetime.
                    isGroupDisband = true;

                    //  加入一条 '群聊被解散'的消息
                    IMMessageBodyMock mock = new IMMessageBodyMock(IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS);
                    mock.setContent(ResourcesUtils.getString(R.string.im_group_disband_msg));
                    IMMessageMock mockMessage = new IMMessageMock(mock);
                    // The local system notice is wrapped in a one-element list because the view's
                    // append method takes a list. It is added at the bottom without going through
                    // mMessageListener.
                    List<IMMessage> template = new ArrayList<>();
                    template.add(mockMessage);
                    mChatView.appendMessageDataListAtBottom(template);

                    mChatView.scrollToListBottom();
                }
            }
        }
    };
}
