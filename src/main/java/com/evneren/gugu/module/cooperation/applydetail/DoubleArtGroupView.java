/*
 * Art pair view for the application detail page. It reuses the two art slots of ApplyArtGroupView
 * to show the applier's art and the replier's art side by side, and a tap on either slot goes to
 * the same item-click handler.
 */
package com.evneren.gugu.module.cooperation.applydetail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.module.cooperation.apply.ApplyArtGroupView;

public class DoubleArtGroupView extends ApplyArtGroupView {
    public DoubleArtGroupView(Context context) {
        super(context);
    }

    public DoubleArtGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleArtGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The applier goes in the my-art slot and the replier in the select slot, each with its own
     * updateRate; a click on either slot passes that slot's art to onLeftItemClick.
     */
    public void setData(@NonNull final ArtInfo applier, @NonNull final ArtInfo replier){
        getMyArtView().setArtData(applier, applier.updateRate);
        getMyArtView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftItemClick(v.getContext(), applier);
            }
        });

        getSelectArtView().setArtData(replier, replier.updateRate);
        getSelectArtView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftItemClick(v.getContext(), replier);
            }
        });
    }
}
