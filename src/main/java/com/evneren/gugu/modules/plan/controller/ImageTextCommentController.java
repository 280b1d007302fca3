/*
 * Drives a screen for writing a comment or a reply on a plan, with up to nine images or one
 * attached work. On init, checkVip reads the CommentData extra. An empty nickname selects comment
 * mode, which first fetches VIP permission; otherwise reply mode builds the screen at once. The
 * attachment list shown by the view always holds the chosen images first, followed by action
 * buttons. onActivityResult and onDelete keep imageItemList and attachmentDatas in step.
 * Publishing runs on a pool thread: images are compressed and batch-uploaded, then postComment
 * sends one POST whose callback finishes the activity or resets postClickFlag.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comment.api.CommentCheckVipApi;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.conference.controller.AbsAddBlogController;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageTextCommentController extends AbsAddBlogController {
    /**
     * Request code passed to startActivityForResult by openPlanComment, so the caller can tell
     * this screen's result apart.
     */
    public static final int COMMENT_REQUEST_CODE = 0x714;

    protected static final int INT_MODE_COMMENT = 0, INT_MODE_REPLY = 1;
    /**
     * Holds INT_MODE_COMMENT or INT_MODE_REPLY as chosen in checkVip; initBtns and initVipTipText
     * only add the VIP button and tip in comment mode.
     */
    protected int isReply;

    /**
     * Number of images still allowed, computed in onAddImg as the cap minus the images already
     * chosen.
     */
    private int imgSize;
    /**
     * Images chosen so far, in the same order as the leading entries of attachmentDatas; onDelete
     * removes by one shared index from both lists, so that ordering must hold.
     */
    protected ArrayList<ImageItem> imageItemList = new ArrayList<>();
    private Request commentRequest;
    private CommentData commentData;
    /**
     * Only set in comment mode after a successful VIP check; in reply mode it stays unset, which
     * is why every read of it sits behind a comment-mode check.
     */
    protected CommentUserPermission userPermission;
    private ComicClubQuitDialog quitDialog;

    /**
     * Carries planId (later sent as work_id), the CommentData that decides comment or reply mode,
     * and a location extra; the result comes back under COMMENT_REQUEST_CODE.
     */
    public static void openPlanComment(Activity activity, String planId, CommentData data, int location) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ImageTextCommentController.class);
        intent.setClass(activity, AddBlogActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("commentData", data);
        intent.putExtra("location", location);
        activity.startActivityForResult(intent, COMMENT_REQUEST_CODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "imgList" so modeReply and modeComment can rebuild the same selection after
        // the activity is recreated.
        outState.putSerializable("imgList", imageItemList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = +" + resultCode);
        // 1001 is the request code onAddImg uses for the picker. New picks are tagged type 2 and
        // appended, then attachments are rebuilt. For example, 3 existing plus 4 picked gives 7
        // images and an add button; at exactly 9 the button is left off.
        if (requestCode == 1001 && resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> select = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
                for(ImageItem item : select) {
                    item.setType(2);
                }
                imageItemList.addAll(select);
                attachmentDatas.clear();
                attachmentDatas.addAll(imageItemList);
                if(imageItemList.size() != getMaxImageCount()) {
                    attachmentDatas.add(addBtn());
                }
                mViewHandler.setAttachmentList(attachmentDatas);
                mViewHandler.setVipHint(null);
            }

        } else if(requestCode == 1003 && resultCode == 1005) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");

            imageItemList.clear();
            imageItemList.addAll(images);
            attachmentDatas.clear();
            attachmentDatas.addAll(imageItemList);
            if (imageItemList.size() != getMaxImageCount()) {
                if (imageItemList.size() == 0) {
                    attachmentDatas.addAll(initBtns());
                    mViewHandler.setAttachmentList(attachmentDatas);
                    initVipTipText(userPermission);
                } else {
                    attachmentDatas.add(addBtn());
                    mViewHandler.setAttachmentList(attachmentDatas);
                    mViewHandler.setVipHint(null);
                }
            }
        }
        // Every result is also offered to the work selector. When it yields a work, that single
        // AddBlogProduction replaces all attachments. postComment later detects it at index 0 and
        // sends obj_type and obj_id.
        ComicPostSelectSerializeActivity.handlerActivityResult(requestCode, resultCode, data, new OnResultCallback<VipProductionData>() {
            @Override
            public void onResult(VipProductionData data) {
                AddBlogProduction attachment = AddBlogProduction.clone(data);
                attachmentDatas.clear();
                attachmentDatas.add(attachment);
                mViewHandler.setAttachmentList(attachmentDatas);
                mViewHandler.setVipHint(null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so VipPrice events reach this controller
        // only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onVipResultEvent(VipPrice event) {
        checkVip(null);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Multi-select must be on before onAddImg sets the selection limit and opens the picker.
        ImagePicker.getInstance().setMultiMode(true);
        checkVip(savedInstanceState);
    }

    /**
     * Button with sy_type 1, the "add photo" entry appended after the images whenever fewer than
     * the cap are chosen.
     */
    protected AddBlogBtn addBtn() {
        AddBlogBtn addBlogBtn = new AddBlogBtn();
        addBlogBtn.setSy_type(1);
        addBlogBtn.setText(mViewHandler.getActivity().getString(R.string.add_blog_add_photo));
        return addBlogBtn;
    }

    /**
     * Initial buttons for an empty selection. In comment mode a sy_type 3 work button comes first,
     * with is_vip 1 when allow_times is non-zero and 2 otherwise. The add-photo button is always
     * last.
     */
    protected List<AddBlogBtn> initBtns() {
        List<AddBlogBtn> btns = new ArrayList<>();
        if(isReply == INT_MODE_COMMENT) {
            AddBlogBtn multiple = new AddBlogBtn();
            multiple.setIs_vip(userPermission.getAllow_times() != 0 ? 1 : 2);
            multiple.setSy_type(3);
            multiple.setText(mViewHandler.getActivity().getString(R.string.pro_comment_vip_add_text));
            btns.add(multiple);
        }
        btns.add((addBtn()));
        return btns;
    }

    @Override
    public void onReload() {
        super.onReload();
        checkVip(null);
    }

    @Override
    public void onAddImg() {
        super.onAddImg();
        // Limits the picker to the free slots; with 2 images already chosen, the limit is 9 - 2 =
        // 7.
        imgSize = getMaxImageCount() - imageItemList.size();
        ImagePicker.getInstance().setSelectLimit(imgSize);
        Intent intent = new Intent(mViewHandler.getActivity(), ImageGridActivity.class);
        mViewHandler.getActivity().startActivityForResult(intent, 1001);
    }

    @Override
    public void onAddSerial(AddBlogBtn btn) {
        // Only is_vip 1 proceeds. Then vipState 1 opens the work selector, vipState 2 traces the
        // "uses exhausted" message, and any other state does nothing. Non-VIP buttons trace the
        // VIP hint.
        if (btn.getIs_vip() == 1) {
            if (userPermission.getVipState() == 1) {// 可以发布作品
                ComicPostSelectSerializeActivity.openForResult(mViewHandler.getActivity());
            } else if (userPermission.getVipState() == 2) {// 会员发布作品次数用尽
                CreateUtils.trace(this, "jorin onAddSerial() 会员发布作品次数用尽", mViewHandler.getActivity().getString(R.string.vip_add_group_empty_toast));
            }
        } else {// 未开通会员
            CreateUtils.trace(this, "jorin clickVipAdd() 未开通会员 ", mViewHandler.getActivity().getString(R.string.vip_ad_hint));
        }
    }

    @Override
    public void onClickSerial(String obj_id) {
        super.onClickSerial(obj_id);
        ComicSerialsActivity.read(mViewHandler.getActivity(), obj_id);
    }

    @Override
    public boolean onPublish() {
        // The base check can veto publishing. Past it, a blocking loading dialog is shown and the
        // network work moves off the UI thread. Every later failure path dismisses the dialog and
        // clears postClickFlag so publishing can be retried.
        if(super.onPublish() == false) {
            return false;
        }
        mViewHandler.showLoadingDialog("", false, false);
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                // With images, the comment is posted only from the upload success callback;
                // without them it is posted directly.
                if(imageItemList.size() > 0) {
                    uploadImg();
                } else {
                    postComment(null);
                }
            }
        });
        return true;
    }

    @Override
    public void onDelete(int pos) {
        // Removes the same position from both lists, relying on images occupying the front of
        // attachmentDatas. If the count drops from 9 to 8, the add button, absent while full, is
        // appended. If it reaches 0, the initial buttons and VIP tip return.
        if (imageItemList != null && imageItemList.size() > 0) {
            imageItemList.remove(pos);
        }
        attachmentDatas.remove(pos);

        if (imageItemList.size() == getMaxImageCount() - 1) {
            attachmentDatas.add(addBtn());
        } else {
            if (imageItemList.size() == 0) {
                attachmentDatas.clear();
                attachmentDatas.addAll(initBtns());
                initVipTipText(userPermission);
            }
        }
        mViewHandler.setAttachmentList(attachmentDatas);
    }

    @Override
    public void onPreviewImg(int pos) {
        super.onPreviewImg(pos);
        ImagePreviewDelOrSaveActivity.openDel(mViewHandler.getActivity(), imageItemList, pos);
    }

    @Override
    public void onShowBackDialog() {
        // Created lazily and reused; only the left button is wired, and it closes the activity
        // without saving anything.
        if (quitDialog == null) {
            quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
        }

        String msg = mViewHandler.getActivity().getString(R.string.planning_discussion_comment_quit_warning);
        String ok = mViewHandler.getActivity().getString(R.string.quit_ok);
        String cancel = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
        quitDialog.setDialogMsg("", msg, ok, cancel);
        quitDialog.show();
        quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {
                mViewHandler.getActivity().finish();
            }
        });
    }

    /**
     * scal fills the batch with compressed files and sets each item's remote path before
     * uploading. Success posts imageItemList so preImgListStr can read those paths; failure undoes
     * the loading state and traces a retry message.
     */
    private void uploadImg() {
        BatchUploadTask task = new BatchUploadTask();

        scal(task);

        task.setUploadCallback(new IUploadCallback() {
            @Override
            public void onUploadSuccess(ITask task) {
                postComment(imageItemList);
            }

            @Override
            public void onUploadFailure(ITask task) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                CreateUtils.trace(ImageTextCommentController.this, "onPublish() upload fail", "图片上传失败，请重试");
            }
        }).startBatchUpload();
    }

    /**
     * Builds and sends the comment request; it can be called from the pool thread or an upload
     * callback.
     */
    protected void postComment(final ArrayList<ImageItem> images) {
        final String content = mViewHandler.getContent();
        // Trimmed content must be at least 5 characters; for example, "  abcd " trims to 4 and is
        // rejected before any request is built.
        if (content == null || content.trim().length() < 5) {
            mViewHandler.dismissLoadingDialog();
            postClickFlag = false;
            ToastUtils.show(AppUtils.getApplication().getString(R.string.global_err_not_less_than, 5));
            return;
        }

        // setMethod(1) with body params; work_id comes from the planId extra set by
        // openPlanComment.
        commentRequest = Request.build("?m=Api&c=Work&a=add_work_comment").setMethod(1).addBodyParams("work_id", mViewHandler.getActivity().getIntent().getStringExtra("planId"));
        commentRequest.addBodyParams("message", content);
        if (images != null && images.size() > 0) {
            commentRequest.addBodyParams("img_list", preImgListStr(images));
        }
        // A non-empty comment id in commentData marks this as a reply to that comment.
        if (!TextUtils.isEmpty(commentData.getComment_id())) {
            commentRequest.addBodyParams("reply_to", commentData.getComment_id());
        }

        if(attachmentDatas.get(0) instanceof AddBlogProduction) {
            AddBlogProduction local = (AddBlogProduction)attachmentDatas.get(0);
            String url = local.getObj_id();
            commentRequest.addBodyParams("obj_type", String.valueOf(local.getSy_type()));
            commentRequest.addBodyParams("obj_id", url);
        }

        commentRequest.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
            @Override
            protected void onSuccess(ApiResult reuslt) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                if (reuslt.isSuccess()) {
                    // A new comment sets RESULT_OK before finishing, so the caller of
                    // openPlanComment can react. A reply only finishes, leaving the default
                    // result.
                    if (TextUtils.isEmpty(commentData.getComment_id())) {
                        CreateUtils.trace(ImageTextCommentController.this, "postComment() 发布评论成功", mViewHandler.getActivity().getString(R.string.commented_succeed));
                        boolean isProCountChanged = attachmentDatas.get(0) instanceof AddBlogProduction;
                        mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                        mViewHandler.getActivity().finish();
                    } else {
                        CreateUtils.trace(ImageTextCommentController.this, "postComment() 回复评论成功", mViewHandler.getActivity().getString(R.string.reply_succeed));
                        mViewHandler.getActivity().finish();
                    }
                }
            }

            @Override
            protected void onFail(Exception ex, String error) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
            }
        });
        commentRequest.sendRequest();
    }

    /**
     * Serializes each item's full remote path into a JSON array for img_list; those paths exist
     * only after scal has run.
     */
    protected String preImgListStr(ArrayList<ImageItem> imgList) {
        List<String> imgUrlList = new ArrayList<>();
        for (ImageItem imageItem : imgList) {
            imgUrlList.add(imageItem.getFullQiniuPath());
        }
        return JSONHelper.toJson(imgUrlList);
    }

    /**
     * Names each compressed copy after the original file's hash plus its mime text, inside the
     * temp cache dir. If the scaled file exists, it is re-hashed and becomes both the upload
     * source and the key. Otherwise the original path is uploaded under the original hash.
     */
    private void scal(BatchUploadTask task) {
        for (ImageItem item : imageItemList) {
            String path = item.path;
            String hash = MBase64.getFileHash(item.path);
            String compressPath = FileUtil.getFilePath(FileUtil.getTempCacheDir(), hash + item.getMimeTypeText());

            File scal = BitmapUtils.scale(Uri.fromFile(FileUtil.getFile(path)), compressPath, item.getMimeTypeText());
            if (scal.exists()) {
                hash = MBase64.getFileHash(scal.getPath());
                item.setFullQiniuPath(hash, item.getMimeTypeText());
                item.fullCompressPath = scal.getPath();
                task.addTask(scal.getPath(), item.getFullQiniuPath());
            } else {
                item.setFullQiniuPath(hash, item.getMimeTypeText());
                task.addTask(path, item.getFullQiniuPath());
            }
        }
    }

    /**
     * Re-reads commentData from the intent on every call (init, reload, VIP event); an empty
     * nickname means a top-level comment, otherwise a reply to that user.
     */
    private void checkVip(Bundle savedInstanceState) {
        Intent intent = mViewHandler.getActivity().getIntent();
        commentData = (CommentData) intent.getSerializableExtra("commentData");
        if (TextUtils.isEmpty(commentData.getNickname())) {
            isReply = INT_MODE_COMMENT;
            modeComment(savedInstanceState);
        } else {
            isReply = INT_MODE_REPLY;
            modeReply(savedInstanceState);
        }
    }

    /**
     * Reply mode needs no network call. Restored images are kept; a missing or empty saved list
     * becomes a fresh list. Zero images shows the initial buttons, 1 to 8 add the add button, and
     * 9 show images only.
     */
    private void modeReply(Bundle savedInstanceState) {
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
        if (imageItemList.size() == 0) {
            attachmentDatas.addAll(initBtns());
        } else if (imageItemList.size() != getMaxImageCount()) {
            attachmentDatas.add(addBtn());
        }
        mViewHandler.setAttachmentList(attachmentDatas);
        mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.planning_discussion_comment_reply_hint, commentData.getNickname()));
    }

    /**
     * Comment mode builds the same attachment layout as modeReply, but only after the VIP check
     * succeeds, because initBtns and the tip read the permission. A failed check shows the error
     * state, and onReload retries through checkVip.
     */
    protected void modeComment(final Bundle savedInstanceState) {
        new CommentCheckVipApi().checkVip(new OnCheckVipCallback() {
            @Override
            public void onSuccess(CommentUserPermission commentUserPermission) {
                userPermission = commentUserPermission;

                // Any state other than 1 counts as success in showLoadingViewState.
                showLoadingViewState(99);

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
                if (imageItemList.size() == 0) {
                    attachmentDatas.addAll(initBtns());
                } else if (imageItemList.size() != getMaxImageCount()) {
                    attachmentDatas.add(addBtn());
                }
                mViewHandler.setAttachmentList(attachmentDatas);
                mViewHandler.setEditTextHint(mViewHandler.getActivity().getString(R.string.planning_discussion_comment_default_hint));

                initVipTipText(userPermission);
            }

            @Override
            public void onFail(Exception ex, String error) {
                showLoadingViewState(1);
            }
        });
    }

    /**
     * Replaces the inherited builder and writes the hint only in comment mode. State 0 shows a
     * link that opens the buy-VIP dialog. States 1 and 2 show uses left out of the total; with
     * allow_times 5 and comment_times 2, it shows 3 of 5. Any other state leaves the hint
     * unchanged.
     */
    protected void initVipTipText(final CommentUserPermission commentUserPermission) {
        builder = new HtmlStringBuilder();
        if(isReply == INT_MODE_COMMENT) {
            switch (commentUserPermission.getVipState()) {
                case 0:
                    builder.appendColorStr("#666666", mViewHandler.getActivity().getString(R.string.pro_comment_not_vip_text));
                    builder.appendLink(mViewHandler.getActivity().getString(R.string.pro_comment_become_vip), "");
                    builder.setLinkClickable(mViewHandler.getVipHintTextView(), new HtmlStringBuilder.IOnClickLink() {
                        @Override
                        public void onClickLink(View v, String identify) {
                            onBuyVip();
                        }
                    });
                    mViewHandler.setVipHint(builder.build());
                    builder.clear();
                    break;
                case 1:
                case 2:
                    builder.appendColorStr("#666666", "你可以发表");
                    builder.appendColorStr("#fc6970", mViewHandler.getActivity().getString(R.string.preview_image_count, (commentUserPermission.getAllow_times() - commentUserPermission.getComment_times()), commentUserPermission.getAllow_times()));
                    builder.appendColorStr("#666666", "次带作品评论");
                    mViewHandler.setVipHint(builder.build());
                    builder.clear();
                    break;
            }
        }
    }

    /**
     * Maps 1 to the failure view and every other value to the success view.
     */
    protected void showLoadingViewState(int state) {
        if (state == 1) {
            mViewHandler.loadApiFail();
        } else {
            mViewHandler.loadApiSuccess();
        }
    }

    private void onBuyVip() {
        BuyVipDialogFragment.show(mViewHandler.getFragmentManager());
    }

    @Override
    public int getMaxCount() {
        // Count limit handed to the base controller for this screen.
        return 500;
    }

    /**
     * Image cap shared by the picker limit in onAddImg and by every add-button decision.
     */
    public int getMaxImageCount() {
        return 9;
    }

    @Override
    public int setTitleBarRes() {
        return R.string.planning_discussion_comment_title;
    }
}
