/*
 * Hosts a two-tab comment screen for one comic that is opened from a web page, and hands the
 * latest comment and reward state back to the caller when the user leaves. The constructor reads
 * the comic, author and reply target from the launching intent and builds both tab fragments up
 * front. The nested pager adapter only serves those fragments. Between onStart and onStop the
 * controller listens on EventBus. Result events cache serialized JSON that onBackPressed returns,
 * and a question-id event stores the id later used for reward answers. Send and answer events show
 * a loading dialog, call the server on a pool thread, then post refresh and close-bar events for
 * the tabs.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentRewardApi;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.event.AnswerRewardEvent;
import com.evneren.gugu.modules.comment.event.CloseCommentBarEvent;
import com.evneren.gugu.modules.comment.event.CommentRefreshEvent;
import com.evneren.gugu.modules.comment.event.RefreshRewardEvent;
import com.evneren.gugu.modules.comment.event.ResultCommentEvent;
import com.evneren.gugu.modules.comment.event.ResultRewardQuestionEvent;
import com.evneren.gugu.modules.comment.event.SendCommentEvent;
import com.evneren.gugu.modules.comment.event.UpdateQuestionIdEvent;
import com.evneren.gugu.modules.comment.fragments.CommentV3Fragment;
import com.evneren.gugu.modules.conference.event.FollowItemCommentEvent;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class H5CommentController extends CommentActivity.AbsCommentController {

    private CommentV2Api commentV2Api;
    private CommentRewardApi commentRewardApi;
    private H5CommentAdapter mAdapter;
    /**
     * Title resources by tab index: entry i labels fragments[i], so both arrays must keep the same
     * length and order.
     */
    private int[] titlesRes = {R.string.pf_top_newest, R.string.gugu_hot};
    /**
     * These cached results are returned by onBackPressed. They start empty, so leaving before any
     * result event returns empty strings.
     */
    private String resultCommentData = "";
    private String resultCommentCount = "";
    private String resultRewardData = "";
    private int currentPosition = 0;
    /**
     * Set only by UpdateQuestionIdEvent and sent with every reward answer; until that event
     * arrives, answers go out with an empty id.
     */
    private String questionId = "";
    private final String userID;

    /**
     * Built once in the constructor; the adapter returns these same instances instead of creating
     * fragments on demand.
     */
    private Fragment[] fragments = new Fragment[2];

    public H5CommentController(FragmentActivity activity) {
        commentV2Api = CommentV2Api.getCommentApi(activity);
        commentRewardApi = CommentRewardApi.getRewardApi(activity);
        CreateUtils.trace(this, "H5CommentController() questionId = " + questionId);
        String comicId = activity.getIntent().getStringExtra(Constants.KEY_H5_COMIC_ID);
        userID = activity.getIntent().getStringExtra("authorId");

        String replyto = activity.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        boolean commentTask = activity.getIntent().getBooleanExtra("key_is_comment_task", false);
        // A reply target other than empty or "0" builds the first tab through the skip variant,
        // which also receives the reply id; for example, replyto "0" falls through to the plain
        // fragment. The values 10 and 11 are the comment types of the two tabs, and 10 is reused
        // in the events posted after sending.
        if (!TextUtils.isEmpty(replyto) && !"0".equals(replyto)) {
            fragments[0] = CommentV3Fragment.newComicSkipFragment(comicId, 10, replyto, userID);
        } else {
            fragments[0] = CommentV3Fragment.newComicFragment(comicId, 10, userID, commentTask);
        }
        fragments[1] = CommentV3Fragment.newComicFragment(comicId, 11, userID, commentTask);
    }

    @Override
    public String getTitleBarTitle() {
        return mViewHandler.getActivity().getResources().getString(R.string.gugu_tasks_annunciate_text_tasks_comment);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ResultCommentCount", resultCommentCount);
        intent.putExtra("ResultCommentData", resultCommentData);
        intent.putExtra("ResultRewardData", resultRewardData);
        // Result code 1 carries the cached count, comment JSON and reward JSON back to the caller,
        // and the activity is finished here rather than by the host.
        mViewHandler.getActivity().setResult(1, intent);
        mViewHandler.getActivity().finish();
        return true;
    }

    @Override
    public void setCurrentPage(int currentPage) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribers in this class receive events only between onStart and onStop; the matching
        // unregister in onStop keeps EventBus from holding a stopped controller.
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
        List<CommentData> commentData = event.getCommentData();
        // Each item is updated with setLevel and setReply_to before serializing, so the returned
        // JSON carries those fields. The cached list is replaced on every event, not merged.
        for (CommentData data : commentData) {
            data.setLevel();
            data.setReply_to();
        }
        resultCommentData = JSONHelper.toJson(commentData);
        CreateUtils.trace(this, "onResultEvent resultCommentData = " + resultCommentData);
        CreateUtils.trace(this, "onResultEvent resultCommentCount = " + resultCommentCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultEvent(ResultRewardQuestionEvent event) {
        // The reward info is kept only as JSON, overwriting any earlier value.
        String rewardData = JSONHelper.toJson(event.getInfo());
        resultRewardData = rewardData;

        CreateUtils.trace(this, "onResultEvent resultRewardData = " + resultRewardData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdataQueationIdEvent(UpdateQuestionIdEvent event) {
        questionId = event.getQuestionId();
        CreateUtils.trace(this, "onUpdataQueationIdEvent questionId = " + questionId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendCommentEvent(final SendCommentEvent event) {
        // The dialog is shown here on the main thread while the network send runs on a pool
        // thread; the too-short path and each server callback dismiss it.
        if(mViewHandler.getActivity() instanceof BaseActivity){
            ((BaseActivity)mViewHandler.getActivity()).showLoadingDialog("", false, false);
        }
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                sendComment(event);
            }
        });
    }

    private void sendComment(SendCommentEvent event) {
        CommentData data = event.getData();
        String newMsg = event.getNewMsg();
        // A reply message starts with the reply name, which is cut off before the length check.
        // For example, a name length of 5 and "@Tom great work" leave "great work", which is 10
        // characters.
        if (data.getReplyNameLength() > 0) {
            newMsg = newMsg.substring(data.getReplyNameLength());
        }
        // Fewer than 5 characters after stripping, or nothing at all, is rejected locally with a
        // trace of the limit message, and no request is sent.
        if (TextUtils.isEmpty(newMsg) || newMsg.length() < 5) {
            // 至少5个字
            CreateUtils.trace(this, "评论至少5个字", mViewHandler.getActivity().getString(R.string.pro_comment_limit, 5));
            if(mViewHandler.getActivity() instanceof BaseActivity){
                ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
            }
            return;
        }
        if (commentV2Api == null) {
            return;
        }
        // The comic id comes from the view handler, not the intent, and the answered comment's id
        // is passed as the reply target. The API reports a new comment and a reply through
        // separate callbacks.
        commentV2Api.sendComment(mViewHandler.getComicId(), newMsg, data.getComment_id(), new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult apiResult) {
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
                CreateUtils.trace(H5CommentController.this, "sendComment comment success", mViewHandler.getActivity().getString(R.string.commented_succeed));
                // After a new comment, the bar of tab type 10 closes and that tab reloads. A
                // FollowItemCommentEvent carrying the comic id lets other listeners update for
                // this comic.
                EventBus.getDefault().post(new CloseCommentBarEvent(10));
                EventBus.getDefault().post(new CommentRefreshEvent(10));

                FollowItemCommentEvent event = new FollowItemCommentEvent();
                event.setId(mViewHandler.getComicId());
                EventBus.getDefault().post(event);


            }

            @Override
            public void onReplySuccess(ApiResult apiResult) {
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
                CreateUtils.trace(H5CommentController.this, "sendComment reply success", mViewHandler.getActivity().getString(R.string.reply_succeed));
                // A reply only closes the input bar; no refresh event is posted here.
                EventBus.getDefault().post(new CloseCommentBarEvent(10));
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Failure only dismisses the dialog; nothing else is posted.
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerRewardEvent(final AnswerRewardEvent event) {
        if(mViewHandler.getActivity() instanceof BaseActivity){
            ((BaseActivity)mViewHandler.getActivity()).showLoadingDialog("", false, false);
        }
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                String str = event.getNewMsg();
                // questionId is whatever the last UpdateQuestionIdEvent set, so that event must
                // come before the answer for the right question to be answered.
                commentRewardApi.answerReward(mViewHandler.getComicId(), questionId, str, new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        // The dialog closes before the result check, so it also closes when the
                        // server replies with a non-success result.
                        if(mViewHandler.getActivity() instanceof BaseActivity){
                            ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                        }
                        if (apiResult.isSuccess()) {
                            CreateUtils.trace(H5CommentController.this, "answerReward onSuccess", mViewHandler.getActivity().getString(R.string.answer_succeed));
                            // On success, reward data reloads, the tab of the event's comment type
                            // reloads, and tab type 10 reloads as well.
                            EventBus.getDefault().post(new RefreshRewardEvent());
                            EventBus.getDefault().post(new CommentRefreshEvent(event.getCommentType()));

                            EventBus.getDefault().post(new CommentRefreshEvent(10));
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if(mViewHandler.getActivity() instanceof BaseActivity){
                            ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                        }
                    }
                });
            }
        });
    }

    @Override
    public FragmentStatePagerAdapter getPagerAdapter() {
        // The adapter is created once on first call and reused, so later calls return the same
        // instance over the same fragment array.
        if (mAdapter == null) {
            mAdapter = new H5CommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // The close event carries the page being left and is posted before currentPosition moves
        // to the new page.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;
        // Selecting index 1 records an analytics event.
        if (currentPosition == 1) {
            AnalyticsUtil.trackEvent("sy133");
        }

        if (currentPosition == 2) {
            // 支付的评论数据
            EventBus.getDefault().post(new RefreshRewardEvent());
        }
    }

    public class H5CommentAdapter extends FragmentStatePagerAdapter {

        public H5CommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // There is no bounds check: i must be within the fragments array, which the pager
            // keeps below getCount.
            return fragments[i];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position indexes titlesRes, so titles follow the same order as fragments.
            return mViewHandler.getActivity().getResources().getString(titlesRes[position]);
        }
    }
}
