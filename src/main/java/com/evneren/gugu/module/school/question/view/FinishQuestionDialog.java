/*
 * Shows the end-of-question result dialog and reports which button was pressed. The constructor
 * picks one of two layouts. A wrong answer, or a correct one when stars were already gained, gets
 * the result layout with a success or fail label. A first correct answer gets the star layout,
 * where starNum is drawn as a row of digit images. Either path sets the content, makes the dialog
 * non-cancelable and shows it at once, so the caller only attaches the button listener afterwards.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class FinishQuestionDialog extends BaseDialog implements View.OnClickListener {

    public final static int FLAG_SURE = 0;
    public final static int FLAG_AGAIN = 1;

    private OnDialogBtnClick onDialogBtnClick;

    /**
     * Digit images indexed by digit value 0 to 9; init looks up one entry per decimal digit of
     * starNum.
     */
    private int[] starNumPicGroup = new int[]{
            R.drawable.pic_0,
            R.drawable.pic_1,
            R.drawable.pic_2,
            R.drawable.pic_3,
            R.drawable.pic_4,
            R.drawable.pic_5,
            R.drawable.pic_6,
            R.drawable.pic_7,
            R.drawable.pic_8,
            R.drawable.pic_9,
    };

    /**
     * @param hasGainStar 之前是否有获得过星星
     * @param starNum     这次获得的星星数
     */
    public FinishQuestionDialog(Context context, boolean isCorrect, boolean hasGainStar, int starNum) {
        super(context);
        // Only a correct answer with no earlier stars reaches the star layout; e.g. isCorrect true
        // with hasGainStar false calls init, and every other combination calls initHasGainStar.
        if (hasGainStar || !isCorrect) {
            initHasGainStar(context, isCorrect);
        } else {
            init(context, starNum);
        }
    }

    private void initHasGainStar(Context context, boolean isCorrect) {
        View view = View.inflate(context, R.layout.dialog_finish_question, null);
        TextView btnSure = (TextView) view.findViewById(R.id.btn_question_sure);
        btnSure.setOnClickListener(this);
        TextView btnAgain = (TextView) view.findViewById(R.id.btn_question_again);
        btnAgain.setOnClickListener(this);

        ImageView ivResultLabel = (ImageView) view.findViewById(R.id.iv_result_label);
        // On failure the sure button is greyed and the retry button shown; on success the retry
        // button is GONE, so FLAG_AGAIN can only be sent after a wrong answer.
        if (!isCorrect) {
            btnSure.setBackgroundResource(R.drawable.bg_f2f2f2_corner_3_border);
            btnSure.setTextColor(getContext().getResources().getColor(R.color.color_999999));
            btnAgain.setVisibility(View.VISIBLE);
            ivResultLabel.setImageResource(R.drawable.icon_question_fail);
        } else {
            btnSure.setBackgroundResource(R.drawable.selector_fc6970_e84d55_conner_3);
            btnSure.setTextColor(getContext().getResources().getColor(R.color.color_ffffff));
            btnAgain.setVisibility(View.GONE);
            ivResultLabel.setImageResource(R.drawable.icon_question_success);
        }
        setContentView(view);
        setCancelable(false);
        show();
    }

    private void init(Context context, int starNum) {
        View view = View.inflate(context, R.layout.dialog_finish_question_and_get_star, null);
        view.findViewById(R.id.btn_question_sure).setOnClickListener(this);

        LinearLayout llStarNum = (LinearLayout) view.findViewById(R.id.star_num_container);

        // Number of decimal digits; e.g. 25 gives 2, so one image view is added per digit, left to
        // right.
        int digitTen = String.valueOf(starNum).length();
        for (int index = 0; index < digitTen; index++) {
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            iv.setLayoutParams(params);
            int intValue = caculateRemainder(starNum, digitTen, index);
            iv.setImageResource(starNumPicGroup[intValue]);

            llStarNum.addView(iv);
        }
        setContentView(view);
        setCancelable(false);
        show();
    }

    /**
     * Returns the digit at position index, counted from the left of a digitTen-digit number, by
     * dividing by 10 to the power of the digits to its right; for 25, index 0 divides by 10 giving
     * 2 and index 1 divides by 1 giving 5.
     */
    private int caculateRemainder(int deviderBase, int digitTen, int index) {
        int divideer = 1;
        int reverseIndex = digitTen - index - 1;
        for (int i = 0; i < reverseIndex; i++) {
            divideer *= 10;
        }
        return deviderBase / divideer % 10;
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before a tap, since it is called without a null check.
        switch (v.getId()) {
            case R.id.btn_question_sure:
                onDialogBtnClick.onClick(FLAG_SURE);
                dismiss();
                break;

            case R.id.btn_question_again:
                onDialogBtnClick.onClick(FLAG_AGAIN);
                dismiss();
                break;
        }
    }

    public void setOnDialogBtnClickListener(OnDialogBtnClick onDialogBtnClick) {
        this.onDialogBtnClick = onDialogBtnClick;
    }

    public interface OnDialogBtnClick {
        void onClick(int flag);
    }
}
