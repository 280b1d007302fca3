/*
 * Adapts the YW instant-messaging SDK to the app's IMPlatform interface. It initializes the SDK
 * once in the main process, logs a user in or out through RxJava Observables, and turns SDK
 * callbacks into app events. The constructor builds the contact and conversation services and the
 * SDK listeners. login() creates or reuses the YWIMCore and attaches those listeners to it, so
 * incoming private and group messages are wrapped as YWMessageProxy objects and handed to the
 * message push handler. App user IDs and SDK user IDs differ by a configured prefix, which the
 * static getYWUserID and getSrcUserID helpers add and strip. start() must succeed before login()
 * can go on, and getYwContactService and getYwConversationService return null until the login
 * state is success.
 */
package com.evneren.gugu.data.component.im.yw;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.wxlib.util.SysUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YWIMPlatform implements IMPlatform {
    /**
     * Static, so every constructor call overwrites it for all instances; start() passes it to
     * YWAPI.init and login() passes it to createIMCore.
     */
    public static String BAICHUAN_APP_KEY;
    /**
     * Static so the static ID helpers can read it; each new instance replaces the value that all
     * instances use.
     */
    public static String YW_USER_ID_PREFIX;

    /**
     * Guards creation of ywimCore and re-registration of its listeners inside login(), so
     * overlapping logins run that step one at a time instead of building two cores at once.
     */
    private final Object loginLock = new Object();
    /**
     * Null until the first login reaches the account step; after that it is replaced only when the
     * account username differs from the core's login user.
     */
    private YWIMCore ywimCore;
    private YWIMCache imCache;
    /**
     * Set only by start() in the main process and not cleared anywhere in this class; volatile so
     * a value written on one thread is seen by login() on another.
     */
    private volatile boolean isInit = false;
    /**
     * May be null; each delivery path and logout() check it before using it.
     */
    private IMessagePushHandler messagePushHandler;

    private YWContactService contactService;
    private YWConversationService conversationService;
    /**
     * Notified on every connection change; addIMServerStateListener keeps it free of duplicates.
     */
    private final List<IM.OnIMServerStateListener> imServerStateListeners = new ArrayList<>();

    private IYWConnectionListener connectionListener;
    private IYWP2PPushListener p2PPushListener;
    private IYWTribePushListener tribePushListener;
    private IYWConversationListener conversationListener;
    private IYWConversationUnreadChangeListener conversationUnreadChangeListener;

    /**
     * Stores the key and prefix statically, then builds the services and listeners; none of the
     * listeners fires until login() attaches them to a core.
     */
    public YWIMPlatform(@NonNull String baichuanAppKey, @NonNull String ywUserIdPrefix) {
        BAICHUAN_APP_KEY = baichuanAppKey;
        YW_USER_ID_PREFIX = ywUserIdPrefix;

        contactService = new YWContactService(this);
        conversationService = new YWConversationService(this);
        imCache = new YWIMCache(AppUtils.getApplication());
        // Passes each SDK connection callback to the registered listeners as a numeric state: 0 on
        // disconnect, 1 while reconnecting, 2 once reconnected.
        connectionListener = new IYWConnectionListener() {
            @Override
            public void onDisconnect(int code, String s) {
                LogUtils.d("YW disconnect:code:" + code + ",msg:" + s);
                if (imServerStateListeners.size() > 0) {
                    for (IM.OnIMServerStateListener listener : imServerStateListeners) {
                        listener.onIMServerStateChange(0);
                    }
                }
            }

            @Override
            public void onReConnecting() {
                LogUtils.d("YW reconnecting");
                if (imServerStateListeners.size() > 0) {
                    for (IM.OnIMServerStateListener listener : imServerStateListeners) {
                        listener.onIMServerStateChange(1);
                    }
                }
            }

            @Override
            public void onReConnected() {
                LogUtils.d("YW reconnected.");
                if (imServerStateListeners.size() > 0) {
                    for (IM.OnIMServerStateListener listener : imServerStateListeners) {
                        listener.onIMServerStateChange(2);
                    }
                }
            }
        };
        // Wraps each pushed private message as a USER-type YWMessageProxy keyed by the sender's
        // app user ID, which is the SDK ID with the prefix stripped, and delivers the whole batch
        // in one call.
        p2PPushListener = new IYWP2PPushListener() {
            @Override
            public void onPushMessage(IYWContact contact, List<YWMessage> list) {
                // A null or empty list delivers nothing.
                if (list != null && list.size() > 0) {
                    List<IMMessage> imMessages = new ArrayList<>();
                    for (YWMessage message : list) {
                        YWMessageProxy imMessage =
                                new YWMessageProxy(message, ContactType.USER, getSrcUserID(contact.getUserId()));
                        LogUtils.d("YW receive P2P msg:\n" + contact.getUserId() + ":" + message.getAuthorUserId() + ":" + message.getContent());
                        imMessages.add(imMessage);
                    }
                    if (imMessages.size() > 0 && messagePushHandler != null) {
                        messagePushHandler.pushIMMessage(imMessages);
                    }
                }
            }
        };
        // Resolves the tribe to an app IMGroup before wrapping messages, because group messages
        // are keyed by the app's group ID rather than the tribe ID.
        tribePushListener = new IYWTribePushListener() {
            @Override
            public void onPushMessage(YWTribe ywTribe, final List<YWMessage> list) {
                Observable.just(ywTribe)
                        .flatMap(new Function<YWTribe, ObservableSource<IMGroup>>() {
                            @Override
                            public ObservableSource<IMGroup> apply(YWTribe subscribedTribe) {
                                // Cached lookup first; the server is queried only on a miss.
                                IMGroup tempGroup = contactService.getIMGroupByYwGroupID(String.valueOf(subscribedTribe.getTribeId()));
                                if (tempGroup != null) {
                                    return Observable.just(tempGroup);
                                } else {
                                    return contactService.syncIMGroupFromServerByYwGroupID(String.valueOf(subscribedTribe.getTribeId()))
                                            .map(new Function<List<IMGroup>, IMGroup>() {
                                                @Override
                                                public IMGroup apply(List<IMGroup> imGroups) throws Exception {
                                                    // The server lookup may return several groups; only
                                                    // the first is used, and an empty result ends the
                                                    // stream with an IMException.
                                                    if (imGroups.size() > 0) {
                                                        return imGroups.get(0);
                                                    } else {
                                                        throw new IMException(AppUtils.getApplication().getString(com.evneren.gugu.data.R.string.error_group_id_illegal));
                                                    }
                                                }
                                            });
                                }
                            }
                        })
                        .zipWith(Observable.just(list), new BiFunction<IMGroup, List<YWMessage>, List<IMMessage>>() {
                            // zipWith pairs the one resolved group with the one message list, so
                            // this runs once per push with the whole batch.
                            @Override
                            public List<IMMessage> apply(IMGroup group, List<YWMessage> ywMessages) throws Exception {
                                // A null or empty batch ends the stream with an error rather than
                                // an empty list, so the subscriber below is not called for it.
                                if (ywMessages != null && ywMessages.size() > 0) {
                                    List<IMMessage> imMessages = new ArrayList<IMMessage>();
                                    for (YWMessage message : ywMessages) {
                                        YWMessageProxy imMessage = new YWMessageProxy(message, ContactType.GROUP, group.getGroupID());
                                        LogUtils.d("YW receive Tribe msg:\n" +
                                                group.getGroupID() + ":" + group.getName() + "\n" +
                                                message.getAuthorUserId() + ":" + message.getContent());
                                        imMessages.add(imMessage);
                                    }
                                    return imMessages;
                                } else {
                                    throw new IMException("no message need to push");
                                }
                            }
                        })
                        .subscribe(new Consumer<List<IMMessage>>() {
                            @Override
                            public void accept(List<IMMessage> list) {
                                if (list.size() > 0 && messagePushHandler != null) {
                                    messagePushHandler.pushIMMessage(list);
                                }
                            }
                        });
            }
        };
        // Forwards SDK conversation-list changes to the app's conversation service.
        conversationListener = new IYWConversationListener() {
            @Override
            public void onItemUpdated() {
                LogUtils.d("YW conversation onItemUpdated");
                if (conversationService != null) {
                    conversationService.onConversationUpdate();
                }
            }
        };
        // Unread-total changes go out on the default EventBus as IMEvent(1), not to a listener.
        conversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                LogUtils.d("YW onUnreadChange");
                EventBus.getDefault().post(new IMEvent(1));
            }
        };
    }

    /**
     * Adds the prefix unless it is already there: with prefix "pre_", "42" becomes "pre_42" and
     * "pre_42" is returned unchanged; an empty ID yields the prefix alone.
     */
    static String getYWUserID(String srcUserID) {
        if (TextUtils.isEmpty(srcUserID) || !srcUserID.startsWith(YW_USER_ID_PREFIX)) {
            return YW_USER_ID_PREFIX + srcUserID;
        } else {
            return srcUserID;
        }
    }

    /**
     * Removes every occurrence of the prefix, not only a leading one: with prefix "pre_", "pre_42"
     * becomes "42". A null ID throws NullPointerException.
     */
    static String getSrcUserID(String ywUserID) {
        return ywUserID.replace(YW_USER_ID_PREFIX, "");
    }

    @Override
    public boolean start(Context context) {
        // Returns true only after YWAPI.init has run for this instance; the application context is
        // needed because YWAPI.init takes an Application.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Application) {
            SysUtil.setApplication(applicationContext);
            // In the TCMS service process the SDK is not initialized and start() reports false, so
            // login() fails there.
            if (SysUtil.isTCMSServiceProcess(applicationContext)) {
                return false;
            }
            // 仅仅主进程初始化
            if (SysUtil.isMainProcess()) {
                // isInit makes repeat calls skip YWAPI.init; in a non-main process, or when the
                // context is not an Application, the result stays false.
                if (!isInit) {
                    YWAPI.init((Application) applicationContext, BAICHUAN_APP_KEY);
                    isInit = true;
                }
            }
        }
        return isInit;
    }

    @Override
    public Observable<String> login(final String appUserID) {
        // start() runs when login() is called, not when the Observable is subscribed, because
        // Observable.just takes a value that has already been computed.
        return Observable.just(start(AppUtils.getApplication()))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean startResult) throws Exception {
                        if (startResult) {
                            // 已经登录了，并且用户 ID 相同，直接返回
                            if (isLogin() && getCurrentUserID() != null && TextUtils.equals(appUserID, getCurrentUserID())) {
                                return Observable.just(appUserID);
                            }
                            // 当前已有其他用户登录，先登出
                            return Observable.just(isLogin() && getCurrentUserID() != null)
                                    .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                        @Override
                                        public ObservableSource<Boolean> apply(Boolean isNeedLogout) {
                                            // logout() emits true at once when nobody is logged
                                            // in, so the chain goes on either way; a logout
                                            // failure ends the whole login with that error.
                                            if (isNeedLogout) {
                                                return logout();
                                            }
                                            return Observable.just(true);
                                        }
                                    })
                                    .flatMap(new Function<Boolean, ObservableSource<YWAuthInfo>>() {
                                        @Override
                                        public ObservableSource<YWAuthInfo> apply(Boolean isLogout) {
                                            // The logout result is ignored; the account
                                            // credentials for appUserID come from the repository,
                                            // and their username becomes the SDK login ID.
                                            return RepositoryProvider.getYWRepository().getYMAccountInfo(appUserID);
                                        }
                                    })
                                    .flatMap(new Function<YWAuthInfo, ObservableSource<String>>() {
                                        @Override
                                        public ObservableSource<String> apply(final YWAuthInfo account) {
                                            // Only core creation, listener registration and
                                            // building the login Observable run under the lock;
                                            // the SDK login itself starts later, when flatMap
                                            // subscribes to the returned Observable.
                                            synchronized (loginLock) {
                                                // 初始化 IMCore
                                                if (ywimCore == null || !TextUtils.equals(ywimCore.getLoginUserId(), account.getUsername())) {
                                                    ywimCore = YWAPI.createIMCore(account.getUsername(), BAICHUAN_APP_KEY);
                                                }
                                                // Each listener is removed before it is added, so
                                                // repeated logins on the same core leave one
                                                // registration of each.
                                                ywimCore.removeConnectionListener(connectionListener);
                                                ywimCore.addConnectionListener(connectionListener);
                                                ywimCore.getConversationService().removeP2PPushListener(p2PPushListener);
                                                ywimCore.getConversationService().addP2PPushListener(p2PPushListener);
                                                ywimCore.getConversationService().removeTribePushListener(tribePushListener);
                                                ywimCore.getConversationService().addTribePushListener(tribePushListener);
                                                ywimCore.getConversationService().removeConversationListener(conversationListener);
                                                ywimCore.getConversationService().addConversationListener(conversationListener);
                                                ywimCore.getConversationService().removeTotalUnreadChangeListener(conversationUnreadChangeListener);
                                                ywimCore.getConversationService().addTotalUnreadChangeListener(conversationUnreadChangeListener);

                                                // 登录IM
                                                return Observable.create(new ObservableOnSubscribe<String>() {
                                                    @Override
                                                    public void subscribe(final ObservableEmitter<String> emitter) {
                                                        // The SDK answers through callbacks: onSuccess emits
                                                        // the app user ID and completes, and onError emits
                                                        // an IMException carrying the SDK code and message.
                                                        ywimCore.getLoginService().login(YWLoginParam.createLoginParam(account.getUsername(),
                                                                account.getPassword()), new IWxCallback() {
                                                            @Override
                                                            public void onSuccess(Object... objects) {
                                                                // 同步服务端初始化数据
                                                                getIMCache().reset(appUserID);
                                                                // The cache is reset for the new user before
                                                                // syncing. The contact sync and the
                                                                // recent-conversation sync (called with 50) are not
                                                                // awaited; their results are only logged, and login
                                                                // completes whatever they return. Both are skipped
                                                                // if the login state is not yet success, since the
                                                                // getters then return null.
                                                                if (getYwContactService() != null) {
                                                                    getYwContactService().syncContacts(new IWxCallback() {
                                                                        @Override
                                                                        public void onSuccess(Object... objects) {
                                                                            LogUtils.d("sync yw contact after login.");
                                                                        }

                                                                        @Override
                                                                        public void onError(int i, String s) {
                                                                            LogUtils.e(new IMException(s, i));
                                                                        }

                                                                        @Override
                                                                        public void onProgress(int i) {
                                                                        }
                                                                    });
                                                                }
                                                                if (getYwConversationService() != null) {
                                                                    getYwConversationService().syncRecentConversations(new IWxCallback() {
                                                                        @Override
                                                                        public void onSuccess(Object... objects) {
                                                                            LogUtils.d("sync yw recent conversation after login");
                                                                        }

                                                                        @Override
                                                                        public void onError(int i, String s) {
                                                                            LogUtils.e(new IMException(s, i));
                                                                        }

                                                                        @Override
                                                                        public void onProgress(int i) {

                                                                        }
                                                                    }, 50);
                                                                }
                                                                emitter.onNext(appUserID);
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
                                        }
                                    });
                        }
                        // Reached when start() returned false, for example in a non-main process;
                        // the thrown IMException becomes the stream's error.
                        throw new IMException(AppUtils.getApplication().getString(com.evneren.gugu.data.R.string.error_im_init_fail));
                    }
                }).doOnNext(new Consumer<String>() {
                    // Every successful login, including the already-logged-in shortcut, posts
                    // IMEvent(2); any error in the chain, including logout or repository failures,
                    // posts IMEvent(3).
                    @Override
                    public void accept(String s) {
                        EventBus.getDefault().post(new IMEvent(2));
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        EventBus.getDefault().post(new IMEvent(3));
                    }
                });
    }

    @Override
    public boolean stop(Context context) {
        return false;
    }

    @Override
    public Observable<Boolean> logout() {
        // When no login is active it emits true at once, without calling the SDK.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                if (isLogin()) {
                    ywimCore.getLoginService().logout(new IWxCallback() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // On success, notifications are cleared and conversation state is
                            // reset before IMEvent(4) is posted and true is emitted; on failure
                            // the error is emitted and IMEvent(5) is posted.
                            if (messagePushHandler != null) {
                                messagePushHandler.cancelAllNotification();
                            }
                            conversationService.reset();
                            LogUtils.d("YW logout success");
                            EventBus.getDefault().post(new IMEvent(4));

                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtils.e(new IMException(s, i));
                            emitter.onError(new IMException(s, i));
                            EventBus.getDefault().post(new IMEvent(5));
                        }

                        @Override
                        public void onProgress(int i) {
                        }
                    });
                } else {
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        });
    }

    @Override
    public boolean isLogin() {
        // Counts as logged in only when the core exists and its state is exactly success;
        // reconnecting or any other state reads as logged out.
        return ywimCore != null && ywimCore.getLoginState() == YWLoginState.success;
    }

    @Nullable
    @Override
    public String getCurrentUserID() {
        if (isLogin()) {
            // Returns the app-side ID, with the prefix stripped from the SDK login ID.
            return getSrcUserID(ywimCore.getLoginUserId());
        } else {
            return null;
        }
    }

    @Override
    public YWContactService getIMContactService() {
        return contactService;
    }

    @Override
    public YWConversationService getIMConversationService() {
        return conversationService;
    }

    @Nullable
    IYWConversationService getYwConversationService() {
        // Null unless logged in, so callers such as the post-login sync must check for null.
        if (isLogin()) {
            return ywimCore.getConversationService();
        }
        return null;
    }

    @Nullable
    IYWContactService getYwContactService() {
        if (isLogin()) {
            return ywimCore.getContactService();
        }
        return null;
    }

    @Override
    public YWIMCache getIMCache() {
        return imCache;
    }

    @Override
    public IMMessageService getIMMessageService() {
        return null;
    }

    @Override
    public IMessagePushHandler getMessagePushHandler() {
        return messagePushHandler;
    }

    @Override
    public void setMessagePushHandler(IMessagePushHandler messagePushHandler) {
        this.messagePushHandler = messagePushHandler;
    }

    @Override
    public void addIMServerStateListener(IM.OnIMServerStateListener listener) {
        // Duplicates are judged by equals, so a listener added twice is notified once.
        if (!imServerStateListeners.contains(listener)) {
            imServerStateListeners.add(listener);
        }
    }

    @Override
    public void removeIMServerStateListener(IM.OnIMServerStateListener listener) {
        imServerStateListeners.remove(listener);
    }

    @Override
    public int getPlatformType() {
        // Same value that YWIMPlatformFactory.getIMPlatformType returns.
        return 2;
    }
}
