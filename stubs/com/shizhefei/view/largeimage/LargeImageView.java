// Stand-in for LargeImageView (com.shizhefei.view.largeimage): an ImageView that shows the factory's image decoded off the main thread and downsampled to about the screen size.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

public class LargeImageView extends ImageView {
    public interface CriticalScaleValueHook {
        float getMinScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float defaultScale);

        float getMaxScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float defaultScale);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private BlockImageLoader.OnImageLoadListener onImageLoadListener;
    private CriticalScaleValueHook criticalScaleValueHook;
    private int loadId;
    private int imageWidth;
    private int imageHeight;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener listener) {
        onImageLoadListener = listener;
    }

    public void setCriticalScaleValueHook(CriticalScaleValueHook hook) {
        criticalScaleValueHook = hook;
    }

    /** Zooms the shown image about the view's centre, within the hook's bounds when one is set. */
    public void setScale(float scale) {
        if (criticalScaleValueHook != null) {
            scale = Math.max(criticalScaleValueHook.getMinScale(this, imageWidth, imageHeight, 1f),
                    Math.min(criticalScaleValueHook.getMaxScale(this, imageWidth, imageHeight, 1f), scale));
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setImage(int resId) {
        loadId++;
        setImageResource(resId);
    }

    public void setImage(final FileBitmapDecoderFactory factory) {
        final int id = ++loadId;
        setImageDrawable(null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int[] size = factory.getImageInfo();
                    post(id, new Runnable() {
                        @Override
                        public void run() {
                            imageWidth = size[0];
                            imageHeight = size[1];
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onLoadImageSize(size[0], size[1]);
                            }
                        }
                    });
                    int sample = 1;
                    // Picks the largest power of two that keeps the image's longer side at or
                    // above the screen's longer side, then decodes the whole image once at that
                    // size. For example, an 8000 px side on a 1920 px screen stops at sample 4,
                    // giving 2000 px. Zooming therefore shows no finer detail, whereas the
                    // library's view decodes regions block by block.
                    while (Math.max(size[0], size[1]) / (sample * 2) >= maxSide) {
                        sample *= 2;
                    }
                    final Bitmap bitmap = factory.decode(sample);
                    post(id, new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onBlockImageLoadFinished();
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(id, new Runnable() {
                        @Override
                        public void run() {
                            if (onImageLoadListener != null) {
                                onImageLoadListener.onLoadFail(e);
                            }
                        }
                    });
                }
            }
        }, "LargeImageView").start();
    }

    /** Runs r on the main thread unless a later setImage replaced this load. */
    private void post(final int id, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (id == loadId) {
                    r.run();
                }
            }
        });
    }
}
