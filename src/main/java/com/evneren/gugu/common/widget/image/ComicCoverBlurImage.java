/*
 * Lays out a blurred cover that fills the frame behind a sharper copy of the same cover, centred
 * vertically. The frame's height is forced to width divided by mSizeRadio, and the centre image's
 * height to width divided by mCenterRadio; both ratios are read from layout attributes.
 * setImageUrl posts its work so it can read measured child sizes and cache them in the last*
 * fields. It then requests image URLs sized to match, falling back to fixed dp sizes when nothing
 * has been measured.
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

public class ComicCoverBlurImage extends FrameLayout {
    private SimpleDraweeView blurImage;
    private SimpleDraweeView image;
    /**
     * Once a cached size is nonzero it is reused for every later URL, so later size changes do not
     * alter the requested image sizes.
     */
    private int              lastBlurImageWidth;
    private int              lastBlurImageHeight;
    private int              lastImageWidth;
    private int              lastImageHeight;
    private float mSizeRadio;
    private float         mCenterRadio;

    public ComicCoverBlurImage(@NonNull Context context) {
        this(context, null);
    }

    public ComicCoverBlurImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicCoverBlurImage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index: index 1 is the frame ratio, default 1 (square), and index
        // 0 is the centre ratio, default 1.6.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComicCoverBlurImage);
        mSizeRadio = ta.getFloat(1, 1f);
        mCenterRadio = ta.getFloat(0, 1.6f);
        ta.recycle();


        LayoutInflater.from(context).inflate(R.layout.view_movie_blur_image, this);
        blurImage =  findViewById(R.id.sdv_cover_blur);
        image = findViewById(R.id.sdv_cover);
    }

    public void setImageUrl(@Nullable final String url) {
        // Posting defers the work to a later turn of the UI thread, by which time the children
        // have usually been measured; the dp fallbacks cover the case where they have not.
        post(new Runnable() {
            @Override
            public void run() {
                // An empty or null URL clears both images.
                if (TextUtils.isEmpty(url)){
                    blurImage.setImageURI(Uri.EMPTY);
                    image.setImageURI(Uri.EMPTY);
                }else {
                    // The measured size is tried first, then the default. For example, an
                    // unmeasured blur view asks for 162 by 112 dp converted to pixels.
                    if (lastBlurImageWidth == 0) {
                        lastBlurImageWidth = blurImage.getMeasuredWidth();
                    }
                    if (lastBlurImageHeight == 0) {
                        lastBlurImageHeight = blurImage.getMeasuredHeight();
                    }
                    if (lastBlurImageWidth == 0) {
                        lastBlurImageWidth = dp2px(162);
                    }
                    if (lastBlurImageHeight == 0) {
                        lastBlurImageHeight = dp2px(112);
                    }
                    int width = lastBlurImageWidth;
                    int height = lastBlurImageHeight;
                    // The URL is passed through fixQiniuServerUrl before the blurred variant is
                    // requested at the cached size.
                    Uri blurImageUrl = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(url), width, height, 40, 10);
                    blurImage.setImageURI(blurImageUrl);

                    if (lastImageWidth == 0) {
                        lastImageWidth = image.getMeasuredWidth();
                    }
                    if (lastImageHeight == 0) {
                        lastImageHeight = image.getMeasuredHeight();
                    }
                    if (lastImageWidth == 0) {
                        lastImageWidth = dp2px(70);
                    }
                    if (lastImageHeight == 0) {
                        lastImageHeight = dp2px(112);
                    }
                    width = lastImageWidth;
                    height = lastImageHeight;
                    image.setImageURI(TPUtil.parseImgUrl(url, width, height, R.drawable.img5));
                }
            }
        });

    }

    public SimpleDraweeView getBlurImage() {
        return blurImage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by an exact height derived from the width: 360 px wide with
        // mSizeRadio 1.5 gives 240 px.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / mSizeRadio), MeasureSpec.EXACTLY));

    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // The centre image gets the parent's width spec and an exact height of width /
        // mCenterRadio, ignoring its margins and the parent's height spec.
        if(child == image) {
            child.measure(parentWidthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(parentWidthMeasureSpec) / mCenterRadio),
                    MeasureSpec.EXACTLY));
        } else {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With width 320 px, mSizeRadio 1 and mCenterRadio 1.6, the frame is 320 px high and the
        // centre image 200 px, placed from top 60 to 260.
        int centerHeight = (int) (getMeasuredWidth() / mCenterRadio);


        blurImage.layout(0, 0, blurImage.getMeasuredWidth(), blurImage.getMeasuredHeight());
        image.layout(0, (getMeasuredHeight() - centerHeight) / 2, image.getMeasuredWidth(), (getMeasuredHeight() - centerHeight) / 2 + centerHeight);
    }

    /**
     * The result is truncated toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
