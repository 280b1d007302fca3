/*
 * Runs the comment composer for one comic script inside AddBlogActivity, with the script ID passed
 * in the intent. On init it requests the user's VIP permission and fetches report keywords. The
 * permission builds the single attachment button and a hint with remaining uses. The keywords let
 * the report bar switch on and off as the text changes. Choosing a work through
 * ComicPostSelectSerializeActivity replaces the button with that production, and deleting it
 * rebuilds the button. Publishing runs on a pool thread, posts through CommentV2Api, and on
 * success returns RESULT_OK and finishes. While the screen is between onStart and onStop, a
 * VipPrice event on EventBus triggers a fresh VIP check.
 */
package com.evneren.gugu.modules.comment.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comment.ReportPlagiarismActivity;
import com.evneren.gugu.modules.comment.api.CommentCheckVipApi;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.controller.AbsAddBlogController;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.data.ReportKeyword;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.im.contact.report.util.ReportKeywordHelper;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class ComicScriptCommentInputController extends AbsAddBlogController {

    /**
     * One string resource per button; initAttachmentList makes one AddBlogBtn per entry, and only
     * index 0 gets sy_type 3 and a VIP flag.
     */
    private final int[]                 BTN_TEXT                    = {R.string.add_blog_add_serial};

    private ComicClubQuitDialog quitDialog;

    /**
     * Read from the "extra_serial_id" extra in init; used as the target ID of the posted comment
     * and of a plagiarism report.
     */
    protected String comicScriptID;
    /**
     * Null until a checkVip call succeeds, and replaced on each later success; initAttachmentList
     * leaves the button's is_vip unset while it is null.
     */
    private CommentUserPermission userPermission;

    /**
     * Stays null until the keyword request delivers; checkReportKeyword and onClickReport do
     * nothing while it is null.
     */
    protected ReportKeywordHelper reportKeywordHelper;


    /**
     * Attaches this controller class to the intent so AddBlogActivity hosts it; the caller later
     * receives request code 1020 with RESULT_OK after a successful post.
     */
    public static void openScriptCommentForResult(Activity activity, String SerialId) {
        Intent it = ControllerBuilder.attachControllerToIntent(new Intent(), ComicScriptCommentInputController.class);
        it.setClass(activity, AddBlogActivity.class);
        it.putExtra("extra_serial_id", SerialId);
        activity.startActivityForResult(it, 1020);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so VipPrice events reach this
        // controller only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The price value is ignored; any VipPrice on the default bus reruns checkVip, which refreshes
     * the button and the hint.
     */
    @Subscribe
    public void onVipResultEvent(VipPrice vipPrice){
        checkVip();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen VipProductionData is cloned into an AddBlogProduction that replaces every
        // attachment, so index 0 holds the production that postComment and checkVip test for; the
        // VIP hint is cleared while a work is attached.
        ComicPostSelectSerializeActivity.handlerActivityResult(requestCode, resultCode, data, new OnResultCallback<VipProductionData>() {
            @Override
            public void onResult(VipProductionData result) {
                AddBlogProduction production = AddBlogProduction.clone(result);
                attachmentDatas.clear();
                attachmentDatas.add(production);
                mViewHandler.setAttachmentList(attachmentDatas);
                mViewHandler.setVipHint(null);
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.comic_bottom_bar_view_comment));

        // Must run after super.init so mViewHandler is available; onClickReport and postComment
        // depend on this ID.
        comicScriptID = mViewHandler.getActivity().getIntent().getStringExtra("extra_serial_id");
        checkVip();
        if(isNeedCheckReportKeyword()){
            initReportKeyword();
        }
    }

    protected void initReportKeyword(){
        // Filtering runs on the io scheduler and the helper is delivered on the main thread, then
        // the current text is checked at once so anything typed before the response still shows
        // the report bar.
        Request.build("?m=Api&c=Report&a=get_report_keyword")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, ReportKeywordHelper>() {
                    @Override
                    public ReportKeywordHelper apply(@NonNull ApiResult apiResult) {
                        List<ReportKeyword> list = apiResult.getSuccessList(new TypeToken<List<ReportKeyword>>(){}.getType(), "list");
                        if(list != null) {
                            // keep only type-3 keywords that match this content type
                            Iterator<ReportKeyword> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                ReportKeyword keyword = iterator.next();
                                // A keyword survives only if both conditions hold: type 2 is
                                // dropped whatever its sp_type, and type 3 is dropped when its
                                // sp_type differs from getReportContentType().code.
                                if(!(keyword.getType() == 3 && keyword.getSp_type() == getReportContentType().code)) {
                                    iterator.remove();
                                }
                            }
                        }
                        // If the response holds no list, the helper is built from null.
                        return new ReportKeywordHelper(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ReportKeywordHelper>() {
                    @Override
                    public void accept(ReportKeywordHelper helper) {
                        reportKeywordHelper = helper;
                        checkReportKeyword();
                    }
                });
    }

    /**
     * Subclasses can return false to skip the keyword fetch and every report-bar check and report
     * click.
     */
    protected boolean isNeedCheckReportKeyword(){
        return true;
    }

    protected ReportContentType getReportContentType(){
        return ReportContentType.DRAMA;
    }

    /**
     * Called on every text change, so the bar both appears when a keyword is typed and hides again
     * once it is removed.
     */
    protected void checkReportKeyword(){
        if(isNeedCheckReportKeyword()
                && reportKeywordHelper != null){
            String content = mViewHandler.getContent();
            if(reportKeywordHelper.haveKeyword(content)) {
                mViewHandler.showReportBar(true);
            } else {
                mViewHandler.showReportBar(false);
            }
        }
    }

    @Override
    public void onContentChanged(String during) {
        if(isNeedCheckReportKeyword()) {
            checkReportKeyword();
        }
    }

    /**
     * Reports only against the first keyword found in the current text; with no match or no helper
     * yet the tap does nothing.
     */
    @Override
    public void onClickReport() {
        if(isNeedCheckReportKeyword()
                && reportKeywordHelper != null){
            String content = mViewHandler.getContent();
            ReportKeyword keyword = reportKeywordHelper.findFirstKeyword(content);
            if(keyword != null) {
                ReportPlagiarismActivity.open(mViewHandler.getActivity(), comicScriptID, keyword.getReport_id(),
                        getReportContentType());
            }
        }
    }


    /**
     * Appends without clearing, so callers clear attachmentDatas first; vipState 0 gives is_vip 2
     * and any other state gives 1.
     */
    private void initAttachmentList() {

        for (int i = 0; i < BTN_TEXT.length; i++) {
            AddBlogBtn btn = new AddBlogBtn();
            btn.setText(mViewHandler.getActivity().getString(BTN_TEXT[i]));
            if (i == 0) {
                btn.setSy_type(3);
                if (userPermission != null) {
                    btn.setIs_vip(userPermission.getVipState() == 0 ? 2 : 1);
                }
            }
            attachmentDatas.add(btn);
        }
        mViewHandler.setAttachmentList(attachmentDatas);
    }

    @Override
    public void onAddSerial(AddBlogBtn btn) {
        super.onAddSerial(btn);
        // is_vip 1 means the permission state was not 0: state 1 opens the work picker, state 2
        // shows the used-up toast, other states do nothing; any other is_vip, including 2 or
        // unset, shows the VIP ad hint.
        if (btn.getIs_vip() == 1) {
            if (userPermission.getVipState() == 1) {
                ComicPostSelectSerializeActivity.openForResult(mViewHandler.getActivity());
            } else if (userPermission.getVipState() == 2) {
                CreateUtils.trace(this, "mingyu " + "onAddSerial() 会员发布作品次数用尽", mViewHandler.getActivity().getString(R.string.vip_add_group_empty_toast));

            }
        } else {
            CreateUtils.trace(this, "mingyu " + "clickVipAdd() 未开通会员 ", mViewHandler.getActivity().getString(R.string.vip_ad_hint));
        }
    }

    @Override
    public void onClickSerial(String serial_id) {
        super.onClickSerial(serial_id);
        ComicSerialsActivity.read(mViewHandler.getActivity(), serial_id);
    }

    @Override
    public boolean onPublish() {
        // The base class can reject the publish; otherwise this returns true right after
        // scheduling, before the post finishes.
        if(!super.onPublish()){
            return false;
        }
        mViewHandler.showLoadingDialog("", false, false);
        // postComment runs on a pool thread, not the UI thread, while the loading dialog stays up.
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                postComment();
            }
        });
        return true;
    }

    protected void postComment(){
        // Text shorter than 5 characters aborts here; postClickFlag is reset so the user can tap
        // publish again.
        if(mViewHandler.getContent().length() < 5) {
            mViewHandler.dismissLoadingDialog();
            postClickFlag = false;
            ToastUtils.show("评论至少5个字哦~");
            return;
        }
        PostCommentData entity = new PostCommentData();
        entity.setID(comicScriptID);
        entity.setMessage(mViewHandler.getContent());
        // The VIP object type and ID are sent only when index 0 is a chosen production; with the
        // placeholder button the comment posts without a work.
        if (attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction production = (AddBlogProduction) attachmentDatas.get(0);
            entity.setVipObjType(production.getSy_type());
            entity.setVipObjID(production.getObj_id());
        }

        CommentV2Api.getCommentApi(mViewHandler.getActivity())
                .comicScriptAddComment(entity, new IBlogCommentCallback() {
                    @Override
                    public void onCommentSuccess(ApiResult apiResult) {
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                        if (apiResult.isSuccess()) {
                            CreateUtils.trace(ComicScriptCommentInputController.this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            mViewHandler.getActivity().finish();
                        }
                    }

                    @Override
                    public void onReplySuccess(ApiResult apiResult) {
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                        if (apiResult.isSuccess()) {
                            CreateUtils.trace(ComicScriptCommentInputController.this, "postComment() 回复成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                            mViewHandler.getActivity().finish();
                        }
                    }

                    @Override
                    public void onFail(Exception e, String error) {
                        mViewHandler.dismissLoadingDialog();
                        postClickFlag = false;
                    }

                });
    }

    @Override
    public void onDelete(int position) {
        // The position is ignored: removing the attachment rebuilds the placeholder button from
        // the current permission.
        attachmentDatas.clear();
        initAttachmentList();
    }


    @Override
    public void onShowBackDialog() {
        // The dialog is created once and its texts are set again on each show; the left button
        // finishes the activity and drops the draft.
        if (quitDialog == null) {
            quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
        }

        String title = "";
        String warning = mViewHandler.getActivity().getString(R.string.planning_discussion_comment_quit_warning);
        String btn_text = mViewHandler.getActivity().getString(R.string.quit_ok);
        String cancelText = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
        quitDialog.setDialogMsg(title, warning, btn_text, cancelText);
        quitDialog.show();
        quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
                                                 @Override
                                                 public void onLeftBtn() {
                                                     mViewHandler.getActivity().finish();
                                                 }
                                             }
        );
    }

    /**
     * On success the permission is stored and the view is marked loaded with code 99. Attachments
     * are rebuilt only when the list is empty or index 0 is not a production, so a refresh from a
     * VipPrice event keeps a chosen work.
     */
    private void checkVip() {
        CommentCheckVipApi checkVipApi = new CommentCheckVipApi();
        checkVipApi.checkVip(new OnCheckVipCallback() {
            @Override
            public void onSuccess(CommentUserPermission entityData) {
                userPermission = entityData;
                showLoadingViewState(99);
                if (attachmentDatas.isEmpty() || !(attachmentDatas.get(0) instanceof AddBlogProduction)) {
                    attachmentDatas.clear();
                    initAttachmentList();
                }
                mViewHandler.setAttachmentList(attachmentDatas);
                mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.comic_bottom_bar_view_comment));
                initVipTipText(userPermission);
            }

            @Override
            public void onFail(Exception e, String error) {
                showLoadingViewState(1);
            }
        });
    }

    /**
     * Only code 1 marks the load as failed; any other code, such as the 99 from checkVip, marks it
     * as loaded.
     */
    private void showLoadingViewState(int code) {
        if (code == 1) {
            mViewHandler.loadApiFail();
        }else{
            mViewHandler.loadApiSuccess();
        }

    }

    /**
     * State 0 shows grey text plus a link that opens the buy-VIP dialog. States 1 and 2 show
     * remaining uses as allow minus used: allow 10 and comment_times 3 pass 7 and 10 to
     * preview_image_count. Other states leave the hint unchanged, and the builder is cleared after
     * each build so the field can be reused.
     */
    private void initVipTipText(CommentUserPermission peruser) {
        builder = new HtmlStringBuilder();
        switch (peruser.getVipState()) {
            case 0:
                builder.appendColorStr("#666666", mViewHandler.getActivity().getString(R.string.pro_comment_not_vip_text));
                builder.appendLink(mViewHandler.getActivity().getString(R.string.pro_comment_become_vip), "");
                builder.setLinkClickable(mViewHandler.getVipHintTextView(), new HtmlStringBuilder.IOnClickLink() {
                    @Override
                    public void onClickLink(View v, String url) {
                        onBuyVip();
                    }
                });
                mViewHandler.setVipHint(builder.build());
                builder.clear();
                break;
            case 1:
            case 2:
                builder.appendColorStr("#666666", "你可以发表");
                builder.appendColorStr("#fc6970", mViewHandler.getActivity().getString(R.string.preview_image_count, (peruser.getAllow_times() - peruser.getComment_times()), peruser.getAllow_times()));
                builder.appendColorStr("#666666", "次带作品评论");
                mViewHandler.setVipHint(builder.build());
                builder.clear();
                break;
        }
    }

    private void onBuyVip() {
        BuyVipDialogFragment.show(mViewHandler.getFragmentManager());
    }

    /**
     * String resource used as the title bar text of the hosting activity.
     */
    @Override
    public int setTitleBarRes() {
        return R.string.planning_discussion_comment_title;
    }
}
