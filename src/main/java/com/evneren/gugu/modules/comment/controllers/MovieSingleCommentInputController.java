/*
 * Comment screen for a single movie, built on the comic-script comment controller but sending
 * through CommentMovieSingleApi. It turns off the parent's report-keyword check and attaches the
 * production at index 0 of the attachment list if there is one. On success it logs analytics
 * events and finishes with RESULT_OK. Every callback path dismisses the loading dialog and clears
 * postClickFlag.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.comment.api.CommentMovieSingleApi;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 用于电影的评论，主要是电影评论是不同的接口
 */
@Deprecated
public class MovieSingleCommentInputController extends ComicScriptCommentInputController {

    /**
     * Created in init and created again in postComment if it is still null.
     */
    private CommentMovieSingleApi commentMovieSingleApi;


    /**
     * The ID goes under extra_serial_id; the caller matches request code 1020 on return.
     */
    public static void openCommentForResult(Activity activity, String comicScriptID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), MovieSingleCommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", comicScriptID);
        activity.startActivityForResult(intent, 1020);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Created after the parent's init has run.
        commentMovieSingleApi = new CommentMovieSingleApi();
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        // Returning false skips the parent's report-keyword check.
        return false;
    }

    @Override
    protected void postComment() {
        // Unlike H5CommentInputController, there is no minimum-length check here.
        final PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(comicScriptID);
        postCommentData.setMessage(mViewHandler.getContent());
        // Only a picked production fills in the VIP object fields; the add button leaves them
        // unset.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction production = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(production.getSy_type());
            postCommentData.setVipObjID(production.getObj_id());
        }
        // Guards against postComment running before init has assigned the API object.
        if (commentMovieSingleApi == null) {
            commentMovieSingleApi = new CommentMovieSingleApi();
        }

        commentMovieSingleApi.movieSingleAddComment(postCommentData, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult result) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                if (result.isSuccess()) {
                    // TextUtils.isEmpty treats both null and "" as empty, so the production event
                    // fires only when an object ID was set.
                    if (!TextUtils.isEmpty(postCommentData.getVipObjID())) {
                        UmengTrackUtils.postCommentWithProduction();
                    }
                    //电影评论专用
                    UmengTrackUtils.track("UM_20170726_05");
                    CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                    // RESULT_OK tells a caller that used request code 1020 that the comment was
                    // posted.
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onReplySuccess(ApiResult result) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                // The result must be a success before the reply event is tracked and the screen
                // closes.
                if (result.isSuccess()) {
                    //电影评论回复
                    UmengTrackUtils.track("UM_20170726_06");
                    CreateUtils.trace(this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Failure shows no message, and the screen stays open so the user can retry.
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }

        });
    }
}
