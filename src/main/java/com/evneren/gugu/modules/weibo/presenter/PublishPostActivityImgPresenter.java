/*
 * Runs the image version of the post composer. Picked images live in imageItemList.
 * attachmentDatas copies them and then appends placeholder button items, which setAttachmentList
 * pushes into the view's adapter. Images arrive through onAddWorks(1), the picker and
 * onActivityResult; onDeleteImg or the preview result removes them. onSaveInstanceState and
 * onCreate carry the list across recreation under the key "imgList". imageItemList is null until
 * onCreate runs, so onCreate must come before every other callback. onTitleActionClick checks the
 * title and content with isCheckPublish and packs them, with the images, into info.
 */
package com.evneren.gugu.modules.weibo.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.ImageBean;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.gugu.modules.weibo.api.PublishPostApi;
import com.evneren.gugu.modules.weibo.contract.PublishPostActivityContract;
import com.evneren.gugu.modules.weibo.domain.PublishComicPostInfo;
import com.evneren.gugu.modules.weibo.model.ExitPublishPostDialogModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云巴发帖图片版
 */
public class PublishPostActivityImgPresenter implements PublishPostActivityContract.ImgPresenter {

    /**
     * Request code for launching ImageGridActivity; onActivityResult accepts the picker result
     * only when this code comes back with result code 1004.
     */
    private static final int REQUEST_CODE_SELECT = 110;

    protected BaseActivity activity;
    protected PublishPostApi publishPostApi;
    protected PublishPostActivityContract.View view;
    /**
     * Images come first and placeholder buttons last, so an image's index here is the same as its
     * index in imageItemList.
     */
    protected List<ImageItem> attachmentDatas = new ArrayList<>();
    private ArrayList<ImageItem> imageItemList; //配图图片
    protected boolean isVip; //是否为会员
    private boolean isAllowShareWorks = true; //是否允许分享喵映
    protected PublishComicPostInfo info;

    /**
     * Free image slots, computed in onAddWorks just before the picker opens.
     */
    private int imgSize;

    /**
     * The view must also be a BaseActivity, because it is cast to one. The check flags mean true
     * when they equal 1. If there is no check data, isVip stays false and isAllowShareWorks keeps
     * its default of true.
     */
    public PublishPostActivityImgPresenter(PublishPostActivityContract.View view) {
        this.view = view;
        activity = (BaseActivity) view;
        publishPostApi = new PublishPostApi(activity);
        CheckPublishPostResult publishPostCheck = view.getPublishPostCheckData();
        if (publishPostCheck != null) {
            isVip = publishPostCheck.isVip == 1;
            isAllowShareWorks = publishPostCheck.isAllowShareObj == 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        view.setPostTitleEditTextHint(activity.getString(R.string.activity_publish_post_edittext_title_hint));
        view.setPostContentEditTextHint(activity.getString(R.string.activity_publish_post_edittext_content_hint));
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(true);

        if (savedInstanceState != null) {
            // Reads the list written by onSaveInstanceState, which holds only real images; the
            // buttons are rebuilt below.
            imageItemList = (ArrayList<ImageItem>) savedInstanceState.getSerializable("imgList");
            if (imageItemList == null || imageItemList.size() == 0) {
                imageItemList = new ArrayList<>();
            }

            //设置已经选择的图片
            attachmentDatas = new ArrayList<ImageItem>();
            attachmentDatas.addAll(imageItemList);
            // An empty restored list gets both buttons; a non-empty one gets only the image
            // button, and none at the limit.
            if (imageItemList.size() == 0) {
                addBtn(false);
            } else if (imageItemList.size() != getImgMaxCount()) {
                addBtn(true);
            }
            setAttachmentList(attachmentDatas);
        } else {
            attachmentDatas = new ArrayList<ImageItem>();
            imageItemList = new ArrayList<>();
            addBtn(false);
            setAttachmentList(attachmentDatas);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = +" + resultCode);
        // Picked items get type 2, which sets them apart from the placeholder buttons of types 1
        // and 3.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> imgList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (ImageItem item : imgList) {
                    item.setType(2);
                }
                imageItemList.addAll(imgList);
                // attachmentDatas is rebuilt from scratch so the old buttons are dropped. For
                // example, 3 images plus 4 picked gives 7, so the add-image button is appended. 3
                // plus 6 gives 9, so no button is added. The picker limit set in onAddWorks keeps
                // the total at or below 9.
                attachmentDatas.clear();
                attachmentDatas.addAll(imageItemList);
                if (imageItemList.size() != getImgMaxCount()) {
                    addBtn(true);
                }
                setAttachmentList(attachmentDatas);
            }
        }
        //预览图片返回
        if (requestCode == 1003 && resultCode == 1005) {
            // The preview screen returns the whole list, possibly shortened, and it replaces the
            // current selection.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            imageItemList.clear();
            imageItemList.addAll(images);
            attachmentDatas.clear();
            attachmentDatas.addAll(imageItemList);
            if (imageItemList.size() != getImgMaxCount()) {
                addBtn(true);
            }

            setAttachmentList(attachmentDatas);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only real images are saved; placeholder buttons never enter imageItemList.
        outState.putSerializable("imgList", imageItemList);
    }

