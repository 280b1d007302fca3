/*
 * Lets the user write a script comment and submit it through CommentPlaysGroupApi, reusing the
 * input page of ComicScriptCommentInputController. openCommentForResult starts AddBlogActivity
 * with this controller attached. postComment sends the text and an optional first attachment. Its
 * callbacks close the page with RESULT_OK only when the API result reports success.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.comment.api.CommentPlaysGroupApi;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 剧本评论输入页
 */
public class ComicPlaysGroupCommentInputController extends ComicScriptCommentInputController {

    private CommentPlaysGroupApi commentPlaysGroupApi;

    /**
     * 打开评论剧本输入页
     */
    public static void openCommentForResult(Activity activity, String serialId) {
        Intent intent = new Intent();
        // Attaching the controller class makes AddBlogActivity run with this controller. The
        // caller gets the outcome in onActivityResult under request code 1020, with the serial ID
        // passed as an extra.
        intent = ControllerBuilder.attachControllerToIntent(intent, ComicPlaysGroupCommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", serialId);
        activity.startActivityForResult(intent, 1020);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The API is created after the parent's init. postComment also creates one if the field is
        // still null when it runs.
        commentPlaysGroupApi = new CommentPlaysGroupApi();
    }

    @Override
    protected void postComment() {
        PostCommentData data = new PostCommentData();
        data.setID(comicScriptID);
        data.setMessage(mViewHandler.getContent());

        // Only the first attachment is used, and only when it is an AddBlogProduction. Its type
        // and object ID fill the VIP fields; any other attachments are ignored.
        if (attachmentDatas != null && attachmentDatas.size() > 0 && attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction addBlogProduction = (AddBlogProduction) attachmentDatas.get(0);
            data.setVipObjType(addBlogProduction.getSy_type());
            data.setVipObjID(addBlogProduction.getObj_id());
        }

        if (commentPlaysGroupApi == null) {
            commentPlaysGroupApi = new CommentPlaysGroupApi();
        }

        commentPlaysGroupApi.comicScriptAddComment(data, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult apiResult) {
                // Every callback dismisses the dialog and clears postClickFlag, so another post
                // can be attempted after any outcome. The page closes only if isSuccess is true;
                // otherwise it stays open.
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;

                if (apiResult.isSuccess()) {
                    AnalyticsUtil.trackEvent("sy83");

                    CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));

                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onReplySuccess(ApiResult apiResult) {
                // Handled like a comment, except that no analytics event is tracked for a reply.
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;

                if (apiResult.isSuccess()) {
                    CreateUtils.trace(this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));

                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }
        });
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        // Returns false for every post, whatever its content.
        return false;
    }
}
