/*
 * Bridges app-level GBMessage objects and the com.beetle.im IMService singleton in both
 * directions. Outgoing messages go through sendMessage. It records them locally and checks that
 * any attached file URL is reachable, re-uploading from the local file and resending when it is
 * not. It then hands a peer, group or room packet to IMService. Incoming peer, group,
 * group-notification, system and room callbacks become GBMessage objects and are routed through
 * handleReceiveMessage, or straight to the conversation service and listeners. ACK and failure
 * callbacks update message state, and the cache and conversation service reached through
 * imPlatform are the state all these paths share.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.util.Pair;

import com.beetle.im.GroupMessageHandler;
import com.beetle.im.IMService;
import com.beetle.im.PeerMessageHandler;
import com.beetle.im.RoomMessage;
import com.beetle.im.RoomMessageObserver;
import com.beetle.im.SystemMessageObserver;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageFileBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageGroupSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageImageBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageNotifySysBody;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GBMessageService implements IMMessageService, PeerMessageHandler, GroupMessageHandler, SystemMessageObserver,
        RoomMessageObserver{
    /**
     * Listeners called on the Android main thread for each incoming message passed to
     * notifyReceiveMessage; addGlobalReceiveMessageListener keeps duplicates out.
     */
    private final List<OnGlobalReceiveMessageListener> onGlobalReceiveMessageListeners = new ArrayList<>();
    /**
     * Supplies the cache, conversation service, push handler and current user ID used by the send
     * and receive paths.
     */
    private GBIMPlatform imPlatform;
    /**
     * Optional decoder for room content; it may be null, in which case room content is always
     * parsed with parseBodyData.
     */
    private final MessageRawParser messageRawParser;

    /**
     * Registers this instance with the shared IMService as peer and group handler and as system
     * and room observer, so incoming callbacks reach it without a separate start call.
     */
    GBMessageService(GBIMPlatform imPlatform, MessageRawParser messageRawParser) {
        this.imPlatform = imPlatform;
        this.messageRawParser = messageRawParser;
        IMService.getInstance().setPeerMessageHandler(this);
        IMService.getInstance().setGroupMessageHandler(this);
        IMService.getInstance().addSystemObserver(this);
        IMService.getInstance().addRoomObserver(this);
    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     * @return 返回能订阅的 Observable
     */
    @Override
    public Observable<IMMessage> sendMessage(IMMessage message) {
        // Messages of other implementations are passed through unchanged; nothing is stored or
        // sent for them.
        if (!(message instanceof GBMessage)) {
            return Observable.just(message);
        }
        // Emissions from here on run on the io scheduler, so cache writes, the URL check and the
        // IMService send call leave the caller's thread.
        return Observable.just((GBMessage) message)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<GBMessage>() {
                    @Override
                    public void accept(GBMessage message) throws Exception {
                        // State 0 is set on every attempt, resends included, so a message earlier
                        // marked 2 goes back to 0 before it is tried again.
                        message.setState(0);
                        // Command and RT messages are neither cached nor reported to the
                        // conversation service; they only go out over the wire.
                        if (!message.isCMD() && !message.isRT()) {
                            imPlatform.getIMCache().saveMessage(message);
                            imPlatform.getIMConversationService().onSendMsg(message);
                        }
                    }
                }).flatMap(new Function<GBMessage, ObservableSource<Pair<GBMessage, Boolean>>>() {
                    @Override
                    public ObservableSource<Pair<GBMessage, Boolean>> apply(final GBMessage message) throws Exception {
                        // 如果消息是一个文件且本地文件存在，看网络文件是否可以访问，如果不可以访问就重新上传文件
                        if (message.getBody() instanceof GBMessageFileBody) {
                            GBMessageFileBody body = (GBMessageFileBody) message.getBody();
                            // Any file body, images included, is only sent after its network URL
                            // is checked. If the URL is not reachable, the pair carries false and
                            // the send step below skips it. A re-upload is then started in a
                            // separate subscription, or the message is marked failed when there
                            // is no local file.
                            return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(body.getNetUrl()))
                                    .map(new Function<Boolean, Pair<GBMessage, Boolean>>() {
                                        @Override
                                        public Pair<GBMessage, Boolean> apply(Boolean isAccessible) throws Exception {
                                            // Trace: an image whose net URL fails the check but
                                            // has a local file is uploaded, then resendMessage
                                            // runs this whole pipeline again, including this check
                                            // against the same net URL.
                                            if (!isAccessible) {
                                                if (message.getBody() instanceof GBMessageImageBody) {
                                                    GBMessageImageBody imageBody = (GBMessageImageBody) message.getBody();
                                                    if (imageBody.getLocalFile() != null) {
                                                        // This upload subscription is not tied to the outer
                                                        // Observable, so it keeps running after the caller's
                                                        // subscriber has already received the message.
                                                        ImageUploadManager.upload(imageBody.getNetUrl(), imageBody.getLocalFile(),
                                                                UploadConfig.fromGlobalIMSettings())
                                                                .observeOn(Schedulers.io())
                                                                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                                                                    @Override
                                                                    public void accept(Pair<String, ImageSize> stringImageSizePair) throws Exception {
                                                                        // 图片上传完毕后上传消息
                                                                        resendMessage(message);
                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        LogUtils.e(throwable);
                                                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                                        setSendMessageFail(message);
                                                                    }
                                                                });
                                                    } else {
                                                        // With no local copy there is nothing to re-upload,
                                                        // so the message goes straight to the failure
                                                        // handlers.
                                                        setSendMessageFail(message);
                                                    }
                                                } else if (message.getBody() instanceof GBMessageFileBody) {
                                                    GBMessageFileBody fileBody = (GBMessageFileBody) message.getBody();
                                                    if (fileBody.getLocalFile() != null) {
                                                        // Progress events arrive repeatedly; only events
                                                        // whose percent equals 1 pass the filter, so
                                                        // resendMessage is started by a completed upload
                                                        // rather than by partial progress.
                                                        FileUploadManager.uploadProgress(fileBody.getNetUrl(), fileBody.getLocalFile())
                                                                .filter(new Predicate<UploadInfo>() {
                                                                    @Override
                                                                    public boolean test(UploadInfo uploadInfo) throws Exception {
                                                                        return uploadInfo.percent == 1;
                                                                    }
                                                                })
                                                                .observeOn(Schedulers.io())
                                                                .subscribe(new Consumer<UploadInfo>() {
                                                                    @Override
                                                                    public void accept(UploadInfo uploadInfo) throws Exception {
                                                                        // 文件上传完毕后上传消息
                                                                        resendMessage(message);
                                                                    }
                                                                }, new Consumer<Throwable>() {
                                                                    @Override
                                                                    public void accept(Throwable throwable) throws Exception {
                                                                        LogUtils.e(throwable);
                                                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                                        // A failed upload is marked failed through the same
                                                                        // peer or group failure handler that an IMService
                                                                        // failure callback reaches.
                                                                        setSendMessageFail(message);
                                                                    }
                                                                });
                                                    } else {
                                                        setSendMessageFail(message);
                                                    }
                                                }
                                            }
                                            // The original reachability result is returned whether
                                            // or not an upload was started.
                                            return new Pair<GBMessage, Boolean>(message, isAccessible);
                                        }
                                    });
                        }
                        // Bodies that are not file bodies skip the reachability check and continue
                        // with a true flag.
                        return Observable.just(new Pair<GBMessage, Boolean>(message, true));
                    }
                }).doOnNext(new Consumer<Pair<GBMessage, Boolean>>() {
                    @Override
                    public void accept(Pair<GBMessage, Boolean> messageBooleanPair) throws Exception {
                        // A false second value means this message was re-uploaded or marked failed
                        // above. It is neither sent nor marked failed here.
                        if (messageBooleanPair.second) {
                            // Status starts false, so a chat type not matched below, such as SYS,
                            // ends up treated as a failed send.
                            boolean status = false;
                            GBMessage message = messageBooleanPair.first;
                            // The ACK and failure handlers below look messages up by local ID
                            // together with the peer or group ID, which is why the local ID is
                            // copied into the packet.
                            if (message.getChatType() == ContactType.USER) {
                                com.beetle.im.IMMessage msg = new com.beetle.im.IMMessage();
                                msg.sender = message.getSender();
                                msg.receiver = message.getReceiver();
                                msg.msgLocalID = message.getLocalId();
                                msg.timestamp = message.getTimestamp();
                                if (message.getBody() != null) {
                                    msg.content = message.getBody().getRaw();
                                }
                                // A true return leaves the message in state 0; it moves to 1 only
                                // when an ACK handler finds it.
                                status = IMService.getInstance().sendPeerMessage(msg);
                            } else if (message.getChatType() == ContactType.GROUP) {
                                com.beetle.im.IMMessage msg = new com.beetle.im.IMMessage();
                                msg.sender = message.getSender();
                                msg.receiver = message.getReceiver();
                                msg.msgLocalID = message.getLocalId();
                                msg.timestamp = message.getTimestamp();
                                if (message.getBody() != null) {
                                    msg.content = message.getBody().getRaw();
                                }
                                status = IMService.getInstance().sendGroupMessage(msg);
                            } else if (message.getChatType() == ContactType.ROOM) {
                                // Room packets carry no local ID or timestamp, and no ACK or
                                // failure handler exists for rooms, so a room message stays in
                                // state 0 unless this call returns false.
                                RoomMessage msg = new RoomMessage();
                                msg.sender = message.getSender();
                                msg.receiver = message.getReceiver();
                                if (message.getBody() != null) {
                                    msg.content = message.getBody().getRaw();
                                }
                                status = IMService.getInstance().sendRoomMessage(msg);
                            }
                            // A false return marks the message 2 here, but only the cache is
                            // updated; the conversation service is not told, unlike in the failure
                            // handlers. Command messages keep their state.
                            if (!status && !message.isCMD()) {
                                message.setState(2);
                                if (!message.isRT()) {
                                    imPlatform.getIMCache().saveMessage(message);
                                }
                            }
                        }
                    }
                })
                .map(new Function<Pair<GBMessage, Boolean>, IMMessage>() {
                    @Override
                    public IMMessage apply(Pair<GBMessage, Boolean> messageBooleanPair) throws Exception {
                        // Subscribers receive the same GBMessage instance, whose state the steps
                        // above changed in place.
                        return messageBooleanPair.first;
                    }
                });
    }

    /**
     * Routes a local send failure through the same handlers the IMService failure callbacks use,
     * so cache and conversation service are updated together. Room and system messages match
     * neither branch and keep their state.
     */
    private void setSendMessageFail(GBMessage message) {
        if (message.getChatType() == ContactType.USER) {
            handlePeerMessageFailure(message.getLocalId(), message.getReceiver());
        } else if (message.getChatType() == ContactType.GROUP) {
            handleGroupMessageFailure(message.getLocalId(), message.getReceiver());
        }
    }

    /**
     * Runs the full sendMessage pipeline again after an upload. The success value is ignored and
     * only an error marks the message failed; the subscription is not kept, so it cannot be
     * cancelled from here.
     */
    private void resendMessage(final GBMessage message) {
        sendMessage(message).subscribe(new Consumer<IMMessage>() {
            @Override
            public void accept(IMMessage imMessage) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                setSendMessageFail(message);
            }
        });
    }

    /**
     * 消息的全局监听，在这里监听的 {@link OnGlobalReceiveMessageListener} 回调将在每次 IM 收到消息后
     *
     * @param onGlobalReceiveMessageListener
     */
    @Override
    public void addGlobalReceiveMessageListener(OnGlobalReceiveMessageListener onGlobalReceiveMessageListener) {
        // Adding a listener that is already present does nothing, so each listener is called once
        // per message.
        if (!onGlobalReceiveMessageListeners.contains(onGlobalReceiveMessageListener)) {
            onGlobalReceiveMessageListeners.add(onGlobalReceiveMessageListener);
        }
    }

    /**
     * 移除掉全局的消息监听
     *
     * @param onGlobalReceiveMessageListener
     */
    @Override
    public void removeGlobalReceiveMessageListener(OnGlobalReceiveMessageListener onGlobalReceiveMessageListener) {
        // Removing a listener that is not in the list does nothing.
        onGlobalReceiveMessageListeners.remove(onGlobalReceiveMessageListener);
    }

    /**
     * The size check avoids posting main-thread work when nobody listens. It is repeated on the
     * main thread because listeners may be removed before the posted work runs.
     */
    private void notifyReceiveMessage(final IMMessage message) {
        if (onGlobalReceiveMessageListeners.size() > 0) {
            Observable.just(message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMMessage>() {
                        @Override
                        public void accept(IMMessage message) throws Exception {
                            if (onGlobalReceiveMessageListeners.size() > 0) {
                                for (OnGlobalReceiveMessageListener l : onGlobalReceiveMessageListeners) {
                                    // If a listener throws, the error goes to the error consumer
                                    // below and the remaining listeners are not called for this
                                    // message.
                                    l.onGlobalReceiveMessage(message);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    @Override
    public void onSystemMessage(String s) {
        try {
            // System messages start with chat type SYS and state 4. Only notify-type bodies are
            // handled; any other parsed body is dropped without notice.
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.SYS);
            message.setState(4);
            message.parseBodyData(s);
            message.fixMsgId();
            if (message.getBody() instanceof GBMessageNotifySysBody) {
                GBMessageNotifySysBody sysBody = (GBMessageNotifySysBody) message.getBody();
                message.setTimestamp(sysBody.getTimestamp());
                // The stype decides addressing and routing. For example, stype 3 becomes a USER
                // message from the notify sender to the current user and is cached and pushed like
                // a chat message, while stypes 2, 4 and 5 stay SYS and only reach the listeners.
                // Stypes not listed are ignored.
                switch (sysBody.getStype()) {
                    case 1:
                    case 6:
                        // Sender and receiver are swapped relative to the body, the contact is the
                        // body's sender converted to an IM user ID, and the message is not cached.
                        message.setSender(sysBody.getReceiverId());
                        message.setReceiver(sysBody.getSenderId());
                        message.setToContactID(GBContactService.getIMUserId(sysBody.getSenderId()));
                        notifyReceiveMessage(message);
                        break;
                    case 2:
                    case 4:
                    case 5:
                        // 在系统消息显示
                        message.setSender(sysBody.getSenderId());
                        // The receiver is the current user converted to a GB user ID, while
                        // toContactID keeps the platform's current user ID as it is.
                        message.setReceiver(GBContactService.getGBUserId(imPlatform.getCurrentUserID()));
                        message.setToContactID(imPlatform.getCurrentUserID());
                        notifyReceiveMessage(message);
                        break;
                    case 3:
                    case 7:
                        // 在普通会话窗口显示
                        message.setChatType(ContactType.USER);
                        message.setSender(sysBody.getSenderId());
                        message.setReceiver(GBContactService.getGBUserId(imPlatform.getCurrentUserID()));
                        message.setToContactID(imPlatform.getCurrentUserID());
                        handleReceiveMessage(message);
                        break;
                }
            }
        } catch (Exception ex) {
            // Errors from parsing or from the routing above are logged and not rethrown.
            LogUtils.e(ex);
        }
    }

    @Override
    public boolean handlePeerMessage(com.beetle.im.IMMessage message) {
        try {
            GBMessage msg = new GBMessage();
            msg.setChatType(ContactType.USER);
            msg.setLocalId(message.msgLocalID);
            msg.setSender(message.sender);
            msg.setReceiver(message.receiver);
            msg.setTimestamp(message.timestamp);
            msg.parseBodyData(message.content);
            msg.setToContactID(GBContactService.getIMUserId(message.receiver));
            msg.setState(3);
            handleReceiveMessage(msg);
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    /**
     * The cache write, push and conversation update are all called before the listeners are
     * notified. Command and RT messages skip only the cache write; they still reach the push
     * handler, the conversation service and the listeners.
     */
    private void handleReceiveMessage(GBMessage message) {
        if (!message.isCMD() && !message.isRT()) {
            imPlatform.getIMCache().saveMessage(message);
        }
        imPlatform.getMessagePushHandler().pushIMMessage(message);
        imPlatform.getIMConversationService().onReceiveNewMsg(message);
        notifyReceiveMessage(message);
    }

    @Override
    public boolean handlePeerMessageACK(int msgLocalID, long uid) {
        try {
            String conversationId = GBConversationService.getConversationID(ContactType.USER, uid);
            GBMessage message = imPlatform.getIMConversationService().onReceiveMsgACK(ContactType.USER,
                    uid, msgLocalID);
            if (message != null) {
                imPlatform.getIMCache().updateMessageStateByMsgId(conversationId, message.getMessageID(), 1);
            } else {
                imPlatform.getIMCache().updateMessageStateByLocalId(conversationId, msgLocalID, 1);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean handlePeerMessageFailure(int msgLocalID, long uid) {
        try {
            String conversationId = GBConversationService.getConversationID(ContactType.USER, uid);
            GBMessage message = imPlatform.getIMConversationService().onReceiveMsgFail(ContactType.USER,
                    uid, msgLocalID);
            if (message != null) {
                imPlatform.getIMCache().updateMessageStateByMsgId(conversationId, message.getMessageID(), 2);
            } else {
                imPlatform.getIMCache().updateMessageStateByLocalId(conversationId, msgLocalID, 2);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean handleGroupNotification(String s) {
        try {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.GROUP);
            JsonObject object = new JsonObject();
            object.addProperty("notification", s);
            message.parseBodyData(object.toString());
            if (message.getBody() instanceof GBMessageGroupSysBody) {
                GBMessageGroupSysBody body = (GBMessageGroupSysBody) message.getBody();
                message.setReceiver(body.getGroupID());
                message.setTimestamp(body.getTimestamp());
                message.fixMsgId();
                message.setState(3);
                handleReceiveMessage(message);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean handleGroupMessage(com.beetle.im.IMMessage message) {
        try {
            GBMessage msg = new GBMessage();
            msg.setChatType(ContactType.GROUP);
            msg.setLocalId(message.msgLocalID);
            msg.setSender(message.sender);
            msg.setReceiver(message.receiver);
            msg.setTimestamp(message.timestamp);
            msg.parseBodyData(message.content);
            msg.setToContactID(GBContactService.getIMUserId(message.receiver));
            msg.setState(3);
            handleReceiveMessage(msg);
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean handleGroupMessageACK(int msgLocalID, long gid) {
        try {
            String conversationId = GBConversationService.getConversationID(ContactType.GROUP, gid);
            GBMessage message = imPlatform.getIMConversationService().onReceiveMsgACK(ContactType.GROUP, gid, msgLocalID);
            if (message != null) {
                imPlatform.getIMCache().updateMessageStateByMsgId(conversationId, message.getMessageID(), 1);
            } else {
                imPlatform.getIMCache().updateMessageStateByLocalId(conversationId, msgLocalID, 1);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public boolean handleGroupMessageFailure(int msgLocalID, long gid) {
        try {
            String conversationId = GBConversationService.getConversationID(ContactType.GROUP, gid);
            GBMessage message = imPlatform.getIMConversationService().onReceiveMsgFail(ContactType.GROUP, gid, msgLocalID);
            if (message != null) {
                imPlatform.getIMCache().updateMessageStateByMsgId(conversationId, message.getMessageID(), 2);
            } else {
                imPlatform.getIMCache().updateMessageStateByLocalId(conversationId, msgLocalID, 2);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    @Override
    public void onRoomMessage(RoomMessage roomMessage) {
        try {
            GBMessage msg = new GBMessage();
            msg.setChatType(ContactType.ROOM);
            msg.setSender(roomMessage.sender);
            msg.setReceiver(roomMessage.receiver);
            msg.setToContactID(String.valueOf(roomMessage.receiver));
            msg.setState(3);
            // The room packet carries no timestamp, so the local clock is used in whole seconds;
            // for example 12,345,678 ms becomes 12,345.
            msg.setTimestamp((int) (System.currentTimeMillis() / 1000));
            // A parser that returns true has filled the message itself. A null parser or a false
            // result falls back to parseBodyData.
            if (messageRawParser == null || !messageRawParser.parseMessageRaw(msg, roomMessage.content)) {
                msg.parseBodyData(roomMessage.content);
            }
            imPlatform.getIMConversationService().onReceiveNewMsg(msg);
            notifyReceiveMessage(msg);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Reads the newest cached message of a conversation for other classes in this package.
     */
    GBMessage getLastMsgByConversationId(String conversationId) {
        return imPlatform.getIMCache().getLastMsgByConversationId(conversationId);
    }

    /**
     * Pages cached messages of a conversation by time and size; the cache defines how the two are
     * applied.
     */
    List<GBMessage> getMsgListLimitWithTimeAndPage(String conversationId, int time, int size) {
        return imPlatform.getIMCache().getMsgListLimitWithTimeAndPage(conversationId, time, size);
    }

    @Override
    public void reset() {

    }

    /**
     * Lets the owner decode room content in its own format. Returning true means the message was
     * filled and parseBodyData is skipped.
     */
    public interface MessageRawParser {
        boolean parseMessageRaw(GBMessage message, String raw);
    }
}
