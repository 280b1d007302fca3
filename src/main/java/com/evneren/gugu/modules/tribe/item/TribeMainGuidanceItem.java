/*
 * Shows one guidance entry with cover, title and like count. setData takes the entry and its list
 * position. init highlights the like label when has_like is 1 and, on click, logs an analytics
 * event and opens the comic's web page. The fame badge and user name appear only for the entry at
 * position 0 with a positive fame value.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.TribeMainGuidanceItemBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.tribe.val.TribeMainGuidanceItemVal;
import com.evneren.gugu.modules.web_h5.H5Activity;

public class TribeMainGuidanceItem extends FrameLayout {
    private TribeMainGuidanceItemBinding mBinding;
    private Object mData;
    /**
     * List position supplied by the caller; only 0 enables the fame badge.
     */
    private int mPosition;

    public TribeMainGuidanceItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_guidance_item, this, true);
    }

    private void init() {
        final TribeMainGuidanceItemVal guidance = (TribeMainGuidanceItemVal) mData;


        if (guidance.title_image != null) {
            mBinding.titleImg.setImageURI(TPUtil.parseImg(guidance.title_image, 112, 71));
        }

        mBinding.titleText.setText(guidance.title);
        mBinding.like.setText(String.valueOf(guidance.likes));

        // Example: fame_value 12 at position 0 shows the badge with "12". The same value at
        // position 1 hides it, though the number is still written.
        mBinding.iconLayout.setVisibility(guidance.fame_value > 0 && mPosition == 0
                ? View.VISIBLE : View.GONE);
        mBinding.iconNum.setText(String.valueOf(guidance.fame_value));
        mBinding.userName.setVisibility(guidance.fame_value > 0 && mPosition == 0
                ? View.VISIBLE : View.GONE);

        Drawable  drawable = null;
        if (guidance.has_like == 1) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_like_highlight);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_like_normal);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set from its
        // minimum size first; without them the icon would not show.
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBinding.like.setCompoundDrawables(drawable, null, null, null);
        // Any has_like other than 1 counts as not liked, for both the icon and the text colour.
        mBinding.like.setTextColor(guidance.has_like == 1 ?
                ContextCompat.getColor(getContext(), R.color.color_fc6970) :
                ContextCompat.getColor(getContext(), R.color.color_999999));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track(UMActionId.UM_20171026_39);
                H5Activity.open(getContext(), guidance.comic_id, true);
            }
        });
    }

    public void setData(Object data, int position) {
        this.mData = data;
        this.mPosition = position;

        if (mData != null) {
            init();
        }
    }
}
