/*
 * Turns the shared add-blog screen into a plain comment box for one news item and posts the typed
 * text to it. openNewsCommentForResult starts AddBlogActivity with this controller attached and
 * the news id as an extra, and init reads that id back. onPublish runs the base checks, shows a
 * loading dialog and sends the post on a pool thread. Each callback closes the dialog and clears
 * postClickFlag. A successful result finishes the screen with RESULT_OK.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.controller.AbsAddBlogController;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class NewsCommentInputController extends AbsAddBlogController {

	/**
	 * Request code 0x15 (21) for the caller to match in onActivityResult; a successful post
	 * returns RESULT_OK with no extras.
	 */
	public static final int INT_REQUEST_CODE = 0x15;
	private static final String STR_KEY_NEWS_ID = "newsID";
	private String newsID;
	private ComicClubQuitDialog quitDialog;

	/**
	 * The id travels under STR_KEY_NEWS_ID and is read back in init once AddBlogActivity has
	 * loaded this controller.
	 */
	public static void openNewsCommentForResult(Activity activity, String newsID) {
		Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), NewsCommentInputController.class);
		intent.setClass(activity, AddBlogActivity.class);
		intent.putExtra(STR_KEY_NEWS_ID, newsID);
		activity.startActivityForResult(intent, INT_REQUEST_CODE);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.comic_bottom_bar_view_comment));
		mViewHandler.setVipHint(null);
		newsID = mViewHandler.getActivity().getIntent().getStringExtra(STR_KEY_NEWS_ID);
	}

	@Override
	public boolean onPublish() {// 发布按钮点击
		// The base checks run first; when they reject the publish, nothing is shown or sent.
		if (!super.onPublish()) {
			return false;
		}
		mViewHandler.showLoadingDialog("", false, false);
		// The network call runs off the UI thread, and the loading dialog stays up until a
		// callback dismisses it.
		ThreadPoolUtil.getInstatnce().execute(new Runnable() {
			@Override
			public void run() {
				postComment();
			}
		});
		return true;
	}

	@Override
	public void onDelete(int position) {

	}

	@Override
	public void onShowBackDialog() {
		// The dialog is built once and reused, with its text set again on each back press.
		if(quitDialog == null){
			quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
		}
		String msg = mViewHandler.getActivity().getString(R.string.planning_discussion_comment_quit_warning);
		String quit = mViewHandler.getActivity().getString(R.string.quit_ok);
		String cancel = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
		quitDialog.setDialogMsg("", msg, quit, cancel);
		quitDialog.show();
		// The left button quits without setting a result, so the caller receives RESULT_CANCELED.
		quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
			@Override
			public void onLeftBtn() {
				mViewHandler.getActivity().finish();
			}
		});
	}

	@Override
	public int setTitleBarRes() {
		return R.string.planning_discussion_comment_title;
	}

	/**
	 * Every callback dismisses the dialog and resets postClickFlag. Only a result whose isSuccess
	 * is true finishes the screen; otherwise the user stays on it with the typed text kept.
	 */
	private void postComment(){
		PostCommentData postCommentData = new PostCommentData();
		postCommentData.setID(newsID);
		postCommentData.setMessage(mViewHandler.getContent());

		CommentV2Api.getCommentApi(mViewHandler.getActivity()).newsAddComment(postCommentData,new IBlogCommentCallback() {
			@Override
			public void onReplySuccess(ApiResult result) {
				mViewHandler.dismissLoadingDialog();
				postClickFlag = false;
				if(result.isSuccess()) {
					CreateUtils.trace(NewsCommentInputController.this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
					mViewHandler.getActivity().setResult(Activity.RESULT_OK);
					mViewHandler.getActivity().finish();
				}
			}

			@Override
			public void onCommentSuccess(ApiResult result) {
				mViewHandler.dismissLoadingDialog();
				postClickFlag = false;
				if(result.isSuccess()) {
					CreateUtils.trace(NewsCommentInputController.this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
					mViewHandler.getActivity().setResult(Activity.RESULT_OK);
					mViewHandler.getActivity().finish();
				}
			}

			@Override
			public void onFail(Exception e, String m) {
				postClickFlag = false;
				mViewHandler.dismissLoadingDialog();
			}
		});
	}
}
