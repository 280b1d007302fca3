/*
 * Builds an image post for a club: the user picks up to nine images, compresses and uploads them,
 * then publishes the post with its text and topics. The picker and the preview screen return their
 * results through onActivityResult, which rebuilds the attachment list from imageItemList. On
 * publish, images are scaled and batch-uploaded on a pool thread, and the blog is posted only
 * after every upload succeeds. imageItemList holds only images, while the inherited
 * attachmentDatas shows those images followed by an add-photo tile while fewer than nine are
 * chosen. postClickFlag is reset on every path that ends a publish attempt, including empty
 * content, scaling failure, upload failure, dialog dismissal and the API result.
 */
package com.evneren.gugu.modules.conference.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.model.Trumpet;
import com.evneren.gugu.modules.conference.api.ClubAddBlogApi;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.interfaces.IClubAddBlogCallback;
import com.evneren.gugu.modules.conference.model.HeadlinesDurationItem;
import com.evneren.gugu.modules.conference.model.AddBlogBtn;
import com.evneren.gugu.modules.conference.model.ClubBlog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.common.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Its lifecycle hooks and the view handler's callbacks (add, delete, preview, publish, back) drive
 * the image list; every change is pushed back to the view through setAttachmentList.
 */
public class AddBlogByImgController extends AbsAddBlogController {
    /**
     * Request code for the image grid picker; onActivityResult accepts picker results only for
     * this code.
     */
    private static final int REQUEST_CODE_SELECT = 110;
    /**
     * Cap on images per post; the add-photo tile is hidden once the list reaches exactly this
     * count.
     */
    private final int maxImgCount = 9;
    /**
     * Chosen images only, with no add tile; it is saved under "imgList" and restored in init, so
     * it survives activity recreation.
     */
    private ArrayList<ImageItem> imageItemList;
    private List<Trumpet> trumpetList; // 喇叭的Trumpet列表
    /**
     * Saved and restored with the instance state; it is kept as an empty string rather than null.
     */
    private String selectTrumpetId = ""; //选中的喇叭对应的id
    private ComicClubQuitDialog itemDialog;
    private ComicClubQuitDialog quitDialog;
    private ClubAddBlogApi addBlogApi;
    /**
     * Selection limit handed to the picker on the last onAddImg call.
     */
    private int imgSize;
    private HeadlinesDurationItem currentDuration;

    @Override
    public void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The rest of init rebuilds attachmentDatas as the restored images plus a trailing add
        // tile, unless the restored list is already full.
        mViewHandler.showTopicDivider(true);

        addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());

        ImagePicker imagePicker = ImagePicker.getInstance();
        // Multi-select lets one picker trip return several images; onAddImg sets the limit before
        // each trip.
        imagePicker.setMultiMode(true);

        if (savedInstanceState != null) {
            if (savedInstanceState.getString("selectTrumpetId") != null) {
                selectTrumpetId = savedInstanceState.getString("selectTrumpetId");
            }
            else {
                selectTrumpetId = "";
            }

            imageItemList = (ArrayList<ImageItem>) savedInstanceState.getSerializable("imgList");
            // An empty or absent saved list is replaced with a fresh list, so later code can rely
            // on imageItemList being non-null.
            if (imageItemList == null || imageItemList.size() == 0) {
                imageItemList = new ArrayList<>();
            }

            attachmentDatas = new ArrayList<>();
            attachmentDatas.addAll(imageItemList);
            if (imageItemList.size() != maxImgCount) {
                attachmentDatas.add(addBtn());
            }
            mViewHandler.setAttachmentList(attachmentDatas);
        }
        else {
            attachmentDatas = new ArrayList<>();
            imageItemList = new ArrayList<>();
            attachmentDatas.add(addBtn());
            mViewHandler.setAttachmentList(attachmentDatas);
        }
    }

    /**
     * Builds the add-photo tile; sy_type 1 is what sets it apart from image items in the
     * attachment list.
     */
    private AddBlogBtn addBtn() {
        AddBlogBtn addBlogBtn = new AddBlogBtn();
        addBlogBtn.setSy_type(1);
        addBlogBtn.setText(mViewHandler.getActivity().getString(R.string.add_blog_add_photo));
        return addBlogBtn;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones init reads back.
        outState.putSerializable("imgList", imageItemList);
        outState.putString("selectTrumpetId", selectTrumpetId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = +" + resultCode);
        // Picker result 1004 appends the returned items to the current ones rather than replacing
        // them, and marks each with type 2 before adding it.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> imgList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for(ImageItem imageItem : imgList) {
                    imageItem.setType(2);
                }

                imageItemList.addAll(imgList);
                attachmentDatas.clear();
                attachmentDatas.addAll(imageItemList);
                if (imageItemList.size() != maxImgCount) {
                    attachmentDatas.add(addBtn());
                }
                mViewHandler.setAttachmentList(attachmentDatas);
            }
        }

        // Request 1003 with result 1005 replaces the whole list with the returned items, so images
        // removed in the preview screen disappear here too.
        if(requestCode == 1003  && resultCode == 1005){
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            imageItemList.clear();
            imageItemList.addAll(images);
            attachmentDatas.clear();
            attachmentDatas.addAll(imageItemList);
            if (imageItemList.size() != maxImgCount) {
                attachmentDatas.add(addBtn());
            }

            mViewHandler.setAttachmentList(attachmentDatas);
        }
    }

    @Override
    public void onAddImg() {
        super.onAddImg();
        // The limit is nine minus the images already chosen. attachmentDatas holds the images plus
        // the add tile, so one is subtracted. For example, 3 images plus the tile gives size 4,
        // delta 3 and a limit of 6. The tile alone gives size 1, delta 0 and a limit of 9.
        int delataSize = attachmentDatas.size();
        if (attachmentDatas.size() == 1) {
            delataSize = 0;
        }
        else {
            delataSize -= 1;// 先-1 再使用9-
        }

        imgSize = maxImgCount - delataSize;

        ImagePicker.getInstance().setSelectLimit(imgSize);
        Intent intent = new Intent(mViewHandler.getActivity(), ImageGridActivity.class);
        mViewHandler.getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    public boolean onPublish() {

        // A false result from the base class stops publishing. Every handled case returns true.
        if (super.onPublish()) {
            if (mViewHandler.getEmpty()) {
                CreateUtils.trace(this, "onPublish() 没有内容", "请添加发布内容");
                postClickFlag = false;
                return true;
            }

            // Uploading does file I/O, so it runs on the pool thread behind a blocking loading
            // dialog. A text-only post goes straight to postBlog with no image list.
            if (imageItemList.size() > 0) {
                mViewHandler.showLoadingDialog("", false, false);
                ThreadPoolUtil.getInstatnce().execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadImg();
                    }
                });
            }
            else {
                postBlog(null);
            }
            return true;
        }
        return false;
    }

    private void uploadImg() {
        BatchUploadTask batchUploadTask = new BatchUploadTask();
        // When scaling fails for any image, nothing is uploaded. The dialog is closed and
        // postClickFlag is reset so the user can try again.
        if (!scale(batchUploadTask)) {
            mViewHandler.dismissLoadingDialog();
            postClickFlag = false;
            CreateUtils.trace(this, "onPublish() scale fail", "图片格式不正确");
            return;
        }
        batchUploadTask.setUploadCallback(new IUploadCallback() {
            @Override
            public void onUploadSuccess(final ITask task) {
                // The post is sent only after the whole batch succeeds, using the remote paths
                // that scale() stored on each item.
                postBlog(imageItemList);

                // Compressed copies in the temp cache are deleted after upload. A copy whose path
                // equals the original path is left in place, so the user's own file is not
                // removed.
                for(ImageItem imageItem : imageItemList) {
                    if (imageItem.fullCompressPath != null
                            && !imageItem.fullCompressPath.equals(imageItem.path)) {
                        FileUtil.deleteFile(imageItem.fullCompressPath);
                    }
                }
            }

            @Override
            public void onUploadFailure(final ITask task) {
                mViewHandler.dismissLoadingDialog();
                postClickFlag = false;
                CreateUtils.trace(AddBlogByImgController.this, "onPublish() upload fail", "图片上传失败，请重试");
            }
        }).startBatchUpload();
    }


    /**
     * Writes a scaled copy of each image into the temp cache, named by the hash of the original
     * file plus its MIME extension. The copy's own hash becomes the item's remote path, and the
     * copy is queued for upload. The first image that yields no file, or an empty file, stops the
     * loop and returns false, so a partly filled task is never started.
     */
    private boolean scale(BatchUploadTask batchUploadTask) {
        boolean result = true;
        for (ImageItem imageItem : imageItemList) {
            // 原图
            String mNativePathAttach = imageItem.path;

            // 压缩图
            String fullImgQiniuHash = MBase64.getFileHash(imageItem.path);
            String fullImgQiniuPath = FileUtil.getFilePath(FileUtil.getTempCacheDir(), fullImgQiniuHash + imageItem.getMimeTypeText());

            File fullImgFile = BitmapUtils.scale(Uri.fromFile(FileUtil.getFile(mNativePathAttach)), fullImgQiniuPath, imageItem.getMimeTypeText());
            if (fullImgFile != null && fullImgFile.exists()) {
                String fullImgId = MBase64.getFileHash(fullImgFile.getPath());
                imageItem.setFullQiniuPath(fullImgId, imageItem.getMimeTypeText());
                imageItem.fullCompressPath = fullImgFile.getPath();
                batchUploadTask.addTask(fullImgFile.getPath(), imageItem.getFullQiniuPath());
            }
            else if(fullImgFile == null || fullImgFile.length() == 0) {
                result = false;
                break;
            }
            else { //不处理
                imageItem.setFullQiniuPath(fullImgQiniuHash, imageItem.getMimeTypeText());
                batchUploadTask.addTask(mNativePathAttach, imageItem.getFullQiniuPath());
            }
        }

        return result;
    }

    /**
     * When a headline duration with a positive type id is set, the user must confirm the cost
     * before posting. Otherwise the post goes straight to postApi.
     */
    private void postBlog(final List<ImageItem> imgPathInQiniu) {
        if (currentDuration != null && currentDuration.getType_id() > 0) {
            // The dialog is built on the main thread because postBlog can be called from the
            // upload callback.
            ContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mViewHandler.dismissLoadingDialog();
                    if (itemDialog == null) {
                        itemDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
                    }

                    builder.appendStr("将花费").appendSpace();
                    // Resource type 1 shows the zs_26x26 icon and type 2 shows gold_26. Any other
                    // type shows no icon or amount, only the time line.
                    if (currentDuration.getRes_type() == 1) {
                        builder.appendDrawable(R.drawable.zs_26x26).appendSpace().appendStr("×" + currentDuration.getRes_value()).appendStr(",");
                    }
                    else if (currentDuration.getRes_type() == 2) {
                        builder.appendDrawable(R.drawable.gold_26).appendSpace().appendStr("×" + currentDuration.getRes_value()).appendStr(",");
                    }

                    builder.appendNewLine().appendStr("帮他上头条" + currentDuration.getTime() + "小时！");

                    CharSequence msg = builder.build();
                    String leftText = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
                    String rightText = mViewHandler.getActivity().getString(R.string.confirm);
                    itemDialog.setDialogMsg("", msg, leftText, rightText);
                    // The shared builder is cleared once its text is built, so the next message
                    // starts empty.
                    builder.clear();
                    itemDialog.show();
                    itemDialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
                        @Override
                        public void onRightBtn() {
                            postApi(imgPathInQiniu);
                        }
                    });
                    // Any dismissal, whether cancel or confirm, resets postClickFlag; postApi then
                    // shows its own loading dialog.
                    itemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            postClickFlag = false;
                        }
                    });
                }
            });
        } else {
            postApi(imgPathInQiniu);
        }
    }

    /**
     * Builds the ClubBlog on a pool thread and sends it. Any outcome resets postClickFlag and
     * closes the loading dialog.
     */
    private void postApi(final List<ImageItem> imgPathInQiniu){
        mViewHandler.showLoadingDialog("", false, false);
        ThreadPoolUtil.getInstatnce().execute(new Runnable() {
            @Override
            public void run() {
                final ClubBlog blog = new ClubBlog();
                blog.setType(1);
                // A null or empty list leaves the blog's image list unset, which is the text-only
                // case.
                if (imgPathInQiniu != null && imgPathInQiniu.size() > 0) {
                    blog.setImageList(imgPathInQiniu);
                }
                blog.setContent(mViewHandler.getContent());
                blog.setTopicNames(mViewHandler.getTopicList());
                blog.setHeadLineType(currentDuration);

                addBlogApi.post(blog, new IClubAddBlogCallback() {
                    @Override
                    public void onAddBlogSuccess(final String blogId) {
                        postClickFlag = false;

                        // A trumpet success is tracked only when the blog carries a trumpet id.
                        if (!TextUtils.isEmpty(blog.getTrumpet_id())) {
                            UmengTrackUtils.applyTrumpetSuccess();
                        }

                        UmengTrackUtils.addBlogSuccess(blog.getType());
                        mViewHandler.dismissLoadingDialog();
                        CreateUtils.trace(AddBlogByImgController.this, "blogId = " + blogId, mViewHandler.getActivity().getString(R.string.create_publish_success));
                        mViewHandler.getActivity().finish();
                    }

                    @Override
                    public void onAddBlogFail(final Exception e, final String msg) {
                        postClickFlag = false;
                        mViewHandler.dismissLoadingDialog();
                        // The failure exception is passed to DiamondLackUtils, which decides which
                        // dialog to show.
                        DiamondLackUtils.onShowDialog(mViewHandler.getActivity(), e);
                    }
                });
            }
        });

    }

    @Override
    public void onDelete(final int position) {
        // Images come first in attachmentDatas, so the same index removes the matching entry from
        // both lists. The tile was absent only at nine images; dropping from 9 to 8 therefore adds
        // it back, while going from 5 to 4 keeps the tile already at the end.
        imageItemList.remove(position);
        attachmentDatas.remove(position);
        if (imageItemList.size() == maxImgCount - 1) {
            attachmentDatas.add(addBtn());
        }
        mViewHandler.setAttachmentList(attachmentDatas);

    }

    @Override
    public void onPreviewImg(final int position) {
        super.onPreviewImg(position);
        // The preview opens in delete mode; the resulting list comes back through
        // onActivityResult.
        ImagePreviewDelOrSaveActivity.openDel(mViewHandler.getActivity(), imageItemList, position);
    }


    @Override
    public void onShowBackDialog() {
        // The quit dialog is created once and reused. Each call resets its text and listener.
        if (quitDialog == null) {
            quitDialog  = new ComicClubQuitDialog(mViewHandler.getActivity());
        }

        String title = "";
        String msg = mViewHandler.getActivity().getString(R.string.add_blog_quit);
        String leftText = mViewHandler.getActivity().getString(R.string.quit_ok);
        String rightText = mViewHandler.getActivity().getString(R.string.gugu_customdialog_cancel);
        quitDialog.setDialogMsg(title, msg, leftText, rightText);
        quitDialog.show();
        // Here the left button means quit and finishes the activity. The right button is labelled
        // cancel and has no listener attached.
        quitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {
                mViewHandler.getActivity().finish();
            }
        });
    }

}
