/*
 * Provides the comment input screen for a comic script, replacing the send action inherited from
 * TribeCommentActivity. The static openForResult overloads check registration first, then start
 * this screen with its arguments packed as intent extras. clickSend reads the shared
 * proCommentData and checks the content length, with a different minimum for each mode. When
 * isProComment is 1 it builds a PostCommentData and posts it through CommentV2Api. On a successful
 * result it returns RESULT_OK to the caller and finishes. When isProComment is 0 it checks a
 * 50-character minimum and logs a trace.
 */
package com.evneren.gugu.modules.comment.view;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.comment.TribeCommentActivity;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ComicScriptCommentInputActivity extends TribeCommentActivity {

    /**
     * Opens with defaultType 0, commentType 1 and request code 1020, so callers match results
     * against 1020.
     */
    public static void openForResult(Activity fromActivity, String comicID, String userID) {
        openForResult(fromActivity, 0, comicID, userID, 1, 1020);
    }
    /**
     * A true hasNormalComment maps to commentType 0, and false maps to 1. The request code is
     * still 1020.
     */
    public static void openForResult(Activity fromActivity, String comicID, String userID, boolean hasNormalComment) {
        openForResult(fromActivity, 0, comicID, userID, hasNormalComment ? 0 : 1, 1020);
    }

    public static void openForResult(Activity fromActivity, int defaultType, String comicID, String userID, int commentType, int mRequestCode) {
        // An unregistered user is sent to the welcome screen and nothing is started, so the caller
        // receives no result for this request code.
        if (!Settings.isRegistered()) {
            IntentUtil.openWelcome(fromActivity, true);
            return;
        }
        Intent intent = new Intent(fromActivity, ComicScriptCommentInputActivity.class);
        intent.putExtra("defaultType", defaultType);
        intent.putExtra("comicID", comicID);
        intent.putExtra("userID", userID);
        intent.putExtra("commentType", commentType);
        fromActivity.startActivityForResult(intent, mRequestCode);
    }

    @Override
    public void clickSend() {
        // The value of isProComment selects the validation rule. Any value other than 0 or 1 falls
        // through the switch and does nothing.
        switch (proCommentData.isProComment) {
            case 0: {
                // A commentType of 2 returns silently, without the length message.
                if (proCommentData.commentType == 2) {
                    return;
                }
                // Null content counts as too short. For example, 49 characters shows the limit
                // text formatted with 50 and stops before anything else runs.
                if (proCommentData.commentContent == null || proCommentData.commentContent.length() < 50) {
                    CreateUtils.trace(this, "字数不足50", getString(R.string.pro_comment_limit_v2, 50));
                    return;
                }

                CreateUtils.trace(this, "robin 发布漫剧专业漫评评论");
                break;
            }

            case 1: {
                if (proCommentData.commentContent == null || proCommentData.commentContent.length() < 5) {
                    CreateUtils.trace(this, "字数不足5", getString(R.string.pro_comment_limit_v2, 5));
                    return;
                }

                // The loading dialog is shown before the request. Each of the three callbacks
                // below dismisses it.
                showLoadingDialog("", false, false);

                PostCommentData postCommentData = new PostCommentData();
                postCommentData.setID(proCommentData.comicID);
                postCommentData.setMessage(proCommentData.commentContent);

                // The production object is optional. Only when it is present are its obj id and sy
                // type attached as the VIP object of the comment.
                if (proCommentData.production != null) {
                    postCommentData.setVipObjID(proCommentData.production.getObj_id());
                    postCommentData.setVipObjType(proCommentData.production.getSy_type());
                }

                CommentV2Api.getCommentApi(this).comicScriptAddComment(postCommentData, new IBlogCommentCallback() {
                    @Override
                    public void onCommentSuccess(ApiResult result) {
                        dismissLoadingDialog();
                        // A non-success result only closes the dialog, so the screen stays open
                        // with the text still in place.
                        if (result.isSuccess()) {
                            CreateUtils.trace(ComicScriptCommentInputActivity.this, "postComment() 发布评论成功", getString(R.string.commented_succeed));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onReplySuccess(ApiResult result) {
                        dismissLoadingDialog();
                        if (result.isSuccess()) {
                            CreateUtils.trace(ComicScriptCommentInputActivity.this, "postComment() 回复成功", getString(R.string.reply_succeed));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        dismissLoadingDialog();
                    }
                });
                break;
            }
        }
    }
}
