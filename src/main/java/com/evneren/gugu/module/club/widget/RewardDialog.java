/*
 * Shows a reward dialog with one or two reward slots, each an icon and a count, that only its
 * button can close. The static showRewardDialog helpers build the dialog and pass integer reward
 * types to setRewardData. setRewardData turns each type into a drawable through getIconRes and
 * hands it to setData, then the helper shows the dialog. The one-slot path hides the second slot's
 * views. The two-slot path leaves them as the layout defines them.
 */
package com.evneren.gugu.module.club.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class RewardDialog extends BaseDialog {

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

    /**
     * Returns the shown dialog so the caller can keep a reference to it, for example to dismiss it
     * later.
     */
    public static RewardDialog showRewardDialog(Context context, int type1, int count1) {
        //1:钻石 2:金币 3:装扮 5:活跃度
        RewardDialog rewardDialog = new RewardDialog(context)
                .setRewardData(type1, count1);

        rewardDialog.show();
        return rewardDialog;
    }

    /**
     * Same flow with both slots filled, but the return type is the base dialog type.
     */
    public static BaseDialog showRewardDialog(Context context, int type1, int count1, int type2, int count2) {
        //1:钻石 2:金币 3:装扮 5:活跃度
        RewardDialog rewardDialog = new RewardDialog(context)
                .setRewardData(type1, count1, type2, count2);

        rewardDialog.show();
        return rewardDialog;
    }

    public RewardDialog(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.dialog_comic_club_task_reward, null);
        setContentView(view);

        tvTitle = view.findViewById(R.id.tv_title);
        ivIconBg = view.findViewById(R.id.iv_icon_bg);
        ivIcon = view.findViewById(R.id.iv_icon);
        ivStart1 = view.findViewById(R.id.iv_start1);
        ivStart2 = view.findViewById(R.id.iv_start2);
        ivStart3 = view.findViewById(R.id.iv_start3);
        tvIconCount1 = view.findViewById(R.id.tv_icon_count1);
        ivIcon2Bg = view.findViewById(R.id.iv_icon2_bg);
        ivIcon2 = view.findViewById(R.id.iv_icon2);
        ivStartb1 = view.findViewById(R.id.iv_startb1);
        ivStartb2 = view.findViewById(R.id.iv_startb2);
        ivStartb3 = view.findViewById(R.id.iv_startb3);
        tvIconCount2 = view.findViewById(R.id.tv_icon_count2);
        tvBtn = view.findViewById(R.id.tv_btn);

        // The button only dismisses. No callback reports that the reward was acknowledged.
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog, so the button is the only way to
        // close it.
        setCancelable(false);
    }

    /**
     * Counts are shown as plain decimals with no unit formatting. This method does not make the
     * second slot visible again, so calling it after the one-slot setData on the same dialog
     * leaves the second slot hidden.
     */
    public RewardDialog setData(@DrawableRes int itemIcon1, int coin1, @DrawableRes int itemIcon2, int coin2) {
        ivIcon.setImageResource(itemIcon1);
        tvIconCount1.setText(String.valueOf(coin1));

        ivIcon2.setImageResource(itemIcon2);
        tvIconCount2.setText(String.valueOf(coin2));
        return this;
    }

    public RewardDialog setData(@DrawableRes int itemIcon1, int coin1) {
        ivIcon.setImageResource(itemIcon1);
        tvIconCount1.setText(String.valueOf(coin1));

        // Only the second slot's background, icon, stars and count are hidden. The first slot's
        // stars are left as laid out.
        ivIcon2Bg.setVisibility(View.GONE);
        ivIcon2.setVisibility(View.GONE);
        ivStartb1.setVisibility(View.GONE);
        ivStartb2.setVisibility(View.GONE);
        ivStartb3.setVisibility(View.GONE);
        tvIconCount2.setVisibility(View.GONE);

        return this;
    }

    public RewardDialog setRewardData(int type1, int coin1, int type2, int coin2) {
        setData(getIconRes(type1), coin1, getIconRes(type2), coin2);
        return this;
    }

    public RewardDialog setRewardData(int type1, int coin1) {
        setData(getIconRes(type1), coin1);
        return this;
    }

    /**
     * Maps a reward type to a drawable: 1 gives the diamond icon, 2 the coin icon, 3 and 5 the two
     * club task images. Any other type, such as 4, keeps the initial coin icon because no case
     * matches.
     */
    private int getIconRes(int type) {
        int iconRes = R.drawable.icon_coin_60;
        switch (type) {
            case 1:
                iconRes = R.drawable.icon_diamond_60;
                break;
            case 2:
                iconRes = R.drawable.icon_coin_60;
                break;
            case 3:
                iconRes = R.drawable.comic_club_task_fuzhuang;
                break;
            case 5:
                iconRes = R.drawable.comic_club_task_active;
                break;
        }
        return iconRes;
    }
}
