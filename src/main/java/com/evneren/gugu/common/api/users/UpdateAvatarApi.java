/*
 * Uploads local images through ImageUploadManager and, for user avatars, saves the uploaded key as
 * the user's avatar with a second server request. Most upload methods place the source image at a
 * freshly named path under the server directory and upload it on an io thread. Each upload yields
 * a pair whose first element is passed on to the main thread. The avatar flows end in
 * updateAvatar, whose lazily built request reports to the IUpdateAvatarCallback given at
 * construction. The other uploads report to an OnGetImgUrlListener or return an Observable.
 */
package com.evneren.gugu.common.api.users;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class UpdateAvatarApi extends AbsApi {

    public static String USER_EDIT_AVATAR = "?m=Api&c=User&a=user_edit_avatar";

    private Request mRequest;
    private IUpdateAvatarCallback _delegate;

    /**
     * The context is cast to Activity, so passing any other kind of Context fails with
     * ClassCastException.
     */
    public UpdateAvatarApi(Context context, IUpdateAvatarCallback cb) {
        super((Activity) context);
        this._delegate = cb;
    }

    public void uploadUserAvatar(String avatarPath, final IDialogManager dialogManager) {
        // The remote path comes from a new avatar file name, and the local file goes to the same
        // relative path under the server directory, so the upload key and the file location match.
        String filePath = QiniuUtil.newQiniuUserAvatarPath(QiniuUtil.newUserAvatarFileName());
        final File srcFile = FileUtil.getFile(avatarPath);
        final File destFile = FileUtil.getFile(FileUtil.getServerDir(), filePath);

        Observable.just(filePath)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String realPath) throws Exception {
                        // The file is placed at destFile before the upload step, which reads
                        // destFile rather than avatarPath.
                        FileUtil.moveFile(srcFile, destFile);
                    }
                })
                .flatMap(new Function<String, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(String realPath) throws Exception {
                        // filePath is passed as the upload key. The emissions are untyped at this
                        // point, which is why the next step casts them.
                        return ImageUploadManager.upload(realPath, destFile, UploadConfig.fromGlobalSettings());
                    }
                })
                .map(new Function<Object, String>() {
                    @NonNull
                    @Override
                    public String apply(@NonNull Object data) throws Exception {
                        // Each emitted value is cast to Pair<String, ImageSize>, and only its
                        // first element is kept.
                        return ((Pair<String, ImageSize>) data).first;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // This step sits below subscribeOn, so it runs on the thread that calls
                        // subscribe and the dialog appears before any file or network work starts.
                        dialogManager.showLoadingDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs after success, error or disposal, so the dialog is
                        // dismissed on every outcome.
                        dialogManager.dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        // The key is saved as the avatar only after a successful upload. Upload
                        // errors go to a toast instead of the IUpdateAvatarCallback.
                        updateAvatar(path);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public Observable<String> uploadGroupTitleImg(String avatarPath) {
        // Returns a cold Observable: nothing is moved or uploaded until the caller subscribes, and
        // errors reach the caller's subscriber.
        final String filePath = QiniuUtil.newQiniuWorksGroupTitleImgPath(QiniuUtil.newWorksGroupTitleImgFileName());
        final File srcFile = FileUtil.getFile(avatarPath);
        final File destFile = FileUtil.getFile(FileUtil.getServerDir(), filePath);

        return Observable.just(filePath)
                .flatMap(new Function<String, ObservableSource<Pair<String, ImageSize>>>() {
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(String realPath) throws Exception {
                        FileUtil.moveFile(srcFile, destFile);
                        // Here the move runs inside flatMap, so an exception it throws becomes
                        // onError for the subscriber.
                        return ImageUploadManager.upload(filePath, destFile, UploadConfig.fromGlobalSettings());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Pair<String, ImageSize>, String>() {
                    @Override
                    public String apply(Pair<String, ImageSize> pair) {
                        // The map step comes after observeOn, so the caller receives the first
                        // element on the main thread.
                        return pair.first;
                    }
                });
    }

    public void uploadClubTitleImg(String avatarPath, final OnGetImgUrlListener listener) {
        final String filePath = QiniuUtil.newQiniuComicClubIconPath(QiniuUtil.newClubIconFileName());
        final File srcFile = FileUtil.getFile(avatarPath);
        final File destFile = FileUtil.getFile(FileUtil.getServerDir(), filePath);

        // The second observeOn(io) keeps the move and the upload on an io thread; the result
        // switches to the main thread just before subscribe.
        Observable.just(filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers
                        .io())
                .flatMap(new Function<String, ObservableSource<Pair<String, ImageSize>>>() {
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(String realPath) throws Exception {
                        FileUtil.moveFile(srcFile, destFile);
                        return ImageUploadManager.upload(filePath, destFile,
                                UploadConfig.fromGlobalSettings());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                    @Override
                    public void accept(Pair<String, ImageSize> pair) {
                        if (listener != null) {
                            listener.onGetImgUrl(pair.first);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the error is logged and shown as a toast, and then the
                        // listener is told, if one was given.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        if (listener != null) {
                            listener.onGetImgUrlFailure();
                        }
                    }
                });
    }

    /**
     * Like uploadUserAvatar but without a loading dialog: the caller's callback hears the result,
     * and an upload error goes to onUpdateAvatarError.
     */
    public void uploadAvatar(String avatarPath) {
        final String filePath = QiniuUtil.newQiniuUserAvatarPath(QiniuUtil.newUserAvatarFileName());
        final File srcFile = FileUtil.getFile(avatarPath);
        final File destFile = FileUtil.getFile(FileUtil.getServerDir(), filePath);

        Observable.just(filePath)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<Pair<String, ImageSize>>>() {
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(String realPath) throws Exception {
                        FileUtil.moveFile(srcFile, destFile);
                        return ImageUploadManager.upload(filePath, destFile, UploadConfig.fromGlobalSettings());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                    @Override
                    public void accept(Pair<String, ImageSize> pair) {
                        // Success continues into updateAvatar, so the delegate hears the outcome
                        // only after that second request finishes.
                        updateAvatar(pair.first);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        if (_delegate != null) {
                            // A Throwable that is not an Exception, such as an Error, is passed as
                            // null, with its description as the message.
                            _delegate.onUpdateAvatarError(throwable instanceof Exception ? (Exception) throwable : null,
                                    ExceptionUtils.getDescription(throwable));
                        }
                    }
                });
    }

    public void uploadUserAvatar(String avatarPath) {
        // This one-argument overload takes uploadAvatar's path, with no loading dialog and errors
        // sent to the delegate. The overload that takes an IDialogManager shows a dialog and
        // reports errors by toast.
        uploadAvatar(avatarPath);
    }

    /**
     * A magazine cover, uploaded under a new key of the user's pictures.
     */
    public void uploadMagazineTitleImg(String imgPath, OnGetImgUrlListener listener) {
        uploadPicture(imgPath, listener);
    }

    /**
     * A magazine issue picture, uploaded under a new key of the user's pictures.
     */
    public void uploadMagazineStageImg(String imgPath, OnGetImgUrlListener listener) {
        uploadPicture(imgPath, listener);
    }

    private void uploadPicture(String imgPath, final OnGetImgUrlListener listener) {
        // No file is moved and no path is built here: the file at imgPath is uploaded as it is,
        // using the two-argument upload overload.
        ImageUploadManager.upload(FileUtil.getFile(imgPath), UploadConfig.fromGlobalSettings())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<String, ImageSize>>() {
                    @Override
                    public void accept(Pair<String, ImageSize> pair) {
                        if (listener != null) {
                            listener.onGetImgUrl(pair.first);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        if (listener != null) {
                            listener.onGetImgUrlFailure();
                        }
                    }
                });
    }

    public void updateAvatar(String avatar) {
        if (null == mRequest) {
            // The request and its callback are created once and reused on later calls. Both
            // callbacks read _delegate when the response arrives.
            mRequest = Request.build(USER_EDIT_AVATAR).setRequestCallback(new RequestCallback(getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    if (_delegate != null) {
                        // The success data is parsed as PhotoData through a TypeToken.
                        _delegate.onUpdateAvatarSuccess(result.getSuccess(new TypeToken<PhotoData>() {
                        }.getType()));
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    if (_delegate != null) {
                        _delegate.onUpdateAvatarError(e, msg);
                    }
                }
            });
        }
        // The method, avatar and version are set again on every call before the request is sent.
        mRequest.setMethod(1)
                .addBodyParams("avatar", avatar)
                .addBodyParams("version", "1")
                .sendRequest();
    }

    public interface IUpdateAvatarCallback {
        void onUpdateAvatarSuccess(PhotoData photoData);

        void onUpdateAvatarError(Exception e, String message);
    }

    public interface OnGetImgUrlListener {
        void onGetImgUrl(String avatarUrl);

        void onGetImgUrlFailure();
    }
}
