/*
 * Extends the full-screen player with an overlay for a square post: title, like and comment
 * counts, author avatar and follow button, plus a report menu. open passes the post as
 * extra_sub_data beside the play status. The base onCreate calls initView and onSetOrientation,
 * and only in portrait does the override inflate the overlay and wire its clicks; after that,
 * onCreate binds the post's data. Like and follow requests change the same postInfo object, which
 * getResultIntent sends back so handlePostActivityResult can give the caller both the status and
 * the changed post.
 */
package com.evneren.gugu.module.post.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class PostFullScreenVideoPlayerActivity extends FullScreenVideoPlayerActivity {

    /**
     * Set in onCreate after the overlay exists. Click handlers read it when tapped, and like and
     * follow change it so the returned post reflects them.
     */
    SquarePostInfo postInfo;

    private View clPost;
    private TextView tvPostName;
    private ImageView ivLike;
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private UserAvatar uaAvatar;
    private ImageView ivFollow;
    /**
     * True while a like request is pending, so repeated taps do not send a second one; doFinally
     * clears it.
     */
    private boolean likeInProgress;

    public static void open(ContextProxy contextProxy, VideoPlayStatus videoPlayStatus, SquarePostInfo postInfo) {
        Intent intent = new Intent(contextProxy.getContext(), PostFullScreenVideoPlayerActivity.class);
        intent.putExtra("extra_data", videoPlayStatus);
        intent.putExtra("extra_sub_data", (Serializable) postInfo);
        contextProxy.setAnim(R.anim.pop_top_in, R.anim.pop_top_out);
        contextProxy.startActivityForResultFroce(intent, 1022);
    }

    /**
     * Returns true when it handled the result, so the caller can fall back to other handling. Both
     * extras are required, so a result from a run without a play status, which lacks extra_data,
     * returns false.
     */
    public static boolean handlePostActivityResult(int requestCode, int resultCode, Intent data,  OnResultCallback<Pair<VideoPlayStatus, SquarePostInfo>> onResultCallback) {
        if (requestCode == 1022 && resultCode == RESULT_OK && onResultCallback != null && data != null && data.hasExtra("extra_data")
                && data.hasExtra("extra_sub_data")) {
            VideoPlayStatus videoPlayStatus = (VideoPlayStatus) data.getSerializableExtra("extra_data");
            SquarePostInfo postInfo = (SquarePostInfo) data.getSerializableExtra("extra_sub_data");
            onResultCallback.onResult(new Pair<>(videoPlayStatus, postInfo));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already run initView and onSetOrientation, so clPost exists here
        // only when a status was received and the video is portrait. Otherwise clPost stays null
        // and nothing is bound.
        super.onCreate(savedInstanceState);
        postInfo = (SquarePostInfo) getIntent().getSerializableExtra("extra_sub_data");
        if (postInfo != null && clPost != null) {
            tvPostName.setText(postInfo.title);
            tvCommentCount.setText(StringUtils.formatUnit(postInfo.commentNum));
            tvLikeCount.setText(StringUtils.formatUnit(postInfo.likeNum));
            // hasLike and hasFollow count as set only when equal to 1. The follow button stays
            // visible when the author is unknown, and the avatar URL is then null.
            ivLike.setSelected(postInfo.hasLike == 1);
            ivFollow.setVisibility(postInfo.userInfo != null && postInfo.userInfo.hasFollow == 1 ? View.GONE : View.VISIBLE);
            uaAvatar.setUserAvatar(postInfo.userInfo != null && postInfo.userInfo.isVip == 1, (postInfo.userInfo != null ? QiniuUtil.fixQiniuServerUrl(postInfo.userInfo.avatar, 50, 50) : null));
        }
    }

    @Override
    protected void initView() {
        // Super sets the close icon and hides the full-screen button. Both are overridden so this
        // screen shows a back arrow and uses the full-screen button as another way back, which
        // also returns the result.
        super.initView();
        TitleBar.Action close = vTitle.findAction("action_back");
        if (close instanceof ImageAction) {
            ((ImageAction) close).setImage(R.drawable.icon_back_white);
        }
        vVideo.setFullScreenVisibility(View.VISIBLE);
        vVideo.setOnClickFullScreenListener(this::onBackPressed);
    }

    @Override
    protected void onSetOrientation(boolean landscape) {
        super.onSetOrientation(landscape);
        // In landscape neither the more menu nor the overlay is created, and
        // onConfigurationChanged only toggles an overlay that exists.
        if (!landscape) {
            vTitle.addRightAction(
                    new ImageAction.Builder("action_img", this)
                            .setImageDrawableRes(R.drawable.icon_more_white)
                            .setOnActionListener(v -> new ActionSheet.Builder(PostFullScreenVideoPlayerActivity.this)
                                    .setAction(ResourcesUtils.getString(R.string.activity_title_report))
                                    .setCancelText(ResourcesUtils.getString(R.string.cancel))
                                    .setActionListener(new ActionSheet.ActionListener() {
                                        @Override
                                        public void onActionClick(ActionSheet actionSheet, int index) {
                                            // The one action is report. Logged-out users are sent
                                            // to the welcome screen instead, and a tap before the
                                            // post is bound does nothing.
                                            if (SettingsManagement.isLogin()) {
                                                if (postInfo != null) {
                                                    ReportActivity.openReportContent(getContextProxy(), postInfo.id, ReportContentType.POST);
                                                }
                                            } else {
                                                WelcomeActivity.openWelcome(getContextProxy(), true);
                                            }
                                        }

                                        @Override
                                        public void onCancel(ActionSheet actionSheet) {
                                            actionSheet.hide();
                                        }
                                    }).show())
                            .build()
            );
            FrameLayout flContent = (FrameLayout) findViewById(R.id.fl_content);
            // The overlay is inflated unattached and then added to flContent, so clPost refers to
            // the overlay alone.
            clPost = getLayoutInflater().inflate(R.layout.view_post_full_screen_video_play, flContent, false);
            flContent.addView(clPost);
            tvPostName = (TextView) clPost.findViewById(R.id.tv_post_name);
            ivLike = (ImageView) clPost.findViewById(R.id.iv_post_like);
            tvLikeCount = (TextView) clPost.findViewById(R.id.tv_post_like_count);
            tvCommentCount = (TextView) clPost.findViewById(R.id.tv_post_comment_count);
            uaAvatar = (UserAvatar) clPost.findViewById(R.id.ua_avatar);
            ivFollow = (ImageView) clPost.findViewById(R.id.iv_follow);

            // Each overlay click stream lets through only the first tap in every 500 ms window and
            // is composed with bindToLifecycle.
            RxView.clicks(clPost.findViewById(R.id.iv_post_share))
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        if (postInfo != null) {
                            // The dialog is built from the post's id and share model; its share
                            // callback does nothing.
                            new ShareAndSubscribeDialog.Builder(this)
                                    .setRefData(ShareAndSubscribeDialog.RefData.fromPost(postInfo.id))
                                    .setShareData(ShareUtil.ShareModel.createPostShareModel(postInfo))
                                    .setCallback(shareId -> {
                                    })
                                    .build();
                        }
                    });
            // Both comment controls leave through onBackPressed, returning status and post to the
            // caller rather than opening comments here.
            RxView.clicks(tvCommentCount)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        onBackPressed();
                    });
            RxView.clicks(clPost.findViewById(R.id.iv_post_comment))
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        onBackPressed();
                    });
            // Tapping the count and tapping the heart icon both go to like().
            RxView.clicks(tvLikeCount)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        like();
                    });
            RxView.clicks(clPost.findViewById(R.id.iv_post_like))
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        like();
                    });
            RxView.clicks(ivFollow)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        if (SettingsManagement.isLogin()) {
                            // Only an author not yet followed is followed; a tap on an already
                            // followed one, or before postInfo is bound, does nothing.
                            if (postInfo != null && postInfo.userInfo != null && postInfo.userInfo.hasFollow == 0) {
                                final UserInfo userInfo = postInfo.userInfo;
                                RepositoryProvider.providerUser()
                                        .follow(userInfo.id)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(bindToLifecycle())
                                        .subscribe(jsonElement -> {
                                            // On success the shared UserInfo is marked followed so
                                            // the returned post carries it, the button is hidden,
                                            // and a USER_FOLLOW event with the user id is posted
                                            // on the default EventBus.
                                            userInfo.hasFollow = 1;
                                            ivFollow.setVisibility(View.GONE);
                                            WeiboEvent weiboEvent = new WeiboEvent();
                                            weiboEvent.type = "USER_FOLLOW";
                                            weiboEvent.data = userInfo.id;
                                            EventBus.getDefault().post(weiboEvent);
                                        }, throwable -> {
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                            LogUtils.e(throwable);
                                        });
                            }
                        } else {
                            WelcomeActivity.openWelcome(getContextProxy(), true);
                        }
                    });
            RxView.clicks(uaAvatar)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .subscribe(o -> {
                        // Opens the author's profile by id; nothing happens without a known
                        // author.
                        if (postInfo != null && postInfo.userInfo != null) {
                            AnotherNewActivity.open(getContextProxy(), postInfo.userInfo.id);
                        }
                    });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the overlay in portrait and hides it in landscape; any other orientation value
        // leaves it as it was.
        if (clPost != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                clPost.setVisibility(View.VISIBLE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                clPost.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only likes; an already liked post is never unliked. Logged-out users get the welcome screen
     * instead.
     */
    private void like() {
        if (SettingsManagement.isLogin()) {
            if (postInfo != null && postInfo.hasLike != 1 && !likeInProgress) {
                likeInProgress = true;
                // Results are observed on the main thread because both callbacks touch views.
                RepositoryProvider.providerPost()
                        .likePost(postInfo.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doFinally(() -> likeInProgress = false)
                        .subscribe(new Consumer<JsonElement>() {
                            @Override
                            public void accept(JsonElement jsonElement) throws Exception {
                                // Counts are updated locally rather than fetched again: likeNum 99
                                // becomes 100 and is shown through formatUnit, and hasLike set to
                                // 1 blocks further likes.
                                if (postInfo != null) {
                                    postInfo.hasLike = 1;
                                    postInfo.likeNum = postInfo.likeNum + 1;
                                    ivLike.setSelected(true);
                                    tvLikeCount.setText(StringUtils.formatUnit(postInfo.likeNum));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the post is left unchanged, so a later tap can retry
                                // once likeInProgress is cleared.
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            }
        } else {
            WelcomeActivity.openWelcome(getContextProxy(), true);
        }
    }

    @Override
    protected Intent getResultIntent() {
        // postInfo is added even when the base returned an empty intent, but
        // handlePostActivityResult still rejects that result because extra_data is absent.
        Intent intent = super.getResultIntent();
        intent.putExtra("extra_sub_data", (Serializable) postInfo);
        return intent;
    }
}
