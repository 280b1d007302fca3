/*
 * Lets the user compose a video discussion post with a description, one tag and one local video,
 * then publishes it through the school repository and closes on success. The DiscussionModel in
 * snap is the shared state. onCreate fills it from a saved draft or a passed video, the
 * choose-video result replaces its video, and the publish action validates and reads it. Pressing
 * back can write snap to a per-user draft file. restoreEditDiscussion later reopens this screen
 * with that draft and deletes the file. Tags and thumbnail sizing load asynchronously after the
 * views are bound.
 */
package com.evneren.gugu.module.school.discussion.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.common.widget.text.LimitEditorLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.discussion.choose.ChooseVideoActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 发布讨论
 */

public class PublishDiscussionActivity extends BaseActivity{
    private static final String EXTRA_VIDEO_INFO="EXTRA_VIDEO_INFO";
    private static final String EXTRA_DISCUSSION_MODEL="EXTRA_DISCUSSION_MODEL";

    /**
     * Starts a fresh post for a video that was already picked. The cast to Parcelable selects the
     * Parcelable putExtra overload, matching the getParcelableExtra read in onCreate.
     */
    public static void open(@NonNull ContextProxy contextProxy,@NonNull LocalVideoInfo localVideoInfo){
        Intent intent=new Intent(contextProxy.getContext(),PublishDiscussionActivity.class);
        intent.putExtra(EXTRA_VIDEO_INFO,(Parcelable) localVideoInfo);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Reopens a saved draft. onCreate reads this extra with getSerializableExtra, so the model
     * travels serialized inside the intent.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull DiscussionModel discussionModel) {
        Intent intent=new Intent(contextProxy.getContext(),PublishDiscussionActivity.class);
        intent.putExtra(EXTRA_DISCUSSION_MODEL, discussionModel);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    private static final int REQUEST_CODE = 46211;
    private TextActionTitleBar titleBarView;
    private LimitEditorLayout lelDescription;
    private DiscussionTagView tagLayout;
    private SimpleDraweeView sdvThumbnail;
    private ImageView ivChooseVideo;
    /**
     * Holds the video, description and tag being edited. onCreate, onActivityResult and
     * saveSnapshot change it, and the publish action reads it.
     */
    private DiscussionModel snap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_publish_discussion);
        // A draft passed in takes priority. Without one the screen starts from an empty model.
        snap= (DiscussionModel) getIntent().getSerializableExtra(EXTRA_DISCUSSION_MODEL);
        if(snap==null){
            snap=new DiscussionModel();
        }
        titleBarView= (TextActionTitleBar) findViewById(R.id.title_bar);
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and only the first failure is shown. String.length counts
                // UTF-16 units, so 4 characters are rejected and 5 pass.
                String description=lelDescription.getEditText().getText().toString();
                if(description.length()<5){
                    ToastUtils.show(R.string.toast_school_enter_at_least_5_words);
                    return ;
                }
                Tag tag = tagLayout.getSelectedTag();
                if(tag==null){
                    ToastUtils.show(R.string.toast_school_please_select_tag);
                    return ;
                }
                if (snap.videoInfo==null) {
                    ToastUtils.show(R.string.toast_school_please_select_video);
                    return ;
                }
                // The accepted duration range is 3 to 120 inclusive. For example, 2 and 121 are
                // rejected, while 3 and 120 go through. The 2 passed below is the argument for the
                // message's format string.
                if (snap.videoInfo.duration < 3) {
                    ToastUtils.show(R.string.toast_school_video_less_than_3_sec);
                    return ;
                }
                if (snap.videoInfo.duration > 120) {
                    ToastUtils.show(ResourcesUtils.getString(R.string.toast_school_video_format_more_than_max_min, 2));
                    return ;
                }
                // The upload is tied to DESTROY, so leaving the screen disposes it. doFinally then
                // hides the loading dialog on success, error or disposal alike.
                RepositoryProvider.providerSchoolRepository()
                        .publishDiscussion(snap.videoInfo, description, tag.id,true)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Shows the dialog only if the subscription is still live, so an
                                // already-disposed request does not leave a dialog open.
                                if (!disposable.isDisposed()) {
                                    showLoadingDialog(null,false,false);
                                }
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissLoadingDialog();
                            }
                        })
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String tid) {
                                ToastUtils.show(R.string.toast_school_video_publish_success);
                                // The activity closes only after a successful publish. On error it
                                // stays open with the user's input intact so they can retry.
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                String errorMessage = ExceptionUtils.getDescription(throwable);
                                ToastUtils.show(errorMessage);
                            }
                        });
            }
        });

        lelDescription= (LimitEditorLayout) findViewById(R.id.lel_description);
        tagLayout= (DiscussionTagView) findViewById(R.id.flowlayout_tags);
        // Loads the selectable tags asynchronously with a loading indicator bound to the activity
        // lifecycle. The literal 2 is passed to the repository unchanged.
        RepositoryProvider.providerSchoolRepository()
                .listTags(2)
                .compose(this.bindLoadingAndLife("", false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> tags) {
                        tagLayout.setTags(tags);
                        // A draft's tag can only be selected after setTags has filled the view,
                        // which is why it is restored here rather than in onCreate.
                        if (snap.tag!=null) {
                            tagLayout.setSelectedTag(snap.tag);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        String s = ExceptionUtils.getDescription(throwable);
                        ToastUtils.show(s);
                    }
                });

        sdvThumbnail= (SimpleDraweeView) findViewById(R.id.sdv_thumbnail);
        // throttleFirst drops further taps for one second after the first, so one burst of taps
        // opens the player at most once. A missing file does nothing, and a player that fails to
        // open shows a toast.
        RxView.clicks(sdvThumbnail)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (snap.videoInfo != null && FileUtils.exists(snap.videoInfo.videoFile)) {
                            if (!IntentUtil.openPlayVideo(new ContextProxy(PublishDiscussionActivity.this), snap.videoInfo.videoFile)) {
                                ToastUtils.show("打开失败");
                            }
                        }
                    }
                });

        ivChooseVideo= (ImageView) findViewById(R.id.iv_choose_video);
        // The chosen video comes back through onActivityResult, not here. The 500 ms throttle
        // stops a double tap from launching the chooser twice.
        RxView.clicks(ivChooseVideo)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ChooseVideoActivity.open(new ContextProxy(PublishDiscussionActivity.this),false);
                    }
                });
        // A draft that already has a video keeps it. Otherwise the video passed to the first open
        // overload is used.
        if (snap.videoInfo == null) {
            //先获取从上一级传进来的
            snap.videoInfo = (LocalVideoInfo) getIntent().getParcelableExtra(EXTRA_VIDEO_INFO);
        }
        // The screen cannot work without a video, so it closes immediately. The return skips
        // restoring the description and sizing the thumbnail.
        if (snap.videoInfo==null) {
            ToastUtils.show(R.string.toast_school_please_select_video);
            finish();
            return;
        }
        if (!TextUtils.isEmpty(snap.description)) {
            lelDescription.getEditText().setText(snap.description);
        }
        // Sizing is deferred briefly so the first layout pass can give the thumbnail a width.
        // Before layout getWidth() is 0, and the computed height would collapse to 0.
        Observable.timer(100, TimeUnit.MILLISECONDS).compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        changeVideoInfo();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The confirm callback leaves without saving. The cancel callback stores the current input
        // as a draft first, then leaves. Both call the superclass back handling, so the screen
        // closes either way once the dialog is answered.
        CommonDialog.setView(PublishDiscussionActivity.this, "是否保存为草稿？", "不保存", "保存",
                new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                PublishDiscussionActivity.super.onBackPressed();
            }
        }, new CommonDialog.ICommonDialogCancelCallback() {
            @Override
            public void onClickCancel() {
                saveSnapshot();
                PublishDiscussionActivity.super.onBackPressed();
            }
        }).show();
    }

    /**
     * Copies the live description and selected tag into snap, which already holds the video, and
     * then persists the whole model under the current user's filename.
     */
    private void saveSnapshot() {
        snap.description=lelDescription.getEditText().getText().toString();
        snap.tag=tagLayout.getSelectedTag();
        ObjCacheUtil.saveObj(snap, getSnapshotFilename());
    }

    /**
     * Returns the stored draft for the current user. restoreEditDiscussion treats a null result as
     * no draft.
     */
    public static DiscussionModel getSnapshot() {
        return (DiscussionModel) ObjCacheUtil.getObj(getSnapshotFilename());
    }

    /**
     * Works only from an Activity context that has a draft. The draft file is deleted right after
     * the screen opens, because the model now travels in the intent. A later back press can save a
     * new one.
     */
    public static void restoreEditDiscussion(@NonNull ContextProxy contextProxy) {
        if (contextProxy.getContext() instanceof Activity) {
            DiscussionModel discussionModel = getSnapshot();
            if (discussionModel != null) {
                PublishDiscussionActivity.open(new ContextProxy((Activity) contextProxy.getContext()), discussionModel);
                cleanSnapshot();
                return ;
            }
        }
        ToastUtils.show(R.string.gugu_data_init_error);
    }

    public static void cleanSnapshot() {
        FileUtil.delete(FileUtil.getFile(FileUtil.getObjDir(), getSnapshotFilename()));
    }
    @NonNull
    private static String getSnapshotFilename() {
        // The user id suffix keeps drafts of different accounts apart. For example, user 42 gets
        // "com.evneren.gugu.module.school.discussion.publish.DiscussionModel_42".
        return DiscussionModel.class.getName() + "_" + SettingsManagement.getUserId();
    }

    /**
     * 将本地拍摄的视频信息填充
     */
    private void changeVideoInfo(){
        // sdvThumbnail is null until onCreate binds it, hence the check. The height keeps the
        // cover's aspect ratio: a 720 px wide view with a 1280x720 cover gets 720 * 720 / 1280 =
        // 405 px.
        if(snap.videoInfo !=null&& sdvThumbnail !=null){
            ImageSize imageSize = BitmapUtils.getImageSize(snap.videoInfo.coverImageFile);
            sdvThumbnail.getLayoutParams().height =
                    sdvThumbnail.getWidth() * imageSize.getHeight() / imageSize.getWidth();
            sdvThumbnail.requestLayout();
            sdvThumbnail.setImageURI(UriUtil.getUriForFile(snap.videoInfo.coverImageFile));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChooseVideoActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<LocalVideoInfo>() {
            @Override
            public void onResult(LocalVideoInfo t) {
                // A null result leaves the current video and thumbnail unchanged. A new video
                // replaces the old one and resizes the thumbnail to the new cover.
                if (t != null) {
                    snap.videoInfo = t;
                    changeVideoInfo();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // A fixed string, so every instance of this screen reports the same page name.
        return "xyjlfbjc";
    }

}
