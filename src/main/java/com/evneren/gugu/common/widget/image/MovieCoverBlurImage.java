/*
 * Stacks two image views: a blurred cover that fills the frame and a sharp cover centered
 * horizontally on top. The frame's height is its width divided by a ratio attribute. The sharp
 * cover's width is 0.5431 of the frame's width. setImageUrl defers its work with post, then
 * requests a blurred URL from QiniuUtil sized to the back view and a cover URL from TPUtil sized
 * to the front view. Measured sizes are cached on the first non-zero read and reused on later
 * calls. Fixed dp sizes stand in while they are still zero.
 */
package com.evneren.gugu.common.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

public class MovieCoverBlurImage extends FrameLayout {

    /**
     * This is the width-to-height ratio from attribute index 0, defaulting to 1 for a square
     * frame.
     */
    private float mSizeRadio;
    /**
     * Zero means "not yet captured". Once non-zero, these cached sizes are never refreshed, even
     * if the view is resized.
     */
    private int lastBlurImageWidth;
    private int lastBlurImageHeight;
    private int lastImageWidth;
    private int lastImageHeight;
    private SimpleDraweeView blurImage;
    private SimpleDraweeView image;

    public MovieCoverBlurImage(@NonNull Context context) {
        this(context, null);
    }

    public MovieCoverBlurImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieCoverBlurImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MovieCoverBlurImage);
        mSizeRadio = ta.getFloat(0, 1f);
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.view_movie_blur_image, this);
        blurImage = findViewById(R.id.sdv_cover_blur);
        image = findViewById(R.id.sdv_cover);
    }

    public void setImageUrl(@Nullable final String url) {

        // Posting to the view's queue gives the views a chance to be measured when this is called
        // before the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                // A null or empty URL clears both images.
                if (TextUtils.isEmpty(url)) {
                    blurImage.setImageURI(Uri.EMPTY);
                    image.setImageURI(Uri.EMPTY);
                } else {

                    if (lastBlurImageWidth == 0) {
                        lastBlurImageWidth = blurImage.getMeasuredWidth();
                    }
                    if (lastBlurImageHeight == 0) {
                        lastBlurImageHeight = blurImage.getMeasuredHeight();
                    }

                    int targetWidth = lastBlurImageWidth;
                    int targetHeight = lastBlurImageHeight;

                    // If the blur view has not been measured yet, the request uses 167x107 dp.
                    if (targetWidth == 0) {
                        targetWidth = dp2px(167);
                    }
                    if (targetHeight == 0) {
                        targetHeight = dp2px(107);
                    }


                    Uri blurImageUrl = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(url), targetWidth, targetHeight, 40, 10);
                    blurImage.setImageURI(blurImageUrl);


                    if (lastImageWidth == 0) {
                        lastImageWidth = image.getMeasuredWidth();
                    }
                    if (lastImageHeight == 0) {
                        lastImageHeight = image.getMeasuredHeight();
                    }

                    int coverWidth = lastImageWidth;
                    int coverHeight = lastImageHeight;
                    // If the cover view has not been measured yet, the request uses 50x107 dp.
                    if (coverWidth == 0) {
                        coverWidth = dp2px(50);
                    }
                    if (coverHeight == 0) {
                        coverHeight = dp2px(107);
                    }

                    image.setImageURI(TPUtil.parseImgUrl(url, coverWidth, coverHeight, R.drawable.pic_morentu));
                }

            }
        });


    }

    public SimpleDraweeView getBlurImage() {
        return blurImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly width divided by the ratio. Example: a width of 300px with a
        // ratio of 1.5 gives a height of 200px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / mSizeRadio), MeasureSpec.EXACTLY));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child == image) {
            // The sharp cover's margins and widthUsed are ignored. Its width is exactly 0.5431 of
            // the parent width, so a 300px frame gives 162px. Its height spec is passed through
            // unchanged.
            child.measure(MeasureSpec.makeMeasureSpec((int) (0.5431 * MeasureSpec.getSize(parentWidthMeasureSpec)), MeasureSpec.EXACTLY), parentHeightMeasureSpec);
        } else {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout ignores gravity and margins. The blur view sits at the top-left at its measured
        // size, and the cover is centered horizontally. Example: with 300 and 162, the cover's
        // left edge is (300-162)/2 = 69.
        blurImage.layout(
                0,
                0,
                blurImage.getMeasuredWidth(),
                blurImage.getMeasuredHeight()
        );
        image.layout(
                (getMeasuredWidth() - image.getMeasuredWidth()) / 2,
                0,
                (getMeasuredWidth() - image.getMeasuredWidth()) / 2 + image.getMeasuredWidth(),
                image.getMeasuredHeight()
        );


    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
