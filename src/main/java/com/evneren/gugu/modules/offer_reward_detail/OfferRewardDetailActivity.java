/*
 * Screen for one reward question and its comments, driven by EventBus. onCreate asks
 * OfferRewardDetailModel for the question, and the model posts each result as an event that a
 * subscriber method here turns into list rows. mList is shared state: index 0 is the question
 * header and each later entry wraps one comment, and the scroll listener, send button and like and
 * adopt handlers read the comic id or question info from that header. Subscriptions exist only
 * between onStart and onStop. mPage and mLoadMore advance on every page result.
 */
package com.evneren.gugu.modules.offer_reward_detail;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityOfferRewardDetailBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.offer_reward_detail.adapter.OfferRewardDetailAdapter;
import com.evneren.gugu.modules.offer_reward_detail.event.OfferRewardLikeEvent;
import com.evneren.gugu.modules.offer_reward_detail.event.OfferRewardReplyEvent;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment;
import com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class OfferRewardDetailActivity extends BaseActivity {

    private OfferRewardDetailModel mOfferRewardDetailModel;
    private ActivityOfferRewardDetailBinding mView;
    private List<OfferRewardDetailVO> mList;
    private OfferRewardDetailAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set by each result handler to whether the last page came back full with 10 comments; the
     * scroll listener fetches further pages only while it is true.
     */
    private Boolean mLoadMore;
    /**
     * Next page number to request: it starts at 1, the question load counts as page 1, so the
     * first scroll fetch asks for page 2.
     */
    private int mPage;
    /**
     * Question id from the launching intent, 0 if the extra is missing; it is sent again when a
     * comment is adopted.
     */
    private int mRewardId;

    /**
     * Type codes shared with OfferRewardDetailModel, which posts OfferRewardLikeEvent with LIKE or
     * ADOPT, and compared against OfferRewardReplyEvent's comment type.
     */
    public static int LIKE = 1;
    public static int REPLY = 2;
    public static int ADOPT = 3;
    /**
     * Intent extra key written by open and read in onCreate.
     */
    public static String REWARD_QUESTION_ID = "reward_question_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        mPage = 1;
        mRewardId = getIntent().getIntExtra(REWARD_QUESTION_ID, 0);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        showLoadingDialog();
        mOfferRewardDetailModel = new OfferRewardDetailModel(this);
        // The request goes out before the layout is set; its success comes back later as a plain
        // post, so it reaches OnGetRewardQuestionInfoResult only if this activity is registered by
        // then.
        mOfferRewardDetailModel.GetRewardQuestionInfoRequest(mRewardId, new OfferRewardDetailModel.IOfferRewardDetailMODEL() {
            @Override
            public void onFail(String msg) {
                // Without the question there is nothing to show, so the message is reported, the
                // loading dialog dropped and the screen closed.
                CreateUtils.trace(OfferRewardDetailActivity.this, msg, msg);
                dismissLoadingDialog();
                finish();
            }
        });
        mView = DataBindingUtil.setContentView(this, R.layout.activity_offer_reward_detail);
        mView.titleBar.setTitle(R.string.offer_detail);
        mView.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mView.recyclerView.setHasFixedSize(true);
        mView.recyclerView.setLayoutManager(mLinearLayoutManager);
        // Returning false lets every touch continue to the rows; interception is used only to hide
        // the reply bar and keyboard whenever the list is touched.
        mView.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                mView.commentBar.setVisibility(View.GONE);
                toggleKeyboard(mView.editComment, false);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        mView.recyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The comic id comes from the header at index 0; the page size of 10 matches the
                // full-page test in both result handlers.
                OfferRewardDetailVO val = mList.get(0);
                if (mLoadMore) {
                    mOfferRewardDetailModel.GetRewardCommentRequest(val.getComic_id(), mPage, 10);
                }
            }
        });
        mView.commentBar.setVisibility(View.GONE);
        mView.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mView.commentBar.setVisibility(View.GONE);
                toggleKeyboard(mView.editComment, false);
                // The tag is the comment being replied to, stored by onShowCommentBarEvent, which
                // is the only code here that makes the bar visible.
                OfferRewardDetailComment val = (OfferRewardDetailComment) mView.editComment.getTag();
                // Sends the typed text under the header's comic id with the tagged comment's id as
                // the target; both success callbacks record the same analytics event.
                CommentV2Api.getCommentApi(OfferRewardDetailActivity.this).sendComment(
                        String.valueOf(mList.get(0).getComic_id()),
                        mView.editComment.getText().toString(),
                        String.valueOf(val.getId()),
                        new IBlogCommentCallback() {
                            @Override
                            public void onCommentSuccess(ApiResult result) {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A821);
                                CreateUtils.trace(this, "OfferRewardReply", "回复成功");
                            }

                            @Override
                            public void onReplySuccess(ApiResult result) {
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A821);
                                CreateUtils.trace(this, "OfferRewardReply", "回复成功");
                            }

                            @Override
                            public void onFail(Exception e, String msg) {

                            }
                        });

            }
        });
    }

    /**
     * Launches the screen for one reward question; the id is read back in onCreate under
     * REWARD_QUESTION_ID.
     */
    public static void open(Context context, int reward_question_id) {
        Intent intent = new Intent(context, OfferRewardDetailActivity.class);
        intent.putExtra(REWARD_QUESTION_ID, reward_question_id);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so results posted while the screen is
        // stopped are not handled.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOfferRewardDetailModel = null;
    }

    /**
     * Rebuilds mList from the question response: the accepted comment, when it has an id, goes
     * first, then the returned comments, and each becomes a row after the header. For example, an
     * accepted comment plus 3 comments gives 4 rows and 5 entries in mList. The accepted comment
     * is the same object in the header's accept_info and in row 1. The header keeps comment_list
     * so the full-page test below can count it.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.POSTING)
    public void OnGetRewardQuestionInfoResult(OfferRewardDetailVO offerRewardDetailVO) {
        mList.clear();
        List<OfferRewardDetailComment> list= new ArrayList<>();
        if(offerRewardDetailVO.getAccept_info().getId() != null){
            list.add(offerRewardDetailVO.getAccept_info());
        }
        for (int i = 0; i < offerRewardDetailVO.getComment_list().size(); i++) {
            list.add(offerRewardDetailVO.getComment_list().get(i));
        }
        // first item is the question header, the rest are one comment each
        for (int i = 0; i < list.size() + 1; i++) {
            OfferRewardDetailVO val = new OfferRewardDetailVO(
                    offerRewardDetailVO.getComic_id(),
                    offerRewardDetailVO.getComic_title(),
                    offerRewardDetailVO.getComic_image(),
                    offerRewardDetailVO.getReward_question_info(),
                    i == 0 ? offerRewardDetailVO.getComment_list() : null,
                    i == 0 ? offerRewardDetailVO.getAccept_info() : list.get(i-1)
            );
            mList.add(val);
        }

        // After the first load mPage is 2, and further pages are allowed only if exactly 10
        // comments came back; the accepted comment is not counted.
        mPage++;
        mLoadMore = mList.get(0).getComment_list().size() == 10;
        mAdapter = new OfferRewardDetailAdapter(this, mList);
        mView.recyclerView.setAdapter(mAdapter);
        dismissLoadingDialog();
    }

    /**
     * Appends one page of comments as rows; these rows carry comic id 0 and empty strings, since
     * only the header's comic data is read by the other handlers. A page shorter than 10 stops
     * further loading.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.POSTING)
    public void OnGetRewardCommentResult(List<OfferRewardDetailComment> list) {
        mPage++;
        mLoadMore = list.size() == 10;
        for (int i = 0; i < list.size(); i++) {
            OfferRewardDetailVO val = new OfferRewardDetailVO(0, "", "", null, null, list.get(i));
            mList.add(val);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to accept the given comment for this question; the outcome arrives as an
     * ADOPT OfferRewardLikeEvent in onCommentAddLikeResult.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.POSTING)
    public void OnClickAdopt(OfferRewardDetailComment val) {
        mOfferRewardDetailModel.AcceptRewardCommentRequest(mRewardId, val.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCommentBarEvent(OfferRewardReplyEvent event) {
        // REPLY opens the bar and stores the comment in the edit field's tag for the send button.
        if (event.getCommentType() == REPLY) {
            mView.commentBar.setVisibility(View.VISIBLE);
            OfferRewardDetailComment data = event.getComment();
            mView.editComment.setHint(event.getHint());
            mView.editComment.setTag(data);
            // With a nickname, the hint becomes a coloured "@nickname", input filters are cleared,
            // and focus and the soft keyboard are forced onto the field; the builder is cleared
            // only after its text has been built.
            if (!TPUtil.isStrEmpty(data.getNickname())) {
                mView.editComment.setFilters(new InputFilter[0]);
                HtmlStringBuilder builder = new HtmlStringBuilder(getResources());
                builder.appendColorStr("#507daf", "@" + data.getNickname()).appendSpace();
                mView.editComment.setHint(builder.build());
                mView.editComment.setFocusable(true);
                mView.editComment.setFocusableInTouchMode(true);
                mView.editComment.requestFocus();
                toggleKeyboard(mView.editComment, true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mView.editComment, 0);
                builder.clear();
            }
        }
        // LIKE sends the like request and raises the count locally at once, without waiting for
        // the server result.
        if(event.getCommentType() == LIKE){
            OfferRewardDetailComment data = event.getComment();
            mOfferRewardDetailModel.CommentAddLikeRequest(mList.get(0).getComic_id(),data.getId());
            OnLike(data.getId());
        }
    }

    /**
     * Finds the first row whose comment id matches, adds one to its like count ("4" becomes "5"),
     * marks it liked and refreshes that row; like_num must parse as an int. If nothing matches,
     * index stays 0 and only the header is refreshed. A match on the header's accept_info changes
     * the same object that row 1 shows.
     */
    private void OnLike(String comment_id){
        int index = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getAccept_info().getId() != null && mList.get(i).getAccept_info().getId().equals(comment_id)){
                int like_num = Integer.parseInt(mList.get(i).getAccept_info().getLike_num());
                like_num++;
                index = i;
                mList.get(i).getAccept_info().setLike_num(String.valueOf(like_num));
                mList.get(i).getAccept_info().setHas_like(1);
                break;
            }
        }
        mAdapter.notifyItemChanged(index);
    }

    /**
     * LIKE results only record analytics, since OnLike already raised the count. ADOPT marks the
     * matching comment accepted, sets the header question's status to 2, clears its remaining time
     * and redraws the whole list; with no match, only the redraw happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentAddLikeResult(OfferRewardLikeEvent event) {
        if(event.getType() == LIKE){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A820);
        }
        if(event.getType() == ADOPT){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A822);
            String comment_id = event.getComment_id();
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getAccept_info().getId() != null && mList.get(i).getAccept_info().getId().equals(comment_id)){
                    mList.get(i).getAccept_info().setHas_accept("1");
                    mList.get(0).getReward_question_info().setStatus(2);
                    mList.get(0).getReward_question_info().setRemaining_time("");
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
