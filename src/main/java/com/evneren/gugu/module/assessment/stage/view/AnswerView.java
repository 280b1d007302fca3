/*
 * Hosts one AnswerDrawer and makes it act as a bottom sheet. The drawer is measured to a fixed
 * share of this view's height and laid out either fully visible at the bottom (open) or with only
 * its 165 dp top strip showing (closed). Opening and closing slide it with a 250 ms translationY
 * animation, then reset the translation and switch the drawer state so the next layout holds the
 * new position. Handle taps toggle it, taps above an open drawer close it, and the setters pass
 * question data and listeners straight to the drawer.
 */
package com.evneren.gugu.module.assessment.stage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.evneren.gugu.data.model.assessment.Answer;

import java.util.List;

public class AnswerView extends FrameLayout {

    /**
     * True from animation start to end; handle taps and every touch reaching this view are ignored
     * or swallowed meanwhile.
     */
    private boolean isDoingAnimator = false;
    /**
     * Example: a 1000 px tall view gets a drawer of 887.556, truncated to 887 px.
     */
    private static final float drawerRadio = 0.8875562f;//抽屉高度占本视图高度的比例

    private AnswerDrawer drawerView;

    public AnswerView(@NonNull Context context) {
        this(context, null);
    }

    public AnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawerView = new AnswerDrawer(context);
        drawerView.getDrawerHandler().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handle toggles based on the drawer's current state, and is ignored while
                // a slide is still running.
                if (isDoingAnimator) {
                    return;
                }
                if (drawerView.getDrawerState() == AnswerDrawer.DRAWER_STATE_CLOSE) {
                    openDrawer(true);
                } else {
                    closeDrawer(true);
                }
            }
        });
        // The size given here is overridden in onMeasure, which measures the drawer to an exact
        // size.
        addView(drawerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    public void setAnswerList(@NonNull List<Answer> answers) {
        drawerView.setAnswerList(answers);
    }

    public void closeDrawer(boolean isNeedAnimator) {

        if (isNeedAnimator) {

            // Distance between the open and closed tops. Example: an 887 px drawer with a 495 px
            // strip moves 392 px down.
            int height = drawerView.getMeasuredHeight() - drawerView.getClosedMinSize();
            ObjectAnimator outAnimator =
                    ObjectAnimator.ofFloat(drawerView,
                            "translationY",
                            0,
                            height);
            outAnimator.setDuration(250);
            outAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            outAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isDoingAnimator = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isDoingAnimator = false;
                    // The translation returns to 0 as the state changes, so the drawer is not
                    // offset on top of its new position; the redraw changes child visibility,
                    // which requests a layout at the closed top.
                    drawerView.setTranslationY(0);
                    drawerView.setDrawerState(drawerView.DRAWER_STATE_CLOSE);
                }
            });
            AnimatorSet set = new AnimatorSet();
            set.playTogether(outAnimator);
            set.start();
        } else {
            // Without animation the state changes at once and the drawer jumps on the next layout.
            drawerView.setDrawerState(AnswerDrawer.DRAWER_STATE_CLOSE);
        }
    }

    public void openDrawer(boolean isNeedAnimator) {
        if (isNeedAnimator) {
            // Negative, so it moves up by the same distance, for example -392 px.
            int height = -(drawerView.getMeasuredHeight() - drawerView.getClosedMinSize());
            ObjectAnimator outAnimator =
                    ObjectAnimator.ofFloat(drawerView,
                            "translationY",
                            0,
                            height);
            outAnimator.setDuration(250);

            outAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            outAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isDoingAnimator = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isDoingAnimator = false;
                    drawerView.setTranslationY(0);
                    drawerView.setDrawerState(drawerView.DRAWER_STATE_OPEN);
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(outAnimator);
            set.start();

        } else {
            drawerView.setDrawerState(AnswerDrawer.DRAWER_STATE_OPEN);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The own size comes from super; the drawer is then measured to the full width and
        // 0.8875562 of this height, both exact.
        int height = (int) ((getMeasuredHeight()) * drawerRadio);
        drawerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int right = left + drawerView.getMeasuredWidth();

        int top;
        int bottom;

        int height = drawerView.getMeasuredHeight();

        // Open puts the drawer's bottom on this view's bottom. Closed puts its top closedMinSize
        // above the bottom, so the rest extends past the bounds. Example: a 1000 px view, 887 px
        // drawer and 495 px strip give an open top of 113, and a closed top of 505 with bottom
        // 1392.
        if (drawerView.getDrawerState() == AnswerDrawer.DRAWER_STATE_OPEN) {
            top = getMeasuredHeight() - height;
        } else {
            top = getMeasuredHeight() - drawerView.getClosedMinSize();
        }
        bottom = top + height;
        drawerView.layout(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isDoingAnimator) {
            return true;
        }

        if (drawerView.getDrawerState() == AnswerDrawer.DRAWER_STATE_OPEN && !drawerView.isAlwaysOpen()) {
            //点在抽屉内容区域以上时收起抽屉
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                int downY = (int) event.getY();

                // The threshold is the view height minus the drawer height plus 100 dp. Example:
                // 1000 px view, 887 px drawer, 100 dp = 300 px gives 1000 - 587 = 413; a press at
                // y 300 closes, while one at y 500 goes to super.
                if (downY < getMeasuredHeight() - drawerView.getFixedContentHeight()) {
                    closeDrawer(true);
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }


    public void setAnswerNpcType(int npcType) {
        drawerView.setDrawerType(npcType);
    }

    public void setAnswerNpcMessage(String npcMessage) {
        drawerView.setDrawerNpcMessage(npcMessage);
    }

    /**
     * Must be set before the user confirms, since the drawer picks the button label at that
     * moment.
     */
    public void setIsLastQuestion(boolean isLast) {
        drawerView.setDrawerAsLast(isLast);
    }

    public void setOnNextClick(OnClickListener onClickListener){
        drawerView.setButtonClickListener(onClickListener);
    }


    public void setIsAlwaysOpen(boolean isAlwaysOpen) {
        drawerView.setIsAlwaysOpen(isAlwaysOpen);
        // The flag is set first: if the drawer is closed its refresh returns early, and the state
        // change below then draws the always-open layout. Passing false only clears the flag and
        // leaves the state as it is.
        if (isAlwaysOpen) {
            drawerView.setDrawerState(AnswerDrawer.DRAWER_STATE_OPEN);
        }
    }

    public void setDrawerStateListener(AnswerDrawer.OnDrawerStateChangeListener listener){
        drawerView.setOnDrawerStateChangeListener(listener);
    }
}
