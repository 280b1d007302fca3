package com.evneren.gugu.image;

import java.io.Serializable;
import java.util.List;

public class ImageViewNetwork implements Serializable {
    //@@ImageViewNetwork
    private int imageResource;
    private Bitmap imageBitmap;
    private NetworkPhotoTask imageParams;
    private LayoutParams layoutParams;
    private ScaleType scaleType;

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public void setImageParams(NetworkPhotoTask imageParams) {
        this.imageParams = imageParams;
    }

    public void setLayoutParams(LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
    //@@end ImageViewNetwork
}
