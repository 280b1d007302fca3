/*
 * Defines the two sides of the answer-publishing screen. ImaginationAnswerPublishActivity
 * implements View and hands its grid adapter, text box and question id to the presenter. Presenter
 * supplies the screen's strings and limits, and receives its lifecycle calls and taps.
 */
package com.evneren.gugu.modules.weibo.contract;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;

import java.util.List;

public interface ImaginationAnswerPublishActivityContract {

    interface View {
        /**
         * The adapter of the attached images, the last cell being the add button.
         */
        HeadFootRecyclerAdapter getAdapter();

        /**
         * Gives the presenter direct access to the answer text.
         */
        EditText getEditTextContent();

        /**
         * The reward question answered.
         */
        long getId();

        /**
         * Shows that the answer is shorter than the least count.
         */
        void setLimitWarningText();
    }

    interface Presenter {
        void onCreate(Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onSaveInstanceState(Bundle outState);

        void setAttachmentList(List<ImageItem> data);

        boolean isCheckPublish();

        void onTitleActionClick();

        void onBackPressed();

        void onAddImg();

        void onPreviewImg(int position);

        void onDeleteImg(int position);

        boolean isContentEmpty();

        boolean isVip();

        int getTitleStrRes();

        int getTitleActionStrRes();

        int getEditTextHintStrRes();

        int getImgMaxCount();

        /**
         * Used both as the text box's LengthFilter and as the denominator of the counter.
         */
        int getTextMaxCount();

        /**
         * The counter turns red below this count, and setLimitWarningText quotes it in the toast.
         */
        int getTextLeastCount();

        int getToastStrRes();
    }
}
