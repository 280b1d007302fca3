/*
 * Shows a single post's details: it reads a post id and an optional comment id from the launching
 * intent, loads the post, and shows either the video or the normal detail fragment in one
 * container. The loading widget and back button cover the wait before data arrives and the empty
 * and failed states, and the widget's retry click reloads the post.
 */
package com.evneren.gugu.module.post.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.normal.PostDetailNormalFragment;
import com.evneren.gugu.module.post.detail.video.PostDetailVideoFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class PostDetailActivity extends BaseActivity {
    private String postId;
    // Comment to open after the first successful load; it is handed to a fragment at most once.
    private String commentId;
    private ComicLoadingWidget loadingWidget;
    private ImageView ivTitleBarBack;
    // Cached fragments; a lookup by tag comes before creating a new one, so an instance restored
    // by the fragment manager is reused.
    private PostDetailNormalFragment normalFragment;
    private PostDetailVideoFragment videoFragment;

    public static void open(ContextProxy contextProxy, String postId) {
        open(contextProxy, postId, null);
    }

    // postId is always put, even when null, and onCreate then shows the empty state; the comment
    // extra is only added when one is given.
    public static void open(ContextProxy contextProxy, String postId, String commentId) {
        Intent intent = new Intent(contextProxy.getContext(), PostDetailActivity.class);
        intent.putExtra("extra_id", postId);
        if (commentId != null)
            intent.putExtra("extra_comment_id", commentId);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        setContentView(R.layout.activity_post_detail);
        loadingWidget = findViewById(R.id.loading_widget);
        ivTitleBarBack = findViewById(R.id.iv_title_bar_back);
        // The back button finishes the screen; the click subscription is bound to the activity
        // lifecycle so it ends with it.
        RxView.clicks(ivTitleBarBack)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                });

        postId = getIntent().getStringExtra("extra_id");
        commentId = getIntent().getStringExtra("extra_comment_id");
        // Removing the extra keeps a recreated activity, which gets the same intent, from opening
        // the comment a second time.
        getIntent().removeExtra("extra_comment_id");
        // With no post id nothing is requested and no retry listener is set, so the widget stays
        // in state 1.
        if (TextUtils.isEmpty(postId)) {
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(1, 0, 0);
            return;
        }
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshPostDetail();
            }
        });
        refreshPostDetail();
    }

    // Loads the post and moves the UI through its states: loading while subscribed, the chosen
    // fragment on success, and a retryable error state with the back button on failure.
    // subscribeOn main thread makes the subscription, and so the view changes in doOnSubscribe,
    // run on the main thread; the isDisposed check skips them if the stream was already disposed.
    private void refreshPostDetail() {
        RepositoryProvider.providerPost().getPostDetail(postId)
                .compose(this.<PostDetail>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            loadingWidget.setVisibility(View.VISIBLE);
                            loadingWidget.setComicLoading(0, 0, 0);
                            ivTitleBarBack.setVisibility(View.GONE);
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostDetail>() {
                    @Override
                    public void accept(PostDetail postDetail) throws Exception {
                        SquarePostInfo postInfo = postDetail.getPostInfo();
                        PostDetail.Permission permission = postDetail.getPermission();
                        // A response without post info gets the same widget state as a missing
                        // post id, plus the back button.
                        if (postInfo == null) {
                            loadingWidget.setVisibility(View.VISIBLE);
                            loadingWidget.setComicLoading(1, 0, 0);
                            ivTitleBarBack.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Only type 8 with video info whose isShow is 1 gets the video layout; any
                        // other combination, including a null videoInfo, falls back to the normal
                        // fragment.
                        if (postInfo.type == 8 && postInfo.videoInfo != null && postInfo.videoInfo.isShow == 1) {
                            showVideoPostInfo(postInfo, permission);
                        } else {
                            showNormalPostInfo(postInfo, permission);
                        }
                        loadingWidget.setVisibility(View.GONE);
                        ivTitleBarBack.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure leaves postId unchanged, so the retry listener set in onCreate
                        // can call refreshPostDetail again.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(4, 0, 0);
                        ivTitleBarBack.setVisibility(View.VISIBLE);
                    }
                });
    }

    // An existing fragment, whether cached or restored, is shown as it is; squarePostInfo and
    // permission only reach getInstance when a new fragment is made.
    private void showNormalPostInfo(@NonNull SquarePostInfo squarePostInfo, @Nullable PostDetail.Permission permission) {
        if (normalFragment == null) {
            normalFragment = findFragment(PostDetailNormalFragment.class);
        }
        if (normalFragment == null) {
            normalFragment = PostDetailNormalFragment.getInstance(squarePostInfo, permission);
        }
        showFragment(normalFragment);

        // Cleared after the first hand-off, so later refreshes only show the post.
        if (!TextUtils.isEmpty(commentId)) {
            normalFragment.showCommentDetail(commentId);
            commentId = null;
        }
    }

    private void showVideoPostInfo(@NonNull SquarePostInfo squarePostInfo, @Nullable PostDetail.Permission permission) {
        if (videoFragment == null) {
            videoFragment = findFragment(PostDetailVideoFragment.class);
        }
        if (videoFragment == null) {
            videoFragment = PostDetailVideoFragment.getInstance(squarePostInfo, permission);
        }
        showFragment(videoFragment);

        if (!TextUtils.isEmpty(commentId)) {
            videoFragment.showCommentDetail(commentId);
            commentId = null;
        }
    }

    // The cast holds for fragments added by showFragment, whose tag is their class name.
    @Nullable
    private <T extends Fragment> T findFragment(@NonNull Class<T> clazz) {
        //noinspection unchecked
        return (T) getSupportFragmentManager().findFragmentByTag(clazz.getName());
    }

    // replace removes whatever fragment the container held, so switching between the normal and
    // video layouts leaves only one of them. The class-name tag is what findFragment searches for.
    private void showFragment(@NonNull Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, fragment, fragment.getClass().getName())
                .show(fragment)
                .commit();
    }

    @Override
    public String getPageName() {
        return "dgtzxq";
    }
}
