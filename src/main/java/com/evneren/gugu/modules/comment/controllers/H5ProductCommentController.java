/*
 * Hosts a two-tab comment screen for an item whose serial id comes from the launching intent, and
 * posts new comments or replies through CommentProductApi. The constructor builds both tab
 * fragments up front, and the nested adapter hands them to the pager by index. While started, the
 * controller listens on the default EventBus. Result events update the count and the JSON snapshot
 * that onBackPressed returns to the caller. Send events trigger the network post, whose callbacks
 * close the input bar and, for new comments only, ask the list to refresh.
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
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentProductApi;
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

public class H5ProductCommentController extends CommentActivity.AbsCommentController {

    /**
     * Filled in the constructor. Its length sets the adapter's page count, so it must match
     * titlesRes, which getPageTitle indexes by the same position.
     */
    private Fragment[] fragments = new Fragment[2];
    private int[] titlesRes = new int[]{
            R.string.pf_top_newest,
            R.string.gugu_hot
    };
    /**
     * Last count and JSON-serialised comment list from a ResultCommentEvent. Both stay null until
     * one arrives, and onBackPressed returns them as they are.
     */
    private String resultCommentCount;
    private String resultCommentData;
    private ComicScriptCommentAdapter mAdapter;
    /**
     * Index of the page currently shown. It starts at 0 and is updated in onPageSelected.
     */
    private int currentPosition;


    private CommentProductApi commentPlaysGroupApi;

    public H5ProductCommentController(FragmentActivity activity) {
        commentPlaysGroupApi = new CommentProductApi();
        Intent originIntent = activity.getIntent();
        String serialId = originIntent.getStringExtra("extra_serial_id");
        String authorId = originIntent.getStringExtra("authorId");

        //先判断回复
        String replytoId = originIntent.getStringExtra(Constants.KEY_H5_REPLYTO);
        // A reply target counts only when it is non-empty and not the string "0". In that case the
        // first tab's fragment is built with it; for null, "" or "0" the variant without it is
        // used. The second tab never receives it.
        if (!TextUtils.isEmpty(replytoId) && !"0".equals(replytoId)) {
            fragments[0] = CommentV3Fragment.newDreamFragment(serialId, authorId, 45, replytoId);
        } else {
            fragments[0] = CommentV3Fragment.newDreamFragment(serialId, authorId, 45);
        }
        fragments[1] = CommentV3Fragment.newDreamFragment(serialId, authorId, 46);
    }

    @Override
    public String getTitleBarTitle() {
        // Returns a fixed literal rather than a string resource, unlike the pager titles.
        return "触漫出品评论";
    }

    @Override
    public boolean onBackPressed() {
        // Hands the cached count and JSON back to the caller with result code 1. It then finishes
        // the activity and returns true to report the press as handled.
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
        // Registration is paired with onStop, so events posted while the screen is stopped are not
        // delivered here.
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
        // Each comment is normalised through setLevel and setReply_to before serialising, so the
        // JSON returned on back press reflects those fields.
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
        // Strips the reply-name prefix from the front of the text: with a length of 4, "ABC:hello"
        // becomes "hello". A length of 0 leaves the message untouched.
        if (data.getReplyNameLength() > 0) {
            msg = msg.substring(data.getReplyNameLength());
        }
        // The loading dialog is only available on BaseActivity hosts. Each callback below
        // dismisses it under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }
        //发表评论
        if (commentPlaysGroupApi != null) {
            PostCommentData postCommentData = new PostCommentData();
            postCommentData.setID(mViewHandler.getComicScriptID());
            postCommentData.setMessage(msg);
            // The target's comment id goes in as the reply id. The API then reports back through
            // either onCommentSuccess or onReplySuccess.
            postCommentData.setReplyID(data.getComment_id());
            commentPlaysGroupApi.comicScriptAddComment(postCommentData, new IBlogCommentCallback() {
                @Override
                public void onCommentSuccess(ApiResult apiResult) {
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                    CreateUtils.trace(H5ProductCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));
                    // Closes the input bar and, only for a new comment, asks the lists to reload.
                    // The reply path below posts just the close event.
                    EventBus.getDefault().post(new CloseCommentBarEvent(45));
                    EventBus.getDefault().post(new CommentRefreshEvent(45));
                }

                @Override
                public void onReplySuccess(ApiResult apiResult) {
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                    CreateUtils.trace(H5ProductCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));
                    EventBus.getDefault().post(new CloseCommentBarEvent(45));
                }

                @Override
                public void onFail(Exception e, String msg) {
                    // Failure only dismisses the dialog. Nothing is posted on the bus, so the
                    // input bar is left as it is.
                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                }
            });
        }
    }


    @Override
    public FragmentStatePagerAdapter getPagerAdapter() {
        if (mAdapter == null) {
            // Created once and reused, so repeated calls return the same adapter over the same
            // fragments.
            mAdapter = new ComicScriptCommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // Posts the index of the page being left before storing the new one. Moving from tab 0 to
        // tab 1 sends 0, then currentPosition becomes 1.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;
    }

    @Override
    public void setCurrentPage(int position) {

    }

    /**
     * 剧本评论薄适配器
     */
    public class ComicScriptCommentAdapter extends FragmentStatePagerAdapter {
        public ComicScriptCommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance rather than creating one. The position must be below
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
