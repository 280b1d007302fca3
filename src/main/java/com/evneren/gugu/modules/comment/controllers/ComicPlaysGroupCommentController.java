/*
 * Drives a two-tab comment screen for the item named by the "extra_serial_id" extra. Both comment
 * fragments are built up front in the constructor and served through a pager adapter that is
 * created on first use. While the controller is started it is registered on the default EventBus.
 * A ResultCommentEvent updates the count and JSON that onBackPressed hands back to the caller. A
 * SendCommentEvent posts a comment or reply through CommentPlaysGroupApi and then answers with
 * close and refresh events.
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
import com.evneren.gugu.modules.comment.api.CommentPlaysGroupApi;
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
 * 剧本评论列表
 */
public class ComicPlaysGroupCommentController extends CommentActivity.AbsCommentController {

    /**
     * Holds the pages in tab order: index 0 is the newest list and index 1 is the hot list. The
     * adapter reads this array directly, so its length sets the page count.
     */
    private Fragment[] fragments = new Fragment[2];

    /**
     * Tab title resources, indexed in step with fragments. Adding a page needs an entry here too,
     * or getPageTitle goes out of bounds.
     */
    private int[] titlesRes = new int[]{
            R.string.pf_top_newest,
            R.string.gugu_hot
    };

    private final String userID;
    private ComicScriptCommentAdapter mAdapter;
    /**
     * Index of the page last shown, starting at 0. onPageSelected uses it to close the comment bar
     * of the page being left.
     */
    private int currentPosition;

    /**
     * 评论剧本接口
     */
    private CommentPlaysGroupApi commentPlaysGroupApi;

    // Activity finish时使用，用于更新评论列表
    private String resultCommentCount;// 评论条数
    /**
     * Both result fields stay null until a ResultCommentEvent arrives; until then onBackPressed
     * puts null extras into the result.
     */
    private String resultCommentData;// 评论数据

    public ComicPlaysGroupCommentController(FragmentActivity activity) {
        commentPlaysGroupApi = new CommentPlaysGroupApi();

        // The serial ID and author ID come from the launching intent and are passed to both
        // fragments. A missing extra is passed on as null.
        String serialID = activity.getIntent().getStringExtra("extra_serial_id");
        userID = activity.getIntent().getStringExtra("authorId");
        String commentH5Reply = activity.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        // Only the first (newest) page receives the reply target, and only when the extra is
        // non-empty and not "0". For example, "0" or an absent extra picks the three-argument
        // factory. The code 41 used here is the same code carried by the close and refresh events
        // posted after a successful comment.
        if (TextUtils.isEmpty(commentH5Reply) || "0".equals(commentH5Reply)) {
            fragments[0] = CommentV3Fragment.newComicPlaysGroupFragment(serialID, userID, 41);
        } else {
            fragments[0] = CommentV3Fragment.newComicPlaysGroupFragment(serialID, userID, 41, commentH5Reply);
        }

        // The hot page uses code 42 and never receives the reply target.
        fragments[1] = CommentV3Fragment.newComicPlaysGroupFragment(serialID, userID, 42);
    }

    @Override
    public boolean onBackPressed() {
        // Packs whatever the last ResultCommentEvent delivered into the result intent, sets result
        // code 1 and finishes. Returning true reports the back press as handled here.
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
        // Paired with unregister in onStop, so the subscriber methods below run only while the
        // screen is started. EventBus throws if the same object is registered twice without
        // unregistering.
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
        // Runs on the main thread. Each comment is prepared with setLevel and setReply_to before
        // the list is serialized, so the returned JSON reflects those calls. A null list in the
        // event would throw in the loop.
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
    public void onSendCommentEvent(final SendCommentEvent event) {
        CommentData data = event.getData();
        String newMsg = event.getNewMsg();
        // Cuts the reply-name length off the front of the message. With a length of 4 and "@Ann
        // hi", newMsg becomes " hi". A length larger than the message makes substring throw.
        if (data.getReplyNameLength() > 0) {
            newMsg = newMsg.substring(data.getReplyNameLength());
        }

        // The loading dialog is shown only when the host is a BaseActivity, and each callback
        // below dismisses it under the same check.
        if (mViewHandler.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
        }

        // 调用接口
        if (commentPlaysGroupApi != null) {
            // Targets the script ID held by the view handler and sends the event's comment ID as
            // the reply ID.
            PostCommentData postData = new PostCommentData();
            postData.setID(mViewHandler.getComicScriptID());
            postData.setMessage(newMsg);
            postData.setReplyID(data.getComment_id());

            commentPlaysGroupApi.comicScriptAddComment(postData, new IBlogCommentCallback() {
                @Override
                public void onCommentSuccess(ApiResult apiResult) {
                    // Only the comment path posts a refresh as well as a close; both events carry
                    // 41, matching the newest page.
                    AnalyticsUtil.trackEvent("sy83");

                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }

                    CreateUtils.trace(ComicPlaysGroupCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));

                    // 评论成功后，关闭评论框
                    EventBus.getDefault().post(new CloseCommentBarEvent(41));

                    // 评论成功后，刷新评论列表
                    EventBus.getDefault().post(new CommentRefreshEvent(41));
                }

                @Override
                public void onReplySuccess(ApiResult apiResult) {
                    // A reply only closes the comment bar; the list is not refreshed.
                    AnalyticsUtil.trackEvent("sy86");

                    if (mViewHandler.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }

                    CreateUtils.trace(ComicPlaysGroupCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));

                    // 发送评论成功后，关闭评论框
                    EventBus.getDefault().post(new CloseCommentBarEvent(41));
                }

                @Override
                public void onFail(Exception e, String message) {
                    // On failure only the dialog is dismissed; the bar stays open and nothing is
                    // refreshed.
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
        // Created once and cached, so every call returns the same adapter over the same two
        // fragment objects.
        if (mAdapter == null) {
            mAdapter = new ComicScriptCommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // The close event carries the index of the page being left, so it must be posted before
        // currentPosition is overwritten. Only selecting the hot page (index 1) is tracked.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;

        if (position == 1) { // 点击热门tab页
            AnalyticsUtil.trackEvent("sy84");
        }
    }

    public class ComicScriptCommentAdapter extends FragmentStatePagerAdapter {
        public ComicScriptCommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in the constructor instead of creating new ones.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks the title up through the activity's resources, so the view handler must
            // already have an activity.
            return mViewHandler.getActivity().getResources().getString(titlesRes[position]);
        }
    }
}
