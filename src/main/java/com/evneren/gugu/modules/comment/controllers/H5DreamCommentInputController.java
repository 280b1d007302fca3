/*
 * Posts a dream serial comment from the shared add-blog input screen, reusing the comic script
 * input flow of its parent and swapping in CommentDreamApi for the send. openCommentForResult
 * starts AddBlogActivity with this controller attached and the serial id. init creates the API,
 * and postComment builds a PostCommentData from the typed text and an optional first attachment.
 * The activity finishes with RESULT_OK only after a successful post.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.comment.api.CommentDreamApi;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class H5DreamCommentInputController extends ComicScriptCommentInputController {


    private CommentDreamApi commentPlaysGroupApi;

    /**
     * Request code 1020 identifies this result in the caller's onActivityResult.
     */
    public static void openCommentForResult(Activity context, String serialID){
        Intent i = ControllerBuilder.attachControllerToIntent(new Intent(), H5DreamCommentInputController.class);
        i.setClass(context, AddBlogActivity.class);
        i.putExtra("extra_serial_id", serialID);
        context.startActivityForResult(i, 1020);

    }

    /**
     * Returning false turns off the report keyword check for this input.
     */
    @Override
    protected boolean isNeedCheckReportKeyword() {
        return false;
    }

    @Override
    public void init(Bundle startBundle) {
        super.init(startBundle);
        commentPlaysGroupApi = new CommentDreamApi();
    }
    @Override
    protected void postComment() {
        PostCommentData data = new PostCommentData();
        data.setID(comicScriptID);
        data.setMessage(mViewHandler.getContent());

        // Only when the first attachment is an AddBlogProduction are its type and object id copied
        // as the vip object of the post.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction dreamInfo = (AddBlogProduction) attachmentDatas.get(0);
            data.setVipObjType(dreamInfo.getSy_type());
            data.setVipObjID(dreamInfo.getObj_id());
        }
        // Recreates the API if postComment runs before init.
        if (commentPlaysGroupApi == null) {
            commentPlaysGroupApi = new CommentDreamApi();
        }
        IBlogCommentCallback blogCommentCallback = new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult apiResult) {
                mViewHandler.dismissLoadingDialog();
                // Clearing postClickFlag in every callback lets the user post again after any
                // outcome.
                postClickFlag = false;
                // A callback with a non-success result only clears the dialog and flag, and the
                // screen stays open.
                if (apiResult.isSuccess()) {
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
                // A failure leaves the screen open after clearing the dialog and flag.
                postClickFlag = false;
            }
        };
        commentPlaysGroupApi.comicScriptAddComment(data, blogCommentCallback);
    }
}
