/*
 * Shows an add button, with an optional footer below, that posts a new RecruitmentPlan on the
 * default EventBus when tapped. setStyleView picks one of three sizes and looks for the button.
 * Two of them install a touch listener that swaps label and background to the pressed look on down
 * and back on up or cancel. One HtmlStringBuilder serves setStyleView and those listeners, so each
 * build starts with clear().
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.model.club.RecruitmentPlan;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;

public class RecruitmentPlanAddView extends LinearLayout implements View.OnClickListener {

    private TextView textViewBtn;
    private TextView textViewFooter;

    /**
     * Shared by setStyleView and the touch listeners; each of them clears it before building.
     */
    private HtmlStringBuilder htmlStringBuilder;

    /**
     * 添加按钮宽度样式 现有宽113dp
     */
    public static final int STYLE_WIDTH_DP_113 = 0;
    /**
     * 添加按钮宽度样式 现有宽为手机宽度
     */
    public static final int STYLE_WIDTH_DP_WIDTHPIXELS = 1;

    /**
     * 添加按钮宽度样式 现有宽为手机宽度
     */
    public static final int STYLE_WIDTH_DP_WIDTHPIXELS_COMIC = 2;

    public RecruitmentPlanAddView(Context context) {
        super(context);
        init();
    }

    public RecruitmentPlanAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecruitmentPlanAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_recruitment_plan_add, this);
        textViewBtn = (TextView) findViewById(R.id.textViewBtn);
        textViewFooter = (TextView) findViewById(R.id.textViewFooter);
        // Set once here, so the click works in every style.
        textViewBtn.setOnClickListener(this);
        setOrientation(VERTICAL);
        htmlStringBuilder = new HtmlStringBuilder();
    }

    /**
     * Edits the button's existing layout params, text and background; an unknown style changes
     * nothing but clears the builder.
     */
    public void setStyleView(int styleWidth){
        htmlStringBuilder.clear();
        switch (styleWidth){
            case STYLE_WIDTH_DP_113:
                textViewFooter.setVisibility(VISIBLE);
                // 113x71dp button with the footer visible.
                textViewBtn.getLayoutParams().width = ScreenUtil.dpToPx(113);
                textViewBtn.getLayoutParams().height = ScreenUtil.dpToPx(71);
                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_nor_24)
                        .appendSpace().appendStr("  " + getResources().getString(R.string.activity_edit_intro_recruitment_plan_add)).build());
                textViewBtn.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.btn_dash_bg_ffffff_bordernor_e2e2e2_borderpre_fc6970_border_1px));
                // Swaps to btn_add_pre_24 with #fc6970 text and the fc6070 dashed border on down,
                // and back to btn_add_nor_24 with #999999 text and the e2e2e2 border on up or
                // cancel.
                textViewBtn.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Events other than down, up and cancel clear the builder but set nothing, so the
                        // label keeps its current look.
                        htmlStringBuilder.clear();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_pre_24)
                                        .appendSpace().appendColorStr("#fc6970", "  " + getResources().getString(R.string.activity_edit_intro_recruitment_plan_add)).build());
                                textViewBtn.setBackgroundResource(R.drawable.bg_ffffff_dash_border_fc6070_1px);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_nor_24)
                                        .appendSpace().appendColorStr("#999999", "  " +getResources().getString(R.string.activity_edit_intro_recruitment_plan_add)).build());
                                textViewBtn.setBackgroundResource(R.drawable.bg_ffffff_dash_border_e2e2e2_1px);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the view's own touch
                        // handling still runs and the click listener from init still fires.
                        return false;
                    }
                });
                break;
            case STYLE_WIDTH_DP_WIDTHPIXELS:
                // Full-width 38dp button with no footer; this case installs no touch listener and
                // shows the pressed-style icon and #fc6970 text from the start.
                textViewBtn.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textViewBtn.getLayoutParams().height = ScreenUtil.dpToPx(38);
                textViewFooter.setVisibility(GONE);
                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_pre_24)
                        .appendSpace().appendColorStr("#fc6970", "    " + getResources().getString(R.string.activity_edit_intro_recruitment_plan_add)).build());
                textViewBtn.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.btn_dash_bgnor_ffffff_bgpre_e5e5e5_border_fc6970_border_1px));
                break;
            case STYLE_WIDTH_DP_WIDTHPIXELS_COMIC:
                // Full-width 45dp icon-only button; its touch listener swaps between the
                // btn_add_40_nor and btn_add_40_per icons.
                textViewBtn.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                textViewBtn.getLayoutParams().height = ScreenUtil.dpToPx(45);
                textViewFooter.setVisibility(GONE);
                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_40_nor).build());
                textViewBtn.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.btn_dash_bg_ffffff_bordernor_e2e2e2_borderpre_fc6970_border_1px));
                textViewBtn.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        htmlStringBuilder.clear();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_40_per).build());
                                textViewBtn.setBackgroundResource(R.drawable.bg_ffffff_dash_border_fc6070_1px);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                textViewBtn.setText(htmlStringBuilder.appendDrawable(R.drawable.btn_add_40_nor).build());
                                textViewBtn.setBackgroundResource(R.drawable.bg_ffffff_dash_border_e2e2e2_1px);
                                break;
                        }
                        // As above, false lets the click still fire.
                        return false;
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textViewBtn:
                // A new RecruitmentPlan is created for each tap.
                EventBus.getDefault().post(new RecruitmentPlan());
                break;
        }
    }
}
