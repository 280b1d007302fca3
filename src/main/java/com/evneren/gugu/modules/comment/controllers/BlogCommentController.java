/*
 * Hosts the blog comment screen inside AddBlogActivity, where the user writes a comment and may
 * attach one production if their VIP permission allows it. init sets the hint and calls checkVip,
 * and the screen is only built in checkVip's success callback. That callback stores the
 * permission, reads blogID from the intent, fills attachmentDatas with one add button and shows
 * the VIP hint. A picked production comes back through onActivityResult and replaces the button.
 * onPublish posts the comment on a pool thread and finishes the activity with RESULT_OK on
 * success. EventBus registration is kept between onStart and onStop, so a VipPrice event re-runs
 * checkVip while the screen is started.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comment.VipAddProductionActivity;
import com.evneren.gugu.modules.comment.api.CommentCheckVipApi;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.api.BlogDetailApi;
import com.evneren.gugu.modules.conference.controller.AbsAddBlogController;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.vip.domain.VipPrice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BlogCommentController extends AbsAddBlogController {

    /**
     * Intent extra key written by both open methods and read back in checkVip's success callback.
     */
    private static final String STR_KEY_BLOG_ID = "blogID";
    /**
     * Request code used by openBlogCommentForResult; on success the activity returns RESULT_OK
     * under it.
     */
    public static final int INT_REQUEST_CODE = 0x14;

    /**
     * Set only when checkVip succeeds, so it stays null until the first successful check.
     */
    private String blogID;
    /**
     * Null until checkVip succeeds; onAddSerial, initBtns and onDelete dereference it.
     */
    private CommentUserPermission userPermission;
    /**
     * Created on the first back press and reused afterwards.
     */
    private ComicClubQuitDialog quitDialog;

    /**
     * Attaching the controller class to the intent makes AddBlogActivity run this controller
     * instead of another one.
     */
    public static void openBlogCommentForResult(Activity activity, String blogID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), BlogCommentController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra(STR_KEY_BLOG_ID, blogID);
        activity.startActivityForResult(intent, INT_REQUEST_CODE);
    }

    public static void openBlogComment(Context context, String blogID) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), BlogCommentController.class);
        intent.setClass(context, AddBlogActivity.class);
        intent.putExtra(STR_KEY_BLOG_ID, blogID);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 519 and RESULT_OK is handled; the extra is not read in
        // any other case.
        if(requestCode == 519 && resultCode == Activity.RESULT_OK){
            Serializable serializable = data.getSerializableExtra("str_key_select_production_data");
            // Anything in the extra that is not an AddBlogProduction is ignored.
            if(serializable != null && serializable instanceof AddBlogProduction){
                AddBlogProduction production = (AddBlogProduction) serializable;

                //选择作品不支持多张
                attachmentDatas.clear();
                // Clearing first also removes the add button, so the list holds only the
                // production, and postComment finds it at index 0.
                attachmentDatas.add(production);
                mViewHandler.setAttachmentList(attachmentDatas);

                // The remaining-uses hint is removed while a production is attached; onDelete puts
                // it back.
                mViewHandler.setVipHint(null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so VipPrice events are delivered only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onVipResultEvent(VipPrice vipPrice) {
        checkVip();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The hint is set right away, but the rest of the screen waits for the asynchronous VIP
        // check.
        mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.comic_bottom_bar_view_comment));
        checkVip();
    }

    @Override
    public void onReload() {
        // Re-runs the VIP check, which is the way out of the failure state that
        // showLoadingViewState(1) shows.
        super.onReload();
        checkVip();
    }

    @Override
    public int setTitleBarRes() {
        return R.string.planning_discussion_comment_title;
    }

    @Override
    public void onAddSerial(AddBlogBtn serial) {

        //是vip
        if (serial.getIs_vip() == 1) {
            //可使用
            if (userPermission.getVipState() == 1) {
                VipAddProductionActivity.openForResult(mViewHandler.getActivity(), 1);
            } else if (userPermission.getVipState() == 2) {
                CreateUtils.trace(this, "jordan onAddSerial() 会员发布作品次数用尽", mViewHandler.getActivity().getString(R.string.vip_add_group_empty_toast));
            }
        } else {
            CreateUtils.trace(this, "jordan clickVipAdd() 未开通会员 ", mViewHandler.getActivity().getString(R.string.vip_ad_hint));
        }
    }

    @Override
    public boolean onPublish() {
        if (super.onPublish()) {
            mViewHandler.showLoadingDialog("", false, false);
            ThreadPoolUtil.getInstatnce().execute(new Runnable() {
                @Override
                public void run() {
                    postComment();
                }
            });
            return true;
        }
        return false;
    }

    private void postComment() {
        // Sends a top-level comment on blogID with an empty reply ID. Every callback path
        // dismisses the loading dialog and clears postClickFlag, so the user can publish again
        // after any outcome.
        final PostCommentData postCommentData = new PostCommentData();
        postCommentData.setID(blogID);
        postCommentData.setMessage(mViewHandler.getContent());
        postCommentData.setReplyID("");

        // The list is never empty here, because initBtns and onDelete always leave at least one
        // item. Index 0 is either the add button or a picked production, and only a production
        // fills in the VIP object fields.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction production = (AddBlogProduction) attachmentDatas.get(0);
            postCommentData.setVipObjType(production.getSy_type());
            postCommentData.setVipObjID(production.getObj_id());
        }
        BlogDetailApi blogDetailApi = new BlogDetailApi(mViewHandler.getActivity());
        blogDetailApi.comment(postCommentData, new IBlogCommentCallback() {
            @Override
            public void onCommentSuccess(ApiResult result) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                // On a result that is not a success, the dialog closes but the screen stays open
                // with the typed text.
                if(result.isSuccess()){
                    // The production-comment analytics event fires only when a production was
                    // attached.
                    if (!TextUtils.isEmpty(postCommentData.getVipObjID())) {
                        UmengTrackUtils.postCommentWithProduction();
                    }
                    CreateUtils.trace(BlogCommentController.this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                    // RESULT_OK tells a caller that used openBlogCommentForResult that a comment
                    // was posted.
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }
            }

            @Override
            public void onReplySuccess(ApiResult result) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                if(result.isSuccess()){
                    CreateUtils.trace(BlogCommentController.this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                    mViewHandler.getActivity().finish();
                }

            }

            @Override
            public void onFail(Exception e, String msg) {
                // No message is shown on failure; the user stays on the page and can retry.
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }
        });
    }

    @Override
    public void onDelete(int position) {
        attachmentDatas.remove(position);
        attachmentDatas.addAll(initBtns());
        mViewHandler.setAttachmentList(attachmentDatas);
        initVipTipText(userPermission);
    }

    @Override
    public void onClickSerial(String serialID) {
        super.onClickSerial(serialID);
        ComicSerialsActivity.read(mViewHandler.getActivity(), serialID);
    }

    @Override
    public void onShowBackDialog() {
        // The listener is set again each time; only the left button, the quit button, finishes the
        // activity.
        if (quitDialog == null) {
            quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
        }
        // The dialog is shown with an empty title.
        String title = "";
        String msg = mViewHandler.getActivity().getString(R.string.planning_discussion_comment_quit_warning);
        String leftBtn = mViewHandler.getActivity().getString(R.string.quit_ok);
        String rightBtn = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
        quitDialog.setDialogMsg(title, msg, leftBtn, rightBtn);
        quitDialog.show();
        quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {
                mViewHandler.getActivity().finish();
            }
        });
    }

    private void onBuyVip() {
        // Opens the buy-VIP dialog, passing a fixed label string; it is reached only through the
        // link in the not-VIP hint.
        BuyVipDialogFragment.setView(mViewHandler.getFragmentManager(), "评论页");
    }

    private void checkVip() {
        // Success resets attachmentDatas to a new list that holds only the add button. Failure
        // switches the screen to the load-failed view, from which onReload can retry. Both paths
        // hide the topic and headline views.
        new CommentCheckVipApi().checkVip(new OnCheckVipCallback() {
            @Override
            public void onSuccess(CommentUserPermission userPermission) {
                BlogCommentController.this.userPermission = userPermission;
                blogID = mViewHandler.getActivity().getIntent().getStringExtra(STR_KEY_BLOG_ID);
                attachmentDatas = new ArrayList<>();
                attachmentDatas.addAll(initBtns());
                mViewHandler.setAttachmentList(attachmentDatas);
                // Any value other than 1 shows the loaded view; 99 is just one such value.
                showLoadingViewState(99);
                initVipTipText(userPermission);
                mViewHandler.hideTopicAndHeadlines();
            }

            @Override
            public void onFail(Exception e, String msg) {
                showLoadingViewState(1);
                mViewHandler.hideTopicAndHeadlines();
            }
        });
    }

    private List<AddBlogBtn> initBtns() {
        // Builds the single add-production button. Its is_vip is 2 when allow_times is 0 and 1
        // otherwise, so for example allow_times 3 gives 1. onAddSerial reads this value.
        List<AddBlogBtn> addBlogBtnList = new ArrayList<AddBlogBtn>();
        AddBlogBtn vipBtn = new AddBlogBtn();
        int vipState = userPermission.getAllow_times() == 0 ? 2 : 1;
        vipBtn.setIs_vip(vipState);
        vipBtn.setSy_type(3);
        vipBtn.setText(mViewHandler.getActivity().getString(R.string.add_blog_add_serial));
        addBlogBtnList.add(vipBtn);
        return addBlogBtnList;
    }

    private void showLoadingViewState(int state) {
        // Only state 1 means failure; every other value shows the loaded view.
        switch (state) {
            case 1:
                mViewHandler.loadApiFail();
                break;
            default:
                mViewHandler.loadApiSuccess();
                break;
        }
    }

    private void initVipTipText(CommentUserPermission userPermission) {
        // Rebuilds the shared builder on each call and clears it after building. vipState 0 shows
        // grey text plus a link that opens the buy dialog, and states 1 and 2 show the remaining
        // count. Any other state leaves the hint as it is.
        builder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        switch (userPermission.getVipState()) {
            case 0:
                builder.appendColorStr("#666666", mViewHandler.getActivity().getString(R.string.pro_comment_not_vip_text));
                builder.appendLink(mViewHandler.getActivity().getString(R.string.pro_comment_become_vip), "");
                // The link URL is empty, so a tap only reaches this listener.
                builder.setLinkClickable(mViewHandler.getVipHintTextView(), new HtmlStringBuilder.IOnClickLink() {
                    @Override
                    public void onClickLink(View view, String s) {
                        onBuyVip();
                    }
                });
                mViewHandler.setVipHint(builder.build());
                builder.clear();
                break;
            case 1:
            case 2:
                // Remaining uses are allow_times minus comment_times, shown against allow_times.
                // For example, 5 allowed and 2 used formats 3 and 5 into preview_image_count.
                builder.appendColorStr("#666666", "你可以发表").appendColorStr("#fc6970", mViewHandler.getActivity().getString(R.string.preview_image_count, (userPermission.getAllow_times() - userPermission.getComment_times()), userPermission.getAllow_times())).appendColorStr("#666666", "次带作品评论");
                mViewHandler.setVipHint(builder.build());
                builder.clear();
                break;
        }
    }
}
