/*
 * A Drawee view whose hierarchy is set, in both constructors, to round its image as a circle.
 * Pictures set from code or from a layout therefore appear clipped to a circle.
 */
package com.evneren.gugu.widget.store;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture shown as a circle, e.g. an avatar.
 */
public class GuguCircleImageView extends SimpleDraweeView {

    public GuguCircleImageView(Context context) {
        super(context);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public GuguCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
