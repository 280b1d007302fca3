/*
 * Controller plugged into BlogDetailActivity that lists a blog's hot comments in a
 * refresh-and-load-more fragment and lets the user reply to one of them. open() tags an intent
 * with this controller class and puts the blog id under "weibo_id", and getContainerFragment reads
 * that id back and hands it to the fragment. While started, it listens on EventBus for keyboard
 * events that show or hide the reply bar. onSendComment posts the text through BlogDetailApi, and
 * either kind of success hides the bar.
 */
package com.evneren.gugu.modules.conference.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.BlogDetailActivity;
import com.evneren.gugu.modules.conference.api.BlogDetailApi;
import com.evneren.gugu.modules.conference.event.BlogShowHotKbEvent;
import com.evneren.gugu.modules.conference.event.BlogUpdateEvent;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 微博
 * <p/>
 * 热门评论界面Activity控制器
 */
public class BlogHotCommentActController extends BlogDetailActivity.AbsBlogDetailController {
    /**
     * Created lazily on the first send and reused for later sends.
     */
    private BlogDetailApi blogDetailApi;
    /**
     * Set only in getContainerFragment, so a send made before that method has run would post a
     * null id.
     */
    private String blogId;

    /**
     * 供外部跳转用
     */
    public static void open(final Fragment fragment, String blogId, final int requestCode) {
        // The controller class is attached to the intent itself, and the blog id goes under the
        // same "weibo_id" key that getContainerFragment reads.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), BlogHotCommentActController.class);
        intent.setClass(fragment.getActivity(), BlogDetailActivity.class);
        intent.putExtra("weibo_id", blogId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getTitleBarText() {
        return R.string.blog_hot_comment_title;
    }

    @Override
    public Fragment getContainerFragment() {
        //隐藏底部评论框
        viewHandler.showCommentBar(false);

        //获取微博id
        Intent intent = viewHandler.getActivity().getIntent();
        blogId = intent.getStringExtra("weibo_id");

        //实例一个Fragment
        Bundle argument = new Bundle();
        argument.putString("weibo_id", blogId);
        // The list content comes from BlogHotCommentFragmentController, which gets the blog id
        // through this argument bundle.
        Fragment fragment = RefreshAndLoadMoreFragment.newInstance(BlogHotCommentFragmentController.class, argument);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so keyboard events reach this controller only
        // between start and stop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is closed first, and the activity is finished 300 ms later on a delayed
        // runnable.
        viewHandler.closeAndClearKeyBoard(true);
        viewHandler.getActivity().runDelayed(new Runnable() {
            @Override
            public void run() {
                viewHandler.getActivity().finish();
            }
        }, 300L);
        return true;
    }

    /**
     * 显示或隐藏回复键盘
     */
    @Subscribe
    public void onShowKeyboard(BlogShowHotKbEvent event) {
        // Showing puts the bar into reply mode and passes the target comment on, so a later send
        // knows which comment it answers; hiding clears the keyboard before removing the bar.
        if (event.isShowKeyboard()) {
            viewHandler.showCommentBar(true);
            viewHandler.setCommentBarByReply(true);
            viewHandler.showKeyBoard(event.getReplyName(), event.getCommentData());
        } else {
            viewHandler.closeAndClearKeyBoard(false);
            viewHandler.showCommentBar(false);
        }
    }

    @Override
    public void onClickComment() {
        //空方法
    }

    @Override
    public void onSendComment(CommentData commentData, String comment) {
        if (blogDetailApi == null) {
            blogDetailApi = BlogDetailApi.getApi(viewHandler.getActivity());
        }

        final PostCommentData param = new PostCommentData();
        param.setID(blogId);//微博 id
        param.setMessage(comment);//评论内容
        // commentData is read here without a null check, so the caller must pass the comment being
        // replied to.
        param.setReplyID(commentData.getComment_id());

        // Both success paths close the keyboard and hide the bar, and each records its own
        // tracking event.
        blogDetailApi.comment(param, new IBlogCommentCallback() {
            @Override
            public void onFail(Exception e, String errorMessage) {

            }

            @Override
            public void onCommentSuccess(ApiResult result) {
                UmengTrackUtils.blogCommentSuccess();

                CreateUtils.trace(BlogHotCommentActController.this, "onReplySuccess() 评论成功", viewHandler.getActivity().getString(R.string.commented_succeed));
                viewHandler.closeAndClearKeyBoard(true);
                viewHandler.showCommentBar(false);

                //发送微博更新事件
                EventBus.getDefault().post(new BlogUpdateEvent());
            }

            @Override
            public void onReplySuccess(ApiResult result) {
                UmengTrackUtils.blogReplySuccess();

                viewHandler.closeAndClearKeyBoard(true);
                viewHandler.showCommentBar(false);
                CreateUtils.trace(BlogHotCommentActController.this, "onReplySuccess() 回复成功", viewHandler.getActivity().getString(R.string.reply_succeed));

            }
        });
    }
}
