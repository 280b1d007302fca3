/*
 * Collects analytics events, keeps them in an in-memory queue backed by BiDBCache, and sends them
 * in batches through an app-supplied BiReportHandler. Once setConfig has run, the public static
 * calls build events, stamp them with the stored config and post them to a background
 * HandlerThread. There EventHandler stores each event and asks for a flush. flushEvent pushes up
 * to MAX_REPORT_SIZE events with equal group hash into reportSubject, whose I/O-thread pipeline
 * sends them, deletes delivered rows or requeues failed ones, and schedules the next flush after a
 * growing delay. queueLock guards the queue and the cache-full flag across both threads, and
 * isReporting keeps at most one batch in flight.
 */
package com.evneren.lib.bi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogFilter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.security.EncodeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class BiManager {
    private static final int NET_TYPE_UNKNOWN = 0;
    private static final int NET_TYPE_MOBILE = 1;
    private static final int NET_TYPE_WIFI = 2;

    @IntDef({NET_TYPE_UNKNOWN, NET_TYPE_MOBILE, NET_TYPE_WIFI})
    @Retention(RetentionPolicy.SOURCE)
    @interface NetTypeDef {
    }

    /**
     * MAX_REPORT_SIZE caps one batch and is also the queue size a non-forced flush waits for.
     * MAX_CACHE_SIZE is the queue size at which new events go only to the database, and also the
     * number of rows reloaded from it.
     */
    private static final int MAX_REPORT_SIZE = 30;
    private static final int MAX_CACHE_SIZE = 300;

    private static BiManager sManager;

    private final LogFilter logFilter = new LogFilter("BiManager");

    /**
     * Stays false until setConfig runs; postEvent drops every event before that.
     */
    private final AtomicBoolean hasConfig = new AtomicBoolean(false);
    private String channel;
    private String deviceId;
    private String appVersion;
    private int appSubVersion;
    private String userToken;
    private String userId;

    private final Object queueLock = new Object();
    private final LinkedList<BiEvent> eventQueue = new LinkedList<>();
    /**
     * While true, new events are written only to the database, and checkLoadEventQueue refills the
     * queue from it once the queue is empty.
     */
    private final AtomicBoolean isCacheFull = new AtomicBoolean(false);

    /**
     * Set by flushEvent when a batch is handed over and cleared by the pipeline after the outcome,
     * so no second batch starts in the meantime.
     */
    private final AtomicBoolean isReporting = new AtomicBoolean(false);
    /**
     * Consecutive failed reports: any success resets it to 0, and getNextAllowDelayTime reads it.
     */
    private final AtomicInteger reportFailCount = new AtomicInteger(0);
    private final AtomicLong lastReportTime = new AtomicLong(0);
    private BiReportHandler reportHandler;
    /**
     * Batches are pushed here from the handler thread and processed on the RxJava I/O scheduler.
     */
    private final PublishSubject<List<BiEvent>> reportSubject = PublishSubject.create();

    private final EventHandler handler;

    private BiManager() {
        // The pipeline is subscribed here, before the handler thread starts, so a flushed batch is
        // never pushed before anything listens.
        reportSubject.observeOn(Schedulers.io())
                .flatMap(new Function<List<BiEvent>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final List<BiEvent> biEvents) {
                        // Without a handler, the batch goes back to the queue front and counts as
                        // a failure. Otherwise the request header is built from the first event
                        // only, since flushEvent groups each batch by equal getEventGroupHash
                        // values.
                        if (reportHandler != null && !biEvents.isEmpty()) {
                            Map<String, String> params = new HashMap<>();
                            Map<String, String> body = new HashMap<>();
                            BiEvent biEvent = biEvents.get(0);
                            params.put("channel", EncodeUtils.encodeUrl(biEvent.getChannel()));
                            params.put("deviceId", EncodeUtils.encodeUrl(biEvent.getDeviceId()));
                            params.put("system", EncodeUtils.encodeUrl(biEvent.getSystem()));
                            params.put("deviceModel", EncodeUtils.encodeUrl(Build.MODEL));
                            params.put("deviceBrand", EncodeUtils.encodeUrl(Build.BRAND));
                            params.put("appVersion", EncodeUtils.encodeUrl(biEvent.getAppVersion()));
                            params.put("appSubVersion", EncodeUtils.encodeUrl(String.valueOf(biEvent.getAppSubVersion())));
                            params.put("netType", EncodeUtils.encodeUrl(String.valueOf(getNetType())));
                            params.put("token", EncodeUtils.encodeUrl(biEvent.getToken()));
                            params.put("userId", EncodeUtils.encodeUrl(biEvent.getUserId()));
                            // Each event becomes an object with type, id, time and ext, and the
                            // whole array is sent as one JSON string under the body key.
                            JsonArray eventArray = new JsonArray();
                            for (BiEvent e : biEvents) {
                                JsonObject eObj = new JsonObject();
                                eObj.addProperty("type", e.getType());
                                eObj.addProperty("id", e.getId());
                                eObj.addProperty("time", e.getTime());
                                eObj.add("ext", JsonUtils.toJsonElement(e.getExt()));
                                eventArray.add(eObj);
                            }

                            body.put("body", eventArray.toString());

                            return reportHandler.onBiReport(params, body)
                                    .doOnNext(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean succ) throws Exception {
                                            // On success the delivered rows are deleted. The queue
                                            // is then refilled from the database if it is flagged
                                            // full and now empty.
                                            if (succ) {
                                                for (BiEvent e : biEvents) {
                                                    BiDBCache.deleteEvent(e);
                                                }
                                                checkLoadEventQueue();
                                            } else {
                                                // Inserting at index 0 puts the failed batch back
                                                // ahead of newer events, in its original order, so
                                                // it is retried first.
                                                synchronized (queueLock) {
                                                    eventQueue.addAll(0, biEvents);
                                                }
                                            }
                                        }
                                    })
                                    .onErrorReturn(new Function<Throwable, Boolean>() {
                                        @Override
                                        public Boolean apply(Throwable e) throws Exception {
                                            // A request error is handled like a false result: the
                                            // batch is requeued and false flows downstream.
                                            synchronized (queueLock) {
                                                eventQueue.addAll(0, biEvents);
                                            }
                                            LogUtils.e(e);
                                            return false;
                                        }
                                    });
                        } else {
                            if (!biEvents.isEmpty()) {
                                synchronized (queueLock) {
                                    eventQueue.addAll(0, biEvents);
                                }
                            }
                        }
                        return Observable.just(false);
                    }
                })
                .onErrorReturn(new Function<Throwable, Boolean>() {
                    @Override
                    public Boolean apply(Throwable e) throws Exception {
                        LogUtils.e(e);
                        return false;
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean succ) throws Exception {
                        // Every outcome stamps lastReportTime, so the next non-forced flush waits
                        // at least getNextAllowDelayTime from now; for example, after the third
                        // failure in a row that wait is 9000 ms.
                        lastReportTime.set(System.currentTimeMillis());
                        if (succ) {
                            reportFailCount.set(0);
                        } else {
                            reportFailCount.set(reportFailCount.get() + 1);
                        }
                        isReporting.set(false);
                        if (reportHandler != null) {
                            logFilter.d("do finish recheck:" + reportFailCount.get());
                            // Schedules a recheck one second after the back-off ends, e.g. 1000 ms
                            // after a success or 10000 ms after three failures, so queued events
                            // keep draining without new posts.
                            handler.sendEmptyMessageDelayed(EventHandler.WHAT_FLUSH_EVENT, getNextAllowDelayTime() + 1000);
                        }
                    }
                })
                .subscribe();

        // All messages run on this single looper, one after another in the order they are sent.
        HandlerThread handlerThread = new HandlerThread("BI Thread");
        handlerThread.start();
        handler = new EventHandler(handlerThread.getLooper(), this);
        handler.sendEmptyMessage(EventHandler.WHAT_INIT);
    }

    /**
     * Lazily creates the singleton; the first call also starts the handler thread and the startup
     * reload from the database.
     */
    public static BiManager get() {
        if (sManager == null) {
            synchronized (BiManager.class) {
                if (sManager == null) {
                    sManager = new BiManager();
                }
            }
        }
        return sManager;
    }

    private static class EventHandler extends Handler {
        static final int WHAT_INIT = 0;
        static final int WHAT_ADD_EVENT = 1;
        static final int WHAT_FLUSH_EVENT = 2;
        static final int WHAT_FORCE_FLUSH_EVENT = 3;
        /**
         * Weak reference to the manager; handleMessage returns early once it is gone.
         */
        WeakReference<BiManager> managerRef;

        EventHandler(Looper looper, BiManager manager) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final BiManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            switch (msg.what) {
                case WHAT_INIT:
                    // The database may still hold events from an earlier session.
                    manager.isCacheFull.set(true);
                    manager.checkLoadEventQueue();
                    manager.logFilter.d("do INIT");
                    sendEmptyMessage(WHAT_FLUSH_EVENT);
                    break;
                case WHAT_FLUSH_EVENT:
                    manager.logFilter.d("do WHAT_FLUSH_EVENT");
                    manager.flushEvent(false);
                    break;
                case WHAT_FORCE_FLUSH_EVENT:
                    manager.logFilter.d("do WHAT_FORCE_FLUSH_EVENT");
                    manager.flushEvent(true);
                    break;
                case WHAT_ADD_EVENT:
                    // The event joins the queue only while the flag is clear, but it is always
                    // stored, so every queued event is also a database row that a successful
                    // report can delete. Example: the 300th queued event sets the flag, and the
                    // 301st goes only to the database until the queue empties and is reloaded.
                    if (msg.obj instanceof BiEvent) {
                        BiEvent event = (BiEvent) msg.obj;
                        synchronized (manager.queueLock) {
                            if (!manager.isCacheFull.get()) {
                                manager.eventQueue.addLast(event);
                                if (manager.eventQueue.size() >= MAX_CACHE_SIZE) {
                                    manager.isCacheFull.set(true);
                                }
                            }
                            BiDBCache.addEvent(event);
                        }
                        manager.logFilter.d("do add event");
                        // Every add asks for a flush, and flushEvent decides whether enough events
                        // are queued.
                        sendEmptyMessage(WHAT_FLUSH_EVENT);
                    }
                    break;
            }
        }
    }

    /**
     * Hands one batch to reportSubject if no report is in flight, a handler is set and, unless
     * forced, the back-off time has passed. A forced flush, or one while the cache is flagged
     * full, sends any non-empty queue; otherwise at least MAX_REPORT_SIZE events must be queued.
     */
    private void flushEvent(boolean isForceMode) {
        synchronized (queueLock) {
            if (!isReporting.get()) {
                if (reportHandler != null && (isForceMode || System.currentTimeMillis() > getNextAllowReportTime())) {
                    boolean isDo = (isForceMode || isCacheFull.get()) ? eventQueue.size() > 0 : eventQueue.size() >= MAX_REPORT_SIZE;
                    if (isDo) {
                        isReporting.set(true);
                        List<BiEvent> cache = new ArrayList<>();
                        int eventGroup = -1;
                        // Takes events from the front until MAX_REPORT_SIZE are taken, the queue
                        // is empty, or an event has a different group hash; that event is put
                        // back. Example: a queue with hashes A, A, B gives the batch [A, A] and
                        // leaves B at the front.
                        for (int i = 0; i < MAX_REPORT_SIZE; i++) {
                            BiEvent event = eventQueue.pollFirst();
                            if (event != null) {
                                if (i == 0) {
                                    eventGroup = event.getEventGroupHash();
                                }
                                if (eventGroup == event.getEventGroupHash()) {
                                    cache.add(event);
                                } else {
                                    eventQueue.addFirst(event);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (cache.size() > 0) {
                            reportSubject.onNext(cache);
                        }
                    }
                }
            }
        }
        logFilter.d("do flush finish");
    }

    /**
     * Refills the queue from the oldest stored rows, but only when the cache is flagged full and
     * the queue is empty. The flag stays set only if a full MAX_CACHE_SIZE rows came back, since
     * more rows may then remain in the database.
     */
    private void checkLoadEventQueue() {
        synchronized (queueLock) {
            if (isCacheFull.get() && eventQueue.size() <= 0) {
                eventQueue.addAll(BiDBCache.getOldestEvent(MAX_CACHE_SIZE));
                isCacheFull.set(eventQueue.size() >= MAX_CACHE_SIZE);
            }
        }
    }

    /**
     * Linear back-off of 3000 ms per consecutive failure, capped at 900000 ms (15 minutes), a cap
     * reached after 300 failures.
     */
    private long getNextAllowDelayTime() {
        long delay = reportFailCount.get() * 3000L;//增加重试间隔
        if (delay > 15 * 60 * 1000) {
            delay = 15 * 60 * 1000; //最大重试间隔为15分钟
        }
        return delay;
    }

    private long getNextAllowReportTime() {
        return lastReportTime.get() + getNextAllowDelayTime();
    }

    /**
     * Stamps the event with the stored config, the OS release and the current time, then hands it
     * to the handler thread. If setConfig has not run, the event is silently dropped.
     */
    private void postEvent(BiEvent event) {
        if (hasConfig.get()) {
            event.setChannel(channel);
            event.setDeviceId(deviceId);
            event.setSystem("android_" + Build.VERSION.RELEASE);
            event.setAppVersion(appVersion);
            event.setAppSubVersion(appSubVersion);
            event.setToken(userToken);
            event.setUserId(userId);
            event.setTime(System.currentTimeMillis());
            logFilter.d("new event:" + event);
            Message message = Message.obtain();
            message.what = EventHandler.WHAT_ADD_EVENT;
            message.obj = event;
            handler.sendMessage(message);
        }
    }

    /**
     * Updates the user fields that later events read; events already posted keep the values they
     * were stamped with.
     */
    public static void setUserToken(String userId, String userToken) {
        if (!TextUtils.equals(get().userId, userId)) {
            get().userId = userId;
        }
        if(!TextUtils.equals(get().userToken, userToken)){
            get().userToken = userToken;
        }
    }

    public static void setDeviceId(String deviceId) {
        if (!TextUtils.equals(get().deviceId, deviceId)) {
            get().deviceId = deviceId;
        }
    }

    /**
     * Stores the app version, sub-version, channel and device id, then sets hasConfig so postEvent
     * starts accepting events.
     */
    public static void setConfig(String appVersion, int appSubVersionCode, String channel, String deviceId) {
        if (!TextUtils.equals(get().appVersion, appVersion)) {
            get().appVersion = appVersion;
        }
        if (get().appSubVersion != appSubVersionCode) {
            get().appSubVersion = appSubVersionCode;
        }
        if (!TextUtils.equals(get().channel, channel)) {
            get().channel = channel;
        }
        setDeviceId(deviceId);
        get().hasConfig.set(true);
    }

    public static void setConfig(String appVersion, int appSubVersionCode, String channel, String deviceId, String userId, String userToken) {
        setConfig(appVersion, appSubVersionCode, channel, deviceId);
        setUserToken(userId, userToken);
    }

    /**
     * Installs the handler and schedules a flush five seconds later, so events queued before it
     * was set get sent.
     */
    public static void setBiReportHandler(BiReportHandler biReportHandler) {
        get().reportHandler = biReportHandler;
        get().logFilter.d("do set report handler");
        get().handler.sendEmptyMessageDelayed(EventHandler.WHAT_FLUSH_EVENT, 5000);
    }

    public static void setDebug(boolean debug) {
        get().logFilter.setLogLevel(debug ? 0 : 5);
    }

    /**
     * Event type codes: 1 marks a page start, 2 a page end and 3 a click, and the name becomes the
     * event id.
     */
    public static void startPage(String pageName) {
        postEvent(1, pageName, null, null);
    }

    public static void endPage(String pageName) {
        postEvent(2, pageName, null, null);
    }

    public static void clickEvent(String eventName) {
        postEvent(3, eventName, null, null);
    }

    public static void clickEvent(String eventName, String ext, String extValue) {
        postEvent(3, eventName, ext, extValue);
    }

    public static void clickEvent(String eventName, HashMap<String, String> ext) {
        postEvent(3, eventName, ext);
    }

    /**
     * A null or empty extName leaves ext empty; otherwise ext holds one entry mapping extName to
     * extValue.
     */
    private static void postEvent(int type, String name, String extName, String extValue) {
        HashMap<String, String> ext = new HashMap<>();
        if (!TextUtils.isEmpty(extName)) {
            ext.put(extName, extValue);
        }
        postEvent(type, name, ext);
    }

    /**
     * A null ext map is replaced by an empty one, so events built here never carry a null ext.
     */
    private static void postEvent(int type, String name, HashMap<String, String> ext) {
        BiEvent event = new BiEvent();
        event.setType(type);
        event.setId(name);
        event.setExt(ext == null ? new HashMap<String, String>() : ext);
        get().postEvent(event);
    }

    /**
     * Reads the active network from ConnectivityManager. Mobile and mobile-DUN map to
     * NET_TYPE_MOBILE, Wi-Fi maps to NET_TYPE_WIFI, and no network or any other type maps to
     * NET_TYPE_UNKNOWN. It is called per batch, so it reports the network at send time.
     */
    @NetTypeDef
    private static int getNetType() {
        int net_type = NET_TYPE_UNKNOWN;
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        net_type = NET_TYPE_MOBILE;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        net_type = NET_TYPE_WIFI;
                        break;
                }
            }
        }
        return net_type;
    }
}
