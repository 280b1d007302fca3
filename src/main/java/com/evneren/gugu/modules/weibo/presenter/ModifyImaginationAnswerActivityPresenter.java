/*
 * Reuses the publish presenter to edit an existing answer: it preloads the stored text and images,
 * then sends changes through modifyAnswer instead of publishAnswer. onCreate lets the parent build
 * the default lists first. On a fresh start only, it then replaces them with the answer carried in
 * the intent. Images already on the server are sent by URL and size, and newly picked ones are
 * sent as files.
 */
package com.evneren.gugu.modules.weibo.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.weibo.contract.ImaginationAnswerPublishActivityContract;
import com.evneren.lib.core.common.TypeParseUtil;

import java.io.File;

/**
 * 修改回答
 */
public class ModifyImaginationAnswerActivityPresenter extends ImaginationAnswerPublishActivityPresenter {
    /**
     * Set only by setData, and parsed to a long when the change is sent.
     */
    private String answerId;
    public ModifyImaginationAnswerActivityPresenter(ImaginationAnswerPublishActivityContract.View view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring state, where the parent has already rebuilt the lists from the
        // saved images; the instanceof check also rejects a missing or differently typed extra.
        if (savedInstanceState == null && activity.getIntent().getSerializableExtra("extra_data") instanceof NewOfferRewardAnswers) {
            NewOfferRewardAnswers data = (NewOfferRewardAnswers) activity.getIntent().getSerializableExtra("extra_data");
            if (data != null) {
                setData(data);
            }
        }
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
                // Only preloaded items carry fullQiniuPath, so an empty one marks a local image to
                // upload. The others are sent by address with their stored width and height.
                if (TextUtils.isEmpty(imageItemList.get(i).fullQiniuPath)) {
                    imageBean.put(new File(imageItemList.get(i).path));
                }else  {
                    imageBean.put(imageItemList.get(i).fullQiniuPath, imageItemList.get(i).width, imageItemList.get(i).height);
                }
            }

            ApiProviders.provideRewardPublishApi().modifyAnswer(
                    TypeParseUtil.parseLong(answerId),
                    view.getEditTextContent().getText().toString(),
                    imageBean,
                    new HttpCallback<Boolean>() {

                        @Override
                        public void onSuccess(Boolean data) {
                            activity.dismissLoadingDialog();
                            ToastUtil.makeToast(activity.getString(R.string.reward_answer_status_publish_success));
                            // As in the parent, only success reports RESULT_OK, while a failure
                            // still closes the screen.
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

    /**
     * Replaces both lists, which discards whatever onCreate built. Each server image becomes an
     * item whose path is its URL and whose fullQiniuPath is a compressed URL derived from it.
     */
    public void setData(NewOfferRewardAnswers data) {
        answerId = data.answer_id;
        attachmentDatas.clear();
        imageItemList.clear();
        if (data.img_obj_list != null && data.img_obj_list.size() > 0) {
            for (int i=0; i< data.img_obj_list.size(); i++) {
                ImageItem imageItem = new ImageItem();
                imageItem.path = data.img_obj_list.get(i).url;
                imageItem.fullQiniuPath = QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(data.img_obj_list.get(i).url), 80, 80, 90);
                imageItem.width = data.img_obj_list.get(i).max_width;
                imageItem.height = data.img_obj_list.get(i).max_height;
                attachmentDatas.add(imageItem);
                imageItemList.add(imageItem);
            }
            // Three matches getImgMaxCount, so an answer with three images shows no add button.
            if (attachmentDatas.size() < 3) {
                attachmentDatas.add(addBtn());
            }
            setAttachmentList(attachmentDatas);
        }else {
            attachmentDatas.add(addBtn());
            setAttachmentList(attachmentDatas);
        }
        // The cursor is placed after the loaded text so that typing continues at its end.
        if (view.getEditTextContent() != null) {
            view.getEditTextContent().setText(data.content);
            view.getEditTextContent().setSelection(data.content.length());
        }
    }


}
