/*
 * Comment composer that posts a new comment for a serial id through CommentProductApi, optionally
 * linking the first attachment when it is an AddBlogProduction. It reuses its parent's input
 * handling and overrides only the sending step and the keyword check. openCommentForResult
 * launches it inside AddBlogActivity, and a successful post finishes that activity with RESULT_OK.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.comment.api.CommentProductApi;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class H5ProductCommentInputController extends ComicScriptCommentInputController {

    private CommentProductApi commentPlaysGroupApi;

    public static void openCommentForResult(Activity activity, String serialId) {
        // The controller class is attached to the intent so the generic AddBlogActivity host runs
        // this controller. The caller receives the outcome under request code 1020 in
        // onActivityResult.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), H5ProductCommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", serialId);

        activity.startActivityForResult(intent, 1020);
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        commentPlaysGroupApi = new CommentProductApi();
    }

    @Override
    protected void postComment(){
        PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(comicScriptID);
        postCommentData.setMessage(mViewHandler.getContent());
        // Only the first attachment is examined. If it is a production, its sy_type and obj_id are
        // sent as the VIP object type and id.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction production = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(production.getSy_type());
            postCommentData.setVipObjID(production.getObj_id());
        }
        // Recreated here in case postComment runs before init has set the API.
        if (commentPlaysGroupApi == null) {
            commentPlaysGroupApi = new CommentProductApi();
        }
        commentPlaysGroupApi.comicScriptAddComment(postCommentData, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult apiResult) {
                mViewHandler.dismissLoadingDialog();
                // postClickFlag is cleared in all three callbacks, whether or not the post
                // succeeded.
                postClickFlag = false;
                // The screen closes with RESULT_OK only when the result reports success. Otherwise
                // it stays open, with the dialog dismissed.
                if (apiResult.isSuccess()) {
                    // Inside the callback, this refers to the anonymous callback object, not the
                    // controller.
                    CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onReplySuccess(ApiResult apiResult) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                if (apiResult.isSuccess()) {
                    CreateUtils.trace(this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }
        });
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        return false;
    }
}
