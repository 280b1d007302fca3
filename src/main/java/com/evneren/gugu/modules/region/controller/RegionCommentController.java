/*
 * Drives the comment form of AddBlogActivity when a region post gets a comment. openPostComment
 * starts the activity with this controller attached, and init marks the form as a reply.
 * modeComment loads the user's VIP comment permission before it builds the image attachment list.
 * postComment checks the text and sends the comment with any images or a first-attached work. On
 * success it returns RESULT_OK and closes; on failure it resets the form state.
 */
package com.evneren.gugu.modules.region.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.controller.ImageTextCommentController;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * 区站帖子评论控制器
 */
@Deprecated
public class RegionCommentController extends ImageTextCommentController {
    @Override
    public int getMaxCount() {
        return -1;
    }

    public static void openPostComment(Activity activity, String planId, CommentData commentData) {
        // Attaching this class to the intent is how AddBlogActivity is told which controller to
        // run; the planId extra is read back in postComment as post_id.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), RegionCommentController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("commentData", commentData);
        // Request code 1812: the caller's onActivityResult receives the RESULT_OK that postComment
        // sets just before finish after a successful post.
        activity.startActivityForResult(intent, 1812);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Set after super.init, so this value wins over anything the base setup assigns.
        isReply = 1;
    }

    @Override
    protected void modeComment(final Bundle savedInstanceState) {
        // The form is built only after the permission arrives, and the request is tied to the
        // activity lifecycle. Any error, including a parse failure in map, ends in loading state 1
        // with no form set up.
        Request.build("?m=Api&c=UserExtend&a=get_vip_comment_permiss").setMethod(0).rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(((BaseActivity) mViewHandler.getActivity())))
                .map(new Function<ApiResult, CommentUserPermission>() {
                    @Override
                    public CommentUserPermission apply(@NonNull ApiResult apiResult) throws Exception {
                        // Reads data.permiss. If data is not an object or the permiss key is
                        // missing, this throws, and RxJava routes the exception to the error
                        // consumer.
                        return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("permiss").toString(), CommentUserPermission.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommentUserPermission>() {
                    @Override
                    public void accept(CommentUserPermission commentUserPermission) throws Exception {
                        userPermission = commentUserPermission;
                        showLoadingViewState(99);
                        // Restores picked images saved under imgList; a missing or empty list
                        // becomes a fresh empty list, so the later size checks never see null.
                        if (savedInstanceState != null) {
                            imageItemList = (ArrayList<ImageItem>) savedInstanceState.getSerializable("imgList");
                            if (imageItemList == null || imageItemList.size() == 0) {
                                imageItemList = new ArrayList<>();
                            }
                        } else {
                            imageItemList = new ArrayList<>();
                        }
                        attachmentDatas = new ArrayList<>();
                        attachmentDatas.addAll(imageItemList);
                        // Images come first, then buttons. No images adds the initBtns entries; a
                        // count different from getMaxImageCount adds one add button; a full count
                        // adds none. With a limit of 9 and 3 restored images, the list holds 4
                        // items.
                        if (imageItemList.size() == 0) {
                            attachmentDatas.addAll(initBtns());
                        } else if (imageItemList.size() != getMaxImageCount()) {
                            attachmentDatas.add(addBtn());
                        }
                        mViewHandler.setAttachmentList(attachmentDatas);
                        mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.comic_bottom_bar_view_comment));
                        // 版块打开的评论不采用 选择借用作品 和 话题
                        mViewHandler.hideTopicAndHeadlines();
                        // 初始化会员文本
                        initVipTipText(userPermission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoadingViewState(1);
                    }
                });
    }

    @Override
    protected void postComment(ArrayList<ImageItem> currImageList) {
        final String commentText = mViewHandler.getContent();
        // The text must have at least 5 characters after trimming, so "  abcd " trims to 4 and is
        // rejected with the not-less-than-5 toast.
        if (commentText != null && commentText.trim().length() >= 5) {
            Request request = Request.build("?m=Api&c=Post&a=add_post_comment")
                    .setMethod(1)
                    .addBodyParams("post_id", mViewHandler.getActivity().getIntent().getStringExtra("planId"))
                    .addBodyParams("message", commentText);
            if (currImageList != null && currImageList.size() > 0) {
                request.addBodyParams("img_list", preImgListStr(currImageList));
            }
            // Only the first attachment is checked; when it is an AddBlogProduction, its obj_id is
            // sent with obj_type 3 alongside any images.
            if (attachmentDatas != null && attachmentDatas.size() > 0 && attachmentDatas.get(0) instanceof AddBlogProduction) {
                //上传作品
                AddBlogProduction production = (AddBlogProduction) attachmentDatas.get(0);
                String ID = production.getObj_id();
                request.addBodyParams("obj_type", "3");
                request.addBodyParams("obj_id", ID);
            }
            request.rx().compose(RxUtil.<ApiResult>bindToLifecycle(((BaseActivity) mViewHandler.getActivity())))
                    .doOnNext(new Consumer<ApiResult>() {
                        @Override
                        public void accept(ApiResult apiResult) throws Exception {
                            // doOnNext sits before observeOn, so this runs on the thread that
                            // delivers the response. A successful post with a valid router target
                            // raises that target's attention value in a fire-and-forget subscribe.
                            if (apiResult.isSuccess() && GZQRouter.getInstance().isValid()) {
                                RepositoryProvider.providerSubscribed().addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResult>() {
                        @Override
                        public void accept(ApiResult apiResult) throws Exception {
                            // Success path: trace and analytics event, then RESULT_OK for the
                            // request-1812 caller before the screen closes.
                            CreateUtils.trace(this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                            // 友盟埋点
                            UmengTrackUtils.track(UMActionId.UM_201710_65);
                            // 关闭
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            mViewHandler.getActivity().finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The screen stays open on failure: the loading dialog is dismissed
                            // and postClickFlag is cleared, the same reset as the too-short branch
                            // below.
                            throwable.printStackTrace();
                            mViewHandler.dismissLoadingDialog();
                            postClickFlag = false;
                        }
                    });
        } else {
            mViewHandler.dismissLoadingDialog();
            postClickFlag = false;
            ToastUtils.show(AppUtils.getApplication().getString(R.string.global_err_not_less_than, 5));
        }
    }
}
