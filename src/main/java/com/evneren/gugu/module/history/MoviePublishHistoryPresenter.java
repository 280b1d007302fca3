/*
 * Gives the same republish flow as the comic history screen, but for movie works. refresh loads
 * the movie records for workId on an IO thread into the adapter, and each row's button opens a
 * ConfirmRecoverMovieCommand dialog. Accepting that dialog checks the work JSON, the cover image
 * and the cover motion JSON in that order. It re-uploads any unreachable file from a local copy,
 * then calls editGameSingle and stamps the record with the current time. Only the work JSON is
 * mandatory; if it is missing, WorkBrokenException leads to a dialog that deletes the record.
 */
package com.evneren.gugu.module.history;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.DateUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.data.model.history.PublishMovieHistoryEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.history.command.ConfirmRecoverMovieCommand;
import com.evneren.gugu.module.history.command.MovieBrokenToDelCommand;
import com.evneren.gugu.module.history.exception.WorkBrokenException;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MoviePublishHistoryPresenter extends PublishHistoryPresenter {

    public MoviePublishHistoryPresenter(@NonNull PublishHistoryView view, String workId) {
        super(view, workId);
    }

    @Override
    protected void setupRecyclerAdapter(MultipleTypeRecyclerAdapter adapter) {
        adapter.register(new AdapterItem<PublishMovieHistoryEntity>() {
            @Override
            protected int getLayoutResId(@NonNull PublishMovieHistoryEntity item) {
                return R.layout.item_publish_movie_history;
            }

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull final PublishMovieHistoryEntity entity, int position) {
                // Crops the cover to 91 by 131 for a portrait thumbnail, unlike the 112 by 71
                // comic crop.
                helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrlAndCrop(entity.getWorkImage(), 91, 131));
                helper.setText(R.id.tv_work_title, entity.getWorkTitle());
                helper.setText(R.id.tv_publish_time, DateUtil.formatHumanDate(entity.getPublishTime()));
                // Movie rows have no motion variant, so the indicator depends on publish type 0
                // alone.
                helper.setVisible(R.id.iv_draft_indicator, entity.getPublishType() == 0);
                helper.setOnClickListener(R.id.publish_btn, v -> {
                    MoviePublishHistoryPresenter.this.getView().showCommandDialog(new ConfirmRecoverMovieCommand(entity));
                });
            }
        });
    }

    @Override
    protected void refresh() {
        // A null or empty workId skips the query, ends the refresh indicator and shows the empty
        // state.
        if(!TextUtils.isEmpty(workId)) {
            Observable.just(workId)
                    .observeOn(Schedulers.io())
                    .map(s -> PublishHistoryDao.findMovieById(workId))
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        // Loading covers the screen only when there are no rows yet, so refreshing
                        // over existing rows keeps them visible.
                        if (!disposable.isDisposed() && getView().getAdapter().getItemCount() <= 0) {
                            getView().showLoading();
                        }
                    })
                    .subscribe(list -> {
                        // Replaces all adapter sections with the loaded records; an empty result
                        // shows the empty state instead.
                        if(list.size() > 0) {
                            getView().getAdapter().getHeaders().clear();
                            getView().getAdapter().getContents().clear();
                            getView().getAdapter().getFooters().clear();
                            getView().getAdapter().getContents().addAll(list);
                            getView().getAdapter().notifyDataSetChanged();
                        }else {
                            getView().showEmpty();
                        }
                        getView().finishRefresh();
                    }, throwable -> {
                        LogUtils.e(throwable);
                        getView().finishRefresh();
                        getView().showError();
                    });
        }else {
            getView().finishRefresh();
            getView().showEmpty();
        }
    }

    @Override
    public void onAcceptCommand(ConfirmCommand command) {
        if(command instanceof ConfirmRecoverMovieCommand){
            final PublishMovieHistoryEntity historyEntity = ((ConfirmRecoverMovieCommand) command).entity;
            Observable.just(historyEntity)
                    .flatMap(entity -> RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getWorkJson())).flatMap(bool -> {
                        if (!bool) {
                            File json = FileUtil.getFile(FileUtil.getServerDir(), entity.getWorkJson());
                            if (json != null && json.exists()) {
                                return FileUploadManager.uploadProgress(entity.getWorkJson(), json)
                                        .filter(uploadInfo -> uploadInfo.percent >= 1)
                                        .map(uploadInfo -> entity);
                            }
                            // RxJava turns this throw into onError, and the subscriber answers it
                            // with the delete dialog for this record.
                            throw new WorkBrokenException();
                        }
                        return Observable.just(entity);
                    }))
                    .flatMap(entity -> {
                        // An empty image path skips the check; an unreachable image with no local
                        // file also continues rather than failing.
                        if(!TextUtils.isEmpty(entity.getWorkImage())){
                            return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getWorkImage())).flatMap(bool -> {
                                if (!bool) {
                                    File image = FileUtil.getFile(FileUtil.getServerDir(), entity.getWorkImage());
                                    if (image != null && image.exists()) {
                                        return ImageUploadManager.upload(entity.getWorkImage(), image)
                                                .map(imageFile -> entity);
                                    }
                                }
                                return Observable.just(entity);
                            });
                        }else{
                            return Observable.just(entity);
                        }
                    })
                    .flatMap(entity -> {
                        // The cover motion JSON gets the same optional handling, so a missing
                        // local copy does not abort the recovery.
                        if(!TextUtils.isEmpty(entity.getWorkCoverMotionJson())){
                            return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getWorkCoverMotionJson())).flatMap(bool -> {
                                if (!bool) {
                                    File json = FileUtil.getFile(FileUtil.getServerDir(), entity.getWorkCoverMotionJson());
                                    if (json != null && json.exists()) {
                                        return FileUploadManager.uploadProgress(entity.getWorkCoverMotionJson(), json)
                                                .filter(uploadInfo -> uploadInfo.percent >= 1)
                                                .map(uploadInfo -> entity);
                                    }
                                }
                                return Observable.just(entity);
                            });
                        }else{
                            return Observable.just(entity);
                        }
                    })
                    .flatMap(entity -> RepositoryProvider.getMovieRepository()
                            .editGameSingle(
                                    entity.getGroupId(),
                                    entity.getWorkId(),
                                    entity.getWorkTitle(),
                                    entity.getWorkImage(),
                                    entity.getWorkCoverMusicUrl(),
                                    "",
                                    entity.getWorkCoverMotionJson(),
                                    entity.getStyleId(),
                                    entity.getAuthorSay(),
                                    entity.getWorkJson(),
                                    entity.getPublishType(),
                                    entity.getWordNum(),
                                    entity.getSceneNum(),
                                    entity.getActionNum(),
                                    entity.isHasSceneChat(),
                                    entity.isFree()
                            )
                            .doOnNext(movie -> PublishHistoryDao.updateMoviePublishTimeToNow(entity))
                    )
                    .compose(getView().bindLoadingAndLife(null, false))
                    .subscribe(movie -> {
                        ToastUtils.show(R.string.publish_recover_success);
                        refresh();
                        // Uses a plain post rather than the sticky post of the comic screen, so
                        // only subscribers registered right now receive it.
                        EventBus.getDefault().post(new SerialEvent(2, 4));
                    }, throwable -> {
                        LogUtils.e(throwable);
                        if (throwable instanceof WorkBrokenException) {
                            // Uses the historyEntity captured before the chain, because the
                            // failing stage's value is not available to the error handler.
                            getView().showCommandDialog(new MovieBrokenToDelCommand(historyEntity));
                        }else{
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }else {
            // After the user confirms, deletes the broken record on an IO thread and then reloads
            // the list.
            if(command instanceof MovieBrokenToDelCommand){
                Observable.just(((MovieBrokenToDelCommand) command).entity)
                        .observeOn(Schedulers.io())
                        .doOnNext(PublishHistoryDao::delMoviePublish)
                        .compose(getView().bindLoadingAndLife(null, false))
                        .subscribe(entity -> {
                            refresh();
                        }, throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
            }
        }

    }

    @Override
    public void onRejectCommand(ConfirmCommand command) {

    }
}
