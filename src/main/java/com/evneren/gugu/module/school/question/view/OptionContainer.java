/*
 * Lays out the answers of one question as a vertical stack of OptionItem rows labelled A., B., and
 * so on, and runs single-choice selection and judging over them. setOptionData records which
 * letter is correct and builds the rows. onTouchEvent turns a short tap on a row into a toggle,
 * clears every other row and reports the result through OnSelectOptionListener. judge() colours
 * the rows, returns whether the correct row was selected, and puts the container in a judged state
 * in which touches are no longer consumed.
 */
package com.evneren.gugu.module.school.question.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.data.model.question.AnswerEntity;

import java.util.ArrayList;
import java.util.List;

public class OptionContainer extends LinearLayout {

    /**
     * Largest vertical travel, in raw screen pixels, between down and up that still counts as a
     * tap.
     */
    private static final int MAX_MOVE_DIS = 10;
    private static final int NORMAL = 2000;
    private static final int SELECTED = 2001;
    private static final int JUDGED = 2002;

    private OnSelectOptionListener onSelectOptionListener;
    private Context mContext;
    private List<String> mOptionContent;
    private String mRightAnswer;
    private boolean[] mOptions;
    private boolean mIsSingleMode = true;

    private int state = NORMAL;
    private List<AnswerEntity> mAnswerEntities;
    //按下时item的状态
    private int downState = 0;
    private OptionItem downItem;
    private int downIndex = -1;
    private float downY = 0f;

    public OptionContainer(Context context) {
        this(context, null);
    }

    public OptionContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mContext = context;
    }

    /**
     * 初始化数据
     *
     * @param answerEntities entity
     */
    public void setOptionData(List<AnswerEntity> answerEntities) {
        this.mAnswerEntities = answerEntities;
        setOptionContent();
    }

    private void setOptionContent() {
        mOptionContent = new ArrayList<>();
        // Starts at 'A' and advances only on wrong entries, so with a single correct entry the
        // letter equals its position; e.g. wrong, wrong, right gives 'C'. judge() needs
        // mRightAnswer, so the list should contain an entry with isCorrect 1.
        int charOption = 65;
        for (AnswerEntity entity : mAnswerEntities) {
            if (entity.getIsCorrect() == 1) {
                mRightAnswer = String.valueOf((char) charOption);
            } else {
                charOption++;
            }
            String q = entity.getContent();
            mOptionContent.add(q);
        }
        initQuestionItems();
    }

    private void initQuestionItems() {
        char charOption = 'A';
        for (String q : mOptionContent) {
            String option = charOption++ + ".";
            OptionItem view = new OptionItem(mContext);
            view.setQuestionContent(q);
            view.setQuestionOption(option);
            addView(view);
        }
        // One cached selection flag per option, indexed like the child views.
        mOptions = new boolean[mOptionContent.size()];
    }

    public OptionItem getOptionItem(int index) {
        return (OptionItem) getChildAt(index);
    }

    /**
     * 判断单击事件
     *
     * @param event event
     * @return 判定后返回false，否则返回true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After judge() no events are consumed, so the rows can no longer be toggled.
        if (state == JUDGED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //1.记录按下的Y坐标点
                downY = event.getRawY();
                downItem = null;
                downIndex = -1;
                downState = 0;
                // Finds the row under the finger by comparing raw screen coordinates with each
                // row's on-screen bounds; returning true for the down event is what makes the
                // matching up event reach this view.
                for (int i = 0; i < getChildCount(); i++) {
                    OptionItem optionItem = (OptionItem) getChildAt(i);
                    //判断按下的点位于哪个item
                    if (isTouchPointInView(optionItem, (int) event.getRawX(), (int) event.getRawY())) {
                        downItem = optionItem;
                        downIndex = i;
                        downState = optionItem.getState();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                //2.如果记录按下的坐标点和抬手时的坐标点的偏移量小于MAX_MOVE_DIS，
                //那么可以理解为单击事件，点击时按下的item做切换。
                if (downItem != null && Math.abs(downY - event.getRawY()) < MAX_MOVE_DIS) {
                    downItem.toggle();
                    // Clearing every other row keeps the choice single.
                    resetOtherOptions(downIndex);
                    onSelectOptionListener.onSelectFinished(downIndex, downItem.getState() == OptionItem.STATE_SELECTED);
                }
                //更新缓存状态
                if (downIndex != -1) {
                    mOptions[downIndex] = downItem.getState() == OptionItem.STATE_SELECTED;
                }

                downIndex = -1;
                downState = 0;
                downItem = null;
                break;
            default:
                break;
        }
        if (state == JUDGED) {
            return false;
        }
        return true;
    }

    /**
     * 重置其他item的状态
     *
     * @param downIndex downIndex
     */
    private void resetOtherOptions(int downIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != downIndex) {
                mOptions[i] = false;
                OptionItem item = (OptionItem) getChildAt(i);
                item.setState(OptionItem.STATE_NORMAL);
            }
        }
    }

    /**
     * 判断某个点是否在某个View内部
     *
     * @param view view
     * @param rawX rawX
     * @param rawY rawY
     * @return true
     */
    private boolean isTouchPointInView(View view, int rawX, int rawY) {
        if (view == null) {
            return false;
        }
        // Edges count as inside, and measured width and height are used, so the row must already
        // have been measured.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return rawY >= top && rawY <= bottom && rawX >= left && rawX <= right;
    }

    public boolean judge() {
        boolean isCorrect = false;
        int charOption = 'A';
        // Letters are regenerated in the same order as in setOptionContent, so the child whose
        // letter matches mRightAnswer is the correct one. It is marked true whatever its state,
        // selected wrong rows are marked wrong, and the result is true only when the correct row
        // was selected; e.g. correct 'B' with 'C' selected marks B true and C wrong, and returns
        // false.
        for (int i = 0; i < mOptionContent.size(); i++) {
            OptionItem child = (OptionItem) getChildAt(i);
            if (mRightAnswer.equals(String.valueOf((char) charOption++))) {
                isCorrect = child.getState() == OptionItem.STATE_SELECTED;
                child.setState(OptionItem.STATE_TRUE);
            } else if (child.getState() == OptionItem.STATE_SELECTED) {
                child.setState(OptionItem.STATE_WRONG);
            }
        }
        state = JUDGED;
        return isCorrect;
    }

    public void setOnSelectOptionListener(OnSelectOptionListener onSelectOptionListener) {
        this.onSelectOptionListener = onSelectOptionListener;
    }

    public interface OnSelectOptionListener {
        void onSelectChanging(int selectedIndex, boolean isSelected);

        void onSelectFinished(int selectedIndex, boolean isSelected);
    }
}
