/*
 * Lets the user pick a local video for a discussion post, after a publish-permission check. open()
 * asks the school repository whether publishing is allowed, then either resumes a saved draft or
 * starts this screen for a result. The screen loads local videos through the presenter and rejects
 * clips shorter than 3 or longer than 120 seconds. It then runs the chosen video through
 * FixVideoInfoUtil on an io thread. Finally it either opens the publish screen itself or hands the
 * video back to the caller, which reads it with handleChooseOnResult.
 */
package com.evneren.gugu.module.school.discussion.choose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.mvp.ListMvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.discussion.publish.PublishDiscussionActivity;
import com.evneren.gugu.module.school.shortvideo.trim.FixVideoInfoUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ChooseVideoActivity extends ListMvpActivity<ChooseVideoPresenter, LocalVideoInfo>
        implements ChooseVideoPresenter.View, VideoAdapter.Listener {

    /**
     * jumpPublish decides whether a pick goes straight to the publish screen or comes back to the
     * caller as a result. A false permission answer does nothing. A failed check is logged and
     * shown as a toast.
     */
    public static void open(@NonNull final ContextProxy context, final boolean jumpPublish) {
        RepositoryProvider.providerSchoolRepository().checkPermissionByPublishDiscussion()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new ObservableTransformer<Boolean, Boolean>() {
                    @Override
                    public ObservableSource<Boolean> apply(Observable<Boolean> upstream) {
                        // Loading and lifecycle binding is applied only when the context is a
                        // BaseActivity; any other context runs the check unbound.
                        if (context.getContext() instanceof BaseActivity) {
                            return upstream.compose(((BaseActivity) context.getContext())
                                    .<Boolean>bindLoadingAndLife(null, true));
                        }
                        return upstream;
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean pass) throws Exception {
                        if (pass) {
                            // An unfinished draft is resumed instead of choosing a new video
                            if (PublishDiscussionActivity.getSnapshot() != null) {
                                PublishDiscussionActivity.restoreEditDiscussion(context);
                            } else {
                                Intent intent = new Intent(context.getContext(), ChooseVideoActivity.class);
                                intent.putExtra(EXTRA_IS_JUMP_PUBLISH, jumpPublish);
                                context.startActivityForResult(intent, REQUEST_CODE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Returns true for this screen's request code even when the user cancelled or no video came
     * back, so the caller knows the result was handled. The callback fires only on RESULT_OK with
     * the video extra present. data is read only in that case, so a null data on cancel is not
     * dereferenced.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data,
                                               OnResultCallback<LocalVideoInfo> onResultCallback) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK && data.hasExtra(EXTRA_VIDEO_INFO)) {
                LocalVideoInfo videoInfo = data.getParcelableExtra(EXTRA_VIDEO_INFO);
                onResultCallback.onResult(videoInfo);
            }
            return true;
        }
        return false;
    }

    /**
     * Shared by open() and handleChooseOnResult, so both must keep using this same constant.
     */
    private static final int REQUEST_CODE = 46210;
    private static final String EXTRA_VIDEO_INFO = "EXTRA_VIDEO_INFO";
    private static final String EXTRA_IS_JUMP_PUBLISH = "EXTRA_IS_JUMP_PUBLISH";

    private boolean jumpPublish;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;

    @NonNull
    @Override
    protected ChooseVideoPresenter createPresenter() {
        return new ChooseVideoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_publish_choose_video);
        // The field starts false, so a missing extra means the video is returned to the caller
        // rather than published.
        jumpPublish = getIntent().getBooleanExtra(EXTRA_IS_JUMP_PUBLISH, jumpPublish);

        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new VideoAdapter(recyclerView, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 2, 2));

        bindRefreshLayout(refreshLayout, adapter);
    }

    @Override
    public void onItemClick(@NonNull final LocalVideoInfo videoInfo) {
        // Duration is in seconds, the same unit formatDuration displays. For example, 2 is
        // rejected as too short, 3 and 120 pass, and 121 is rejected with the 2-minute message.
        if (videoInfo.duration < 3) {
            ToastUtils.show(R.string.toast_school_video_less_than_3_sec);
            return;
        }
        if (videoInfo.duration > 120) {
            ToastUtils.show(ResourcesUtils.getString(R.string.toast_school_video_choose_more_than_max_min, 2));
            return;
        }
        // doOnNext passes the same object on, so whatever fixVideoInfo changes on it is what
        // jumpPublish delivers. Binding until DESTROY stops the result from reaching a destroyed
        // activity.
        Observable.just(videoInfo)
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<LocalVideoInfo>() {
                    @Override
                    public void accept(LocalVideoInfo videoInfo) throws Exception {
                        FixVideoInfoUtil.fixVideoInfo(videoInfo);
                    }
                })
                .compose(this.<LocalVideoInfo>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The dialog is shown only if the subscription is still live. doFinally
                        // dismisses it after success, error or disposal alike.
                        if (!disposable.isDisposed()) {
                            showLoadingDialog(null, false, false);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<LocalVideoInfo>() {
                    @Override
                    public void accept(LocalVideoInfo videoInfo) throws Exception {
                        jumpPublish(videoInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    @Override
    public void showRefreshNoData() {
        adapter.setEmpty(R.drawable.ic_kzt, "这里什么都没有哦~");
    }

    // All local videos arrive in a single page, so loading more is always off
    @Override
    public void setEnableLoadMore(boolean enable) {
        super.setEnableLoadMore(false);
    }

    /**
     * Both branches finish this screen. The first opens the publish screen directly. The second
     * returns the video as an extra that handleChooseOnResult reads under EXTRA_VIDEO_INFO.
     */
    private void jumpPublish(@NonNull LocalVideoInfo videoInfo) {
        if (jumpPublish) {
            PublishDiscussionActivity.open(new ContextProxy(this), videoInfo);
            finish();
        } else {
            Intent intent = new Intent()
                    .putExtra(EXTRA_VIDEO_INFO, (Parcelable) videoInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
