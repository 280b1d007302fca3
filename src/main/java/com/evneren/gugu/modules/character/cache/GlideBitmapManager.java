/*
 * Loads URLs as bitmaps into Glide targets through a request manager, multiplying the requested
 * size by a scale factor capped at 2. The scale methods return this so they can be chained, and
 * they must run before load, because load reads the factor as it stands at call time.
 */
package com.evneren.gugu.modules.character.cache;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.target.Target;
import com.evneren.gugu.common.glide.GlideRequests;
import com.evneren.lib.core.app.DisplayUtils;

public class GlideBitmapManager {

    private GlideRequests requestManager;
    private float scale = 1f;

    public GlideBitmapManager(@NonNull GlideRequests requestManager) {
        this.requestManager = requestManager;
    }

    public GlideBitmapManager scaleWithScreenWidth() {
        // The scale is relative to a 512-pixel base: a screen 1080 pixels wide gives 2.109, which
        // scale() caps to 2.
        return scale(DisplayUtils.getWidthPixels() / 512f);
    }

    public GlideBitmapManager scaleWithScreenHeight() {
        return scale(DisplayUtils.getHeightPixels() / 512f);
    }

    public GlideBitmapManager scaleWithSize(float scale) {
        // The value is divided by the 512 base, so 256 gives 0.5.
        return scale(scale / 512f);
    }

    public GlideBitmapManager scale(float scale) {
        // Only an upper bound is applied; zero or negative factors are stored unchanged.
        if (scale > 2f) {
            this.scale = 2f;
        } else {
            this.scale = scale;
        }
        return this;
    }

    public <T extends Target<Bitmap>> T load(T target, String url, int width, int height) {
        // For example, 100 by 50 at scale 1.5 gives an override of 150 by 75. A non-positive
        // requested side makes both sides load at their original size.
        int overrideWidth = (int) (width * scale);
        int overrideHeight = (int) (height * scale);
        if (scale == -Integer.MAX_VALUE || width <= 0 || height <= 0) {
            overrideWidth = overrideHeight = Target.SIZE_ORIGINAL;
        }
        return requestManager.asBitmap().override(overrideWidth,overrideHeight).load(url).into(target);
    }

    public void clear(Target target) {
        requestManager.clear(target);
    }
}
