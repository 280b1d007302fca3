/*
 * Runs a two-tab comment screen for a dream serial, built from intent extras, and returns the
 * latest comment list when the user goes back. The constructor creates both tab fragments once,
 * and the nested adapter serves them by index. While the controller is started, it listens on
 * EventBus. Result events cache the comment count and a JSON copy of the list for onBackPressed.
 * Send events post the message through CommentDreamApi on the main thread, then close the input
 * bar and refresh the tab of type 43.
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
import com.evneren.gugu.modules.comment.api.CommentDreamApi;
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

public class H5DreamCommentController extends CommentActivity.AbsCommentController {

    /**
     * Created directly in the constructor, without the activity, unlike the factory-built APIs of
     * the comic controller.
     */
    private CommentDreamApi commentPlaysGroupApi;

    private ComicScriptCommentAdapter mAdapter;
    /**
     * Both stay null until a ResultCommentEvent arrives, so an early back press returns null
     * extras.
     */
    private String resultCommentData;
    private String resultCommentCount;
    private int currentPosition;

    private Fragment[] fragments = new Fragment[2];
    private int[] titlesRes = {R.string.pf_top_newest, R.string.gugu_hot};

    public H5DreamCommentController(FragmentActivity activity) {
        commentPlaysGroupApi = new CommentDreamApi();
        String serialId = activity.getIntent().getStringExtra("extra_serial_id");
        String ownerId = activity.getIntent().getStringExtra("authorId");
        String replyto = activity.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        // A reply target other than empty or "0" builds the first tab with the extra reply
        // argument. 43 and 44 are the comment types of the two tabs, and 43 reappears in the
        // events posted after sending.
        if (!TextUtils.isEmpty(replyto) && !"0".equals(replyto)) {
            fragments[0] = CommentV3Fragment.newDreamFragment(serialId, ownerId, 43, replyto);
        } else {
            fragments[0] = CommentV3Fragment.newDreamFragment(serialId, ownerId, 43);
        }
        fragments[1] = CommentV3Fragment.newDreamFragment(serialId, ownerId, 44);
    }

    @Override
    public void setCurrentPage(int currentPage) {
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ResultCommentCount", resultCommentCount);
        intent.putExtra("ResultCommentData", resultCommentData);
        // Result code 1 carries the cached count and JSON; unlike the comic controller, no reward
        // data is returned.
        mViewHandler.getActivity().setResult(1, intent);
        mViewHandler.getActivity().finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only until onStop, so events posted while stopped are not seen by
        // this controller.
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
        // Each item is updated by setLevel and setReply_to before serializing, and each event
        // replaces the cached list.
        for (CommentData data : commentData) {
            data.setLevel();
            data.setReply_to();
        }
        resultCommentData = JSONHelper.toJson(commentData);
        CreateUtils.trace(this, "jordan onResultEvent resultCommentData = " + resultCommentData);
        CreateUtils.trace(this, "jordan onResultEvent resultCommentCount = " + resultCommentCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendCommentEvent(final SendCommentEvent event) {
        CommentData data = event.getData();
        String newMsg = event.getNewMsg();
        // The reply name prefix is cut off first; for example, length 5 on "@Tom hi there" leaves
        // "hi there". Unlike the comic controller, there is no minimum length, and the API is
        // called directly on the main thread.
        if (data.getReplyNameLength() > 0) {
            newMsg = newMsg.substring(data.getReplyNameLength());
        }
        if(mViewHandler.getActivity() instanceof BaseActivity){
            ((BaseActivity)mViewHandler.getActivity()).showLoadingDialog();
        }
        if (commentPlaysGroupApi == null) {
            return;
        }
        PostCommentData postCommentData = new PostCommentData();
        // The target id comes from the view handler's comic script id, and the reply id comes from
        // the comment being answered.
        postCommentData.setID(mViewHandler.getComicScriptID());
        postCommentData.setMessage(newMsg);
        postCommentData.setReplyID(data.getComment_id());
        commentPlaysGroupApi.comicScriptAddComment(postCommentData, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult apiResult) {
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
                CreateUtils.trace(H5DreamCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));
                // A new comment closes the bar of tab type 43 and reloads that tab; a reply below
                // only closes the bar.
                EventBus.getDefault().post(new CloseCommentBarEvent(43));
                EventBus.getDefault().post(new CommentRefreshEvent(43));
            }

            @Override
            public void onReplySuccess(ApiResult apiResult) {
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
                CreateUtils.trace(H5DreamCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));
                EventBus.getDefault().post(new CloseCommentBarEvent(43));
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Failure only dismisses the dialog.
                if(mViewHandler.getActivity() instanceof BaseActivity){
                    ((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    public FragmentStatePagerAdapter getPagerAdapter() {
        if (mAdapter == null) {
            // Created once on first call and reused across later calls.
            mAdapter = new ComicScriptCommentAdapter(mViewHandler.getFragmentManager());
        }
        return mAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        // The close event carries the page being left; no page-specific work follows.
        EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
        currentPosition = position;
    }

    public class ComicScriptCommentAdapter extends FragmentStatePagerAdapter {

        public ComicScriptCommentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // i indexes the fragments built in the constructor and must stay below getCount.
            return fragments[i];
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

    @Override
    public String getTitleBarTitle() {
        // A fixed literal is returned rather than a string resource.
        return "梦映岛评论";
    }
}
