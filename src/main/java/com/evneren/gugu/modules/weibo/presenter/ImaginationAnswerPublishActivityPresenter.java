/*
 * Drives the screen for writing an answer with text and up to three images, and keeps the view's
 * attachment grid in step with the picked images. imageItemList holds only real images.
 * attachmentDatas mirrors it, with a trailing add-button item while fewer than the maximum are
 * picked. Every change rebuilds attachmentDatas and passes it to setAttachmentList, which also
 * refreshes the empty flag that isContentEmpty uses. Images arrive through onActivityResult and
 * survive recreation through onSaveInstanceState and onCreate.
 */
package com.evneren.gugu.modules.weibo.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.weibo.contract.ImaginationAnswerPublishActivityContract;
import com.evneren.gugu.modules.weibo.model.ExitImaginationPublishDialogModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImaginationAnswerPublishActivityPresenter implements ImaginationAnswerPublishActivityContract.Presenter {
    /**
     * Adapter data: the images in order, followed by at most one add-button item, so image
     * positions here match those in imageItemList.
     */
    protected List<ImageItem> attachmentDatas= new ArrayList<>();
    protected ImaginationAnswerPublishActivityContract.View view;
    protected ArrayList<ImageItem> imageItemList;
    protected BaseActivity activity;
    private int imgSize;
    /**
     * True only when the last list given to setAttachmentList held add-button items alone; it is
     * set by checkIsEmpty.
     */
    private boolean isAttachmentEmpty;

    private final static int REQUEST_CODE_SELECT = 110;

    public ImaginationAnswerPublishActivityPresenter(ImaginationAnswerPublishActivityContract.View view) {
        this.view = view;
        this.activity = (BaseActivity)view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ImagePicker.getInstance().setMultiMode(true);

        // On recreation, picked images come back from the saved "imgList" entry and the add button
        // is appended again while fewer than the maximum are picked.
        if (savedInstanceState != null) {
            imageItemList = (ArrayList<ImageItem>)savedInstanceState.getSerializable("imgList");
            if (imageItemList == null || imageItemList.size() == 0) {
                imageItemList = new ArrayList<>();
            }
            attachmentDatas = new ArrayList<>();
            attachmentDatas.addAll(imageItemList);
            // Example: two restored images give [img, img, add], while three give [img, img, img]
            // with no add button.
            if (imageItemList.size() != getImgMaxCount()) {
                attachmentDatas.add(addBtn());
            }
            setAttachmentList(attachmentDatas);
        }else {
            attachmentDatas = new ArrayList<>();
            imageItemList = new ArrayList<>();
            attachmentDatas.add(addBtn());
            setAttachmentList(attachmentDatas);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = +" + resultCode);
        // The picker reports a selection with result code 1004. Each picked image is marked type
        // 2, as opposed to the add button's type 3, and is then appended after the images already
        // held.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");

                for (ImageItem imageItem : images) {
                    imageItem.setType(2);
                }
                imageItemList.addAll(images);
                attachmentDatas.clear();
                attachmentDatas.addAll(imageItemList);
                if (imageItemList.size() != getImgMaxCount()) {
                    attachmentDatas.add(addBtn());
                }
                setAttachmentList(attachmentDatas);
            }
        }

        // Returning from the preview screen with result 1005 carries the whole remaining list,
        // which replaces imageItemList rather than adding to it, so deletions made there take
        // effect.
        if (requestCode == 1003 && resultCode == 1005) {
            ArrayList<ImageItem> addAllImg = (ArrayList<ImageItem>)data.getSerializableExtra("extra_image_items");
            imageItemList.clear();
            imageItemList.addAll(addAllImg);
            attachmentDatas.clear();
            attachmentDatas.addAll(imageItemList);
            if (imageItemList.size() != getImgMaxCount()) {
                attachmentDatas.add(addBtn());
            }
            setAttachmentList(attachmentDatas);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the real images are saved; onCreate rebuilds the add button from them.
        outState.putSerializable("imgList", imageItemList);
    }

    @Override
    public void setAttachmentList(List<ImageItem> data) {
        // The empty flag is refreshed before the adapter is reloaded, so isContentEmpty reflects
        // each list shown.
        checkIsEmpty(data);
        view.getAdapter().clearData();
        view.getAdapter().addDataList(data);
        view.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean isCheckPublish() {
        // Fails when there is neither text nor an image; the message here is only traced, not
        // shown.
        if (isContentEmpty()) {
            String msg = activity.getString(R.string.global_err_reward_answer_no_explain);
            CreateUtils.trace(this, "isCheckPublish() 没有内容",msg);
            return false;
        }
        // The text must hold at least 50 characters, the same value getTextLeastCount returns. The
        // formatted warning is only traced, and the view shows its own limit warning.
        if (view.getEditTextContent().getText().length() < 50) {
            String msg = String.format(activity.getString(R.string.activity_imagination_publish_warning), getTextLeastCount());
            CreateUtils.trace(this, "isCheckPublish() ", msg);
            view.setLimitWarningText();
            return false;
        }
        return true;
    }

    @Override
    public void onTitleActionClick() {
        if (TPUtil.isFastClick()) {
            return;
        }
        if (isCheckPublish()) {
            activity.showLoadingDialog("", false, false);
            ImageBean imageBean = new ImageBean();
            for (int i = 0; i < imageItemList.size(); i++) {
                imageBean.put(new File(imageItemList.get(i).path));
            }
            ApiProviders.provideRewardPublishApi().publishAnswer(
                            view.getId(),
                            view.getEditTextContent().getText().toString(),
                            imageBean,
                            new HttpCallback<Boolean>() {

                                @Override
                                public void onSuccess(Boolean data) {
                                    activity.dismissLoadingDialog();
                                    ToastUtil.makeToast(activity.getString(R.string.reward_answer_status_publish_success));
                                    // Only success sets RESULT_OK; a failure still finishes the
                                    // screen but leaves the result unset.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    activity.dismissLoadingDialog();
                                    ToastUtil.makeToast(activity.getString(R.string.reward_answer_status_publish_failed));
                                    activity.finish();
                                }
                            }
                    );
        }
    }

    @Override
    public void onBackPressed() {
        // With text or images present, an exit confirmation dialog is shown, and its left button
        // finishes the activity; with nothing entered, the screen closes at once.
        if (!isContentEmpty()) {
            RemainingBalanceLackDialogPresenter.newInstance(activity, new ExitImaginationPublishDialogModel(activity));
        } else {
            activity.finish();
        }
    }

    @Override
    public void onAddImg() {
        // Remaining picks are the maximum minus the images held, with the add button counted as
        // the one extra item. For example, [img, img, add] has size 3, so 3 - (3 - 1) = 1. An
        // [add] list alone allows all 3.
        imgSize = getImgMaxCount() - (attachmentDatas.size() == 1 ? 0 : attachmentDatas.size() - 1);
        ImagePicker.getInstance().setSelectLimit(imgSize);
        Intent intent = new Intent((Activity) view, ImageGridActivity.class);
        ((Activity)view).startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    public void onPreviewImg(int position) {
        ImagePreviewDelOrSaveActivity.openDel(activity, imageItemList, position);
    }

    @Override
    public void onDeleteImg(int position) {
        // The same position is removed from both lists, which relies on the images occupying the
        // leading positions of attachmentDatas.
        imageItemList.remove(position);
        attachmentDatas.remove(position);

        // Dropping from three images to two means no add button was shown, so one is appended;
        // below that, the existing add button remains.
        if (imageItemList.size() == getImgMaxCount() - 1) {
            attachmentDatas.add(addBtn());
        }
        setAttachmentList(attachmentDatas);
    }

    @Override
    public boolean isContentEmpty() {
        // Content counts as empty only when the text is blank and no image is attached.
        return StringUtil.isEmpty(view.getEditTextContent().getText().toString()) && isAttachmentEmpty;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public int getTitleStrRes() {
        return R.string.activity_imagination_publish_title;
    }

    @Override
    public int getTitleActionStrRes() {
        return R.string.pro_comment_send;
    }

    @Override
    public int getEditTextHintStrRes() {
        return R.string.activity_imagination_publish_edit_text_hint;
    }

    @Override
    public int getImgMaxCount() {
        return 3;
    }

    @Override
    public int getTextMaxCount() {
        return 500;
    }

    @Override
    public int getTextLeastCount() {
        return 50;
    }

    @Override
    public int getToastStrRes() {
        return R.string.create_comic_font_limit_warning;
    }

    /**
     * The add-button cell is an ImageItem of type 3 with an empty path; checkIsEmpty and the
     * counts above tell it apart from real images by that type.
     */
    protected ImageItem addBtn() {
        ImageItem imageItem = new ImageItem();
        imageItem.path = "";
        imageItem.setType(3);
        return imageItem;
    }

    private void checkIsEmpty(List<ImageItem> data) {
        // Sets the flag to false at the first item that is not an add button, and to true when
        // every item is one; an empty list leaves the previous value.
        for (ImageItem imageItem : data) {
            if (imageItem.getType() != 3) {
                isAttachmentEmpty = false;
                return;
            }

            isAttachmentEmpty = true;
        }
    }
}
