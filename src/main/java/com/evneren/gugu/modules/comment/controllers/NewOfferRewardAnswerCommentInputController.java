/*
 * Posts an answer comment through NewOfferRewardCommentActionApi from the AddBlogActivity input
 * screen, reusing the inherited input controller for view handling and the comicScriptID field.
 * openCommentForResult attaches this controller class to the intent so that the screen builds it.
 * init creates the API. postComment assembles the message and the optional first attachment and
 * sends them; on success it sets RESULT_OK and closes the activity.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardCommentActionApi;

@Deprecated
public class NewOfferRewardAnswerCommentInputController extends ComicScriptCommentInputController {

    private NewOfferRewardCommentActionApi mApi;

    /**
     * Callers receive request code 1020 in onActivityResult, and the result is RESULT_OK only
     * after a successful post.
     */
    public static void openCommentForResult(Activity activity, String comicScriptID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), NewOfferRewardAnswerCommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", comicScriptID);
        activity.startActivityForResult(intent, 1020);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Created after the parent's init; postComment also creates it if it is still null, so a
        // post always has an API to call.
        mApi = new NewOfferRewardCommentActionApi();
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        // Answers false to the parent's hook, so this controller reports that report keyword
        // checking is not needed.
        return false;
    }

    @Override
    protected void postComment() {
        PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(comicScriptID);
        postCommentData.setMessage(mViewHandler.getContent());
        // Only when the first attachment is an AddBlogProduction are its type and object id sent;
        // otherwise both stay at the PostCommentData defaults.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction addBlogProduction = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(addBlogProduction.getSy_type());
            postCommentData.setVipObjID(addBlogProduction.getObj_id());
        }

        if (mApi == null) {
            mApi = new NewOfferRewardCommentActionApi();
        }

        // The third argument is passed as null, and the object type is sent in its string form.
        mApi.addAnswerCommentRequest(postCommentData.getID(), postCommentData.getMessage(), null, String.valueOf(postCommentData.getVipObjType()), postCommentData.getVipObjID(), new SingleTypeCallback<CommentData>(mViewHandler.getActivity()) {
            @Override
            public void onSuccess(CommentData data) {
                // When the router holds a valid target, an attention update for that target is
                // started; its result is not observed here.
                if (GZQRouter.getInstance().isValid()){
                    RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                }
                mViewHandler.dismissLoadingDialog();
                // The flag is cleared on both success and failure, so it never stays set after the
                // request ends.
                postClickFlag = false;
                CreateUtils.trace(this, "postComment() \u53d1\u5e03\u8bc4\u8bba\u6210\u529f", mViewHandler.getActivity().getString(R.string.commented_succeed));
                // The result is set before finish so that the caller of openCommentForResult
                // receives RESULT_OK.
                mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                mViewHandler.getActivity().finish();
            }

            @Override
            public void onFail(String msg) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }
        });
    }

}
