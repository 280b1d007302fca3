package com.evneren.gugu.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that loads its picture from the network through {@link ImageLoader}.
 */
public class ImageViewNetwork extends ImageView {

    private NetworkPhotoTask mTask;

    public ImageViewNetwork(Context context) {
        super(context);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewNetwork(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the task's picture at the task's size; the view keeps its old picture until it arrives. */
    public void setImageParams(NetworkPhotoTask task) {
        mTask = task;
        if (task != null && task.url != null) {
            new ImageLoader().loadImage(task.url, task.width, task.height, this);
        }
    }

    public NetworkPhotoTask getImageParams() {
        return mTask;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
}
