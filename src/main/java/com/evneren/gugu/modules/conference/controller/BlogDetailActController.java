/*
 * Controls the blog detail screen: static helpers open BlogDetailActivity with this controller
 * attached and pass the blog id, comment id, type and mode as extras. getContainerFragment reads
 * these extras into fields and passes them to a RefreshAndLoadMoreFragment driven by
 * BlogDetailFragmentController. The controller is registered on EventBus only between onStart and
 * onStop, and during that time keyboard, close-bar and delete events reach it. Comments and
 * replies are sent through a lazily created BlogDetailApi, using the blogId read in
 * getContainerFragment.
 */
package com.evneren.gugu.modules.conference.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comment.controllers.BlogCommentController;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.event.CloseCommentBarEvent;
import com.evneren.gugu.modules.conference.activity.BlogDetailActivity;
import com.evneren.gugu.modules.conference.api.BlogDetailApi;
import com.evneren.gugu.modules.conference.event.BlogShowKbEvent;
import com.evneren.gugu.modules.conference.event.BlogUpdateEvent;
import com.evneren.gugu.modules.conference.event.FollowItemCommentEvent;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BlogDetailActController extends BlogDetailActivity.AbsBlogDetailController {
    /**
     * Screen types stored in the "type" extra and passed on to the fragment.
     */
    public static final int TYPE_CLUB = 1;
    public static final int TYPE_SQUARE = 2;
    // 打开评论框
    public static final int MODE_COMMENT = 0x0b;
    // 打开回复框
    public static final int MODE_REPLY = 0x0c;
    // 正常
    public static final int MODE_NORMAL = 0x0d;
    private String blogId;
    private String commentId;
    private int type;
    private BlogDetailApi blogDetailApi;

    /**
     * Opening a blog without a reply target passes an empty comment id.
     */
    public static void openInClub(Context context, String blogId, int mode) {
        open(context, blogId, "", TYPE_CLUB, mode);
    }

    public static void openInSquare(Context context, String blogId, int mode) {
        open(context, blogId, "", TYPE_SQUARE, mode);
    }

    /**
     * Replying always uses MODE_REPLY, and the caller chooses the screen type.
     */
    public static void openReply(Context context, String blogId, String comment_id, int type) {
        open(context, blogId, comment_id, type, MODE_REPLY);
    }

    private static void open(Context context, String blogId, String comment_id, int type, int mode) {
        Intent intent = new Intent();
        // The controller class is attached to the intent before its target class is set, so
        // BlogDetailActivity can tell which controller to build.
        intent = ControllerBuilder.attachControllerToIntent(intent, BlogDetailActController.class);
        intent.setClass(context, BlogDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("weibo_id", blogId);
        intent.putExtra("comment_id", comment_id);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.blog_detail_title;
    }

    @Override
    public Fragment getContainerFragment() {
        // Reads the launch extras into fields that onSendComment and onClickComment use later, so
        // this must run before either of them. Missing type or mode extras default to 0.
        blogId = viewHandler.getActivity().getIntent().getStringExtra("weibo_id");
        commentId = viewHandler.getActivity().getIntent().getStringExtra("comment_id");
        type = viewHandler.getActivity().getIntent().getIntExtra("type", 0);
        int mode = viewHandler.getActivity().getIntent().getIntExtra("mode", 0);

        Bundle args = new Bundle();
        args.putString("weibo_id", blogId);
        args.putString("comment_id", commentId);
        args.putInt("type", type);
        args.putInt("mode", mode);
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(BlogDetailFragmentController.class, args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Each start resets the comment bar to plain comment mode, not reply mode.
        viewHandler.setCommentBarByReply(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means events posted while the screen is stopped do not reach this
        // controller.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Results delivered to the activity are forwarded to the first fragment held by the
        // fragment manager, which is the detail fragment this controller creates.
        List<Fragment> fragments = viewHandler.getActivity().getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            Fragment fragment = fragments.get(0);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        viewHandler.closeAndClearKeyBoard(true);
        // The finish is delayed by 300 ms so the keyboard can close first. Returning true tells
        // the caller the back press was handled here.
        viewHandler.getActivity().runDelayed(new Runnable() {
            @Override
            public void run() {
                viewHandler.getActivity().finish();
            }
        }, 300);
        return true;
    }

    @Override
    public void onSendComment(final CommentData commentData, final String comment) {
        if (blogDetailApi == null) {
            blogDetailApi = BlogDetailApi.getApi(viewHandler.getActivity());
        }

        PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(blogId);
        postCommentData.setMessage(comment);
        // The reply id comes from the passed comment data, so commentData must not be null.
        postCommentData.setReplyID(commentData.getComment_id());

        blogDetailApi.comment(postCommentData, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(final ApiResult apiResult) {
                UmengTrackUtils.blogCommentSuccess();
                CreateUtils.trace(BlogDetailActController.this, "onReplySuccess() 评论成功", viewHandler.getActivity().getString(R.string.commented_succeed));
                viewHandler.closeAndClearKeyBoard(true);

                // Only a new comment posts update events: BlogUpdateEvent, and
                // FollowItemCommentEvent carrying this blog's id. A reply only tracks the event
                // and closes the keyboard.
                EventBus.getDefault().post(new BlogUpdateEvent());

                FollowItemCommentEvent followItemEvent = new FollowItemCommentEvent();
                followItemEvent.setId(blogId);
                EventBus.getDefault().post(followItemEvent);
            }

            @Override
            public void onReplySuccess(final ApiResult apiResult) {
                UmengTrackUtils.blogReplySuccess();

                viewHandler.closeAndClearKeyBoard(true);
                CreateUtils.trace(BlogDetailActController.this, "onReplySuccess() 回复成功", viewHandler.getActivity().getString(R.string.reply_succeed));
            }

            @Override
            public void onFail(final Exception e, final String errMsg) {

            }
        });
    }

    @Override
    public void onClickComment() {
        // Unregistered users go to the welcome screen instead of the comment screen.
        if (Settings.isRegistered()) {
            BlogCommentController.openBlogCommentForResult(viewHandler.getActivity(), blogId);
        }
        else {
            WelcomeActivity.openWelcome(viewHandler.getActivity(), true);
        }
    }

    @Subscribe
    public void onShowKeyboard(BlogShowKbEvent event) {
        // A show event switches the bar to reply mode and opens the keyboard for the given name
        // and comment. A hide event closes it with false, while every other close in this
        // controller passes true.
        if (event.isShowKeyboard()) {
            viewHandler.setCommentBarByReply(true);
            viewHandler.showKeyBoard(event.getReplyName(), event.getCommentData());
        }
        else {
            viewHandler.closeAndClearKeyBoard(false);
        }
    }

    @Subscribe
    public void onCloseCommentBarEvent(CloseCommentBarEvent event) {
        viewHandler.closeAndClearKeyBoard(true);
    }

    /**
     * 帖子 删除
     */
    @Subscribe
    public void OnResult(WeiboEvent event) {
        // When the blog is deleted, the screen closes the same way as a back press, with the
        // keyboard closed and a delayed finish.
        if (event.type.equals(WeiboModel.DELETE_WEIBO)) {
            this.onBackPressed();
        }
    }
}
