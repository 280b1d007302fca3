package com.evneren.gugu.modules.conference.imagepicker.image;

import java.io.File;

/**
 * An image view for viewing one large picture.
 */
public interface IntensifyImage {

    /**
     * How the picture is fitted into the view. FIT_AUTO fits the width and keeps the aspect ratio.
     */
    enum ScaleType {
        NONE,
        FIT_XY,
        FIT_CENTER,
        FIT_AUTO,
        CENTER,
        CENTER_INSIDE,
        CENTER_CROP
    }

    interface OnSingleTapListener {
        /**
         * @param inImage whether the tap hit the picture
         */
        void onSingleTap(boolean inImage);
    }

    void setImage(String path);

    void setImage(File file);

    void setScaleType(ScaleType scaleType);

    void setOnSingleTapListener(OnSingleTapListener listener);
}
