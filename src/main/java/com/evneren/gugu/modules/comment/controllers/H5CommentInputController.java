/*
 * Comment screen for H5 pages, built on the comic-script comment controller and opened in
 * AddBlogActivity. It turns off the parent's report-keyword check and rejects text shorter than 5
 * characters. Otherwise it sends the comment through CommentV2Api, together with the attached
 * production if there is one. On success it finishes with RESULT_OK, and on any outcome it
 * dismisses the loading dialog and clears postClickFlag.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.common.ToastUtils;

/**
 * 用于H5评论
 */
@Deprecated
public class H5CommentInputController extends ComicScriptCommentInputController {

    /**
     * The ID goes under extra_serial_id, and the caller should match request code 1020 in its own
     * onActivityResult.
     */
    public static void openCommentForResult(Activity activity, String comicScriptID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), H5CommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", comicScriptID);
        activity.startActivityForResult(intent, 1020);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // No setup of its own; everything comes from the parent's init.
        super.init(savedInstanceState);
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        // Returning false skips the parent's report-keyword check for these comments.
        return false;
    }

    @Override
    protected void postComment() {
        // String.length counts UTF-16 units, so a two-character text like "好的" gives 2 and is
        // rejected. The dialog is dismissed and postClickFlag is cleared so that the user can edit
        // and publish again.
        if (mViewHandler.getContent().length() < 5) {
            mViewHandler.dismissLoadingDialog();
            postClickFlag = false;
            ToastUtils.show("评论至少5个字哦~");
            return;
        }
        final PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(comicScriptID);
        postCommentData.setMessage(mViewHandler.getContent());
        // Stays null when index 0 is not a production, and is passed to sendComment as it is.
        AddBlogProduction production = null;
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            production = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(production.getSy_type());
            postCommentData.setVipObjID(production.getObj_id());
        }

        // The ID and message are read back from postCommentData, and the reply argument is an
        // empty string.
        CommentV2Api.getCommentApi(mViewHandler.getActivity()).sendComment(
                postCommentData.getID(),
                postCommentData.getMessage(),
                "",
                production,
                new IBlogCommentCallback() {
                    @Override
                    public void onCommentSuccess(ApiResult result) {
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                        // Only a successful result closes the screen; otherwise the user keeps the
                        // typed text.
                        if (result.isSuccess()) {
                            CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            mViewHandler.getActivity().finish();
                        }
                    }

                    @Override
                    public void onReplySuccess(ApiResult result) {
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                        // A reply success also returns RESULT_OK and closes the screen.
                        if (result.isSuccess()) {
                            CreateUtils.trace(this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            mViewHandler.getActivity().finish();
                        }

                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        // Failure shows no message, and the screen stays open for a retry.
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                    }
                }
        );
    }
}
