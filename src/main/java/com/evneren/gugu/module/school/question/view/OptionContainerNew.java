/*
 * Shows a question's options as a vertical list, turns taps into a single selection and marks the
 * result once judged. setOptionData labels the options A, B, C in order and notes the correct
 * letter. onTouchEvent hit-tests raw touches against each child, toggles the pressed item and
 * clears the others, keeping mOptions in step. judge compares the selection with that letter and
 * locks the view by setting state to JUDGED.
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

public class OptionContainerNew extends LinearLayout {
    /**
     * This is the largest vertical travel, in raw pixels between press and release, that still
     * counts as a tap rather than a scroll.
     */
    private static final int MAX_MOVE_DIS = 10;
    private static final int NORMAL = 2000;
    private static final int SELECTED = 2001;
    private static final int JUDGED = 2002;

    private boolean[] mOptions;
    private String mRightAnswer;
    private boolean mIsSingleMode = true;
    private Context mContext;
    private int state = NORMAL;
    private OnSelectOptionListener onSelectOptionListener;
    private int downState = 0;
    private OptionItem downItem;
    private int downIndex = -1;
    private float downY = 0;
    private List<String> mOptionContent;
    private List<AnswerEntity> mAnswerEntities;

    public OptionContainerNew(Context context) {
        this(context, null);
    }

    public OptionContainerNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionContainerNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        this.mContext = context;
    }

    public void setOptionData(List<AnswerEntity> optionContent) {
        mAnswerEntities = optionContent;
        setOptionContent();
    }

    private void setOptionContent() {
        // The letter only advances past wrong options, so it stops at the correct one. For options
        // wrong, right, wrong, the answer is B.
        char temp = 'A';
        mOptionContent = new ArrayList<>();
        for (AnswerEntity answerEntity : mAnswerEntities) {
            if (answerEntity.getIsCorrect() == 1) {
                mRightAnswer = String.valueOf(temp);
            } else {
                ++temp;
            }
            mOptionContent.add(answerEntity.getContent());
        }
        initQuestionItems();
    }

    private void initQuestionItems() {
        char question = 'A';
        for (String s : mOptionContent) {
            String option = (question++) + ".";
            OptionItem optionItem = new OptionItem(mContext);
            optionItem.setQuestionContent(s);
            optionItem.setQuestionOption(option);
            addView(optionItem);
        }
        mOptions = new boolean[mOptionContent.size()];
    }

    public OptionItem getOptionItem(int pos) {
        return (OptionItem) getChildAt(pos);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the view is not judged it returns true, which keeps the gesture's later events,
        // including ACTION_UP, coming here. After judge it returns false and ignores touches.
        if (state != JUDGED) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    downItem = null;
                    downIndex = -1;
                    // Raw screen coordinates are matched against each child's on-screen bounds; if
                    // bounds overlap, the last matching child wins.
                    for (int i = 0; i < getChildCount(); i++) {
                        OptionItem optionItem = (OptionItem) getChildAt(i);
                        if (isTouchPointInView(optionItem, (int) event.getRawX(), (int) event.getRawY())) {
                            downItem = (OptionItem) getChildAt(i);
                            downIndex = i;
                            downState = optionItem.getState();
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // The item toggles only when the finger moved vertically less than
                    // MAX_MOVE_DIS. For example, a press at 500 and release at 507 toggles it, but
                    // a release at 512 does not. State 1003 is what the listener receives as
                    // selected.
                    if (downItem != null && Math.abs(downY - event.getRawY()) < MAX_MOVE_DIS) {
                        downItem.toggle();
                        resetOtherOptions(downIndex);
                        onSelectOptionListener.onSelectFinished(downIndex, downItem.getState() == 1003);
                    }
                    // This runs even after a drag, recording the pressed item's current state
                    // without changing it.
                    if (downIndex != -1) {
                        mOptions[downIndex] = downItem.getState() == 1003;
                    }
                    downIndex = -1;
                    downItem = null;
                    downState = 0;
                    break;
                default:
                    break;
            }
        }
        return state != JUDGED;
    }

    private void resetOtherOptions(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != index) {
                // Other options are cleared both in the flags and in their views (state 1000), so
                // at most one stays selected.
                mOptions[i] = false;
                ((OptionItem) getChildAt(i)).setState(1000);
            }

        }
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            // The check uses measured size and inclusive edges, so a touch exactly on a border
            // counts as inside.
            return y >= top && y <= bottom && x >= left && x <= right;
        }
        return false;
    }

    public interface OnSelectOptionListener {
        void onSelectChanging(int index, boolean isSelected);

        void onSelectFinished(int index, boolean isSelected);
    }

    public boolean judge() {
        char temp = 'A';
        boolean result = false;
        for (int i = 0; i < mOptionContent.size(); i++) {
            OptionItem optionItem = (OptionItem) getChildAt(i);
            // The label letter is rebuilt in step with the index to find the correct option's
            // item. The result is true only if that item was in state 1003. The correct item is
            // then set to 1001 and any other selected item to 1002.
            if (mRightAnswer.equals(String.valueOf(temp++))) {
                result = optionItem.getState() == 1003;
                optionItem.setState(1001);
            } else if (optionItem.getState() == 1003) {
                optionItem.setState(1002);
            }
        }
        // From here on onTouchEvent ignores input, so these marks stay as set.
        state = JUDGED;
        return result;
    }

    public void setOnSelectOptionListener(OnSelectOptionListener onSelectOptionListener) {
        this.onSelectOptionListener = onSelectOptionListener;
    }
}
