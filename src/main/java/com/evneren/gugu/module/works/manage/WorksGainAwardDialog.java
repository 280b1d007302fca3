/*
 * Builds a dialog reporting an award with one or two reward amounts, diamonds and coins. The
 * constructor inflates the layout and caches its views. Callers then chain bindData to fill the
 * views and setOnSubmitListener to handle the button; both return the dialog. The button's click
 * is forwarded to whatever listener is stored at the time of the tap.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class WorksGainAwardDialog extends BaseDialog {

    private TextView tvTitle;
    private ImageView ivIconBg;
    private ImageView ivIcon;
    private ImageView ivStart1;
    private ImageView ivStart2;
    private ImageView ivStart3;
    private TextView tvIconCount1;
    private ImageView ivIcon2Bg;
    private ImageView ivIcon2;
    private ImageView ivStartb1;
    private ImageView ivStartb2;
    private ImageView ivStartb3;
    private TextView tvIconCount2;
    private TextView tvBtn;
    private View.OnClickListener onSubmitListener;

    public WorksGainAwardDialog(Context context) {
        super(context);
        View content = View.inflate(getContext(), R.layout.dialog_works_gain_user_award, null);
        setContentView(content);
        tvTitle = content.findViewById(R.id.tv_title);
        ivIconBg = content.findViewById(R.id.iv_icon_bg);
        ivIcon = content.findViewById(R.id.iv_icon);
        ivStart1 = content.findViewById(R.id.iv_start1);
        ivStart2 = content.findViewById(R.id.iv_start2);
        ivStart3 = content.findViewById(R.id.iv_start3);
        tvIconCount1 = content.findViewById(R.id.tv_icon_count1);
        ivIcon2Bg = content.findViewById(R.id.iv_icon2_bg);
        ivIcon2 = content.findViewById(R.id.iv_icon2);
        ivStartb1 = content.findViewById(R.id.iv_startb1);
        ivStartb2 = content.findViewById(R.id.iv_startb2);
        ivStartb3 = content.findViewById(R.id.iv_startb3);
        tvIconCount2 = content.findViewById(R.id.tv_icon_count2);
        tvBtn = content.findViewById(R.id.tv_btn);
        // onSubmitListener is read at click time, so setOnSubmitListener must have been called
        // before the button is tapped.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitListener.onClick(v);
            }
        });
        setCancelable(true);
    }

    /**
     * awardCount fills the title's format string, and the two counts decide which reward slots are
     * shown.
     */
    public WorksGainAwardDialog bindData(int awardCount, int diamondCount, int coinCount) {
        tvTitle.setText(getContext().getResources().getString(R.string.dialog_works_gain_user_award_pop_text, awardCount));
        // When both counts are positive, diamonds go in the first slot and coins in the second;
        // for example (2, 10, 50) shows 10 diamonds and 50 coins.
        if (diamondCount > 0 && coinCount > 0) {
            ivIcon.setImageResource(R.drawable.icon_diamond_60);
            tvIconCount1.setText(String.valueOf(diamondCount));
            ivIcon2.setImageResource(R.drawable.icon_coin_60);
            tvIconCount2.setText(String.valueOf(coinCount));
        } else {
            // Otherwise only the first slot is used: diamonds when that count is positive, else
            // coins whatever their value. So (2, 0, 50) shows 50 coins and (2, 0, 0) shows 0
            // coins.
            if(diamondCount > 0){
                ivIcon.setImageResource(R.drawable.icon_diamond_60);
                tvIconCount1.setText(String.valueOf(diamondCount));
            }else{
                ivIcon.setImageResource(R.drawable.icon_coin_60);
                tvIconCount1.setText(String.valueOf(coinCount));
            }
            // The second slot's background, icon, three star images and count are all hidden.
            ivIcon2Bg.setVisibility(View.GONE);
            ivIcon2.setVisibility(View.GONE);
            ivStartb1.setVisibility(View.GONE);
            ivStartb2.setVisibility(View.GONE);
            ivStartb3.setVisibility(View.GONE);
            tvIconCount2.setVisibility(View.GONE);
        }
        return this;
    }

    public WorksGainAwardDialog setOnSubmitListener(View.OnClickListener onSubmitListener) {
        this.onSubmitListener =onSubmitListener;
        return this;
    }
}
