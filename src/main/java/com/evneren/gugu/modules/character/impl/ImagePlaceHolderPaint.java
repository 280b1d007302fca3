/*
 * Placeholder painter that stretches a drawable resource over the camera's content area. Changing
 * the resource id reloads the drawable, or clears it when the id is 0, and invalidates the
 * attached drawable so the new image shows.
 */
package com.evneren.gugu.modules.character.impl;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.evneren.gugu.modules.character.inf.ICamera;
import com.evneren.gugu.modules.character.inf.IPlaceHolderPaint;
import com.evneren.lib.core.app.ResourcesUtils;

public class ImagePlaceHolderPaint implements IPlaceHolderPaint {

    private Drawable mPlaceHolderDrawable;
    private @DrawableRes int mPlaceHolderImageRes;
    private Drawable mAttachDrawable;
    private Rect contentRect;

    /**
     * The field starts at 0, so passing 0 leaves no drawable and drawing does nothing. Any other
     * id is loaded immediately.
     */
    public ImagePlaceHolderPaint(int mPlaceHolderImageRes) {
        contentRect = new Rect();
        setPlaceHolderImageRes(mPlaceHolderImageRes);
    }

    @Override
    public void attachDrawable(Drawable drawable) {
        mAttachDrawable = drawable;
    }

    @Override
    public void detachDrawable() {
        mAttachDrawable = null;
    }

    @Override
    public void drawPlaceHolder(Canvas canvas, ICamera camera) {
        if (mPlaceHolderDrawable != null) {
            // The bounds start at the canvas origin, not at the camera's content X and Y. For
            // example, a 512 content scaled by 2 gives bounds of 0, 0, 1024, 1024.
            contentRect.set(0, 0, (int) camera.getContentWidth(), (int) camera.getContentHeight());
            mPlaceHolderDrawable.setBounds(contentRect);
            mPlaceHolderDrawable.draw(canvas);
        }
    }

    public void setPlaceHolderImageRes(@DrawableRes int mPlaceHolderImageRes) {
        if (this.mPlaceHolderImageRes != mPlaceHolderImageRes) {
            this.mPlaceHolderImageRes = mPlaceHolderImageRes;
            if (this.mPlaceHolderImageRes != 0) {
                mPlaceHolderDrawable = ResourcesUtils.getDrawable(mPlaceHolderImageRes);
            } else {
                mPlaceHolderDrawable = null;
            }
            if (mAttachDrawable != null) {
                mAttachDrawable.invalidateSelf();
            }
        }
    }
}
