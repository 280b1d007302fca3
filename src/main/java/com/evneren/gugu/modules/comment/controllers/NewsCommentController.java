/*
 * Shows the comments for one news item as two pager pages and sends the replies typed on them.
 * When the screen is left, it hands the latest comment count and list back to the caller. The
 * constructor reads the news id from the launching intent and builds both pages up front, and
 * H5CommentAdapter serves those pages to the pager. Between onStart and onStop the controller
 * listens on EventBus. ResultCommentEvent updates the values returned on back press.
 * SendCommentEvent posts text to the server, and a success posts close and refresh events back to
 * the pages.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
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

public class NewsCommentController extends CommentActivity.AbsCommentController {
	
	/**
	 * Two pages built once, at index 0 and 1; the adapter returns these same instances, so page i
	 * always pairs with titlesRes[i].
	 */
	private Fragment[] fragments = new Fragment[2];
	private H5CommentAdapter mAdapter;
	private int[] titlesRes = new int[]{R.string.pf_top_newest,R.string.gugu_hot};
	/**
	 * Both start empty, so leaving before any ResultCommentEvent arrives returns empty strings;
	 * onResultEvent overwrites them with the latest values.
	 */
	private String resultCommentData = "";
	private String resultCommentCount = "";
	/**
	 * Index of the page shown before the latest swipe; starts at 0, the pager's first page.
	 */
	private int currentPosition = 0;
	private CommentV2Api commentV2Api;

	/**
	 * Both pages load the same news item and differ only in the second argument: 20 for the first
	 * page and 21 for the second.
	 */
	public NewsCommentController(FragmentActivity activity){
		commentV2Api = CommentV2Api.getCommentApi(activity);
		String newsID = activity.getIntent().getStringExtra("newsId");
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_H5_REPLYTO,activity.getIntent().getStringExtra(Constants.KEY_H5_REPLYTO));
		fragments[0] = CommentV3Fragment.newNewsFragment(newsID,20);
		fragments[1] = CommentV3Fragment.newNewsFragment(newsID,21);
	}
	
	@Override
	public String getTitleBarTitle() {
		return mViewHandler.getActivity().getResources().getString(R.string.gugu_tasks_annunciate_text_tasks_comment);
	}

	@Override
	public void setCurrentPage(int position) {}

	@Override
	public FragmentStatePagerAdapter getPagerAdapter() {
		if(mAdapter == null){
			mAdapter = new H5CommentAdapter(mViewHandler.getFragmentManager());
		}
		return mAdapter;
	}

	@Override
	public boolean onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("ResultCommentCount",resultCommentCount);
		intent.putExtra("ResultCommentData",resultCommentData);
		// Result code 1 rather than Activity.RESULT_OK, so the caller must test for 1 to read the
		// two extras; returning true marks the back press as handled.
		mViewHandler.getActivity().setResult(1,intent);
		mViewHandler.getActivity().finish();
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The subscription lasts from onStart to onStop, so events posted while stopped never
		// reach this controller.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResultEvent(ResultCommentEvent event){

		resultCommentCount = event.getCommentCount();

		// Each comment gets setLevel and setReply_to before serialization, so the JSON returned on
		// back press carries the updated fields.
		List<CommentData> datas = event.getCommentData();
		for (CommentData data : datas){
			data.setLevel();
			data.setReply_to();
		}
		resultCommentData = JSONHelper.toJson(datas);

		CreateUtils.trace(this,"tester onResultEvent resultCommentData = " + resultCommentData);
		CreateUtils.trace(this,"tester onResultEvent resultCommentCount = " + resultCommentCount);
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendCommentEvent(SendCommentEvent event){
		CommentData data = event.getData();
		String newMsg = event.getNewMsg();
		// Strips the reply-name prefix from the typed text: a length of 5 turns "@Ann hello" into
		// "hello"; the message must be at least that long or substring throws.
		if(data.getReplyNameLength() > 0)
			newMsg = newMsg.substring(data.getReplyNameLength());
		
		if(mViewHandler.getActivity() instanceof BaseActivity)
			((BaseActivity)mViewHandler.getActivity()).showLoadingDialog();
		if(commentV2Api != null)
		commentV2Api.newsAddComment(mViewHandler.getNewsId(), newMsg, data.getComment_id(), new IBlogCommentCallback() {
			
			@Override
			public void onReplySuccess(ApiResult result) {
					if(mViewHandler.getActivity() instanceof BaseActivity)
						((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();

				CreateUtils.trace(NewsCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.reply_succeed));
				// Closes the bar of the page built with 20, the first page; a reply triggers no
				// list refresh, unlike a new comment below.
				EventBus.getDefault().post(new CloseCommentBarEvent(20));
			}
			
			@Override
			public void onFail(Exception e, String msg) {
					// Failure only closes the dialog; the comment bar stays open and nothing
					// refreshes.
					if(mViewHandler.getActivity() instanceof BaseActivity)
						((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();

			}

			@Override
			public void onCommentSuccess(ApiResult result) {
					if(mViewHandler.getActivity() instanceof BaseActivity)
						((BaseActivity)mViewHandler.getActivity()).dismissLoadingDialog();

				CreateUtils.trace(NewsCommentController.this, "sendComment onSuccess", mViewHandler.getActivity().getString(R.string.commented_succeed));
				EventBus.getDefault().post(new CloseCommentBarEvent(20));
				EventBus.getDefault().post(new CommentRefreshEvent(20));
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		// Closes the bar of the page being left before recording the new one, so swiping from 0 to
		// 1 posts CloseCommentBarEvent(0).
		EventBus.getDefault().post(new CloseCommentBarEvent(currentPosition));
		currentPosition = position;
	}


	/**
	 * When the state adapter re-requests a destroyed page, getItem hands back the stored instance
	 * rather than creating a new fragment.
	 */
	public class H5CommentAdapter extends FragmentStatePagerAdapter{

		public H5CommentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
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
