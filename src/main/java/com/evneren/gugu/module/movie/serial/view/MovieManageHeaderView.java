/*
 * Renders a serial's header: a blurred, darkened background and a small cover built from one image
 * URL, the title, formatted view and like counts, an optional level badge and an optional video
 * play icon. setData fills the views from an ArtSerialInfo and wires click handlers that forward
 * to OnActionListener and OnPlayVideo. The play handler is attached only if OnPlayVideo was
 * registered before setData runs. The action listener is read at click time, so it can be set at
 * any point.
 */
package com.evneren.gugu.module.movie.serial.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.drama.SerialLevelView;
import com.evneren.lib.core.common.StringUtils;

public class MovieManageHeaderView extends FrameLayout {

    private TextView tvName;
    private SimpleDraweeView blurImg;
    private SimpleDraweeView coverImage;
    private TextView viewNum;
    private TextView likeNum;
    private SerialLevelView serialLevelView;
    private View videoPlay;

    /**
     * Read when a click happens, so it may be set before or after setData. If it is null, cover
     * and level taps do nothing.
     */
    private OnActionListener mOnActionListener;
    /**
     * setData reads this when it wires the play icon; registering it later has no effect until
     * setData is called again.
     */
    private OnPlayVideo mOnPlayVideo;

    public MovieManageHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public MovieManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieManageHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_movie_manage_header, this);

        tvName = findViewById(R.id.title);
        blurImg = findViewById(R.id.serials_vague_bg);
        coverImage = findViewById(R.id.image_small);
        viewNum = findViewById(R.id.view_num);
        likeNum = findViewById(R.id.like_num);
        serialLevelView = findViewById(R.id.level_icon);
        videoPlay = findViewById(R.id.img_play);
    }

    public void setData(@NonNull final ArtSerialInfo data) {
        setData(data, false);
    }

    /**
     * When readOnly is true the level badge is still shown, but this call attaches no click
     * listener to it.
     */
    public void setData(@NonNull final ArtSerialInfo data, boolean readOnly) {
        setSerialsTitleImg(data.groupCoverUrl);
        tvName.setText(data.groupTitle);
        viewNum.setText(StringUtils.formatUnit(data.viewNum));
        likeNum.setText(StringUtils.formatUnit(data.likeNum));
        // A null level hides the badge with INVISIBLE, which keeps its space in the layout, unlike
        // the GONE used for the play icon.
        if (data.level != null) {
            serialLevelView.setVisibility(VISIBLE);
            serialLevelView.setData(data.level, false, readOnly);
            if (!readOnly) {
                serialLevelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSerialsGrade(data);
                    }
                });
            }
        } else {
            serialLevelView.setVisibility(INVISIBLE);
        }

        // TextUtils.isEmpty treats both null and "" as no video, so the play icon is removed from
        // the layout.
        if (TextUtils.isEmpty(data.videoUrl)) {
            videoPlay.setVisibility(GONE);
        } else {
            videoPlay.setVisibility(VISIBLE);
            if (mOnPlayVideo != null) {
                videoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final data parameter is captured, so the handler plays the URL from
                        // the data passed in this call.
                        mOnPlayVideo.playVideo(data.videoUrl);
                    }
                });
            }
        }

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onCoverClick(data);
                }
            }
        });
    }

    /**
     * Protected so a subclass can change what a level-badge tap does; by default it forwards to
     * the action listener.
     */
    protected void openSerialsGrade(@NonNull ArtSerialInfo data) {
        if (mOnActionListener != null) {
            mOnActionListener.onSerialGradeClick(data);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mOnActionListener = listener;
    }

    public void setOnPlayVideo(OnPlayVideo onPlayVideo) {
        this.mOnPlayVideo = onPlayVideo;
    }

    public interface OnActionListener {
        void onSerialGradeClick(@NonNull ArtSerialInfo info);
        void onCoverClick(@NonNull ArtSerialInfo info);
    }

    public interface OnPlayVideo {
        void playVideo(String url);
    }

    /**
     * The blur size is 360 dp in pixels for the width, with the height derived from the 1.5957
     * ratio; if dpToPx(360) gave 1080, h = (int)(1080 / 1.5957) = 676.
     */
    private void setSerialsTitleImg(String url) {
        int w = ScreenUtil.dpToPx(360.0f);
        int h = (int) (w / 1.5957d);
        // Color.argb(127, 0, 0, 0) is black at about half opacity, laid over the blur to darken
        // it.
        blurImg.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb(127, 0, 0, 0)));
        blurImg.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(url), w, h, 16, 2));
        coverImage.setImageURI(TPUtil.parseImg(url, 90, 130));
    }
}
