/*
 * Uploads files once per save key and shares the outcome. A process-wide singleton keeps, for each
 * key, an AsyncSubject that callers observe and the Disposable of the upload chain that feeds it.
 * The chain first checks whether the file already exists on the server and, if it does, emits the
 * key immediately. Otherwise it uploads the file and passes on only the event where progress
 * reaches 100 percent. The chain's next, complete, error and dispose events are copied into the
 * subject looked up by key. A subject therefore delivers one final path after completion, or an
 * error, including cancellation. cancelUpload and clear stop chains through their disposables.
 */
package com.evneren.gugu.modules.creation.utils;

import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadException;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.AsyncSubject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 分块上传管理器
 */

public class BlockUploadManager {

    /**
     * Key: save key. Value: the result subject (pair key) and the running chain (pair value).
     * Entries are removed only by clear, so later callers for the same key receive the same
     * subject, which replays its final value or error.
     */
    private final Map<String, KeyValue<AsyncSubject<String>, Disposable>> uploadPools =
            new HashMap<>();

    private BlockUploadManager() {

    }

    private static BlockUploadManager sManager;

    /**
     * Creates the instance lazily, checking again under the class lock so that concurrent first
     * calls build only one instance.
     */
    public static BlockUploadManager get() {
        if (sManager == null) {
            synchronized (BlockUploadManager.class) {
                if (sManager == null) {
                    sManager = new BlockUploadManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 返回描述当前上传进度的AsyncSubject, 该对象将返回服务端已存在或上传成功的资源路径
     * <p>
     * * <p>如果该资源已完成，则返回固定的AsyncSubject实例，否则返回本次上传的实例
     * <p>即调用者不需要关注{@link #cancelUpload(String)}}
     * <p>
     * 注：
     * <p>{@link AsyncSubject} 将以及最后一次事件返回给订阅者,
     * <p>如果当前没有资源已准备好或发生错误，它不会返回数据
     *
     * @param saveKey  文件保存名
     * @param uploadFile 本地文件
     * @return 当前上传进度
     */
    public Observable<String> upload(String saveKey, File uploadFile) {
        // Does not restart a failed upload: a key whose subject already holds an error keeps
        // returning that failed subject.
        return upload(saveKey, uploadFile, false);
    }

    /**
     * 返回描述当前上传进度的AsyncSubject, 该对象将返回服务端已存在或上传成功的资源路径
     * <p>
     * * <p>如果该资源已完成，则返回固定的AsyncSubject实例，否则返回本次上传的实例
     * <p>即调用者不需要关注{@link #cancelUpload(String)}}
     * <p>
     * 注：
     * <p>{@link AsyncSubject} 将以及最后一次事件返回给订阅者,
     * <p>如果当前没有资源已准备好或发生错误，它不会返回数据
     *
     * @param saveKey  文件保存名
     * @param uploadFile 本地文件
     * @param uploadOnError 上次上传失败时是否重新上传
     * @return 当前上传进度
     */
    public Observable<String> upload(final String saveKey, final File uploadFile, boolean uploadOnError) {
        // Lookup and creation happen under one lock, so concurrent callers for the same key share
        // one upload.
        synchronized (uploadPools) {
            KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(saveKey);
            // Only an errored subject is replaced, and only when uploadOnError is true. Example:
            // after cancelUpload(key), upload(key, file, true) starts a new chain, while
            // upload(key, file) returns the cancelled subject again.
            if (keyValue != null && keyValue.key.hasThrowable() && uploadOnError) {
                keyValue = null;
            }
            if (keyValue == null) {
                final AsyncSubject<String> subject = AsyncSubject.create();
                // The chain is subscribed at once, so the upload runs whether or not anyone
                // subscribes to the returned subject.
                Disposable disposable = RepositoryProvider.providerDownload()
                        .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(saveKey))
                        .flatMap(new Function<Boolean, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(Boolean isExist) throws Exception {
                                if (isExist) {
                                    return Observable.just(saveKey);
                                }
                                return FileUploadManager.uploadProgress(saveKey, uploadFile)
                                        .filter(new Predicate<UploadInfo>() {
                                            @Override
                                            public boolean test(UploadInfo uploadInfo) throws Exception {
                                                // Drops intermediate progress, so at most the
                                                // completed event reaches the subject.
                                                return uploadInfo.percent == 1;
                                            }
                                        })
                                        .map(new Function<UploadInfo, String>() {
                                            @Override
                                            public String apply(UploadInfo uploadInfo) throws Exception {
                                                return uploadInfo.saveKey;
                                            }
                                        });
                            }
                        })
                        .doOnDispose(new Action() {
                            @Override
                            public void run() throws Exception {
                                KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(saveKey);
                                if (keyValue != null && keyValue.key != null) {
                                    keyValue.key.onError(new UploadException(4, "上传已取消"));
                                }
                            }
                        })
                        .doOnNext(new Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                synchronized (uploadPools) {
                                    KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(url);
                                    if (keyValue != null && keyValue.key != null) {
                                        // AsyncSubject keeps only this latest value and delivers
                                        // it to subscribers once onComplete arrives.
                                        keyValue.key.onNext(url);
                                    }
                                }
                            }
                        })
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(saveKey);
                                if (keyValue != null && keyValue.key != null) {
                                    keyValue.key.onComplete();
                                }
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(saveKey);
                                if (keyValue != null && keyValue.key != null) {
                                    keyValue.key.onError(throwable);
                                }
                            }
                        })
                        .subscribe();
                keyValue = new KeyValue<>(subject, disposable);
                uploadPools.put(saveKey, keyValue);
            }
            // Callers get the subject for the key, whether it was just created or already stored.
            return keyValue.key;
        }
    }

    /**
     * 取消上传
     * <p>即取消上传Rx调用链, {@link AsyncSubject#onError(Throwable)}将接收到上传被取消的信息
     *
     * @param url 资源路径
     */
    public void cancelUpload(String url) {
        // Does nothing for an unknown key or a chain that has already been disposed; the entry
        // stays in the map with its errored subject.
        synchronized (uploadPools) {
            KeyValue<AsyncSubject<String>, Disposable> keyValue = uploadPools.get(url);
            if (keyValue != null && !keyValue.value.isDisposed()) {
                keyValue.value.dispose();
            }
        }
    }

    /**
     * 清除所有上传任务
     */
    public void clear() {
        // Each chain is disposed before the map is emptied, so its dispose handler still finds its
        // subject and sends the cancellation error. Afterwards every key starts a new upload.
        synchronized (uploadPools) {
            for (KeyValue<AsyncSubject<String>, Disposable> keyValue : uploadPools.values()) {
                if (keyValue.value != null && !keyValue.value.isDisposed()) {
                    keyValue.value.dispose();
                }
            }
            uploadPools.clear();
        }
    }

}
