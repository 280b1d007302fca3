/*
 * Shows the locally stored publish history of one comic work and lets the user republish an older
 * version. refresh reads the records for workId on an IO thread and replaces the adapter contents.
 * Each row's button opens a confirm dialog that carries that record. Accepting the dialog lands in
 * onAcceptCommand, which checks that the record's server files are reachable, re-uploads local
 * copies when they are not, calls the motion or comic save endpoint, and then stamps the record
 * with the current time. A missing required file becomes WorkBrokenException, which opens a second
 * dialog that deletes the record.
 */
package com.evneren.gugu.module.history;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.DateUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.data.model.history.PublishComicHistoryEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.history.command.ComicBrokenToDelCommand;
import com.evneren.gugu.module.history.command.ConfirmRecoverComicCommand;
import com.evneren.gugu.module.history.exception.WorkBrokenException;
import com.evneren.lib.core.app.ResourcesUtils;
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

public class ComicPublishHistoryPresenter extends PublishHistoryPresenter {

    public ComicPublishHistoryPresenter(@NonNull PublishHistoryView view, String workId) {
        super(view, workId);
    }

    @Override
    protected void setupRecyclerAdapter(MultipleTypeRecyclerAdapter adapter) {
        // Registers the row binding for PublishComicHistoryEntity items; each such item placed in
        // the adapter contents by refresh is bound through convert.
        adapter.register(new AdapterItem<PublishComicHistoryEntity>() {
            @Override
            protected int getLayoutResId(@NonNull PublishComicHistoryEntity item) {
                return R.layout.item_publish_comic_history;
            }

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull final PublishComicHistoryEntity entity, int position) {
                // The cover URL is rewritten by QiniuUtil with a 112 by 71 crop for the row
                // thumbnail; movie rows use 91 by 131.
                helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrlAndCrop(entity.getWorkImage(), 112, 71));
                helper.setText(R.id.tv_work_title, entity.getWorkTitle());
                helper.setText(R.id.tv_publish_time, DateUtil.formatHumanDate(entity.getPublishTime()));
                // The two indicators never show together: a motion-edit record shows only
                // iv_dynamic_indicator, and other records show iv_draft_indicator only when
                // publish type is 0; for example, motionEdit false with publishType 1 shows
                // neither.
                helper.setVisible(R.id.iv_draft_indicator, !entity.isMotionEdit() && entity.getPublishType() == 0);
                helper.setVisible(R.id.iv_dynamic_indicator, entity.isMotionEdit());
                helper.setOnClickListener(R.id.publish_btn, v -> {
                    ConfirmRecoverComicCommand command = new ConfirmRecoverComicCommand(entity);
                    if(entity.isMotionEdit()){
                        command.msg = ResourcesUtils.getString(R.string.publish_confirm_recover_comic_motion, DateUtil.formatHumanDate(entity.getPublishTime()));
                    }else {
                        command.msg = ResourcesUtils.getString(R.string.publish_confirm_recover_comic, DateUtil.formatHumanDate(entity.getPublishTime()));
                    }
                    // The qualified this reaches the presenter's view from inside the anonymous
                    // AdapterItem; accepting the dialog comes back through onAcceptCommand with
                    // this same command and its entity.
                    ComicPublishHistoryPresenter.this.getView().showCommandDialog(command);
                });
            }
        });
    }

    @Override
    protected void refresh() {
        // A null or empty workId skips the database and goes straight to the empty state, but
        // still ends the refresh indicator.
        if(!TextUtils.isEmpty(workId)) {
            // The lookup ignores the emitted value and reads the workId field; observeOn(io)
            // before map runs the database query off the main thread, and the later
            // observeOn(mainThread) returns the result for the adapter and view calls.
            Observable.just(workId)
                    .observeOn(Schedulers.io())
                    .map(s -> PublishHistoryDao.findComicById(workId))
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        // Loading is shown only over an empty list, so a pull-to-refresh keeps
                        // existing rows visible.
                        if (!disposable.isDisposed() && getView().getAdapter().getItemCount() <= 0) {
                            getView().showLoading();
                        }
                    })
                    .subscribe(list -> {
                        // A non-empty result replaces headers, contents and footers before
                        // notifyDataSetChanged; an empty result switches to the empty state
                        // instead.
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
        if(command instanceof ConfirmRecoverComicCommand){
            // Held outside the chain so the error handler can build the delete command from the
            // original record.
            final PublishComicHistoryEntity historyEntity = ((ConfirmRecoverComicCommand) command).historyEntity;
            // Motion-edit records republish only their motion JSON; other records go through the
            // full comic edit.
            if(historyEntity.isMotionEdit()){
                Observable.just(historyEntity)
                        .flatMap(entity -> {
                            if(!TextUtils.isEmpty(entity.getMotionJson())){
                                return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getMotionJson())).flatMap(bool -> {
                                    // When the server copy is unreachable, a local file of the
                                    // same name under the server directory is uploaded instead;
                                    // the filter drops progress below 1, so the chain continues
                                    // only once the upload reports completion.
                                    if (!bool) {
                                        File json = FileUtil.getFile(FileUtil.getServerDir(), entity.getMotionJson());
                                        if (json != null && json.exists()) {
                                            return FileUploadManager.uploadProgress(entity.getMotionJson(), json)
                                                    .filter(uploadInfo -> uploadInfo.percent >= 1)
                                                    .map(uploadInfo -> entity);
                                        }
                                        // Throwing inside the flatMap function makes RxJava emit
                                        // an error, which the subscriber turns into the offer to
                                        // delete this broken record.
                                        throw new WorkBrokenException();
                                    }
                                    return Observable.just(entity);
                                });
                            }else {
                                return Observable.just(entity);
                            }
                        })
                        .flatMap(entity -> RepositoryProvider.providerFlashRepository()
                                .saveComicMotion(entity.getWorkId(), entity.getMotionJson(), "")
                                .doOnNext(comicMotion -> PublishHistoryDao.updateComicPublishTimeToNow(entity))
                        )
                        .compose(getView().bindLoadingAndLife(null, false))
                        .subscribe(comicMotion -> {
                            ToastUtils.show(R.string.publish_recover_success);
                            // Reloading shows the new publish time; the sticky post also reaches
                            // EventBus subscribers that register after this moment.
                            refresh();
                            EventBus.getDefault().postSticky(new CommonEvent(6, this.workId));
                        }, throwable -> {
                            LogUtils.e(throwable);
                            if (throwable instanceof WorkBrokenException) {
                                getView().showCommandDialog(new ComicBrokenToDelCommand(historyEntity));
                            }else{
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }else{
                Observable.just(historyEntity)
                        .flatMap(entity -> RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getWorkJson())).flatMap(bool -> {
                            if (!bool) {
                                File json = FileUtil.getFile(FileUtil.getServerDir(), entity.getWorkJson());
                                if (json != null && json.exists()) {
                                    return FileUploadManager.uploadProgress(entity.getWorkJson(), json)
                                            .filter(uploadInfo -> uploadInfo.percent >= 1)
                                            .map(uploadInfo -> entity);
                                }
                                throw new WorkBrokenException();
                            }
                            return Observable.just(entity);
                        }))
                        .flatMap(entity -> RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(entity.getWorkImage())).flatMap(bool -> {
                            // The cover image is optional: if it is unreachable and there is no
                            // local file, the chain still continues to comicEdit with the stored
                            // image path.
                            if (!bool) {
                                File image = FileUtil.getFile(FileUtil.getServerDir(), entity.getWorkImage());
                                if (image != null && image.exists()) {
                                    return ImageUploadManager.upload(entity.getWorkImage(), image)
                                            .map(imageFile -> entity);
                                }
                            }
                            return Observable.just(entity);
                        }))
                        .flatMap(entity -> RepositoryProvider.providerCreationRepository()
                                .comicEdit(
                                        entity.getWorkId(),
                                        entity.getWorkTitle(),
                                        entity.getWorkJson(),
                                        entity.getWorkImage(),
                                        entity.getGroupId(),
                                        entity.getPublishType(),
                                        entity.getBlockCount(),
                                        entity.getAuthorSay(),
                                        entity.isHasVrBlock(),
                                        entity.isFree()
                                )
                                .doOnNext(comics -> PublishHistoryDao.updateComicPublishTimeToNow(entity))
                        )
                        .compose(getView().bindLoadingAndLife(null, false))
                        .subscribe(comics -> {
                            ToastUtils.show(R.string.publish_recover_success);
                            refresh();
                            EventBus.getDefault().postSticky(new CommonEvent(6, this.workId));
                        }, throwable -> {
                            LogUtils.e(throwable);
                            if (throwable instanceof WorkBrokenException) {
                                getView().showCommandDialog(new ComicBrokenToDelCommand(historyEntity));
                            }else{
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }

        }else {
            // Reached after the user confirms deleting a broken record; the database delete runs
            // on an IO thread, and the list reloads afterwards.
            if(command instanceof ComicBrokenToDelCommand){
                Observable.just(((ComicBrokenToDelCommand) command).entity)
                        .observeOn(Schedulers.io())
                        .doOnNext(PublishHistoryDao::deleteComicPublish)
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
