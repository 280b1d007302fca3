/*
 * Drives the screen for creating or editing a comic plan: it picks and crops a title image,
 * uploads it, and posts the plan's fields to the edit endpoint. The image flow runs from
 * onAddImg/openPhoto to the picker, which returns with REQUEST_CODE_SELECT. The picked file then
 * goes to the crop helper. The crop result arrives with request code 69 and is stored in
 * resultUri. onSave runs compressUpload first when resultUri holds an image not yet uploaded, and
 * that then calls saveByApi. Otherwise onSave calls saveByApi directly. The fields imgUrl,
 * resultUri and upLoadSuccess carry the image state between these callbacks.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.plan.activity.EditPlanActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑或新增漫画企划
 */
public class EditPlanController extends EditPlanActivity.AbsEditPlanController {
    /**
     * Request code for the image picker, matched in onActivityResult to tell picker results apart
     * from crop results.
     */
    private final static int REQUEST_CODE_SELECT = 110;
    /**
     * Storage path sent as title_image when no image has been set or uploaded.
     */
    private final static String DEFAULT_TITLE_IMG = "app/users/comicProject_title_image/comicProjectTitleImage_default.png";
    /**
     * Holds either the plan's existing image passed to getPlanByApi or the storage key of a newly
     * uploaded image; saveByApi sends it as title_image.
     */
    private String imgUrl;
    /**
     * True once the current resultUri has been uploaded, so a repeated save does not upload the
     * same file again.
     */
    private boolean upLoadSuccess;

    private Request editPlanRequest;
    /**
     * Local URI of the latest cropped image; a non-null value means a new image was chosen on this
     * screen.
     */
    private Uri resultUri;

    private ComicClubQuitDialog quitDialog;
    /**
     * Kept as BaseActivity so compressUpload can use bindLoadingAndLife on the upload stream.
     */
    private BaseActivity activity;

    public EditPlanController(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        // Built once and reused by every saveByApi call.
        editPlanRequest = Request.build("?m=Api&c=Work&a=edit_work");
    }

    @Override
    public void getPlanByApi(String img, String title, List<ChannelTag> tags) {
        this.imgUrl = img;
        // The preview height is the width divided by 9.0/5.625, which is 1.6. A width of 360 gives
        // 225, and the int cast truncates any fraction.
        mViewHandler.setImg(QiniuUtil.fixQiniuServerUrlAndCrop(img, DisplayUtils.getWidthDp(), (int)(DisplayUtils.getWidthDp() / (9.0 / 5.625))));
        mViewHandler.setTitle(title);
        mViewHandler.setTags(tags);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        //选择照片
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            // Only the first result is used, since openPhoto puts the picker in single-select
            // mode.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            Uri cutUri = Uri.fromFile(new File(images.get(0).path));
            // A timestamped name gives each crop its own temporary file.
            String fileName = "tem_" + System.currentTimeMillis() + ".jpg";
            NewPhotoCropHelp.tailor(new ContextProxy(mViewHandler.getActivity()), cutUri, fileName, "create", 400);
        }

