/*
 * Holds one chat with a user, group or room on the GoBelieve IM service: its unread count and
 * update time, a cached contact id, and an in-memory message list sorted by timestamp ascending
 * for the chat screen. initChat syncs the needed contacts from the server, and then enterChat and
 * exitChat bracket the time the chat is on screen, registering it as an IMService observer and,
 * for rooms, joining and leaving the room. Pages of stored messages are loaded into the list on
 * the main thread. Sent messages are tracked by local id in sendingMessages so later state updates
 * can find them. Every list change and received message is passed to the registered listeners on
 * the main thread.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.beetle.im.IMService;
import com.beetle.im.IMServiceObserver;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageAudioBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageImageBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each platform call goes through getGBIMPlatform, so when no GB platform is registered, reads
 * return null or empty results and sends emit the unsent message.
 */
public class GBConversation implements IMConversation<GBMessage>, IMServiceObserver {

    /**
     * Listeners told about incoming messages; the add method skips duplicates, so each listener is
     * called at most once per message.
     */
    private final List<OnReceiveMessageListener> onReceiveMessageListeners = new ArrayList<>();
    /**
     * Listeners told when messageList changed; the boolean they receive is true only when a single
     * new message was inserted.
     */
    private final List<OnConversationMsgChangedListener> onConversationMsgChangedListeners = new ArrayList<>();
    private final String conversationId;
    private ContactType conversationType;
    /**
     * Numeric GoBelieve id of the local user; it becomes the sender of every message built by
     * newGBMessage.
     */
    private final long gbSenderId;
    /**
     * Numeric GoBelieve id of the other side (user, group or room); it is the receiver of outgoing
     * messages and the source of contactId.
     */
    private final long gbContactId;
    /**
     * String contact id derived lazily from gbContactId by getContactID and cached once non-empty.
     */
    private String contactId;
    private int subType;
    private int unreadMsgCount;
    private long lastUpdateTime;
    /**
     * Kept in ascending timestamp order: page loads sort it, and single inserts go through
     * addMessageToLast.
     */
    private final List<GBMessage> messageList = new ArrayList<>();
    /**
     * Outgoing non-CMD messages keyed by local id, so updateSendingMessageState can change the
     * state of the same object shown in messageList.
     */
    private final SparseArrayCompat<GBMessage> sendingMessages = new SparseArrayCompat<>();
    /**
     * Maximum number of messages fetched per page by reloadMessage and loadMoreMessage.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * The single in-flight page load; reloadMessage and loadMoreMessage share it, so starting
     * either cancels the other.
     */
    private Disposable disposable;
    private ConversationMessageDecorator conversationMessageDecorator;

