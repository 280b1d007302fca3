/*
 * Read-only variant of ApplyArtGroupView for the cooperation detail screen. setData shows the
 * given art in the left art view, routes its click to the parent's onLeftItemClick, and picks the
 * selection view's empty state from the art type.
 */
package com.evneren.gugu.module.cooperation.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.module.cooperation.apply.ApplyArtGroupView;

/**
 * 合作-详情
 */
public class DetailArtGroupView extends ApplyArtGroupView {
    public DetailArtGroupView(Context context) {
        super(context);
    }

    public DetailArtGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailArtGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(@NonNull final ArtInfo artInfo) {
        // The second argument is the art's own updateRate.
        getMyArtView().setArtData(artInfo, artInfo.updateRate);
        getMyArtView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftItemClick(v.getContext(), artInfo);
            }
        });
        // Type 3 maps to empty-state code 13, and every other type maps to 3; setEmptyNone
        // interprets the codes.
        getSelectArtView().setEmptyNone(artInfo.type == 3 ? 13 : 3);
    }
}
