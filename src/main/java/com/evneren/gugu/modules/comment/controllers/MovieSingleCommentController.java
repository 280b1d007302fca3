/*
 * Hosts a two-tab comment screen for a single movie and posts comments or replies through
 * CommentMovieSingleApi. It takes the serial id, author id, reply target and comment-task flag
 * from the launching intent. Both tab fragments are built in the constructor and served by index
 * from the nested adapter. Between onStart and onStop it listens on the default EventBus. A
 * ResultCommentEvent updates the count and JSON list that onBackPressed returns to the caller, and
 * a SendCommentEvent triggers the post, whose callbacks close the input bar and, for new comments,
 * request a list refresh. Switching to the second tab is also reported to analytics.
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
import com.evneren.gugu.modules.comment.api.CommentMovieSingleApi;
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

public class MovieSingleCommentController extends CommentActivity.AbsCommentController {

    /**
     * Author id read once from the intent's "authorId" extra and handed to both fragments. It is
     * null if the extra is absent.
     */
    private final String userID;
    /**
     * Its length sets the page count, so titlesRes must have a title for each index.
     */
    private Fragment[] fragments = new Fragment[2];
    private int[] titlesRes = new int[]{R.string.pf_top_newest, R.string.gugu_hot};
    /**
     * Stays null until a ResultCommentEvent arrives, and onBackPressed returns it unchanged, as it
     * does the comment data below.
     */
    private String resultCommentCount;
    private String resultCommentData;
    private ComicScriptCommentAdapter mAdapter;
    private int currentPosition;

    private CommentMovieSingleApi commentApi;

    public MovieSingleCommentController(FragmentActivity activity) {
        commentApi = new CommentMovieSingleApi();
        Intent originIntent = activity.getIntent();
        String serialId = originIntent.getStringExtra("extra_serial_id");
        userID = originIntent.getStringExtra("authorId");
        String replytoId = originIntent.getStringExtra(Constants.KEY_H5_REPLYTO);
        // Defaults to false when the extra is missing. It is passed to all tab fragments alike.
        boolean isCommentTask = originIntent.getBooleanExtra("key_is_comment_task", false);
        // A reply target is used only when it is non-empty and not "0", and then only the first
        // tab receives it. For null, "" or "0" the variant without it is built.
        if (!TextUtils.isEmpty(replytoId) && !"0".equals(replytoId)) {
            fragments[0] = CommentV3Fragment.newMovieFragment(serialId, userID, 50, replytoId, isCommentTask);
        } else {
            fragments[0] = CommentV3Fragment.newMovieFragment(serialId, userID, 50, isCommentTask);
        }
        fragments[1] = CommentV3Fragment.newMovieFragment(serialId, userID, 51, isCommentTask);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        // Returns the cached count and JSON under result code 1, finishes the activity and returns
        // true to mark the press as handled.
        intent.putExtra("ResultCommentCount", resultCommentCount);
        intent.putExtra("ResultCommentData", resultCommentData);
        mViewHandler.getActivity().setResult(1, intent);
        mViewHandler.getActivity().finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so result and send events are received only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultEvent(ResultCommentEvent event) {
        resultCommentCount = event.getCommentCount();
        List<CommentData> allData = event.getCommentData();
        // setLevel and setReply_to run on each comment before serialising, so the JSON handed back
        // on back press includes their effect.
        for (CommentData commentData : allData) {
            commentData.setLevel();
            commentData.setReply_to();
        }
        resultCommentData = JSONHelper.toJson(allData);
        CreateUtils.trace(this, "zhiwei onResultEvent resultCommentData = " + resultCommentData);
        CreateUtils.trace(this, "zhiwei onResultEvent resultCommentCount = " + resultCommentCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendCommentEvent(SendCommentEvent event) {
        CommentData data = event.getData();
        String msg = event.getNewMsg();
        // Cuts the reply-name prefix off the text: with a length of 4, "ABC:hello" is sent as
        // "hello", while a length of 0 leaves it whole.
        if (data.getReplyNameLength() > 0) {
            msg = msg.substring(data.getReplyNameLength());
        }
        // Dialog calls are guarded because only BaseActivity hosts offer them. Each callback
        // dismisses the dialog under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }
        if (commentApi != null) {
            PostCommentData postCommentData = new PostCommentData();
            postCommentData.setID(mViewHandler.getComicScriptID());
            postCommentData.setMessage(msg);
            // The target's comment id becomes the reply id. The API decides whether
            // onCommentSuccess or onReplySuccess runs.
            postCommentData.setReplyID(data.getComment_id());
            commentApi.movieSingleAddComment(postCommentData, new IBlogCommentCallback() {
                @Override
                public void onCommentSuccess(ApiResult apiResult) {
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                    CreateUtils.trace(MovieSingleCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));
                    // A new comment closes the input bar and triggers a list refresh. A reply
                    // below only closes the bar, and failure only hides the dialog.
                    EventBus.getDefault().post(new CloseCommentBarEvent(50));
                    EventBus.getDefault().post(new CommentRefreshEvent(50));
                }

                @Override
                public void onReplySuccess(ApiResult apiResult) {
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                    CreateUtils.trace(MovieSingleCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));
                    EventBus.getDefault().post(new CloseCommentBarEvent(50));
                }

                @Override
                public void onFail(Exception e, String msg) {
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public String getTitleBarTitle() {
        // Unlike the hard-coded titles in other controllers, this title comes from a resource
        // looked up through the host activity, so mViewHandler must be non-null by the time it is
        // called.
        return mViewHandler.getActivity().getResources().getString(R.string.movie_comment_title_bar);
    }

    @Override
    public FragmentStatePagerAdapter getPagerAdapter() {
        if (mAdapter == null) {
            // Built on first request and then reused over the same two fragments.
            mAdapter = new ComicScriptCommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // Sends the index of the page being left, then records the new one. Going from tab 0 to
        // tab 1 posts 0 and sets currentPosition to 1.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;
        // Only arriving at the second tab is tracked; returning to the first sends nothing.
        if (position == 1) {
            AnalyticsUtil.trackEvent("sy68");
        }
    }

    @Override
    public void setCurrentPage(int position) {

    }

    public class ComicScriptCommentAdapter extends FragmentStatePagerAdapter {
        ComicScriptCommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance built in the constructor. The position must stay below
            // getCount.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mViewHandler.getActivity().getResources().getString(titlesRes[position]);
        }
    }
}
