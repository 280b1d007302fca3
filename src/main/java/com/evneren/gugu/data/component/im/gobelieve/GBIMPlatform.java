/*
 * Connects the app's IM layer to the IMService singleton. The constructor sets the host, port,
 * device id and a randomized reconnect interval. It builds the GBIMCache and the contact,
 * conversation and message services, each given this platform, and registers as the service's
 * state observer. login checks the app's own session and logs out first if the token or user
 * changed. Then, on an io thread, it resets the cache and services, installs the token and sync
 * keys, and starts the service; logout undoes this. isLogin requires the stored auth token to
 * equal the service's token, and connection state changes reach listeners as ints on the main
 * thread.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.content.Context;
import android.text.TextUtils;

import com.beetle.im.IMService;
import com.beetle.im.IMServiceObserver;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.message.IMessagePushHandler;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.utils.SyncKeyHandler;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

// GBIMPlatform 管理所有模块(联系人,聊天,消息推送)
public class GBIMPlatform implements IMPlatform, IMServiceObserver {
    /**
     * Null while logged out; set in login before isLogin is checked and cleared in logout.
     */
    private GBAuthInfo authInfo;
    private IMessagePushHandler messagePushHandler;
    private GBContactService contactService;
    private GBConversationService conversationService;
    private GBMessageService messageService;
    private GBIMCache imCache;
    private final List<IM.OnIMServerStateListener> imServerStateListeners = new ArrayList<>();

    GBIMPlatform(String host , int port, String deviceID, GBMessageService.MessageRawParser parser) {
        IMService imService = IMService.getInstance();
        imService.setHost(host);
        imService.setPort(port);
        imService.setDeviceID(deviceID);
        // nextInt(10) yields 0 to 9, so the interval passed to setConnectInterval is between 2 and
        // 11 inclusive.
        long retryInterval = new Random(System.currentTimeMillis()).nextInt(10) + 2;
        IMService.getInstance().setConnectInterval(retryInterval);

        imCache = new GBIMCache(AppUtils.getApplication());
        contactService = new GBContactService(this);
        conversationService = new GBConversationService(this);
        messageService = new GBMessageService(this, parser);

        IMService.getInstance().addServiceStateObserver(this);
    }

    public void resetServer(final String host, final int port, final String deviceID) {
        final String oldHost = IMService.getInstance().getHost();
        final int oldPort = IMService.getInstance().getPort();
        final String oldDeviceId = IMService.getInstance().getDeviceID();
        // Nothing happens unless the host, port or device id actually changed. A running service
        // is stopped and restarted to reconnect with the new settings, while a stopped one stays
        // stopped.
        if (!TextUtils.equals(oldHost, host)
                || port != oldPort
                || !TextUtils.equals(oldDeviceId, deviceID)) {
            //update server
            IMService.getInstance().setHost(host);
            IMService.getInstance().setPort(port);
            IMService.getInstance().setDeviceID(deviceID);
            if (!IMService.getInstance().isStopped()) {
                //restart con
                IMService.getInstance().stop();
                IMService.getInstance().start();
            }
        }
    }

    @Override
    public boolean start(Context context) {
        // Only the connectivity receiver is registered here; connecting happens in login or
        // checkToKeepStart.
        IMService.getInstance().registerConnectivityChangeReceiver(context);
        return true;
    }

    @Override
    public boolean stop(Context context) {
        IMService.getInstance().unregisterConnectivityChangeReceiver(context);
        IMService.getInstance().stop();
        return true;
    }

    @Override
    public Observable<String> login(String userID) {
        return Observable.just(userID)
                .map(new Function<String, GBAuthInfo>() {
                    @Override
                    public GBAuthInfo apply(String imUserId) throws Exception {
                        //must check local info,because local user id may be changed.
                        if (!SettingsManagement.isLogin()
                                || TextUtils.isEmpty(SettingsManagement.getUserId())
                                || TextUtils.isEmpty(SettingsManagement.getUserToken())
                                || !TextUtils.equals(SettingsManagement.getUserId(), imUserId)) {
                            // Thrown when the app has no session, its user id or token is empty,
                            // or the session belongs to a different user than requested; doOnError
                            // below then posts IMEvent(3).
                            throw new IMException(ResourcesUtils.getString(R.string.error_im_init_fail));
                        }
                        return new GBAuthInfo(imUserId, SettingsManagement.getUserToken());
                    }
                })
                .flatMap(new Function<GBAuthInfo, ObservableSource<GBAuthInfo>>() {
                    @Override
                    public ObservableSource<GBAuthInfo> apply(final GBAuthInfo auth) {
                        // check local token
                        boolean isKickBefore = !TextUtils.isEmpty(IMService.getInstance().getToken())
                                && !auth.getToken().equals(IMService.getInstance().getToken());
                        // isKickBefore is true when the service already holds a non-empty token
                        // that differs from the app's, for example service "t1" and app "t2". In
                        // that case, or when a different auth was cached earlier, logout runs
                        // first and its Boolean is swapped for the new auth so the chain continues
                        // with it. Otherwise auth passes straight through.
                        if (isKickBefore || (authInfo != null && !authInfo.equals(auth))) {
                            return logout()
                                    .map(new Function<Boolean, GBAuthInfo>() {
                                        @Override
                                        public GBAuthInfo apply(Boolean aBoolean) throws Exception {
                                            return auth;
                                        }
                                    });
                        }
                        return Observable.just(auth);
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<GBAuthInfo>() {
                    @Override
                    public void accept(GBAuthInfo auth) throws Exception {
                        // authInfo is assigned before isLogin, so the check compares the new token
                        // with the service's. If they already match, the reset is skipped and only
                        // start is called. After logout the service token is null, so the full
                        // reset path runs.
                        authInfo = auth;
                        if (!isLogin()) {
                            // reset server
                            IMService.getInstance().stop();
                            // reset all service
                            imCache.reset(auth.getUserId());
                            contactService.reset();
                            conversationService.reset();
                            messageService.reset();
                            // init new
                            IMService.getInstance().setToken(auth.getToken());
                            // init sync key
                            SyncKeyHandler syncHandler = new SyncKeyHandler();
                            syncHandler.load();
                            HashMap<Long, Long> superSyncKeys = syncHandler.getSuperGroupSyncKeys();
                            // Super-group sync keys already in the service are cleared before the
                            // loaded ones are added, so none from an earlier session remain. The
                            // sync key and the handler are set afterwards.
                            IMService.getInstance().clearSuperGroupSyncKeys();
                            for (Map.Entry<Long, Long> entry : superSyncKeys.entrySet()) {
                                IMService.getInstance().addSuperGroupSyncKey(entry.getKey(), entry.getValue());
                            }
                            IMService.getInstance().setSyncKey(syncHandler.getSyncKey());
                            IMService.getInstance().setSyncKeyHandler(syncHandler);
                        }
                        // start runs on every successful login, including the path where nothing
                        // was reset.
                        IMService.getInstance().start();
                    }
                })
                .map(new Function<GBAuthInfo, String>() {
                    @Override
                    public String apply(GBAuthInfo auth) throws Exception {
                        // On success IMEvent(2) is posted and the stream emits the user id.
                        EventBus.getDefault().post(new IMEvent(2));
                        return auth.getUserId();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        EventBus.getDefault().post(new IMEvent(3));
                    }
                });
    }

    @Override
    public Observable<Boolean> logout() {
        // Runs on an io thread. Stopping the service, clearing its token and nulling authInfo make
        // isLogin return false from here on. The cache is then reset with no user and each service
        // is reset. Success posts IMEvent(4) and emits true; a failure is logged and posts
        // IMEvent(5).
        return Observable.just(this)
                .observeOn(Schedulers.io())
                .map(new Function<GBIMPlatform, Boolean>() {
                    @Override
                    public Boolean apply(GBIMPlatform platform) throws Exception {
                        IMService.getInstance().stop();
                        // reset token
                        IMService.getInstance().setToken(null);
                        // clear auth info
                        authInfo = null;
                        // hide notifications
                        if (messagePushHandler != null) {
                            // The push handler is optional, so notifications are cancelled only
                            // when one was set.
                            messagePushHandler.cancelAllNotification();
                        }
                        // clear all data
                        imCache.reset(null);
                        contactService.reset();
                        conversationService.reset();
                        messageService.reset();
                        LogUtils.d("GB logout success");
                        EventBus.getDefault().post(new IMEvent(4));
                        return true;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        EventBus.getDefault().post(new IMEvent(5));
                    }
                });
    }

    @Override
    public boolean isLogin() {
        // With stored token "t1" and service token "t1" this is true. An empty stored user id or
        // token, a null or empty service token, or a different service token gives false.
        return authInfo != null
                && !TextUtils.isEmpty(authInfo.getUserId())
                && !TextUtils.isEmpty(authInfo.getToken())
                && !TextUtils.isEmpty(IMService.getInstance().getToken())
                && IMService.getInstance().getToken().equals(authInfo.getToken());
    }

    @Override
    public String getCurrentUserID() {
        return authInfo != null ? authInfo.getUserId() : null;
    }

    @Override
    public GBContactService getIMContactService() {
        return contactService;
    }

    @Override
    public GBConversationService getIMConversationService() {
        return conversationService;
    }

    @Override
    public GBMessageService getIMMessageService() {
        return messageService;
    }

    @Override
    public GBIMCache getIMCache() {
        return imCache;
    }

    @Override
    public void setMessagePushHandler(IMessagePushHandler messagePushHandler) {
        this.messagePushHandler = messagePushHandler;
    }

    @Override
    public IMessagePushHandler getMessagePushHandler() {
        return this.messagePushHandler;
    }

    @Override
    public void addIMServerStateListener(IM.OnIMServerStateListener listener) {
        // Listeners already present by equals are ignored, so each is notified once per change.
        if (!imServerStateListeners.contains(listener)) {
            imServerStateListeners.add(listener);
        }
    }

    @Override
    public void removeIMServerStateListener(IM.OnIMServerStateListener listener) {
        imServerStateListeners.remove(listener);
    }

    @Override
    public void onConnectState(final IMService.ConnectState state) {
        // With no listeners nothing is scheduled. The size is checked again on the main thread
        // because listeners may be removed before delivery runs. An exception thrown by a listener
        // ends that delivery and is logged by the error consumer.
        if (imServerStateListeners.size() > 0) {
            Observable.just(state)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IMService.ConnectState>() {
                        @Override
                        public void accept(IMService.ConnectState state) throws Exception {
                            if (imServerStateListeners.size() > 0) {
                                int imState = parseIMState(state);
                                for (IM.OnIMServerStateListener listener : imServerStateListeners) {
                                    listener.onIMServerStateChange(imState);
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

    public int getCurrentConnectState() {
        // Reads the service's state synchronously, using the same mapping the listeners receive.
        return parseIMState(IMService.getInstance().getConnectState());
    }

    // connecting 1, connected 2, connect fail 3, otherwise 0
    private int parseIMState(IMService.ConnectState state) {
        return state == IMService.ConnectState.STATE_CONNECTING ?
                    1
                : state == IMService.ConnectState.STATE_CONNECTED ?
                    2
                : state == IMService.ConnectState.STATE_CONNECTFAIL ?
                    3 : 0;
    }

    public void checkToKeepStart() {
        // Only a logged-in platform whose service is not connected is started, so connecting and
        // failed states also trigger start.
        if (isLogin()
                && IMService.getInstance().getConnectState() != IMService.ConnectState.STATE_CONNECTED) {
            IMService.getInstance().start();
        }
    }

    @Override
    public int getPlatformType() {
        // Same value as GBIMPlatformFactory.getIMPlatformType.
        return 4;
    }
}