        // 69: 裁剪请求码
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            resultUri = UCrop.getOutput(data);
            // Resets the flag so the next save uploads this new crop, even if an earlier image was
            // already uploaded.
            upLoadSuccess = false;
            mViewHandler.setImg(resultUri);
        }

        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the crop sends the user back to the picker to choose another image.
            openPhoto();
        }

    }

    private void startPhotoZoom(Activity activity, Uri uri, File file, int RESULT_REQUEST_CODE) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :裁剪框宽高的比例
        intent.putExtra("aspectX", 600);
        intent.putExtra("aspectY", 400);
        // outputX , outputY : 图片宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 400);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    @Override
    public void onAddImg() {
        CreateUtils.trace(this, "onAddImg()");
        openPhoto();
    }

    private void openPhoto() {
        // Forces single selection before each launch, because the picker is a shared instance.
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(mViewHandler.getActivity(), ImageGridActivity.class);
        mViewHandler.getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    public boolean onBackPressed() {
        // Asks for confirmation only when something has been entered: an image URL, a non-empty
        // title, or any non-null tag array. With none of these it closes the screen at once.
        if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(mViewHandler.getTitle()) || mViewHandler.getTags() != null) {
            if (quitDialog == null) {
                // The dialog is created lazily and reused on later back presses.
                quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
            }
            // A non-empty edit marker selects the edit-quit hint; otherwise the create-quit text
            // is used.
            String tip = !TextUtils.isEmpty(mViewHandler.getIsEdit()) ? mViewHandler.getActivity().getString(R.string.planning_edit_quit_hint) : "确认退出企划创建";
            String ok = mViewHandler.getActivity().getString(R.string.quit_ok);
            String cancle = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
            quitDialog.setDialogMsg("", tip, ok, cancle);
            quitDialog.show();
            // Only the dialog's left button closes the screen; any other choice leaves the user on
            // it.
            quitDialog.setOnLeftBtnClickListener(() -> mViewHandler.getActivity().finish());
        } else {
            mViewHandler.getActivity().finish();
        }
        return super.onBackPressed();
    }

    @Override
    public void onSave(String title, String[] tags) {
        // The loading dialog is dismissed in saveByApi's success or failure callback.
        mViewHandler.getActivity().showLoadingDialog();
        //有新增图片，需要先上传
        if (resultUri != null && !upLoadSuccess) {
            compressUpload();
            return;
        }
        saveByApi();
    }

    private void saveByApi() {
        CreateUtils.trace(this, "onSave() imgUrl = " + imgUrl);
        CreateUtils.trace(this, "onSave() title = " + mViewHandler.getTitle());

        String[] AllTags = mViewHandler.getTags();
        String strTags;
        // A null tag array falls back to "category:other". Otherwise the tags are joined with
        // commas with no trailing comma, so {"a","b"} becomes "a,b" and an empty array becomes "".
        if (AllTags == null) {
            strTags = "category:other";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < AllTags.length; i++) {
                sb.append(AllTags[i]);
                if (i != (AllTags.length - 1)) {
                    sb.append(",");
                }
            }
            strTags = sb.toString();
        }
        CreateUtils.trace(this, "onSave() tags = " + strTags);

        // The id is sent only when the view supplies a plan id, which separates an edit from a new
        // plan.
        if (!TextUtils.isEmpty(mViewHandler.getPlanId())) {
            editPlanRequest.addBodyParams("id", mViewHandler.getPlanId());
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            editPlanRequest.addBodyParams("title_image", imgUrl);
        } else {
            editPlanRequest.addBodyParams("title_image", DEFAULT_TITLE_IMG);
        }
        editPlanRequest.addBodyParams("name", mViewHandler.getTitle());
        editPlanRequest.addBodyParams("tags", strTags);
        editPlanRequest.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                mViewHandler.getActivity().dismissLoadingDialog();
                if (resultUri != null) {
                    // The local cropped file is deleted only after the server accepts the save.
                    FileUtil.deleteFile(resultUri.getPath());
                }
                CreateUtils.trace(EditPlanController.this, "onApi() success result = " + result.getData().toString());
                // RESULT_OK tells the launching screen that the plan was saved.
                mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                mViewHandler.getActivity().finish();
            }

            @Override
            protected void onFail(Exception e, String message) {
                // On failure only the loading dialog is dismissed, so the user stays on the screen
                // with the entered data.
                mViewHandler.getActivity().dismissLoadingDialog();
            }
        }).sendRequest();
    }

    /**
     * 上传图片到七牛
     */
    private void compressUpload() {
        if (resultUri != null) {
            // The key is built from the user id and the file's hash. User 42 with hash abc gives
            // app/users/comicProject_title_image/comicProjectTitleImage_42_abc.jpg.
            String md5 = MBase64.getFileHash(resultUri.getPath());
            String uKey = "comicProjectTitleImage_" + SettingsManagement.getUserId() + "_" + md5;
            String uFullKey = "app/users/comicProject_title_image" + File.separator + uKey + ".jpg";
            ImageUploadManager.upload(uFullKey, FileUtil.getFile(resultUri.getPath()), UploadConfig.fromGlobalSettings())
                    .compose(activity.bindLoadingAndLife("正在上传...", true))
                    .subscribe(
                            pair -> {
                                // Setting imgUrl to the storage key lets saveByApi send it as
                                // title_image. Setting the flag stops a later save from uploading
                                // the same file again.
                                upLoadSuccess = true;
                                imgUrl = uFullKey;
                                CreateUtils.trace(this, "compressUpload() success imgUrl = " + imgUrl);
                                saveByApi();
                            },
                            throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable))
                    );
        }

    }

}
