/*
 * Reuses the comic script comment input flow but sends the typed text as a reply to a region post
 * comment, with the report-keyword check turned off. openCommentForResult starts AddBlogActivity
 * with this controller attached. postComment builds the request from the inherited comicScriptID,
 * the typed content and an optional first attachment. It then runs the request as an Rx stream
 * bound to the activity's lifecycle. A successful reply can also mark the GZQRouter target as
 * liked before the screen finishes.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class RegionPostCommentInputController extends ComicScriptCommentInputController {

    public static void openCommentForResult(Activity activity, String serialID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), RegionPostCommentInputController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("extra_serial_id", serialID);
        // Request code 1020 for the caller to match; the serial id is passed as extra_serial_id.
        activity.startActivityForResult(intent, 1020);
    }

    @Override
    protected boolean isNeedCheckReportKeyword() {
        return false;
    }

    @Override
    protected void postComment() {
        PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(comicScriptID);
        postCommentData.setMessage(mViewHandler.getContent());
        // Only the first attachment is inspected; when it is an AddBlogProduction, its type and id
        // go along with the reply.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction addBlogProduction = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(addBlogProduction.getSy_type());
            postCommentData.setVipObjID(addBlogProduction.getObj_id());
        }
        // The inherited comicScriptID is sent as post_comment_id, naming the comment being replied
        // to.
        Request request = Request.build("?m=Api&c=Comment&a=add_post_comment_reply")
                .setMethod(1)
                .addBodyParams("post_comment_id", postCommentData.getID())
                .addBodyParams("message", postCommentData.getMessage());
        // Object fields are added only for a positive type: sy_type 3 with obj_id "88" adds
        // obj_type "3" and obj_id "88", while type 0 leaves both out.
        if (postCommentData.getVipObjType() > 0) {
            request.addBodyParams("obj_type", String.valueOf(postCommentData.getVipObjType()));
            request.addBodyParams("obj_id", postCommentData.getVipObjID());
        }
        request.rx()
                .doOnNext(new Consumer<ApiResult>() {
                    public void accept(ApiResult apiResult) throws Exception {
                        // 如果回复成功 且有关注对象 将该对象通过点赞标记为喜欢
                        if (apiResult.isSuccess() && GZQRouter.getInstance().isValid()){
                            RepositoryProvider.providerSubscribed()
                                    .addAttentionValueByLike(GZQRouter.getInstance().getTarget())
                                    .subscribe();
                        }
                    }
                })
                .compose(RxUtil.<ApiResult>bindToLifecycle((BaseActivity) mViewHandler.getActivity()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                        // Any emitted result finishes the screen with RESULT_OK, whatever its
                        // isSuccess value.
                        mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                        mViewHandler.getActivity().finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On error the dialog closes and postClickFlag resets, leaving the screen
                        // open for another attempt.
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                    }
                });
    }

}
