package com.evneren.lib.data.response;

import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.data.DataLayer;
import com.evneren.lib.data.Repository;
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
 * Base of the repositories that read {@link ResponseWrapper} replies from one api; the caching
 * transformers come from {@link Repository}.
 */
public class ResponseRepository<API> extends Repository {
    /**
     * Expiry for {@link #cache}: an entry stored with it stays fresh for good (half of
     * Long.MAX_VALUE, so createTime + expires does not overflow).
     */
    public static final long TIMEOUT_OUT_NEVER = Long.MAX_VALUE / 2;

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
}
