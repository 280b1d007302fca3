/*
 * Keeps the in-memory conversation state for the GB IM platform. User and group conversations live
 * in the inherited recentConversations map under conversationLock, and are backed by the platform
 * IM cache. Room conversations live only in this class's roomConversations map under
 * roomConversationLock. Conversation IDs are a type prefix plus a numeric GB contact ID, and the
 * static helpers build and parse them. Lookups check memory first, then the cache, and otherwise
 * create and persist a new conversation. The send and receive hooks update times, unread counts
 * and the cache, then call publishConversationChanged; the Observable methods do their work on
 * Schedulers.io, and some switch back to the main thread.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.AbsConversationService;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GBConversationService extends AbsConversationService<GBIMPlatform, GBConversation> {

    // RoomConversation 的锁
    private final Object roomConversationLock = new Object();
    // 聊天室会话缓存
    private final ArrayMap<String, GBConversation> roomConversations = new ArrayMap<>();

    GBConversationService(GBIMPlatform platform) {
        super(platform);
    }

    // C_GROUP_: 群聊会话，C_USER_: 私聊会话，C_ROOM_: 聊天室会话, C_SYS_: 其他系统通知（如有）
    /**
     * 获取会话 ID
     *
     * @param contactType 聊天对象的类型
     * @param contactID   聊天对象 ID
     * @return 会话 ID
     */
    public static String getConversationID(ContactType contactType, long contactID) {
        // For example, (USER, 42) gives "C_USER_42". Any other type, including UNKNOWN or a null
        // contactType, falls through to the "C_UNKNOWN_" prefix, which getConversationContactType
        // maps back to UNKNOWN.
        if (contactType == ContactType.GROUP) {
            return "C_GROUP_" + contactID;
        } else if (contactType == ContactType.USER) {
            return "C_USER_" + contactID;
        } else if (contactType == ContactType.ROOM) {
            return "C_ROOM_" + contactID;
        } else if (contactType == ContactType.SYS) {
            return "C_SYS_" + contactID;
        } else {
            return "C_UNKNOWN_" + contactID;
        }
    }

    /**
     * 获取会话 ID 中的联系人类型
     *
     * @param conversationID 会话 ID
     * @return 联系人类型
     */
    public static ContactType getConversationContactType(String conversationID) {
        // Null or empty IDs and unrecognised prefixes, "C_UNKNOWN_" among them, all yield UNKNOWN.
        // No prefix is a prefix of another, so the order of the checks does not change the result.
        if (!TextUtils.isEmpty(conversationID)) {
            if (conversationID.startsWith("C_USER_")) {
                return ContactType.USER;
            } else if (conversationID.startsWith("C_GROUP_")) {
                return ContactType.GROUP;
            } else if (conversationID.startsWith("C_ROOM_")) {
                return ContactType.ROOM;
            } else if (conversationID.startsWith("C_SYS_")) {
                return ContactType.SYS;
            }
        }
        return ContactType.UNKNOWN;
    }

    /**
     * 获取会话 ID 中的联系人 （用户、群）ID
     *
     * @param conversationID 会话 ID
     * @return 联系人（用户、群）ID
     */
    public static long getConversationContactId(String conversationID) {
        // Starts at "0" so that a null or empty ID, or one with no known prefix, parses to 0,
        // which callers such as getConversation(String) treat as "no contact". For example,
        // "C_GROUP_17" becomes "17" and then 17.
        String IDText = "0";
        if (!TextUtils.isEmpty(conversationID)) {
            if (conversationID.startsWith("C_USER_")) {
                IDText = conversationID.replace("C_USER_", "");
            } else if (conversationID.startsWith("C_GROUP_")) {
                IDText = conversationID.replace("C_GROUP_", "");
            } else if (conversationID.startsWith("C_ROOM_")) {
                IDText = conversationID.replace("C_ROOM_", "");
            } else if (conversationID.startsWith("C_SYS_")) {
                IDText = conversationID.replace("C_SYS_", "");
            } else if (conversationID.startsWith("C_UNKNOWN_")) {
                IDText = conversationID.replace("C_UNKNOWN_", "");
            }
        }
        return TypeParseUtil.parseLong(IDText);
    }

    @Override
    public int getAllUnreadMsgCount() {
        return platform.getIMCache().getAllUnreadMsgCount();
    }

    @Override
    public int getLocalUnreadMsgCountFromUser(@NonNull String userID) {
        return platform.getIMCache().getUnreadMsgCountByContact(ContactType.USER, userID);
    }

    @Override
    public int getLocalUnreadMsgCountFromGroup(@NonNull String groupID) {
        return platform.getIMCache().getUnreadMsgCountByContact(ContactType.GROUP, groupID);
    }

    @Override
    public void makeAllMsgRead() {
        platform.getIMCache().makeAllMsgAsRead();
    }

    @Override
    public void makeConversationMsgRead(IMConversation conversation) {
        // Only the cache is updated by this call; it is keyed by the conversation's type and
        // contact ID rather than by the conversation ID string.
        platform.getIMCache().markMsgAsReadWithContact(conversation.getConversationType(), conversation.getContactID());
    }

    @Override
    public void syncRecentConversationsWithServer() {
        // Rebuilds recentConversations from the cache on the io scheduler and then refreshes
        // contact data for the user and group IDs it finds. Success publishes a conversation
        // change on the main thread, and any error is reported through
        // publishConversationChangedError.
        Observable.just(platform)
                .observeOn(Schedulers.io())
                .flatMap(new Function<GBIMPlatform, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(GBIMPlatform platform) throws Exception {
                        // Only the 50 most recent cached conversations are reloaded into memory.
                        List<GBConversation> conversations = platform.getIMCache().getRecentConversations(50);
                        List<Long> userGBIDs = new ArrayList<>();
                        List<Long> groupGBIDs = new ArrayList<>();
                        List<Long> systemGBIDs = new ArrayList<>();

                        // Snapshot of the current map, so that objects already handed out keep
                        // their identity: the fresh cached state is copied into them instead of
                        // replacing them.
                        ArrayMap<String, GBConversation> linkedConversations = new ArrayMap<>();
                        synchronized (conversationLock) {
                            linkedConversations.putAll((SimpleArrayMap<String, GBConversation>) recentConversations);
                            // Clearing first drops any in-memory conversation that is not among
                            // the reloaded ones.
                            recentConversations.clear();
                            for (GBConversation conversation : conversations) {
                                if (conversation.getConversationType() == ContactType.USER) {
                                    // Deduplicates by GB contact ID within each type, so the first
                                    // occurrence in the cache list wins. List.contains makes each
                                    // check linear in the number of IDs kept so far.
                                    if (!userGBIDs.contains(conversation.getGBContactId())) {
                                        userGBIDs.add(conversation.getGBContactId());
                                        GBConversation linkedConversation = linkedConversations.get(conversation.getConversationID());
                                        if (linkedConversation != null) {
                                            linkedConversation.copy(conversation);
                                            conversation = linkedConversation;
                                        }
                                        recentConversations.put(conversation.getConversationID(), conversation);
                                    }
                                } else if (conversation.getConversationType() == ContactType.GROUP) {
                                    if (!groupGBIDs.contains(conversation.getGBContactId())) {
                                        groupGBIDs.add(conversation.getGBContactId());
                                        GBConversation linkedConversation = linkedConversations.get(conversation.getConversationID());
                                        if (linkedConversation != null) {
                                            linkedConversation.copy(conversation);
                                            conversation = linkedConversation;
                                        }
                                        recentConversations.put(conversation.getConversationID(), conversation);
                                    }
                                } else {
                                    if (!systemGBIDs.contains(conversation.getGBContactId())) {
                                        systemGBIDs.add(conversation.getGBContactId());
                                        GBConversation linkedConversation = linkedConversations.get(conversation.getConversationID());
                                        if (linkedConversation != null) {
                                            linkedConversation.copy(conversation);
                                            conversation = linkedConversation;
                                        }
                                        recentConversations.put(conversation.getConversationID(), conversation);
                                    }
                                }
                            }
                            // When there are no user or group IDs, the platform is emitted so that
                            // the subscriber still publishes a change. The returned source is
                            // subscribed by flatMap after apply returns, which is outside the
                            // synchronized block.
                            if (userGBIDs.size() > 0 || groupGBIDs.size() > 0) {
                                return platform.getIMContactService().syncContactFromServerByGBID(userGBIDs, groupGBIDs);
                            } else {
                                return Observable.just(platform);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object integer) {
                        // The value is ignored; each emission from the inner source triggers one
                        // change notification.
                        publishConversationChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        publishConversationChangedError(throwable);
                    }
                });
    }

    @Override
    public Observable<IMConversation> getConversationByUserID(@NonNull final String userID) {
        // The app user ID is converted to a GB user ID off the main thread, because the lookup may
        // read and write the cache. The result is delivered on the main thread.
        return Observable.just(userID).observeOn(Schedulers.io()).map(new Function<String, IMConversation>() {
            @Override
            public IMConversation apply(String userID) {
                return getConversationByGBUserId(GBContactService.getGBUserId(userID));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    // 根据联系人GBID获取会话
    private GBConversation getConversationByGBUserId(long userGBID) {
        // The lock is held across findOrNewConversation, which takes conversationLock again; Java
        // monitors are reentrant, so this does not deadlock. The cache I/O therefore runs while
        // the lock is held.
        synchronized (conversationLock) {
            String conversationID = getConversationID(ContactType.USER, userGBID);
            GBConversation conversation = recentConversations.get(conversationID);
            if (conversation == null) {
                // The owner is always the current user's GB ID, and the contact is the peer's GB
                // ID.
                conversation = findOrNewConversation(conversationID, ContactType.USER, GBContactService.getGBUserId(platform.getCurrentUserID()), userGBID);
            }
            return conversation;
        }
    }

    @WorkerThread
    private GBConversation findOrNewConversation(String conversationID,
                                                 ContactType contactType,
                                                 long ownerId,
                                                 long contactId) {
        // A conversation found in the cache is reused as is; a new one is saved at once, so the
        // next lookup finds it in the cache.
        GBConversation conversation = platform.getIMCache().getConversationById(conversationID);
        if (conversation == null) {
            conversation = new GBConversation(conversationID, contactType, ownerId, contactId);
            platform.getIMCache().saveOrUpdateConversation(conversation);
        }
        // Registers the conversation in memory and publishes a change on the calling thread, which
        // is the io worker for the Observable callers.
        synchronized (conversationLock) {
            recentConversations.put(conversation.getConversationID(), conversation);
            publishConversationChanged();
            return conversation;
        }
    }

    @Override
    @Nullable
    public IMConversation getLocalConversationByUserID(@NonNull String userID) {
        // Reads memory only and never touches the cache; it returns null until the conversation
        // has been loaded or created.
        synchronized (conversationLock) {
            return recentConversations.get(getConversationID(ContactType.USER, GBContactService.getGBUserId(userID)));
        }
    }

    @Override
    public Observable<IMConversation> getConversationByGroupID(@NonNull String groupID) {
        // The GB group ID comes from the contact service's Observable, so the map step runs on
        // whatever thread that source emits on. Only the final delivery is moved to the main
        // thread.
        return platform.getIMContactService()
                .getGBGroupId(groupID)
                .map(new Function<Long, IMConversation>() {
                    @Override
                    public IMConversation apply(Long gbGroupId) {
                        return getConversationByGBGroupId(gbGroupId);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    private GBConversation getConversationByGBGroupId(long gbGroupId) {
        // Same memory-then-cache-then-create path as the user variant; the ID is built before the
        // lock is taken.
        String conversationID = getConversationID(ContactType.GROUP, gbGroupId);
        synchronized (conversationLock) {
            GBConversation conversation = recentConversations.get(conversationID);
            if (conversation != null) {
                return conversation;
            }
            return findOrNewConversation(conversationID,
                    ContactType.GROUP,
                    GBContactService.getGBUserId(platform.getCurrentUserID()),
                    gbGroupId);
        }
    }

    @Override
    @Nullable
    public IMConversation getLocalConversationByGroupID(@NonNull String groupID) {
        long gbGroupId = platform.getIMContactService().getGBGroupIdFromLocal(groupID);
        // A GB group ID of 0 means no local mapping exists, so null is returned without reading
        // the map.
        if (gbGroupId != 0) {
            synchronized (conversationLock) {
                return recentConversations.get(getConversationID(ContactType.GROUP, gbGroupId));
            }
        }
        return null;
    }

    @Override
    public Observable<IMConversation> getConversation(final ContactType contactType,
                                                      final String contactID) {
        if (contactType == ContactType.USER) {
            return getConversationByUserID(contactID);
        } else if (contactType == ContactType.GROUP) {
            return getConversationByGroupID(contactID);
        } else if (contactType == ContactType.ROOM) {
            // The room ID is parsed from the contact ID string. Unlike the user and group paths,
            // the result is not moved back to the main thread.
            return Observable.just(contactID).observeOn(Schedulers.io()).map(new Function<String, IMConversation>() {
                @Override
                public IMConversation apply(String contactID) {
                    long id = TypeParseUtil.parseLong(contactID);
                    return getConversationByGBRoomId(id);
                }
            });
        }
        // SYS, UNKNOWN and any other type produce an error Observable instead of a conversation.
        return Observable.error(new IMException(ResourcesUtils.getString(R.string.error_unknown_chat_type)));
    }

    /**
     * Creates the room conversation purely in memory. No cache read or write and no change
     * notification happen here, so a room conversation exists only after this call or
     * getConversation(String) has run for it.
     */
    private GBConversation getConversationByGBRoomId(long gbRoomId) {
        String conversationID = getConversationID(ContactType.ROOM, gbRoomId);
        synchronized (roomConversationLock) {
            GBConversation conversation = roomConversations.get(conversationID);
            if (conversation == null) {
                // 组建一个房间会话
                conversation = new GBConversation(conversationID,
                        ContactType.ROOM,
                        GBContactService.getGBUserId(platform.getCurrentUserID()),
                        gbRoomId);
                roomConversations.put(conversationID, conversation);
            }
            return conversation;
        }
    }

    @Override
    public Observable<IMConversation> getConversation(String conversationID) {
        // Parses the type and GB contact ID from the ID and resolves the conversation from memory,
        // loading or creating it when the ID is nonzero. For example, "C_GROUP_17" missing from
        // memory leads to getConversationByGBGroupId(17). "C_USER_0" or "C_SYS_5" end with the
        // unknown-chat-type error. The result is not switched back to the main thread.
        return Observable.just(conversationID)
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<IMConversation>>() {
                    @Override
                    public ObservableSource<IMConversation> apply(String conversationID) {
                        GBConversation conversation = null;
                        ContactType type = getConversationContactType(conversationID);
                        long contactGBID = getConversationContactId(conversationID);
                        if (type == ContactType.USER || type == ContactType.GROUP) {
                            // The lock is released before the fallback; getConversationByGBUserId
                            // and getConversationByGBGroupId check memory again under the lock, so
                            // a conversation inserted in between is reused.
                            synchronized (conversationLock) {
                                conversation = recentConversations.get(conversationID);
                            }
                            if (conversation == null && contactGBID != 0) {
                                if (type == ContactType.USER) {
                                    conversation = getConversationByGBUserId(contactGBID);
                                } else {
                                    conversation = getConversationByGBGroupId(contactGBID);
                                }
                            }
                        } else if (type == ContactType.ROOM) {
                            synchronized (roomConversationLock) {
                                conversation = roomConversations.get(conversationID);
                            }
                            // A room conversation is created here on demand, even though message
                            // delivery for rooms only updates conversations that already exist.
                            if (conversation == null && contactGBID != 0L) {
                                conversation = getConversationByGBRoomId(contactGBID);
                            }
                        }
                        if (conversation != null) {
                            return Observable.just(conversation);
                        } else {
                            return Observable.error(new IMException(ResourcesUtils.getString(R.string.error_unknown_chat_type)));
                        }
                    }
                });
    }


    @Override
    @Nullable
    public IMConversation getLocalConversation(ContactType contactType, String contactID) {
        if (contactType == ContactType.USER) {
            return getLocalConversationByUserID(contactID);
        } else if (contactType == ContactType.GROUP) {
            return getLocalConversationByGroupID(contactID);
        } else if (contactType == ContactType.ROOM) {
            synchronized (roomConversationLock) {
                // The room's GB ID is parsed from contactID; only an existing in-memory room
                // conversation is returned, otherwise null.
                String conversationId = getConversationID(contactType, TypeParseUtil.parseLong(contactID));
                return roomConversations.get(conversationId);
            }
        } else {
            return null;
        }
    }

    @Override
    public IMConversation getLocalConversation(String conversationID) {
        // Reads memory only: user and group IDs go to recentConversations and room IDs to
        // roomConversations. SYS or unknown IDs give null.
        GBConversation result = null;
        final ContactType contactType = getConversationContactType(conversationID);
        if (contactType == ContactType.USER || contactType == ContactType.GROUP) {
            synchronized (conversationLock) {
                result = recentConversations.get(conversationID);
            }
        } else if (contactType == ContactType.ROOM) {
            synchronized (roomConversationLock) {
                result = roomConversations.get(conversationID);
            }
        }
        return result;
    }

    @Override
    public Observable<Boolean> removeConversation(String conversationID) {
        return Observable.just(conversationID)
                .observeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String conversationID) {
                        ContactType type = getConversationContactType(conversationID);
                        // For user and group IDs, the cache row is deleted before the in-memory
                        // entry. The result is true even when nothing was in memory, and a change
                        // is published only if an entry was actually removed.
                        if (type == ContactType.USER || type == ContactType.GROUP) {
                            // for cache
                            platform.getIMCache().removeConversation(conversationID);
                            // for memory
                            synchronized (conversationLock) {
                                GBConversation conversation = recentConversations.remove(conversationID);
                                if (conversation != null) {
                                    publishConversationChanged();
                                }
                                return true;
                            }
                        } else if (type == ContactType.ROOM) {
                            synchronized (roomConversationLock) {
                                // Rooms report true only when an in-memory entry existed. Any
                                // other type reports false without changing anything.
                                return roomConversations.remove(conversationID) != null;
                            }
                        }
                        return false;
                    }
                });
    }

    @WorkerThread
    void onSendMsg(GBMessage msg) {
        // Only user and group messages create or update conversations here; room and system
        // messages are ignored.
        ContactType type = msg.getChatType();
        if (type == ContactType.USER || type == ContactType.GROUP) {
            long tmpID;
            // For my own messages and all group messages the receiver is the peer or group;
            // otherwise the sender is the peer. For example, sending to user 42 gives "C_USER_42".
            if (msg.isMyMsg() || type == ContactType.GROUP) {
                tmpID = msg.getReceiver();
            } else {
                tmpID = msg.getSender();
            }
            String conversationID = getConversationID(type, tmpID);

            synchronized (conversationLock) {
                // A newly created conversation also signals conversationUpdateSubject. A send
                // never changes the unread count.
                boolean isNewCreate = false;
                GBConversation conversation = recentConversations.get(conversationID);
                if (conversation == null) {
                    conversation = platform.getIMCache().getConversationById(conversationID);
                }
                if (conversation == null) {
                    conversation = new GBConversation(conversationID,
                            type,
                            GBContactService.getGBUserId(platform.getCurrentUserID()),
                            tmpID);
                    isNewCreate = true;
                }
                // The new time is persisted before the conversation is put back into memory and
                // the change is published.
                conversation.setLastUpdateTime(msg.getTime());
                platform.getIMCache().saveOrUpdateConversation(conversation);
                recentConversations.put(conversation.getConversationID(), conversation);
                publishConversationChanged();
                if (isNewCreate) {
                    conversationUpdateSubject.onNext(true);
                }
            }
        }
    }

    @WorkerThread
    void onReceiveNewMsg(GBMessage msg) {
        ContactType type = msg.getChatType();
        if (type == ContactType.USER || type == ContactType.GROUP) {
            long tmpID;
            if (msg.isMyMsg() || type == ContactType.GROUP) {
                tmpID = msg.getReceiver();
            } else {
                tmpID = msg.getSender();
            }
            // A zero peer or group ID cannot form a usable conversation, so the message is
            // dropped.
            if (tmpID == 0) {
                return;
            }
            String conversationID = getConversationID(type, tmpID);
            synchronized (conversationLock) {
                boolean isNewCreate = false;
                GBConversation conversation = recentConversations.get(conversationID);
                if (conversation == null) {
                    conversation = platform.getIMCache().getConversationById(conversationID);
                }
                if (conversation == null) {
                    conversation = new GBConversation(conversationID,
                            type,
                            GBContactService.getGBUserId(platform.getCurrentUserID()),
                            tmpID);
                    isNewCreate = true;
                }
                // The decorator runs first, so the cache, the message list and the listeners below
                // all see the decorated message.
                if (conversation.getConversationMessageDecorator() != null) {
                    conversation.getConversationMessageDecorator().onDecorateMessage(msg);
                }
                // CMD messages keep the conversation's last update time unchanged.
                boolean isCMD = msg.isCMD();
                if (!isCMD) {
                    // 如果是 CMD 消息，则不要更新会话时间
                    conversation.setLastUpdateTime(msg.getTime());
                }
                boolean needUpdateUnreadCount;
                // 是 CMD 消息或者是当前的会话消息则不更新未读数量
                if (isCMD ||
                        (getCurrentChatType() == conversation.getConversationType()
                                && TextUtils.equals(getCurrentChatContactID(), conversation.getContactID()))) {
                    needUpdateUnreadCount = false;
                } else {
                    needUpdateUnreadCount = true;
                }
                if (needUpdateUnreadCount) {
                    conversation.setUnreadMsgCount(conversation.getUnreadMsgCount() + 1);
                }
                // The new count is saved to the cache before IMEvent(1) is posted, so EventBus
                // subscribers that read the cache see it.
                platform.getIMCache().saveOrUpdateConversation(conversation);
                if (needUpdateUnreadCount)
                    EventBus.getDefault().post(new IMEvent(1));
                conversation.insertNewMessage(msg);
                conversation.notifyReceiveMessage(msg);
                recentConversations.put(conversation.getConversationID(), conversation);
                publishConversationChanged();
                // conversationUpdateSubject fires for a newly created conversation or for a
                // conversation create or destroy CMD, in addition to the regular change
                // notification.
                if (isNewCreate || msg.isConversationCreateOrDestoryCMD()) {
                    conversationUpdateSubject.onNext(true);
                }
            }
        } else if (type == ContactType.ROOM) {
            // Room messages only update a room conversation already in memory; messages for other
            // rooms are dropped. Room messages never change unread counts, are never written to
            // the cache and publish no change.
            if (msg.getReceiver() == 0) {
                return;
            }
            String conversationID = getConversationID(type, msg.getReceiver());
            synchronized (roomConversationLock) {
                GBConversation conversation = roomConversations.get(conversationID);
                if (conversation != null) {
                    if (conversation.getConversationMessageDecorator() != null) {
                        conversation.getConversationMessageDecorator().onDecorateMessage(msg);
                    }
                    conversation.setLastUpdateTime(msg.getTime());
                    conversation.insertNewMessage(msg);
                    conversation.notifyReceiveMessage(msg);
                }
            }
        } else if (type == ContactType.SYS) {

        }
    }

    /**
     * 接收到消息已经被成功接受
     *
     * @param type         会话的类型
     * @param contactID    会话的联系人（用户、群）ID
     * @param messageLocalID 消息的本地 ID
     */
    GBMessage onReceiveMsgACK(ContactType type, long contactID, int messageLocalID) {
        // Looks only in memory, so an acknowledgement for a conversation that is not loaded
        // returns null. Otherwise it returns whatever updateSendingMessageState gives for state 1.
        String conversationID = getConversationID(type, contactID);
        synchronized (conversationLock) {
            GBConversation conversation = recentConversations.get(conversationID);
            if (conversation != null) {
                return conversation.updateSendingMessageState(messageLocalID, 1);
            }
        }
        return null;
    }

    /**
     * 接收到消息已经发送失败
     *
     * @param type         会话的类型
     * @param contactID    会话的联系人（用户、群）ID
     * @param messageLocalID 消息的本地 ID
     */
    GBMessage onReceiveMsgFail(ContactType type, long contactID, int messageLocalID) {
        // Same in-memory lookup as onReceiveMsgACK, but it passes state 2; it returns null when
        // the conversation is not loaded.
        String conversationID = getConversationID(type, contactID);
        synchronized (conversationLock) {
            GBConversation conversation = recentConversations.get(conversationID);
            if (conversation != null) {
                return conversation.updateSendingMessageState(messageLocalID, 2);
            }
        }
        return null;
    }
}
