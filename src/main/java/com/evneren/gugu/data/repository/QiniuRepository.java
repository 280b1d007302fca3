/*
 * Supplies Qiniu upload tokens, with separate state for general and video tokens, and runs three
 * image content analyses through QiniuApi. For each token kind, a token under five minutes old is
 * returned directly. Otherwise callers wait on a PublishSubject: the first subscriber while no
 * request is in flight starts one retried remote fetch, and its token or error is broadcast to
 * every waiting subscriber through onNext. Analysis responses pass through unwrapQiniu, which
 * raises an ApiException for unsuccessful responses, and are then cached under a key built from
 * the normalised URL.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.qiniu.model.PoliticianInfo;
import com.evneren.gugu.data.component.qiniu.model.SexyInfo;
import com.evneren.gugu.data.component.qiniu.model.TerrorInfo;
import com.evneren.gugu.data.remote.api.QiniuApi;
import com.evneren.gugu.data.remote.model.QiniuResponseWrapper;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.data.DataLayer;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class QiniuRepository extends ResponseRepository<QiniuApi> {

    /**
     * 接口异常后重试次数
     */
    private static final int RETRY_COUNT = 3;

    /**
     * 接口重试间隔
     */
    private static final int RETRY_DELAY = 2000;
    /**
     * KEY有效期 5分钟
     */
    private static final long KEY_EXPIRY = 5 * 60 * 1000;

    /**
     * These subjects carry either a token String or a Throwable. Errors are pushed with onNext
     * rather than onError, so the subject never terminates and can be reused for later refreshes.
     */
    private final Subject<Object> sSubject = PublishSubject.create();
    private final Subject<Object> sSubjectByVideo = PublishSubject.create();

    /**
     * Cached tokens; each counts as valid only while its matching refresh time is less than
     * KEY_EXPIRY in the past.
     */
    private String sCurrentToken;
    private String sCurrentTokenByVideo;

    /**
     * Prevents a second remote fetch while one is running; additional subscribers simply wait for
     * the broadcast.
     */
    private boolean sInRequest = false;
    private boolean sInRequestByVideo = false;

    private long sLastRefreshTime = -1;
    private long sLastRefreshTimeByVideo = -1;

    public QiniuRepository(QiniuApi api) {
        super(api);
    }

    /**
     * 获取七牛TOKEN
     */
    public Observable<String> getToken() {
        // Example: a token refreshed 4 minutes ago gives 240000 < 300000 and is returned from
        // cache; after 6 minutes, or after resetToken, a remote fetch happens.
        if (!TextUtils.isEmpty(sCurrentToken) && System.currentTimeMillis() - sLastRefreshTime < KEY_EXPIRY) {
            LogUtils.i("QiniuRepository.getToken() complete. [from cache]");
            return Observable.just(sCurrentToken);
        }
        // doOnSubscribe runs for every subscriber, but only the first one during an idle period
        // starts the API request.
        return sSubject.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                if (!sInRequest) {
                    sInRequest = true;
                    // The request is retried up to RETRY_COUNT times, RETRY_DELAY ms apart, before
                    // the response is unwrapped.
                    api.getToken("upload")
                            .compose(new RetryTransformer<>(RETRY_COUNT, RETRY_DELAY))
                            .compose(QiniuRepository.<String>unwrap())
                            .compose(QiniuRepository.<String>process())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String token) {
                                    LogUtils.i("QiniuRepository.getToken() success. [from remote]");
                                    // The token and its timestamp are stored before the flag is
                                    // cleared and the token broadcast, so a caller reacting to the
                                    // broadcast sees the cache already filled.
                                    sCurrentToken = token;
                                    sLastRefreshTime = System.currentTimeMillis();
                                    sInRequest = false;
                                    sSubject.onNext(token);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.i("QiniuRepository.getToken() error. reason: " + throwable.getMessage());
                                    // Clearing the flag lets the next getToken call try again; a
                                    // previously cached token is left as it was.
                                    sInRequest = false;
                                    sSubject.onNext(throwable);
                                }
                            });
                }
            }
        }).take(1).flatMap(new Function<Object, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Object o) {
                if (o instanceof Throwable) {
                    return Observable.error((Throwable) o);
                }
                String token = (String) o;
                if (TextUtils.isEmpty(token)) {
                    return Observable.error(new ApiException("-1", "无效的TOKEN"));
                }
                return Observable.just(token);
            }
        });
    }

    /**
     * 获取视频七牛TOKEN
     */
    public Observable<String> getTokenVideo() {
        // Same protocol as getToken, with fully separate state, so a video token never replaces or
        // resets the general one.
        if (!TextUtils.isEmpty(sCurrentTokenByVideo) && System.currentTimeMillis() - sLastRefreshTimeByVideo < KEY_EXPIRY) {
            LogUtils.i("QiniuRepository.getTokenByVideo() complete. [from cache]");
            return Observable.just(sCurrentTokenByVideo);
        }
        return sSubjectByVideo.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                if (!sInRequestByVideo) {
                    sInRequestByVideo = true;
                    api.getTokenByVideo()
                            .compose(new RetryTransformer<>(RETRY_COUNT, RETRY_DELAY))
                            .compose(QiniuRepository.<String>unwrap())
                            .compose(QiniuRepository.<String>process())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String token) {
                                    LogUtils.i("QiniuRepository.getToken() success. [from remote]");
                                    sCurrentTokenByVideo = token;
                                    sLastRefreshTimeByVideo = System.currentTimeMillis();
                                    sInRequestByVideo = false;
                                    sSubjectByVideo.onNext(token);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.i("QiniuRepository.getToken() error. reason: " + throwable.getMessage());
                                    sInRequestByVideo = false;
                                    sSubjectByVideo.onNext(throwable);
                                }
                            });
                }
            }
        }).take(1).flatMap(new Function<Object, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(Object o) {
                if (o instanceof Throwable) {
                    return Observable.error((Throwable) o);
                }
                String token = (String) o;
                if (TextUtils.isEmpty(token)) {
                    return Observable.error(new ApiException("-1", "无效的TOKEN"));
                }
                return Observable.just(token);
            }
        });
    }

    /**
     * 检测到Token过期后 刷新Token
     */
    public void resetToken() {
        // Clears only the general token, so the next getToken goes remote whatever the refresh
        // time; the video token is not touched.
        sCurrentToken = null;
    }

    public Observable<SexyInfo> analyzerSexy(@NonNull String url) {
        // Drops any existing query and appends the analysis suffix, e.g. "a.jpg?w=100" becomes
        // "a.jpg?qpulp".
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        url = url + "?qpulp";
        // The cache key joins the method name with the normalised URL, so the same image with
        // different original query strings maps to one entry.
        return api.analyzerSexy(url).compose(QiniuRepository.<SexyInfo>unwrapQiniu()).compose(ResponseRepository.<SexyInfo>process()).compose(this.cache("analyzerSexy_" + url, new TypeToken<SexyInfo>() {
        }, Integer.MAX_VALUE));
    }

    public Observable<PoliticianInfo> analyzerPolitician(@NonNull String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        url = url + "?qpolitician";
        // Same URL normalisation as analyzerSexy, using the "?qpolitician" suffix.
        return api.analyzerPolitician(url).compose(QiniuRepository.<PoliticianInfo>unwrapQiniu()).compose(ResponseRepository.<PoliticianInfo>process()).compose(this.cache("analyzerPolitician_" + url, new TypeToken<PoliticianInfo>() {
        }, Integer.MAX_VALUE));
    }

    public Observable<TerrorInfo> analyzerTerror(@NonNull String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        url = url + "?qterror";
        // Same URL normalisation as analyzerSexy, using the "?qterror" suffix.
        return api.analyzerTerror(url).compose(QiniuRepository.<TerrorInfo>unwrapQiniu()).compose(ResponseRepository.<TerrorInfo>process()).compose(this.cache("analyzerTerror_" + url, new TypeToken<TerrorInfo>() {
        }, Integer.MAX_VALUE));
    }

    /**
     * Fails the stream through checkResponse when the wrapper reports no success; otherwise it
     * emits the wrapper's result field.
     */
    private static <T> ObservableTransformer<QiniuResponseWrapper<T>, T> unwrapQiniu() {
        return new ObservableTransformer<QiniuResponseWrapper<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<QiniuResponseWrapper<T>> upstream) {
                return upstream.flatMap(new Function<QiniuResponseWrapper<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(QiniuResponseWrapper<T> response) throws Exception {
                        QiniuRepository.checkResponse(response);
                        return Observable.just(response.result);
                    }
                });
            }
        };
    }

    /**
     * The response code is prefixed, e.g. code 400 becomes "qiniu_400", and passed to the global
     * error-code handler when one is registered. If building the error throws, a generic "-1"
     * ApiException is thrown instead.
     */
    private static void checkResponse(QiniuResponseWrapper response) throws ApiException {
        if (!response.isSuccess()) {
            ApiException exception;
            try {
                String errorCode = "qiniu_" + response.code;
                String errorMessage = response.message;
                if (DataLayer.getGlobalErrorCodeHandler() != null) {
                    DataLayer.getGlobalErrorCodeHandler().onGlobalErrorCodeHandle(errorCode, errorMessage);
                }
                exception = new ApiException(errorCode, errorMessage);
            } catch (Exception e) {
                exception = new ApiException("-1", "数据解析错误！");
            }
            throw exception;
        }
    }

    // 失败延时重试
    private static final class RetryTransformer<T> implements ObservableTransformer<T, T> {

        /**
         * The constructor always overwrites these defaults.
         */
        private int retryCount = 3;//重试次数
        private int retryDelay = 2 * 1000;//延迟

        RetryTransformer(int retryCount, int retryDelay) {
            this.retryCount = retryCount;
            this.retryDelay = retryDelay;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // retryCount is instance state that decreases on each error, and a new transformer is
            // built for every token request. With 3 retries there are up to 4 attempts, with 2000
            // ms between them; once the retries are used up, the last error is passed on.
            return upstream.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Observable<Throwable> throwableObservable) {
                    return throwableObservable.flatMap(new Function<Throwable, ObservableSource<Long>>() {
                        @Override
                        public ObservableSource<Long> apply(Throwable throwable) {
                            if (retryCount > 0) {
                                retryCount--;
                                return Observable.timer(retryDelay, TimeUnit.MILLISECONDS);
                            }
                            return Observable.error(throwable);
                        }
                    });
                }
            });
        }
    }
}
