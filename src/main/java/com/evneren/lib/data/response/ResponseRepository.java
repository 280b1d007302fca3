package com.evneren.lib.data.response;

import android.text.TextUtils;

import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.data.DataLayer;
import com.evneren.lib.data.db.CacheDao;
import com.evneren.lib.data.db.CacheInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the repositories that read {@link ResponseWrapper} replies from one api.
 */
public class ResponseRepository<API> {
    /**
     * A cache entry stored with this timeout never expires.
     */
    public static final long TIMEOUT_OUT_NEVER = -1L;

    private static final String CACHE_PREFIX = "ResponseRepository_";
    private static final Gson GSON = new Gson();

    protected final API api;

    public ResponseRepository(API api) {
        this.api = api;
    }

    /**
     * Emits the data of a successful reply; a failed reply becomes an {@link ApiException} with the
     * message key as code. A success without data completes without an item.
     */
    public static <T> ObservableTransformer<ResponseWrapper<T>, T> unwrap() {
        return new ObservableTransformer<ResponseWrapper<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResponseWrapper<T>> upstream) {
                return upstream.flatMap(new Function<ResponseWrapper<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(ResponseWrapper<T> wrapper) {
                        checkSuccess(wrapper);
                        return wrapper.getData() == null ? Observable.<T>empty() : Observable.just(wrapper.getData());
                    }
                });
            }
        };
    }

    /**
     * As {@link #unwrap()}, then parses the entry under key of the data object as type.
     */
    public static <T> ObservableTransformer<ResponseWrapper<JsonElement>, T> unwrap(final String key, final TypeToken<T> type) {
        return new ObservableTransformer<ResponseWrapper<JsonElement>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ResponseWrapper<JsonElement>> upstream) {
                return upstream.flatMap(new Function<ResponseWrapper<JsonElement>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(ResponseWrapper<JsonElement> wrapper) {
                        checkSuccess(wrapper);
                        JsonElement data = wrapper.getData();
                        JsonElement value = data instanceof JsonObject ? ((JsonObject) data).get(key) : null;
                        T result = value == null || value.isJsonNull() ? null : GSON.<T>fromJson(value, type.getType());
                        return result == null ? Observable.<T>empty() : Observable.just(result);
                    }
                });
            }
        };
    }

    private static void checkSuccess(ResponseWrapper<?> wrapper) {
        if (!wrapper.isSuccess()) {
            ResponseWrapper.ErrorMessage error = wrapper.getErrorMessage();
            throw new ApiException(error == null ? wrapper.getStatus() : error.getKey(),
                    error == null ? null : error.getMessage());
        }
    }

    /**
     * Runs the request on the io scheduler, delivers on the main thread and hands api errors to the
     * global error code handler first.
     */
    public static <T> ObservableTransformer<T, T> process() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                if (throwable instanceof ApiException && DataLayer.getGlobalErrorCodeHandler() != null) {
                                    DataLayer.getGlobalErrorCodeHandler().onGlobalErrorCodeHandle(
                                            ((ApiException) throwable).getCode(), throwable.getMessage());
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Answers from the cache under key while it is younger than timeout (or {@link #TIMEOUT_OUT_NEVER});
     * otherwise runs the request and stores its items.
     */
    public static <T> ObservableTransformer<T, T> cache(final String key, final TypeToken<T> type, final long timeout) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                return Observable.defer(new java.util.concurrent.Callable<ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> call() {
                        T cached = readCache(key, type, timeout);
                        if (cached != null) {
                            return Observable.just(cached);
                        }
                        return upstream.doOnNext(new Consumer<T>() {
                            @Override
                            public void accept(T t) {
                                writeCache(key, t);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Stores each item under key; on an error answers the stored item when it is younger than maxAge.
     */
    public static <T> ObservableTransformer<T, T> onErrorReturnCache(final String key, final TypeToken<T> type, final long maxAge) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                        .doOnNext(new Consumer<T>() {
                            @Override
                            public void accept(T t) {
                                writeCache(key, t);
                            }
                        })
                        .onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                            @Override
                            public ObservableSource<T> apply(Throwable throwable) {
                                T cached = readCache(key, type, maxAge);
                                return cached != null ? Observable.just(cached) : Observable.<T>error(throwable);
                            }
                        });
            }
        };
    }

    private static <T> T readCache(String key, TypeToken<T> type, long timeout) {
        CacheInfo cacheInfo = CacheDao.findByKey(CACHE_PREFIX + key);
        if (cacheInfo == null || TextUtils.isEmpty(cacheInfo.json)
                || (timeout != TIMEOUT_OUT_NEVER && cacheInfo.createTime + timeout <= System.currentTimeMillis())) {
            return null;
        }
        try {
            return JsonUtils.fromJson(cacheInfo.json, type);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static void writeCache(String key, Object value) {
        if (value != null) {
            CacheDao.saveOrUpdate(CACHE_PREFIX + key, JsonUtils.toJson(value));
        }
    }
}
