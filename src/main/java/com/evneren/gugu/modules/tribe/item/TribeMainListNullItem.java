/*
 * Shows an empty-state placeholder whose image is chosen by an integer code passed to setData.
 * Codes 0 to 7 pick one drawable each. Code 8 also shows a "成为导师" button that forwards taps to the
 * ICallback given in the two-argument setData. Any other code leaves the image as it was.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.TribeMainListNullItemBinding;

public class TribeMainListNullItem extends FrameLayout {
    private TribeMainListNullItemBinding mBinding;
    private Object mData;
    /**
     * Kept across setData calls; the one-argument form does not clear it.
     */
    private ICallback mICallback;

    public TribeMainListNullItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_list_null_item, this, true);
    }

    private void init() {
        // The stored object is unboxed, so data must be an Integer; any other type fails with
        // ClassCastException.
        final int data = (int) mData;

        // The button is hidden first so that a view reused after code 8 does not keep showing it
        // for codes 0 to 7.
        mBinding.btn.setVisibility(View.GONE);

        // The checks are independent ifs over distinct values, so at most one branch runs.
        if (data == 0) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_main_list_null));
        }

        if (data == 1) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_comment_null));
        }

        if (data == 2) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_comment_hot_null));
        }

        if (data == 3) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_comment_user_null));
        }

        if (data == 4) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_comment_detail_null));
        }

        if (data == 5) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_pupil_null));
        }

        if (data == 6) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_words_null));
        }

        if (data == 7) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_pupil_record_null));
        }

        if (data == 8) {
            mBinding.img.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.tribe_not_tribe_null));
            mBinding.btn.setText("成为导师");

            mBinding.btn.setVisibility(View.VISIBLE);
            mBinding.btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, so the one set by the latest setData call
                    // is invoked; with none set, the tap does nothing.
                    if (mICallback != null) {
                        mICallback.onClick();
                    }
                }
            });
        }
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }

    public void setData(Object data, ICallback callback) {
        this.mData = data;
        this.mICallback = callback;

        if (mData != null) {
            init();
        }
    }

    /**
     * Receives taps on the code-8 button.
     */
    public interface ICallback {
         void onClick();
    }
}
