/*
 * Shows a room background as a still image with an optional SVGA effect layered above it.
 * updateBgData applies a BgData only when it differs from the current one, and the effect stops
 * when the view is detached.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.opensource.svgaplayer.SVGAImageView;

@Deprecated
public class LiveRoomBgView extends FrameLayout {

    private SimpleDraweeView stillImage;
    private SVGAImageView effectImage;

    private BgData currentBgData;

    public LiveRoomBgView(@NonNull Context context) {
        this(context, null);
    }

    public LiveRoomBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveRoomBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_room_bg, this);
        stillImage = findViewById(R.id.still_image);
        effectImage = findViewById(R.id.effect_image);
    }

    public void updateBgData(BgData nextBgData) {
        if (nextBgData == null) {
            return;
        }
        // ObjectsCompat.equals treats null safely. Equal data returns early, so an effect that is
        // already playing is not restarted.
        if (ObjectsCompat.equals(currentBgData, nextBgData)) {
            return;
        }
        currentBgData = nextBgData;
        // A null still image leaves the previous image in place.
        if (nextBgData.stillImageUri != null) {
            stillImage.setImageURI(nextBgData.stillImageUri);
        }
        // An effect entity is shown and started. Without one, the effect view is hidden.
        if (nextBgData.effectEntity != null) {
            effectImage.setVisibility(VISIBLE);
            effectImage.setVideoItem(nextBgData.effectEntity);
            effectImage.startAnimation();
        } else {
            effectImage.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (effectImage != null) {
            effectImage.stopAnimation(true);
        }
        super.onDetachedFromWindow();
    }
}
