/*
 * Runs a plan comment screen that has two tabbed discussion lists. The view's location value (1 or
 * 0) chooses the title, the layout and how the billboard header is filled: location 1 loads it
 * with a GET request, and location 0 sets an empty one. A refresh, once the fragments exist, also
 * posts a sticky event carrying the plan id. The controller listens on EventBus only between
 * onStart and onStop. Posting a comment needs a registered user; otherwise the welcome screen
 * opens.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.plan.event.PlanCommentCountEvent;
import com.evneren.gugu.modules.plan.event.PlanCommentRefreshEvent;
import com.evneren.gugu.modules.plan.model.PlanBillBoard;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlanCommentActController extends PlanCommentActivity.AbsPlanCommentActController {
    private static final int FRAGMENTS_SIZE = 2;

    private Fragment[] fragments;
    private Request billBoardRequest;

    public PlanCommentActController(BaseActivity viewHandler) {
        super(viewHandler);

        // One request object is built here and reused by every refresh, which adds the work_id
        // param and replaces the callback each time before sending.
        billBoardRequest = Request.build("?m=Api&c=Work&a=get_work_topic_info");
        billBoardRequest.setMethod(0);
    }

    @Override
    public int setTitleBarRes() {
        // Any location other than 1 or 0 returns 0, meaning no title resource.
        if (mViewHandler.getLocation() == 1) {
            return R.string.planning_comment_out_title;
        } else if (mViewHandler.getLocation() == 0) {
            return R.string.planning_comment_in_title;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1812 with RESULT_OK refreshes, and it passes showDialog true so the
        // tab lists reload as well.
        if (requestCode == 1812) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is undone in onStop, so events arrive only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCommentCountEvent(PlanCommentCountEvent planCommentCountEvent) {

    }


    @Override
    public void onRefresh(boolean showDialog) {
        if (mViewHandler.getLocation() == 1) {
            billBoardRequest.addUrlParams("work_id", mViewHandler.getPlanId());
            billBoardRequest.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    // finishRefresh runs on both success and failure so the refresh indicator
                    // always stops. The billboard changes only when the result reports success.
                    mViewHandler.finishRefresh();
                    if (result.isSuccess()) {
                        PlanBillBoard planBillBoard = result.getSuccess(PlanBillBoard.class);
                        mViewHandler.setBillBoardView(planBillBoard);
                    }
                }

                @Override
                protected void onFail(Exception e, String errorMsg) {
                    mViewHandler.finishRefresh();
                }
            }).sendRequest();
        } else if (mViewHandler.getLocation() == 0) {
            // Location 0 sends no request and shows a board with empty title and content instead.
            PlanBillBoard board = new PlanBillBoard();
            board.setTitle("");
            board.setContent("");
            mViewHandler.setBillBoardView(board);
        }
        // fragments stays null until setFragments runs, so an early refresh posts nothing. Posting
        // sticky lets subscribers that register later still get the latest event.
        if (null != fragments && showDialog) {
            PlanCommentRefreshEvent refreshEvent = new PlanCommentRefreshEvent(mViewHandler.getPlanId());
            EventBus.getDefault().postSticky(refreshEvent);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public Fragment[] setFragments() {
        // Each call creates a new array and new fragments and replaces the reference that
        // onRefresh checks.
        fragments = new Fragment[FRAGMENTS_SIZE];
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("planId", mViewHandler.getPlanId());
            // The first tab gets comment_mode 1 and the second gets 2. Both are driven by
            // PlanDiscussionFragmentController with the same plan id.
            bundle.putInt("comment_mode", i + 1);
            Fragment fragment = RefreshAndLoadMoreFragment.newInstance(PlanDiscussionFragmentController.class, bundle);
            fragments[i] = fragment;
        }
        return fragments;
    }

    @Override
    public String[] setTabTitles() {
        // The titles follow the same order as the fragments from setFragments.
        return new String[]{"最新", "最热"};
    }

    @Override
    public void onComment() {
        if(Settings.isRegistered()) {
            // Opens the comment editor with an empty CommentData and mode 4.
            ImageTextCommentController.openPlanComment(mViewHandler.getActivity(), mViewHandler.getPlanId(), new CommentData(), 4);
        }else{
            WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
        }
    }

    @Override
    public int getContentResId(int location) {
        // This uses the same location rule as the title, and returns layout id 0 for any other
        // value.
        if (location == 1) {
            return R.layout.activity_plan_comment;
        } else if (location == 0) {
            return R.layout.activity_plan_comment_in;
        }
        return 0;
    }
}
