/*
 * Adapts a YWConversation from the messaging SDK to the app's IMConversation interface, and maps
 * the SDK's user or tribe ID to the app-side contact or group ID. initChat syncs contact, group
 * and member data through the contact service before a chat is used. reloadMessage asks the SDK
 * message loader to fill ywMessageList, and the SDK listener then rebuilds messageList from it and
 * notifies registered listeners on the main thread. That SDK listener stays attached only while at
 * least one change listener is registered. Sending wraps each SDK message in a YWMessageProxy and
 * emits it once the SDK sender reports success.
 */
package com.evneren.gugu.data.component.im.yw;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMContactService;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageFileBody;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YWConversationProxy implements IMConversation {

    /**
     * Timeout handed to the SDK sender, in milliseconds: 1000 * 60 * 2 = 120000, two minutes.
     */
    private static final long SENT_TIMEOUT = 1000 * 60 * 2;

    /**
     * App-side ID of the peer user or group; for groups it can be null until getContactID resolves
     * it lazily.
     */
    private String contactID;
    /**
     * ID as the SDK knows it: the P2P user ID, or the tribe ID as a decimal string. It stays null
     * for unknown conversation types.
     */
    private String ywContactID;
    private ContactType conversationType;
    private YWConversation conversation;
    /**
     * Proxies kept in ywMessageList order. getConversationMessageList returns this same list
     * object, so callers see each rebuild in place.
     */
    private List<IMMessage> messageList = new ArrayList<>();
    /**
     * Keyed by SDK message ID, so a rebuild reuses the proxies of messages already seen instead of
     * creating new ones.
     */
    private LongSparseArray<IMMessage> messageMap = new LongSparseArray<>();
    private List<OnConversationMsgChangedListener> onConversationMsgChangedListeners = new ArrayList<>();

    /**
     * List returned by the SDK loader in reloadMessage and read by updateMessageList on each SDK
     * callback; until reloadMessage runs it is null and rebuilds do nothing.
     */
    private List<YWMessage> ywMessageList;

    /**
     * Attached to the SDK loader only through checkMsgListener. Both callbacks rebuild messageList
     * first; updated items then notify with false and incoming items with true.
     */
    private IYWMessageListener ywMessageListener = new IYWMessageListener() {
        @Override
        public void onItemUpdated() {
            updateMessageList();
            notifyMsgChanged(false);
        }

        @Override
        public void onItemComing() {
            updateMessageList();
            notifyMsgChanged(true);
        }

        @Override
        public void onInputStatus(byte status) {

        }
    };

    /**
     * Derives the type and both IDs from the conversation body. Example: a Tribe with ID 12345
     * gives ywContactID "12345", and contactID comes from the YWContactService mapping, but stays
     * null if the contact service is another implementation.
     */
    public YWConversationProxy(@NonNull YWConversation conversation) {
        this.conversation = conversation;
        if (conversation.getConversationType() == YWConversationType.P2P) {
            conversationType = ContactType.USER;
            ywContactID = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
            contactID = YWIMPlatform.getSrcUserID(ywContactID);
        } else if (conversation.getConversationType() == YWConversationType.Tribe) {
            conversationType = ContactType.GROUP;
            ywContactID = String.valueOf(((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
            if (IM.get().getContactService() instanceof YWContactService) {
                contactID = ((YWContactService) IM.get().getContactService()).getGroupID(ywContactID);
            }
        } else {
            conversationType = ContactType.UNKNOWN;
        }
    }

    @Override
    public void enterChat() {
    }

    @Override
    public Observable<IMConversation> initChat() {
        // 同步一下会话联系人的信息，使本地联系人数据是最新的
        if (conversationType == ContactType.USER) {
            List<String> uidList = new ArrayList<>();
            uidList.add(IM.get().getCurrentUserID());
            uidList.add(getContactID());
            return IM.get().getContactService().syncUsersInfoFromServer(uidList)
                    .map(new Function<List<IMUser>, IMConversation>() {
                        @Override
                        public IMConversation apply(List<IMUser> imUsers) {
                            return YWConversationProxy.this;
                        }
                    });
        } else if (conversationType == ContactType.GROUP) {
            // The contact service is read when initChat is called. The map fails the chain with an
            // init error unless it is the YW implementation, because the lookup by tribe ID is
            // only on that class.
            return Observable.just(IM.get().getContactService())
                    .map(new Function<IMContactService, YWContactService>() {
                        @Override
                        public YWContactService apply(IMContactService imContactService) throws Exception {
                            if (!(imContactService instanceof YWContactService)) {
                                throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
                            }
                            return (YWContactService) imContactService;
                        }
                    })
                    .flatMap(new Function<YWContactService, ObservableSource<List<IMGroup>>>() {
                        @Override
                        public ObservableSource<List<IMGroup>> apply(YWContactService ywContactService) {
                            return ywContactService.syncIMGroupFromServerByYwGroupID(ywContactID);
                        }
                    })
                    .flatMap(new Function<List<IMGroup>, ObservableSource<List<String>>>() {
                        @Override
                        public ObservableSource<List<String>> apply(List<IMGroup> imGroups) throws Exception {
                            // An empty result means no app group matches the tribe, so the chain
                            // errors instead of indexing into an empty list; only the first group
                            // is used.
                            if (imGroups.size() <= 0) {
                                throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
                            }
                            return IM.get().getContactService().syncGroupMemberFromServer(imGroups.get(0).getGroupID());
                        }
                    })
                    .flatMap(new Function<List<String>, ObservableSource<List<IMUser>>>() {
                        @Override
                        public ObservableSource<List<IMUser>> apply(List<String> imUsers) {
                            // The member IDs from the previous step are not used here; this step
                            // refreshes only the current user.
                            return IM.get().getContactService().syncUserInfoFromServer(IM.get().getCurrentUserID());
                        }
                    })
                    .map(new Function<List<IMUser>, IMConversation>() {
                        @Override
                        public IMConversation apply(List<IMUser> imUsers) {
                            return YWConversationProxy.this;
                        }
                    });
        }
        return Observable.error(new IMException(AppUtils.getApplication().getString(R.string.error_unknown_chat_type)));
    }

    @Override
    public void exitChat() {
    }

    @Override
    public String getConversationID() {
        return conversation.getConversationId();
    }

    @Override
    public String getContactID() {
        // Resolves the ID lazily when the constructor could not, for example when the group
        // mapping was not yet available. Once non-empty, the value is kept.
        if (TextUtils.isEmpty(contactID)) {
            if (conversationType == ContactType.GROUP && IM.get().getContactService() instanceof YWContactService) {
                contactID = ((YWContactService) IM.get().getContactService()).getGroupID(ywContactID);
            } else if (conversationType == ContactType.USER) {
                contactID = YWIMPlatform.getSrcUserID(ywContactID);
            }
        }
        return contactID;
    }

    public String getYwContactID() {
        return ywContactID;
    }

    @Override
    public ContactType getConversationType() {
        return conversationType;
    }

    @Override
    public void setConversationType(ContactType contactType) {

    }

    @Override
    public long getLastUpdateTime() {
        return conversation.getLatestTimeInMillisecond();
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {

    }

    @Override
    public IMUser getTargetUser() {
        return IM.get().getContactService().getUserByID(getContactID());
    }

    @Override
    @Nullable
    public IMSysObj getTargetSysObj() {
        return null;
    }

    @Override
    @Nullable
    public IMGroup getTargetGroup() {
        return IM.get().getContactService().getIMGroup(getContactID());
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    @Nullable
    public IMMessage getLastMessage() {
        // Each call wraps the latest SDK message in a new proxy; it is not stored in messageMap.
        if (conversation.getLastestMessage() != null) {
            return new YWMessageProxy(conversation.getLastestMessage(), getConversationType(), getContactID());
        }
        return null;
    }

    @Override
    public int getUnreadMsgCount() {
        return conversation.getUnreadCount();
    }

    @Override
    public void setUnreadMsgCount(int unreadMsgCount) {

    }

    @Override
    public void makeAllMsgAsRead() {
        IM.get().getConversationService().makeConversationMsgRead(this);
    }

    @Override
    public List<IMMessage> getConversationMessageList() {
        return messageList;
    }

    @Override
    public void reloadMessage() {
        // Requests up to 20 messages and keeps the list the loader returns. Success does nothing
        // here, because updates arrive through ywMessageListener; errors still notify listeners
        // with isComing false.
        ywMessageList = conversation.getMessageLoader().loadMessage(20, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
            }

            @Override
            public void onError(int i, String s) {
                notifyMsgChanged(false);
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    @Override
    public void loadMoreMessage() {
        // Loads older messages through the same loader without reassigning ywMessageList. As in
        // reloadMessage, only errors notify here.
        conversation.getMessageLoader().loadMoreMessage(new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
            }

            @Override
            public void onError(int i, String s) {
                notifyMsgChanged(false);
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * Rebuilds messageList in SDK order, reusing proxies by message ID. The new order is built in
     * a temporary list and then copied in, so the shared list object never changes. If
     * ywMessageList is null, messageList is left as it was.
     */
    private void updateMessageList() {
        if (ywMessageList != null) {
            List<IMMessage> result = new ArrayList<>();
            for (YWMessage ywMessage : ywMessageList) {
                IMMessage msg = messageMap.get(ywMessage.getMsgId());
                if (msg == null) {
                    msg = new YWMessageProxy(ywMessage, getConversationType(), getContactID());
                    messageMap.put(ywMessage.getMsgId(), msg);
                }
                result.add(msg);
            }
            messageList.clear();
            messageList.addAll(result);
        }
    }

    private void notifyMsgChanged(final boolean isComing) {
        // Posts to the main thread so listeners run there whatever thread the SDK callback used;
        // the isComing flag passes through unchanged.
        Observable.just(isComing).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isComingBoolean) {
                if (onConversationMsgChangedListeners != null && onConversationMsgChangedListeners.size() > 0) {
                    for (OnConversationMsgChangedListener onConversationMsgChangedListener : onConversationMsgChangedListeners) {
                        onConversationMsgChangedListener.onMessageChanged(isComingBoolean);
                    }
                }
            }
        });
    }

    @Override
    public Observable<IMMessage> sentTxtMessage(final String content) {
        return sentMessage(YWMessageChannel.createTextMessage(content));
    }

    @Override
    public Observable<IMMessage> sentImageMessage(@NonNull final File imageFile) {
        return Observable.just(imageFile).flatMap(new Function<File, ObservableSource<IMMessage>>() {
            @Override
            public ObservableSource<IMMessage> apply(@io.reactivex.annotations.NonNull File imageFile) {
                // The thumbnail budget is a quarter of the source pixels, capped at 256 * 1024.
                // Example: a 1000x800 image gives 200000, under the cap, so scale gets 400000. A
                // 4000x3000 image gives 3000000, capped to 262144, so scale gets 524288.
                ImageSize imageSize = BitmapUtils.getImageSize(imageFile);
                // The check ignores case and has no dot, so any name ending in "png" (in any case)
                // is sent as png.
                String imageFormat = !imageFile.getName().toLowerCase(Locale.ROOT).endsWith("png") ? "jpg" : "png";
                // The thumbnail is named after the hash of the absolute path inside the IM cache
                // dir, so the same source path always maps to the same thumbnail file name.
                File thumbFile = new File(IM.get().getIMCacheDir(), String.valueOf(imageFile.getAbsoluteFile().hashCode()));
                FileUtils.createNewFile(thumbFile);
                int maxPix = (int) (imageSize.getWidth() * imageSize.getHeight() * 0.25);
                if (maxPix > 256 * 1024) {
                    maxPix = 256 * 1024;
                }
                BitmapUtils.scale(Uri.fromFile(imageFile), thumbFile.getAbsolutePath(), "." + imageFormat, maxPix * 2);
                // Both the width and height passed here come from the original image, and the file
                // length is cast to int.
                YWMessage message = YWMessageChannel.createImageMessage(
                        imageFile.getAbsolutePath(),
                        thumbFile.getAbsolutePath(),
                        imageSize.getWidth(),
                        imageSize.getHeight(),
                        (int) imageFile.length(),
                        imageFormat,
                        YWEnum.SendImageResolutionType.BIG_IMAGE);
                // The size read, the scaling and the send all run inside flatMap, so nothing
                // happens until subscription, on the subscriber's scheduler.
                return sentMessage(message);
            }
        });
    }

    @Override
    public Observable<IMMessage> sentAudioMessage(@NonNull File audioFile, int duration) {
        // The format is always "amr", and the file length is cast to int as for images.
        return sentMessage(YWMessageChannel.createAudioMessage(
                audioFile.getAbsolutePath(),
                duration,
                (int) audioFile.length(),
                "amr"));
    }

    @Override
    public Observable<IMMessage> sentMessage(@NonNull IMMessage imMessage) {
        // Only a proxy that wraps a non-null SDK message is actually sent; any other IMMessage is
        // emitted back unchanged without being sent.
        if (imMessage instanceof YWMessageProxy) {
            YWMessage ywMessage = ((YWMessageProxy) imMessage).getYwMessage();
            if (ywMessage != null) {
                return sentMessage(ywMessage);
            }
        }
        return Observable.just(imMessage);
    }

    private Observable<IMMessage> sentMessage(@NonNull final YWMessage ywMessage) {
        // The send is deferred until subscription, and each new subscription sends again. The
        // proxy is built before sending, so that same object is emitted on success.
        return Observable.create(new ObservableOnSubscribe<IMMessage>() {
            @Override
            public void subscribe(final ObservableEmitter<IMMessage> emitter) {
                final YWMessageProxy ywMessageProxy = new YWMessageProxy(ywMessage, getConversationType(), getContactID());
                // 兼容首次发图片或文件本地地址不存在的问题
                if (ywMessageProxy.getBody() != null
                        && ywMessageProxy.getBody() instanceof IMMessageFileBody
                        && ywMessage.getContent() != null
                        && !ywMessage.getContent().startsWith("http")) {
                    // Applies only to file bodies whose content is a local path, meaning it does
                    // not start with "http". It makes sure the parent directory exists and records
                    // the file as the body's local file before sending.
                    IMMessageFileBody body = ((IMMessageFileBody) ywMessageProxy.getBody());
                    File file = new File(ywMessage.getContent());
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    body.setLocalFile(file);
                }
                // An SDK error code and message become an IMException carrying both; progress
                // callbacks are ignored.
                conversation.getMessageSender().sendMessage(ywMessage, SENT_TIMEOUT, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        LogUtils.d("YW send message success:" + ywMessageProxy);
                        emitter.onNext(ywMessageProxy);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int i, String s) {
                        emitter.onError(new IMException(s, i));
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
            }
        });
    }

    @Override
    public void addConversationMsgChangedListener(OnConversationMsgChangedListener onConversationMsgChangedListener) {
        // Registering a non-null listener marks this conversation as the current chat contact in
        // the conversation service.
        if (onConversationMsgChangedListener != null) {
            if (IM.get().getConversationService() != null) {
                IM.get().getConversationService().setCurrentChatContact(getConversationType(), getContactID());
            }
        }
        // 保证只添加一次
        if (!onConversationMsgChangedListeners.contains(onConversationMsgChangedListener)) {
            onConversationMsgChangedListeners.add(onConversationMsgChangedListener);
        }
        // The SDK listener is attached after a registration, so rebuilds and notifications start
        // from the next SDK callback.
        checkMsgListener();
    }

    @Override
    public void removeConversationMsgChangedListener(OnConversationMsgChangedListener onConversationMsgChangedListener) {
        if (IM.get().getConversationService() != null) {
            // Any removal clears the current chat contact, even while other listeners are still
            // registered.
            IM.get().getConversationService().setCurrentChatContact(ContactType.UNKNOWN, null);
        }
        onConversationMsgChangedListeners.remove(onConversationMsgChangedListener);
        checkMsgListener();
    }

    @Override
    public void addReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {

    }

    @Override
    public void removeReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {

    }

    /**
     * Package-private accessor for the raw SDK conversation, used by other code in this package.
     */
    YWConversation getYWConversation() {
        return conversation;
    }

    /**
     * Keeps the SDK listener attached while the change-listener list is non-empty and detaches it
     * when the list is empty. It runs after every add and every remove.
     */
    private void checkMsgListener() {
        if (onConversationMsgChangedListeners.size() > 0) {
            conversation.getMessageLoader().addMessageListener(ywMessageListener);
        } else {
            conversation.getMessageLoader().removeMessageListener(ywMessageListener);
        }
    }
}
