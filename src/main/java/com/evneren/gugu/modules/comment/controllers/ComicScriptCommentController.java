/*
 * Drives the two-tab (newest and hot) script comment screen for the item named by
 * "extra_serial_id". Both fragments are built in the constructor and handed out by a cached pager
 * adapter. While the controller is started it listens on the default EventBus. A
 * ResultCommentEvent stores the count and serialized comments returned when the user backs out. A
 * SendCommentEvent sends a comment or reply through the CommentV2Api obtained for the activity,
 * then posts close and, for new comments, refresh events.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.event.CloseCommentBarEvent;
import com.evneren.gugu.modules.comment.event.CommentRefreshEvent;
import com.evneren.gugu.modules.comment.event.ResultCommentEvent;
import com.evneren.gugu.modules.comment.event.SendCommentEvent;
import com.evneren.gugu.modules.comment.fragments.CommentV3Fragment;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 剧本评论列表 (包含最新页和热门页)
 */
public class ComicScriptCommentController extends CommentActivity.AbsCommentController {

    /**
     * Pages in tab order, 0 newest and 1 hot. The adapter's count and items come straight from
     * this array.
     */
    private Fragment[] fragments = new Fragment[2];

    /**
     * Title resources matching fragments index for index; the two arrays must keep the same
     * length.
     */
    private int[] titlesRes = new int[]{
            R.string.pf_top_newest,
            R.string.gugu_hot
    };

    private CommentV2Api commentV2Api;
    private final String userID;
    private ComicScriptCommentAdapter mAdapter;
    /**
     * Last shown page index, starting at 0. It is read by onPageSelected before being replaced.
     */
    private int currentPosition;

    // Activity finish时使用，用于更新评论列表
    private String resultCommentCount;// 评论条数
    /**
     * Null until a ResultCommentEvent arrives, in which case the result intent carries null
     * extras.
     */
    private String resultCommentData;// 评论数据

    public ComicScriptCommentController(FragmentActivity activity) {
        commentV2Api = CommentV2Api.getCommentApi(activity);

        String serialID = activity.getIntent().getStringExtra("extra_serial_id");
        userID = activity.getIntent().getStringExtra("authorId");
        String commentH5Reply = activity.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        // The comment-task flag defaults to false and is passed to both pages, unlike the reply
        // target.
        boolean isCommentTask = activity.getIntent().getBooleanExtra("key_is_comment_task", false);
        // The newest page gets the reply target only when the extra is non-empty and not "0". An
        // absent value or "0" selects the factory without it. Code 31 is reused by the close and
        // refresh events after a successful comment.
        if (TextUtils.isEmpty(commentH5Reply) || "0".equals(commentH5Reply)) {
            fragments[0] = CommentV3Fragment.newComicScriptFragment(serialID, userID, 31, isCommentTask);
        } else {
            fragments[0] = CommentV3Fragment.newComicScriptFragment(serialID, userID, 31, commentH5Reply, isCommentTask);
        }

        // The hot page is built with code 32 and no reply target.
        fragments[1] = CommentV3Fragment.newComicScriptFragment(serialID, userID, 32, isCommentTask);
    }

    @Override
    public boolean onBackPressed() {
        // Returns the last stored count and JSON with result code 1, finishes the activity and
        // reports the back press as consumed.
        Intent intent = new Intent();

        intent.putExtra("ResultCommentCount", resultCommentCount);
        intent.putExtra("ResultCommentData", resultCommentData);

        mViewHandler.getActivity().setResult(1, intent);
        mViewHandler.getActivity().finish();

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while the screen is stopped
        // are missed. A second register without unregister makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取评论回调的评论信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultEvent(ResultCommentEvent event) {
        // Each comment goes through setLevel and setReply_to before the list becomes JSON, so the
        // serialized data includes their effect. A null list would throw in the loop.
        resultCommentCount = event.getCommentCount();
        List<CommentData> commentData = event.getCommentData();
        for (CommentData data : commentData) {
            data.setLevel();
            data.setReply_to();
        }

        resultCommentData = JSONHelper.toJson(commentData);
        CreateUtils.trace(this, "mingyue onResultEvent resultCommentData = " + resultCommentData);
        CreateUtils.trace(this, "mingyue onResultEvent resultCommentCount = " + resultCommentCount);
    }

    /**
     * 获取评论内容，发送评论
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendCommentEvent(SendCommentEvent event) {
        CommentData data = event.getData();
        String newMsg = event.getNewMsg();
        // Drops the first getReplyNameLength characters. For example, length 4 turns "@Ann hi"
        // into " hi"; a length beyond the message makes substring throw.
        if (data.getReplyNameLength() > 0) {
            newMsg = newMsg.substring(data.getReplyNameLength());
        }

        // Shown only for a BaseActivity host; every callback dismisses it under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }

        // 调用接口
        if (commentV2Api != null) {
            // The request targets the view handler's script ID and uses the event's comment ID as
            // the reply ID.
            PostCommentData postData = new PostCommentData();
            postData.setID(mViewHandler.getComicScriptID());
            postData.setMessage(newMsg);
            postData.setReplyID(data.getComment_id());

            commentV2Api.comicScriptAddComment(postData, new IBlogCommentCallback() {
                @Override
                public void onCommentSuccess(ApiResult apiResult) {
                    // A new comment closes the bar and refreshes the list, both with code 31 for
                    // the newest page. No analytics event is tracked here.
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }

                    CreateUtils.trace(ComicScriptCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));

                    // 评论成功后，关闭评论框
                    EventBus.getDefault().post(new CloseCommentBarEvent(31));

                    // 评论成功后，刷新评论列表
                    EventBus.getDefault().post(new CommentRefreshEvent(31));

                }

                @Override
                public void onReplySuccess(ApiResult apiResult) {
                    // A reply closes the bar but does not refresh the list.
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }

                    CreateUtils.trace(ComicScriptCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));

                    // 发送评论成功后，关闭评论框
                    EventBus.getDefault().post(new CloseCommentBarEvent(31));
                }

                @Override
                public void onFail(Exception e, String message) {
                    // Failure only removes the dialog; the bar and list are left as they are.
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public String getTitleBarTitle() {
        return mViewHandler.getActivity().getResources().getString(R.string.comic_script_comment_title_bar);
    }

    @Override
    public void setCurrentPage(int index) {
        //no action
    }

    @Override
    public FragmentStatePagerAdapter getPagerAdapter() {
        // Built on first call and then reused, so the pager always works over the same two
        // fragments.
        if (mAdapter == null) {
            mAdapter = new ComicScriptCommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // Posted with the old index before currentPosition changes, so the page being left gets
        // the close event. Only the hot tab (index 1) is tracked.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;

        if (position == 1) { // 点击热门tab页
            AnalyticsUtil.trackEvent("sy103");
        }
    }

    public class ComicScriptCommentAdapter extends FragmentStatePagerAdapter {
        public ComicScriptCommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instances made in the constructor rather than new fragments.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves titles through the activity's resources, so the view handler must already
            // have an activity.
            return mViewHandler.getActivity().getResources().getString(titlesRes[position]);
        }
    }
}