    @Override
    public void setAttachmentList(List<ImageItem> list) {//清空list再添加，不然会重复
        view.getAdapter().clearData();
        view.getAdapter().addDataList(list);
        view.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean isVip() {
        return isVip;
    }

    @Override
    public boolean isCheckPublish() {
        // The checks run in order and stop at the first failure, which is logged through
        // CreateUtils.trace with its message. For example, the title "abc" has 3 characters, fewer
        // than 5, so it fails on title length and the content is never checked.
        boolean isValid = false;
        if (TextUtils.isEmpty(view.getPostTitle())) {
            CreateUtils.trace(this, "isCheckPublish() 没有内容", activity.getString(R.string.activity_publish_post_error_title_null));
        } else if (view.getPostTitle().length() < getPostTitleMinCount()) {
            CreateUtils.trace(this, "isCheckPublish() 标题至少需要5个字哦", activity.getString(R.string.activity_publish_post_error_title_limit, getPostTitleMinCount()));
        } else if (isContentEmpty()) {
            CreateUtils.trace(this, "isCheckPublish() 没有内容没法引起讨论哦", activity.getString(R.string.activity_publish_post_error_content_null));
        } else if (view.getPostContent().length() < getPostContentMinCount()) {
            CreateUtils.trace(this, "isCheckPublish() 内容请至少输入50字哦", activity.getString(R.string.activity_publish_post_error_content_limit, getPostContentMinCount()));
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onTitleActionClick() {
        // Ignores rapid repeat taps.
        if (TPUtil.isFastClick()) return;
        if (isCheckPublish()) {
            ImageBean imageBean = new ImageBean();
            // Each selected image path becomes a File in the ImageBean, in selection order.
            for (int i = 0; i < imageItemList.size(); i++) {
                imageBean.put(new File(imageItemList.get(i).path));
            }

            // The result is only stored in info; nothing is sent from this method.
            info = new PublishComicPostInfo();
            info.setTitle(view.getPostTitle());
            info.setContent(view.getPostContent());
            info.setImageBean(imageBean);
            // Owner id is set only when it is non-empty, and owner type only when it is not -1.
            if (!TextUtils.isEmpty(view.getPostBarId())){
                info.setOwnerId(view.getPostBarId());
            }
            if (view.getBelongType() != -1){
                info.setOwnerType(view.getBelongType());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when both title and content are empty, even if images are selected;
        // otherwise it shows the exit confirmation dialog.
        if (TextUtils.isEmpty(view.getPostTitle()) && isContentEmpty()) {
            activity.finish();
        } else {
            RemainingBalanceLackDialogPresenter.newInstance(activity, new ExitPublishPostDialogModel(activity));
        }
    }

    @Override
    public void onAddWorks(int type) {
        if (type == 1) { //添加配图
            // Remaining capacity goes to the picker as its selection limit; for example, 9 minus 4
            // images gives 5.
            imgSize = getImgMaxCount() - imageItemList.size();
            ImagePicker.getInstance().setSelectLimit(imgSize);
            Intent intent = new Intent((Activity) view, ImageGridActivity.class);
            ((Activity) view).startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else if (type == 3) { //添加喵映项目
            // The works button needs VIP status and the share-allowed flag; if either is missing,
            // only a toast is shown.
            if (isVip) { //是Vip
                if (isAllowShareWorks) {
                    ComicPostSelectSerializeActivity.openForResult(activity);
                } else {
                    ToastUtil.makeToast(activity.getString(R.string.activity_publish_post_publish_works_disable_toast));
                }
            } else {
                ToastUtil.makeToast(activity.getResources().getString(R.string.vip_ad_hint));
            }
        }
    }

    @Override
    public void onPreviewImg(int position) {
        ImagePreviewDelOrSaveActivity.openDel(activity, imageItemList, position);
    }

    @Override
    public void onDeleteImg(int position) {
        // position must be an image index; it is valid in both lists because images come before
        // the buttons.
        imageItemList.remove(position);
        attachmentDatas.remove(position);
        // At 9 images no button is shown, so dropping to 8 appends the add-image button. Dropping
        // to 0 clears the leftover button and adds both buttons.
        if (imageItemList.size() == getImgMaxCount() - 1) {
            addBtn(true);
        } else if (imageItemList.size() == 0){
            attachmentDatas.clear();
            addBtn(false);
        }
        setAttachmentList(attachmentDatas);
    }

    @Override
    public int getImgMaxCount() {
        // Image cap, used by the picker limit and the button logic.
        return 9;
    }

    @Override
    public boolean isContentEmpty() {
        boolean isContentEmpty = false;
        // Content counts as empty when StringUtil.isEmpty says so.
        if (StringUtil.isEmpty(view.getPostContent())) {
            isContentEmpty = true;
        }
        return isContentEmpty;
    }

    @Override
    public int getPostTitleMaxCount() {
        // Title length limits, in characters, with a minimum of 5 enforced by isCheckPublish.
        return 25;
    }

    @Override
    public int getPostTitleMinCount() {
        return 5;
    }

    @Override
    public int getPostTitleLimitMode() {
        return 1;
    }

    @Override
    public int getPostContentMaxCount() {
        // Content limits, with a minimum of 50 enforced by isCheckPublish.
        return 2000;
    }

    @Override
    public int getPostContentMinCount() {
        return 50;
    }

    @Override
    public int getPostContentMaxCountFormatter() {
        // Returns a string resource id, not a count.
        return R.string.dialog_limit_edit_text_two_btn_formatter;
    }

    /**
     * Builds a placeholder item with an empty path; its type tells which button it stands for.
     */
    protected ImageItem setBtn(int type) {
        ImageItem imageItem = new ImageItem();
        imageItem.path = "";
        imageItem.setType(type);
        return imageItem;
    }

    /**
     * Appends to the end, so images must already be in attachmentDatas. The add-image button
     * always comes first, followed by the works button unless isOnlyImgBtn is true.
     */
    public void addBtn(boolean isOnlyImgBtn) {
        attachmentDatas.add(setBtn(1));
        if (!isOnlyImgBtn) {
            attachmentDatas.add(setBtn(3));
        }
    }
}
