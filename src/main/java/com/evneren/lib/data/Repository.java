/*
 * Base for repositories, offering two RxJava transformers that back an observable with a JSON row
 * in the local cache database. cache serves a fresh stored value instead of subscribing upstream,
 * otherwise passes upstream through and stores each item; onErrorReturnCache always subscribes
 * upstream, stores each item, and falls back to the stored value only when the stream errors. Both
 * build the cache key from the concrete class name plus the given key, serialize through JsonUtils
 * and CacheDao, and treat expires as milliseconds added to the row's save time.
 */
package com.evneren.lib.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.db.CacheDao;
import com.evneren.lib.data.db.CacheInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public abstract class Repository {

    protected <R> ObservableTransformer<R, R> cache(@NonNull String key,
                                                    final @NonNull TypeToken<R> typeToken,
                                                    final long expires) {
        // Prefixing the class name keeps equal keys from different repositories apart: key "list"
        // in com.x.UserRepo becomes "com.x.UserRepo_list".
        final String fullCacheKey = getClass().getName() + '_' + key;
        return new ObservableTransformer<R, R>() {
            @Override
            public ObservableSource<R> apply(Observable<R> upstream) {
                // apply runs when compose is called, so this database read happens on the
                // composing thread at assembly time, not at subscription.
                final CacheInfo cacheInfo = CacheDao.findByKey(fullCacheKey);
                if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.json) &&
                        cacheInfo.createTime + expires > System.currentTimeMillis()) {
                    Object obj = null;
                    try {
                        // A parse failure is only logged and falls through to the upstream path.
                        obj = JsonUtils.fromJson(cacheInfo.json, typeToken);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                    if (obj != null) {
                        // The cached value alone is emitted and upstream is never subscribed.
                        return Observable.just((R) obj);
                    }
                }
                // Items move to the io scheduler so serialization and the database write run off
                // the caller's thread; downstream also receives them on io.
                return upstream.observeOn(Schedulers.io())
                        .map(new Function<R, R>() {
                            @Override
                            public R apply(R r) throws Exception {
                                String json = JsonUtils.toJson(r);
                                // The save result is ignored, so a failed write still passes the
                                // item on; every item overwrites the row, so the last item wins.
                                CacheDao.saveOrUpdate(fullCacheKey, json);
                                return r;
                            }
                        });
            }
        };
    }

    protected <R> ObservableTransformer<R, R> onErrorReturnCache(@NonNull String key,
                                                                                       final @NonNull TypeToken<R> typeToken,
                                                                                       final long expires) {
        final String fullCacheKey = getClass().getName() + '_' + key;
        return new ObservableTransformer<R, R>() {
            @Override
            public ObservableSource<R> apply(Observable<R> upstream) {
                // Unlike cache, upstream is always subscribed and the stored value is consulted
                // only on error.
                return upstream
                        .observeOn(Schedulers.io())
                        .map(new Function<R, R>() {
                            @Override
                            public R apply(R r) throws Exception {
                                String json = JsonUtils.toJson(r);
                                CacheDao.saveOrUpdate(fullCacheKey, json);
                                return r;
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends R>>() {
                            @Override
                            public ObservableSource<? extends R> apply(Throwable throwable) throws Exception {
                                // Read at error time, so it sees any row the map step wrote
                                // earlier in the same stream.
                                final CacheInfo cacheInfo = CacheDao.findByKey(fullCacheKey);
                                if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.json) &&
                                        cacheInfo.createTime + expires > System.currentTimeMillis()) {
                                    Object obj = null;
                                    try {
                                        obj = JsonUtils.fromJson(cacheInfo.json, typeToken);
                                    } catch (Exception e) {
                                        LogUtils.e(e);
                                    }
                                    if (obj != null) {
                                        return Observable.just((R) obj);
                                    }
                                }
                                // With no fresh, readable entry the original error is passed on
                                // unchanged.
                                return Observable.error(throwable);
                            }
                        });
            }
        };
    }
}