    GBConversation(String conversationId, ContactType conversationType, long gbSenderId, long gbContactId) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.gbSenderId = gbSenderId;
        this.gbContactId = gbContactId;
    }

    /**
     * Copies only the mutable summary fields (subType, unread count, update time), and only when
     * src has a non-empty id equal to this one; a different conversation leaves this object
     * untouched.
     */
    void copy(GBConversation src) {
        if (!TextUtils.isEmpty(src.getConversationID()) && TextUtils.equals(conversationId, src.conversationId)) {
            subType = src.subType;
            unreadMsgCount = src.unreadMsgCount;
            lastUpdateTime = src.lastUpdateTime;
        }
    }

    /**
     * Looks up platform 4 from IM and returns it only if it is a GBIMPlatform; callers treat null
     * as "no platform" and fall back to empty results.
     */
    private GBIMPlatform getGBIMPlatform() {
        IMPlatform imPlatform = IM.get().getPlatform(4);
        if (imPlatform instanceof GBIMPlatform) {
            return (GBIMPlatform) imPlatform;
        }
        return null;
    }

    @Override
    public Observable<IMConversation> initChat() {
        // Wrapping the type in Observable.just defers the platform lookup and the chosen sync
        // chain until subscription.
        return Observable.just(conversationType).flatMap(new Function<ContactType, ObservableSource<IMConversation>>() {
            @Override
            public ObservableSource<IMConversation> apply(ContactType contactType) {
                final GBIMPlatform gbimPlatform = getGBIMPlatform();
                if (gbimPlatform != null) {
                    // For a one-to-one chat, both the local user and the contact are synced in one
                    // request before the conversation is emitted.
                    if (contactType == ContactType.USER) {
                        List<String> uIds = new ArrayList<>();
                        uIds.add(GBContactService.getIMUserId(gbSenderId));
                        uIds.add(getContactID());
                        return gbimPlatform.getIMContactService()
                                .syncUsersInfoFromServer(uIds)
                                .map(new Function<List<IMUser>, IMConversation>() {
                                    @Override
                                    public IMConversation apply(List<IMUser> imUsers) {
                                        return GBConversation.this;
                                    }
                                });
                    } else if (contactType == ContactType.GROUP) {
                        // For a group, the group is first fetched by its numeric GoBelieve id; its
                        // string group id is then needed to sync the member list.
                        return gbimPlatform.getIMContactService().syncGroupFromServerByGBGroupID(String.valueOf(gbContactId))
                                .flatMap(new Function<List<IMGroup>, ObservableSource<List<String>>>() {
                                    @Override
                                    public ObservableSource<List<String>> apply(List<IMGroup> imGroups) throws Exception {
                                        // Only the first returned group is used; an empty result
                                        // ends the chain with an IMException carrying the
                                        // init-failure text.
                                        if (imGroups.size() > 0) {
                                            return gbimPlatform.getIMContactService().syncGroupMemberFromServer(imGroups.get(0).getGroupID());
                                        } else {
                                            throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
                                        }
                                    }
                                })
                                .flatMap(new Function<List<String>, ObservableSource<List<IMUser>>>() {
                                    @Override
                                    public ObservableSource<List<IMUser>> apply(List<String> strings) {
                                        // The member list result is ignored; this step only syncs
                                        // the local user's info before the conversation is
                                        // emitted.
                                        return gbimPlatform.getIMContactService().syncUserInfoFromServer
                                                (GBContactService.getIMUserId(gbSenderId));
                                    }
                                })
                                .map(new Function<List<IMUser>, IMConversation>() {
                                    @Override
                                    public IMConversation apply(List<IMUser> imUsers) {
                                        return GBConversation.this;
                                    }
                                });
                    } else if (contactType == ContactType.ROOM) {
                        // Rooms need no contact sync, so the conversation is emitted at once.
                        return Observable.just(GBConversation.this);
                    }
                }
                // Reached for any other type, or when no GB platform is available, including for
                // USER and GROUP chats.
                return Observable.error(new IMException(ResourcesUtils.getString(R.string.error_unknown_chat_type)));
            }
        });
    }

    @Override
    public void enterChat() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            // Marks this contact as the one on screen in the conversation service; exitChat resets
            // it to UNKNOWN with a null id.
            gbimPlatform.getIMConversationService().setCurrentChatContact(getConversationType(), getContactID());
        }
        // Calls to this method should be paired with exitChat, which removes the same observer and
        // leaves the room entered here.
        IMService.getInstance().addServiceStateObserver(this);
        if (getConversationType() == ContactType.ROOM) {
            IMService.getInstance().enterRoom(gbContactId);
        }
    }

    @Override
    public void exitChat() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            gbimPlatform.getIMConversationService().setCurrentChatContact(ContactType.UNKNOWN, null);
        }
        IMService.getInstance().removeServiceStateObserver(this);
        if (getConversationType() == ContactType.ROOM) {
            IMService.getInstance().leaveRoom(gbContactId);
        }
    }

    @Override
    public String getConversationID() {
        return conversationId;
    }

    @Override
    public ContactType getConversationType() {
        return conversationType;
    }

    @Override
    public void setConversationType(ContactType chatType) {
        this.conversationType = chatType;
    }

    long getGBSenderId() {
        return gbSenderId;
    }

    long getGBContactId() {
        return gbContactId;
    }

    @Override
    public String getContactID() {
        // An empty or null cache is recomputed on each call, so a GROUP chat whose local lookup
        // yields nothing, or a type with no case here, gets retried later.
        if (TextUtils.isEmpty(contactId)) {
            if (conversationType == ContactType.USER) {
                // One-to-one chats map the numeric id through GBContactService, the same mapping
                // initChat uses for the sender.
                contactId = GBContactService.getIMUserId(gbContactId);
            } else if (conversationType == ContactType.GROUP) {
                final GBIMPlatform gbimPlatform = getGBIMPlatform();
                if (gbimPlatform != null) {
                    // Group ids come from local storage only, so this may stay empty until
                    // initChat has synced the group.
                    contactId = gbimPlatform.getIMContactService().getGroupIdFromLocal(gbContactId);
                }
            } else if (conversationType == ContactType.ROOM) {
                // Rooms use the numeric id as a decimal string, such as 1234 becoming "1234".
                contactId = String.valueOf(gbContactId);
            }
        }
        return contactId;
    }

    @Override
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    @Override
    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public IMUser getTargetUser() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            // Resolved through getContactID, so for GROUP chats this looks up a user by a group
            // id.
            return gbimPlatform.getIMContactService().getUserByID(getContactID());
        }
        return null;
    }

    @Nullable
    @Override
    public IMGroup getTargetGroup() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            return gbimPlatform.getIMContactService().getIMGroup(getContactID());
        }
        return null;
    }

    @Nullable
    @Override
    public IMSysObj getTargetSysObj() {
        return null;
    }

    @Nullable
    @Override
    public GBMessage getLastMessage() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            // Read from the message store by conversation id, not from messageList, so it can
            // return a message that is not loaded yet.
            return gbimPlatform.getIMMessageService().getLastMsgByConversationId(conversationId);
        }
        return null;
    }

    @Override
    public void makeAllMsgAsRead() {
        final GBIMPlatform gbimPlatform = getGBIMPlatform();
        if (gbimPlatform != null) {
            // The conversation service does the work and is handed this object.
            gbimPlatform.getIMConversationService().makeConversationMsgRead(this);
        }
    }

    @Override
    public List<GBMessage> getConversationMessageList() {
        // Returns the live list, not a copy; callers see later page loads and inserts, which are
        // done on the main thread by the loaders.
        return messageList;
    }

    /**
     * Replaces the whole list with the latest page of up to PAGE_SIZE messages before the current
     * time. The page is read on the io thread; the list is rewritten on the main thread, where the
     * screen reads it.
     */
    @Override
    public void reloadMessage() {
        // Disposing a running load keeps an older result from landing after this one and
        // overwriting the list.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The cut-off time is taken when the chain is built, in whole seconds from now().
        disposable = Observable.just(now())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<GBMessage>>() {
                    @Override
                    public List<GBMessage> apply(Integer time) {
                        final GBIMPlatform gbimPlatform = getGBIMPlatform();
                        if (gbimPlatform != null) {
                            return gbimPlatform.getIMMessageService().getMsgListLimitWithTimeAndPage
                                    (conversationId, time, PAGE_SIZE);
                        }
                        // Without a platform, an empty page is used, so the list is cleared.
                        return new ArrayList<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GBMessage>>() {
                    @Override
                    public void accept(List<GBMessage> gbMessages) {
                        messageList.clear();
                        messageList.addAll(gbMessages);
                        notifyMessageListChange(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });

    }

    @Override
    public void loadMoreMessage() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        final int now = now();
        // Pages backwards from the oldest loaded message, or from now when the list is empty. With
        // timestamps [100, 120] loaded and a page [40, 60] returned, the result is [40, 60, 100,
        // 120].
        disposable = Observable.just(messageList.size() > 0 ? messageList.get(0).getTimestamp() : now)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<GBMessage>>() {
                    @Override
                    public List<GBMessage> apply(Integer time) {
                        final GBIMPlatform gbimPlatform = getGBIMPlatform();
                        if (gbimPlatform != null) {
                            return gbimPlatform.getIMMessageService().getMsgListLimitWithTimeAndPage
                                    (conversationId, time, PAGE_SIZE);
                        }
                        return new ArrayList<>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GBMessage>>() {
                    @Override
                    public void accept(List<GBMessage> gbMessages) {
                        messageList.addAll(0, gbMessages);
                        // The page is prepended and the whole list sorted again, so the ascending
                        // order holds whatever order the store returns.
                        Collections.sort(messageList, GBMessage.MESSAGE_ASC_COMPARATOR);
                        notifyMessageListChange(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
    }

    @Override
    public Observable<GBMessage> sentTxtMessage(final String msg) {
        // The message is built and sent on the io thread; the returned Observable emits the sent
        // message after it has been inserted into messageList.
        return Observable.just(msg)
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<GBMessage>>() {
                    @Override
                    public ObservableSource<GBMessage> apply(String text) {
                        final GBMessage gbMessage = newGBMessage(GBMessage.newTextBody(text));
                        return sendGBMessage(gbMessage);
                    }
                });
    }

    @Override
    public Observable<GBMessage> sentImageMessage(@NonNull File imageFile) {
        return Observable.just(imageFile)
                .observeOn(Schedulers.io())
                .flatMap(new Function<File, ObservableSource<GBMessage>>() {
                    @Override
                    public ObservableSource<GBMessage> apply(File imageFile) {
                        // The upload path is derived from a generated file name, and width and
                        // height are read from the local file before the body is built.
                        final String filePath = QiniuUtil.newIMImageFilePath(IMUtil.newIMImageFileName(imageFile));
                        final ImageSize size = BitmapUtils.getImageSize(imageFile);
                        final GBMessageImageBody imageBody = GBMessage.newImageBody(
                                filePath, size.getWidth(), size.getHeight());
                        // The local file is attached so the body carries both the upload path and
                        // the file on disk.
                        imageBody.setLocalFile(imageFile);
                        return sendGBMessage(imageBody);
                    }
                });
    }

    @Override
    public Observable<GBMessage> sentAudioMessage(@NonNull File audioFile, int audioDuration) {
        return Observable.just(audioFile)
                .observeOn(Schedulers.io())
                .flatMap(new Function<File, ObservableSource<GBMessage>>() {
                    @Override
                    public ObservableSource<GBMessage> apply(File audioFile) {
                        final GBMessageAudioBody audioBody = GBMessage.newAudioBody(
                                QiniuUtil.newIMAudioFilePath(IMUtil.newIMAudioFileName(audioFile)), audioDuration);
                        audioBody.setLocalFile(audioFile);
                        return sendGBMessage(audioBody);
                    }
                });
    }

    @Override
    public Observable<GBMessage> sentMessage(@NonNull IMMessage imMessage) {
        // Only GBMessage instances can be sent here; any other IMMessage type gives an error with
        // the send-failure text.
        if (imMessage instanceof GBMessage) {
            return sendGBMessage((GBMessage) imMessage);
        }
        return Observable.error(new IMException(ResourcesUtils.getString(R.string.error_send_fail)));
    }

    /**
     * Turns a body into a full message with newGBMessage and passes it to the message overload
     * below.
     */
    private Observable<GBMessage> sendGBMessage(GBMessageBody gbMessageBody) {
        return Observable.just(gbMessageBody)
                .flatMap(new Function<GBMessageBody, ObservableSource<GBMessage>>() {
                    @Override
                    public ObservableSource<GBMessage> apply(GBMessageBody gbMessageBody) {
                        final GBMessage gbMessage = newGBMessage(gbMessageBody);
                        return sendGBMessage(gbMessage);
                    }
                });
    }

    public GBMessage newGBMessage(GBMessageBody gbMessageBody) {
        final GBMessage gbMessage = new GBMessage();
        gbMessage.setChatType(conversationType);
        // The message id is the body's uuid, so building two messages from one body gives them the
        // same id.
        gbMessage.setMessageID(gbMessageBody.getUuid());
        gbMessage.setSender(gbSenderId);
        gbMessage.setReceiver(gbContactId);
        gbMessage.setBody(gbMessageBody);
        // Timestamps are in seconds, from now(), matching the cut-off values the page loads use.
        gbMessage.setTimestamp(now());
        // Uses getContactID, so a GROUP message may carry an empty contact id if the group is not
        // yet in local storage.
        gbMessage.setToContactID(getContactID());
        return gbMessage;
    }

    private Observable<GBMessage> sendGBMessage(GBMessage gbMessage) {
        return Observable.just(gbMessage)
                .flatMap(new Function<GBMessage, ObservableSource<GBMessage>>() {
                    @Override
                    public ObservableSource<GBMessage> apply(GBMessage gbMessage) {
                        final GBIMPlatform gbimPlatform = getGBIMPlatform();
                        if (gbimPlatform != null) {
                            return gbimPlatform.getIMMessageService().sendMessage(gbMessage).map(new Function<IMMessage, GBMessage>() {
                                @Override
                                public GBMessage apply(IMMessage imMessage) {
                                    return (GBMessage) imMessage;
                                }
                            });
                        }
                        // Without a platform, the message is emitted unsent and still goes through
                        // the tracking step below.
                        return Observable.just(gbMessage);
                    }
                })
                .doOnNext(new Consumer<GBMessage>() {
                    @Override
                    public void accept(GBMessage gbMessage) {
                        // CMD messages are neither tracked nor shown; every other message is added
                        // to sendingMessages and inserted into the list.
                        if (!gbMessage.isCMD()) {
                            sendingMessages.put(gbMessage.getLocalId(), gbMessage);
                            insertNewMessage(gbMessage);
                        }
                    }
                });
    }

    void insertNewMessage(GBMessage message) {
        //CMD 消息不塞去显示
        if (message.isCMD()) {
            return;
        }

        // contains uses GBMessage.equals, so a message already in the list is neither inserted
        // again nor announced.
        if (!messageList.contains(message)) {
            addMessageToLast(message);
            notifyMessageListChange(true);
        }
    }

    private void addMessageToLast(GBMessage message) {
        // Scans from the newest entry back to the first entry whose timestamp is less than or
        // equal to the new one, then inserts after it. For [10, 20, 30] and a new 25, index 1
        // matches and the list becomes [10, 20, 25, 30]; equal timestamps go after existing ones.
        for (int i = messageList.size() - 1; i < messageList.size() && i >= 0; i--) {
            if (messageList.get(i).getTimestamp() <= message.getTimestamp()) {
                messageList.add(i + 1, message);
                return;
            }
        }
        // Reached on an empty list or when every message is newer than this one.
        messageList.add(0, message);
    }

    private void notifyMessageListChange(final boolean newMsg) {
        // Delivery is moved to the main thread whatever thread changed the list, so listeners can
        // touch views.
        Observable.just(newMsg)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean newMsg) {
                        if (!onConversationMsgChangedListeners.isEmpty()) {
                            for (OnConversationMsgChangedListener l : onConversationMsgChangedListeners) {
                                l.onMessageChanged(newMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });
    }

    GBMessage updateSendingMessageState(int localId, int state) {
        // Returns null and notifies nobody for unknown local ids, including ids already removed.
        final GBMessage message = sendingMessages.get(localId);
        if (message != null) {
            message.setState(state);
            // State 1 drops the entry, so after it further updates for this id return null; other
            // states leave it tracked.
            if (state == 1) {
                sendingMessages.remove(localId);
            }
            notifyMessageListChange(false);
        }
        return message;
    }

    @Override
    public void addReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        if (!onReceiveMessageListeners.contains(onReceiveMessageListener)) {
            onReceiveMessageListeners.add(onReceiveMessageListener);
        }
    }

    @Override
    public void removeReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        onReceiveMessageListeners.remove(onReceiveMessageListener);
    }

    void notifyReceiveMessage(final GBMessage message) {
        // With no listener at the time of the call, nothing is scheduled and the message is
        // dropped.
        if (message != null && onReceiveMessageListeners.size() > 0) {
            Observable.just(message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<GBMessage>() {
                        @Override
                        public void accept(GBMessage gbMessage) {
                            // Checked again on the main thread, since listeners may have been
                            // removed between scheduling and delivery.
                            if (onReceiveMessageListeners.size() > 0) {
                                for (OnReceiveMessageListener l : onReceiveMessageListeners) {
                                    l.onReceiveMessage(message);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    @Override
    public void addConversationMsgChangedListener(OnConversationMsgChangedListener listener) {
        // Duplicates are skipped, so one listener is notified at most once per change.
        if (!onConversationMsgChangedListeners.contains(listener)) {
            onConversationMsgChangedListeners.add(listener);
        }
    }

    @Override
    public void removeConversationMsgChangedListener(OnConversationMsgChangedListener listener) {
        onConversationMsgChangedListeners.remove(listener);
    }

    public ConversationMessageDecorator getConversationMessageDecorator() {
        return conversationMessageDecorator;
    }

    public void setConversationMessageDecorator(ConversationMessageDecorator conversationMessageDecorator) {
        this.conversationMessageDecorator = conversationMessageDecorator;
    }

    private int now() {
        // Seconds since the epoch, cast to int; every timestamp this class sets or pages by uses
        // this scale.
        final long t = System.currentTimeMillis() / 1000;
        return (int) t;
    }

    @Override
    public void onConnectState(IMService.ConnectState connectState) {
        // Connection changes are only logged; they do not change any state here.
        LogUtils.d("connect state:" + connectState);
    }

    /**
     * Hook for changing a message, stored and exposed through the getter and setter above; the
     * annotation marks its method for calls off the main thread.
     */
    public interface ConversationMessageDecorator {

        @WorkerThread
        void onDecorateMessage(GBMessage gbMessage);

    }
}
