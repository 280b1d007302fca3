/*
 * One answer row with a letter label, the answer text and a judge icon, whose look is driven by a
 * single state code. setState stores the code and repaints the three views. toggle flips only
 * between normal and selected, so rows already marked true or wrong by judging stay as they are.
 * OptionContainer makes these calls from its touch handling and judging.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class OptionItem extends RelativeLayout {


    /**
     * The four codes run contiguously from 1000 to 1003, matching the range declared on setState.
     */
    public static final int STATE_NORMAL = 1000;
    public static final int STATE_TRUE = 1001;
    public static final int STATE_WRONG = 1002;
    public static final int STATE_SELECTED = 1003;

    private ImageView iv_judge_label;
    private TextView tv_item_option;
    private TextView tv_item_content;

    /**
     * Starts as STATE_NORMAL, but nothing is repainted until setState is first called, so the
     * inflated layout's own look shows until then.
     */
    private int mState = 1000;

    public OptionItem(Context context) {
        this(context, null);
    }

    public OptionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as parent attaches the row layout as children, which initView then
        // looks up.
        inflate(context, R.layout.item_question, this);
        initView();
    }

    private void initView() {
        iv_judge_label = (ImageView) findViewById(R.id.iv_judge_label);
        tv_item_option = (TextView) findViewById(R.id.tv_item_option);
        tv_item_content = (TextView) findViewById(R.id.tv_item_content);
    }

    public void setState(@IntRange(from = 1000, to = 1003) int state) {
        mState = state;
        invalidateOnStateChange();
    }

    public int getState() {
        return mState;
    }

    /**
     * Maps the current code to a background, text colours and an icon; an unknown code leaves the
     * views unchanged.
     */
    private void invalidateOnStateChange() {
        switch (mState) {
            case STATE_NORMAL:
                tv_item_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_question_item_normal));
                tv_item_content.setTextColor(getResources().getColor(R.color.color_666666));
                tv_item_option.setTextColor(getResources().getColor(R.color.color_666666));
                // INVISIBLE keeps the icon's space, so the row does not reflow when the true or
                // wrong icon appears.
                iv_judge_label.setVisibility(View.INVISIBLE);
                break;

            case STATE_TRUE:
                tv_item_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_question_item_true));
                tv_item_content.setTextColor(getResources().getColor(R.color.color_1ac070));
                tv_item_option.setTextColor(getResources().getColor(R.color.color_1ac070));
                iv_judge_label.setImageResource(R.drawable.icon_question_true);
                iv_judge_label.setVisibility(View.VISIBLE);
                break;

            case STATE_WRONG:
                tv_item_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_question_item_wrong));
                tv_item_content.setTextColor(getResources().getColor(R.color.color_fc6970));
                tv_item_option.setTextColor(getResources().getColor(R.color.color_fc6970));
                iv_judge_label.setImageResource(R.drawable.icon_question_wrong);
                iv_judge_label.setVisibility(View.VISIBLE);
                break;

            case STATE_SELECTED:
                tv_item_content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_question_item_selected));
                tv_item_content.setTextColor(getResources().getColor(R.color.color_666666));
                tv_item_option.setTextColor(getResources().getColor(R.color.color_666666));
                iv_judge_label.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置问题内容
     *
     * @param questionItemContent content
     */
    public void setQuestionContent(String questionItemContent) {
        // A null text is ignored, leaving any earlier text in place.
        if (questionItemContent != null) {
            tv_item_content.setText(questionItemContent);
        }
    }

    /**
     * 设置问题选项
     *
     * @param questionItemOption option
     */
    public void setQuestionOption(String questionItemOption) {
        if (questionItemOption != null) {
            tv_item_option.setText(questionItemOption);
        }
    }

    /**
     * 切换item的选择状态
     */
    public void toggle() {
        // Any other state, e.g. STATE_TRUE after judging, is left unchanged.
        if (mState == STATE_NORMAL) {
            setState(STATE_SELECTED);
        } else if (mState == STATE_SELECTED) {
            setState(STATE_NORMAL);
        }
    }

    /**
     * 切换item的选择状态
     */
    public void toggle(int preState) {
        // Decides from the passed preState rather than the current one, so passing an earlier
        // recorded state flips relative to that state.
        if (preState == STATE_NORMAL) {
            setState(STATE_SELECTED);
        } else if (preState == STATE_SELECTED) {
            setState(STATE_NORMAL);
        }
    }

}
