/*
 * A horizontal row view that inflates an image, a title and a description, then fills them from a
 * RecruitmentPlan. setData either hides the whole row or shows it. When it shows the row, it
 * restyles the image's parent container for the chosen style and loads a cropped image URL sized
 * to the fixed image dimensions.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.RecruitmentPlan;

public class RecruitmentPlanItemView extends LinearLayout {
    /**
     * Style codes for setData; any value other than STYLE_BORDER gets the normal look.
     */
    public final static int STYLE_NORMAL = 0;
    public final static int STYLE_BORDER = 1;

    private SimpleDraweeView img;
    private TextView textViewTitle;
    private TextView textViewDesc;
    /**
     * Pixel size passed to the crop URL builder, converted from 112 by 71 dp once per instance.
     */
    private final int IMG_WIDTH = ScreenUtil.dpToPx(112);
    private final int IMG_HEIGHT = ScreenUtil.dpToPx(71);

    public RecruitmentPlanItemView(Context context) {
        super(context);
        init();
    }

    public RecruitmentPlanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecruitmentPlanItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly, so
        // findViewById below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_recruitment_plan_item, this);
        img = findViewById(R.id.img);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDesc = findViewById(R.id.textViewDesc);
        setOrientation(HORIZONTAL);
    }

    public void setData(int style, RecruitmentPlan recruitmentPlan) {
        // A null plan or a work id of 0 counts as empty, and GONE removes the row from layout
        // instead of leaving blank space.
        if (recruitmentPlan == null || (recruitmentPlan != null && recruitmentPlan.getWork_id() == 0)) {
            setVisibility(GONE);
            return;
        }
        // Visibility is restored because an earlier call with an empty plan may have hidden the
        // row.
        setVisibility(VISIBLE);
        // Styling applies to the image's direct parent container, not to this view itself.
        View parent = (View) img.getParent();
        // Border style gets a rounded bordered background with 10 dp side padding, normal style
        // gets plain white with 12 dp sides, and both keep 15 dp top and bottom.
        if (STYLE_BORDER == style) {
            parent.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_e2e2e2);
            parent.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(15));
        } else {
            parent.setBackgroundResource(R.color.color_ffffff);
            parent.setPadding(ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(12), ScreenUtil.dpToPx(15));

        }
        img.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(recruitmentPlan.getImg(), IMG_WIDTH, IMG_HEIGHT));
        textViewTitle.setText(recruitmentPlan.getTitle());
        textViewDesc.setText(recruitmentPlan.getDesc());
    }
}
