package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.DisplayUtils;

public class ComicClubIconView extends FrameLayout {
    public static final int STYLE_BIG = 0;
    public static final int STYLE_MIDDLE = 1;
    public static final int STYLE_SMALL = 2;
    public static final int STYLE_NULL = 3;

    private SimpleDraweeView mSimpleDraweeViewIcon;
    private ImageView mImageViewMark;

    public ComicClubIconView(Context context) {
        super(context);
        initView();
    }

    public ComicClubIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ComicClubIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_comic_club_icon, this);

        mSimpleDraweeViewIcon = (SimpleDraweeView) findViewById(R.id.imageViewIcon);
        mImageViewMark = (ImageView) findViewById(R.id.imageViewMark);
    }

    public void setData(int style, String icon, int applyType) {
        mImageViewMark.setVisibility(View.VISIBLE);

        Uri uri = Uri.EMPTY;
        int pixel;
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) mSimpleDraweeViewIcon
                .getLayoutParams();
        frameLayoutParams.setMargins(0, 0, 0, 0);

        // the mark is shown only for apply types 1, 2 and 3
        boolean b = applyType == 1
                || applyType == 2
                || applyType == 3;
        if (!b) {
            mImageViewMark.setVisibility(View.GONE);
        }

        switch (style) {
            case STYLE_BIG:
                uri = QiniuUtil.fixQiniuServerUrlAndCrop(icon, 48, 48);
                pixel = DisplayUtils.dp2px(48.0F);

                if (mImageViewMark.getVisibility() == View.VISIBLE) {
                    frameLayoutParams.setMargins(DisplayUtils.dp2px(14.0F),
                            DisplayUtils.dp2px(12.0F), 0, 0);
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;

                    mImageViewMark.setImageResource(R.drawable.pendant_94);
                } else {
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;
                }

                break;
            case STYLE_MIDDLE:
                uri = QiniuUtil.fixQiniuServerUrlAndCrop(icon, 42, 42);
                pixel = DisplayUtils.dp2px(42.0F);

                if (mImageViewMark.getVisibility() == View.VISIBLE) {
                    frameLayoutParams.setMargins(DisplayUtils.dp2px(18.0F),
                            DisplayUtils.dp2px(15.0F), 0, 0);
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;

                    mImageViewMark.setImageResource(R.drawable.pendant_84);
                } else {
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;
                }

                break;
            case STYLE_SMALL:
                uri = QiniuUtil.fixQiniuServerUrlAndCrop(icon, 30, 30);
                pixel = DisplayUtils.dp2px(30.0F);

                if (mImageViewMark.getVisibility() == View.VISIBLE) {
                    frameLayoutParams.setMargins(DisplayUtils.dp2px(10.0F),
                            DisplayUtils.dp2px(10.0F), 0, 0);
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;

                    mImageViewMark.setImageResource(R.drawable.pendant_60);
                } else {
                    frameLayoutParams.width = pixel;
                    frameLayoutParams.height = pixel;
                }

                break;

            default:
                break;
        }

        mSimpleDraweeViewIcon.setImageURI(uri);
    }
}
