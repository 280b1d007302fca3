/*
 * Shows a serial's header with its cover, title, view and like counts, and level badge, all taken
 * from one ArtSerialInfo. The constructor inflates the layout and caches the child views, and
 * setData fills them in. Taps on the cover and on the level badge go to an optional
 * OnActionListener, which is read only when a tap happens.
 */
package com.evneren.gugu.module.comic.serials.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.drama.SerialLevelView;
import com.evneren.lib.core.common.StringUtils;

public class EditHeaderView extends RelativeLayout {
    private SimpleDraweeView blurImg;
    private TextView tvName;
    private SerialLevelView serialLevelView;
    private TextView viewNum;
    private TextView likeNum;
    /**
     * May stay null, and taps are then ignored; because it is read at tap time, it can be set
     * before or after setData.
     */
    private OnActionListener mOnActionListener;

    public EditHeaderView(Context context) {
        this(context, null);
    }

    public EditHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout with this view as its parent, so the findViewById lookups below only
        // work if that layout declares these ids.
        LayoutInflater.from(context).inflate(R.layout.component_comic_serial_edit_header, this);
        blurImg = findViewById(R.id.serials_vague_bg);
        tvName = findViewById(R.id.serials_title);
        viewNum = findViewById(R.id.view_num);
        likeNum = findViewById(R.id.like_num);
        serialLevelView = findViewById(R.id.level_icon);
    }

    /**
     * Each call rebinds every field and replaces both click listeners; the lambdas capture this
     * groupInfo, so later taps report the object bound most recently.
     */
    public void setData(@NonNull final ArtSerialInfo groupInfo) {
        setSerialsTitleImg(groupInfo.groupCoverUrl);
        tvName.setText(groupInfo.groupTitle);
        viewNum.setText(StringUtils.formatUnit(groupInfo.viewNum));
        likeNum.setText(StringUtils.formatUnit(groupInfo.likeNum));
        blurImg.setOnClickListener(v -> {
            if (mOnActionListener != null) {
                mOnActionListener.onCoverClick(groupInfo);
            }
        });

        serialLevelView.setData(groupInfo.level);
        serialLevelView.setOnClickListener(view -> {
            if (mOnActionListener != null) {
                mOnActionListener.onSerialGradeClick(groupInfo);
            }
        });
    }

    private void setSerialsTitleImg(String groupCoverUrl) {
        // The cover URL goes through the QiniuUtil crop helper with the fixed arguments 360 and
        // 225 before it is loaded.
        blurImg.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(groupCoverUrl, 360, 225));
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * Both callbacks get the same ArtSerialInfo that was passed to setData.
     */
    public interface OnActionListener {
        void onSerialGradeClick(@NonNull ArtSerialInfo groupInfo);
        void onCoverClick(@NonNull ArtSerialInfo groupInfo);
    }
}
