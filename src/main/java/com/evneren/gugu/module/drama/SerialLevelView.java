/*
 * Draws a level badge, whose icon GradeHelper picks from phase and level, with the earned stars
 * above it. setData rebuilds all children from scratch in one of three modes: three or five single
 * star icons on an arc, a compact row with one star and a count when more than five stars are lit,
 * or the badge alone. onMeasure and onLayout branch on which of starViews and multiStarsView is
 * non-null. Children exist only after setData, which also sets mainIcon, so both passes return
 * early before it is called. Every dp size is multiplied by scale.
 */
package com.evneren.gugu.module.drama;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.helper.GradeHelper;
import com.evneren.gugu.data.model.works.SerialLevel;

import java.util.ArrayList;
import java.util.List;

public class SerialLevelView extends ViewGroup {
    /**
     * Angle in degrees between neighbouring stars on the arc, measured from the vertical line
     * through the badge centre.
     */
    private static final int DEFAULT_ANGLE = 23;
    @Nullable
    private List<ImageView> starViews;
    private ImageView mainIcon;
    /**
     * Size multiplier read from the first attribute of R.styleable.SerialLevelView, defaulting to
     * 1.
     */
    private float scale = 1;
    @Nullable
    private LinearLayout multiStarsView;

    public SerialLevelView(Context context) {
        this(context, null);
    }

    public SerialLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SerialLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SerialLevelView, defStyleAttr, 0);
        scale = array.getFloat(0, 1f);
        array.recycle();

        // In the layout editor preview the view is filled with a sample level: levelNeedStarNum 5
        // and activeStarNum 3 give five stars, three of them lit.
        if (isInEditMode()) {
            SerialLevel serialLevel = new SerialLevel();
            serialLevel.phase = 5;
            serialLevel.level = 2;
            serialLevel.activeStarNum = 3;
            serialLevel.levelNeedStarNum = 5;
            setData(serialLevel, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The badge is always measured exactly at 67.76 by 50 dp times scale, whatever the parent
        // allows.
        mainIcon.measure(
                MeasureSpec.makeMeasureSpec(dp2px(67.76f * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(dp2px(50f * scale), MeasureSpec.EXACTLY)
        );

        if (starViews != null) {
            for (ImageView imageView : starViews) {
                imageView.measure(
                        MeasureSpec.makeMeasureSpec(dp2px(12 * scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dp2px(12 * scale), MeasureSpec.EXACTLY)
                );
            }

            int starIconH = mainIcon.getMeasuredHeight();
            int starIconW = mainIcon.getMeasuredWidth();
            int lineIconH = starViews.get(0).getMeasuredHeight();
            int lineIconW = starViews.get(0).getMeasuredWidth();
            // Radius of the arc from the badge centre to each star centre: half the badge height,
            // half a star and a 10 dp gap. At scale 1 and density 1 this is 25 + 6 + 10 = 41 px.
            int length = starIconH / 2 + lineIconH / 2 + dp2px(10 * scale);
            int width = 0;
            // The width must reach the outermost star centres: one 23 degree step each side for
            // three stars, two steps for five. With length 41 and 12 px stars, three give
            // 2*41*sin23 + 12 = 44 and five give 70. For any other count, such as four lit stars
            // with only three needed, width stays 0 and the badge width is used.
            if (starViews.size() == 3) {
                width = (int) (2 * length * Math.sin(Math.toRadians(DEFAULT_ANGLE)) + lineIconW);
            } else if (starViews.size() == 5) {
                width = (int) (2 * length * Math.sin(Math.toRadians(DEFAULT_ANGLE * 2)) + lineIconW);
            }
            // The height stacks the badge, one star and the 10 dp gap, because the middle star
            // sits at the very top.
            setMeasuredDimension(Math.max(width, starIconW), starIconH + lineIconH + dp2px(10 * scale));
        } else if (multiStarsView != null) {
            measureChild(multiStarsView, widthMeasureSpec, heightMeasureSpec);
            // The star row sits above the badge with an 8 dp gap, and the wider of the two sets
            // the width.
            setMeasuredDimension(Math.max(multiStarsView.getMeasuredWidth(), mainIcon.getMeasuredWidth()),
                    multiStarsView.getMeasuredHeight() + dp2px(8 * scale) + mainIcon.getMeasuredHeight());
        } else {
            setMeasuredDimension(mainIcon.getMeasuredWidth(), mainIcon.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int finalViewWidth = getMeasuredWidth();
        int finalViewHeight = getMeasuredHeight();

        int starIconW = mainIcon.getMeasuredWidth();
        int starIconH = mainIcon.getMeasuredHeight();
        if (starViews != null) {
            int lineIconW = starViews.get(0).getMeasuredWidth();
            int lineIconH = starViews.get(0).getMeasuredHeight();
            // getChildCount includes the badge, which is added last, so with three stars (count 4)
            // middleIndex is 1 and with five (count 6) it is 2, the middle star in both cases.
            int middleIndex = (count - 1) / 2;
            int centerX = finalViewWidth / 2;
            int centerStarIconH = starIconH / 2;
            int lineIconHH = lineIconH / 2;
            int length = centerStarIconH + lineIconHH + dp2px(10 * scale);
            // Stars are placed on an arc above the main icon, DEFAULT_ANGLE degrees apart
            for (int index = 0; index < starViews.size(); index++) {
                View lineIcon = starViews.get(index);
                int left;
                int top = 0;
                if (index == middleIndex) {
                    left = (finalViewWidth - lineIconW) / 2;
                } else {
                    int offset = middleIndex - index;
                    // The star centre is placed length*cos(angle) above the badge centre, then
                    // moved up by half a star for the top edge. With height 72, badge 50, star 12
                    // and length 41, offset 1 gives 72 - (37.7 + 6) - 25 = 3, and the middle
                    // star's cos 0 gives 0.
                    top = (int) (finalViewHeight - (length * Math.cos(Math.toRadians(Math.abs(offset) * DEFAULT_ANGLE)) + lineIconHH) - centerStarIconH);
                    // Stars left of the middle have a positive offset and move left by length*sin;
                    // clamping keeps them inside the view when the arc is wider than the measured
                    // width.
                    if (index < middleIndex) {
                        left = (int) (centerX - (lineIconW / 2 + length * Math.sin(Math.toRadians(offset * DEFAULT_ANGLE))));
                        left = Math.max(0, left);
                    } else {
                        // Stars right of the middle mirror the left ones and are clamped so their
                        // right edge stays inside the view.
                        left = (int) (centerX + length * Math.sin(Math.toRadians((index - middleIndex) * DEFAULT_ANGLE)) - lineIconW / 2);
                        left = Math.min(left, finalViewWidth - lineIconW);
                    }
                }
                lineIcon.layout(left, top, left + lineIconW, top + lineIconH);
            }
        } else if (multiStarsView != null) {
            int left = (finalViewWidth - multiStarsView.getMeasuredWidth()) / 2;
            multiStarsView.layout(left, 0, left + multiStarsView.getMeasuredWidth(), multiStarsView.getMeasuredHeight());
        }

        // In every mode the badge is centred horizontally and aligned to the bottom edge.
        int left = (finalViewWidth - starIconW) / 2;
        mainIcon.layout(left, finalViewHeight - starIconH, left + starIconW, finalViewHeight);
    }

    public void setData(@NonNull SerialLevel serialLevel) {
        setData(serialLevel, false);
    }

    public void setData(@NonNull SerialLevel serialLevel, boolean isRealUserData) {
        setData(serialLevel, isRealUserData, false);
    }

    public void setData(@NonNull SerialLevel serialLevel, boolean isRealUserData, boolean isNeedCompletePhase) {
        // Clearing the children and both mode fields lets setData be called repeatedly without
        // stale stars.
        removeAllViews();
        starViews = null;
        multiStarsView = null;
        // Stars are hidden, leaving only the badge, only when isNeedCompletePhase is set and phase
        // is below 5.
        boolean nextDisplay = !(isNeedCompletePhase && serialLevel.phase < 5);
        if (nextDisplay) {
            if (serialLevel.activeStarNum > 5) {
                starViews = null;
                multiStarsView = createMultiStarView(serialLevel, isRealUserData);
                addView(multiStarsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                // Five slots are used when a level needs more than three stars, otherwise three.
                // Lit stars are added first, so they take the leftmost positions on the arc. If
                // activeNum exceeds the slot count, inactiveNum is clamped to 0 and all lit stars
                // are still added.
                int starNum = serialLevel.levelNeedStarNum > 3 ? 5 : 3;
                int activeNum = serialLevel.activeStarNum;
                int inactiveNum = starNum - activeNum;
                if (inactiveNum < 0) {
                    inactiveNum = 0;
                }
                starViews = new ArrayList<>();
                multiStarsView = null;
                for (int i = 0; i < activeNum; i++) {
                    ImageView lineIcon = new ImageView(getContext());
                    lineIcon.setImageResource(R.drawable.star_light_44);
                    addView(lineIcon);
                    starViews.add(lineIcon);
                }
                for (int i = 0; i < inactiveNum; i++) {
                    ImageView lineIcon = new ImageView(getContext());
                    lineIcon.setImageResource(R.drawable.star_dark_44);
                    addView(lineIcon);
                    starViews.add(lineIcon);
                }
            }
        }
        // The badge is added after the stars so starViews indices match child order, which
        // middleIndex in onLayout relies on.
        mainIcon = new ImageView(getContext());
        mainIcon.setImageResource(GradeHelper.getIconRes(serialLevel.phase, serialLevel.level));
        addView(mainIcon);
    }

    /**
     * With isMyScene the row shows a star, a grey " x " and the count in a colored asset font;
     * otherwise a single white " x N" text follows the star. Counts above 9999 are shown as
     * "9999+".
     */
    private LinearLayout createMultiStarView(SerialLevel serialLevel, boolean isMyScene) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.star_light_44);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(dp2px(12 * scale), dp2px(12 * scale)));
        if (isMyScene) {
            TextView symbol = new TextView(getContext());
            symbol.setText(" x ");
            symbol.setGravity(Gravity.CENTER_VERTICAL);
            symbol.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
            symbol.setTextSize(12 * scale);
            linearLayout.addView(symbol, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView number = new TextView(getContext());
            number.setGravity(Gravity.CENTER_VERTICAL);
            number.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            String numberText = serialLevel.activeStarNum <= 9999 ? String.valueOf(serialLevel.activeStarNum) : "9999+";
            number.setText(numberText);
            number.setTextSize(11 * scale);
            number.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Fonts/MF_TongXin.ttf"));
            linearLayout.addView(number, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            TextView number = new TextView(getContext());
            number.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            String numberText = serialLevel.activeStarNum <= 9999 ? String.valueOf(serialLevel.activeStarNum) : "9999+";
            number.setText(String.format(" x %s", numberText));
            number.setGravity(Gravity.CENTER_VERTICAL);
            number.setTextSize(12 * scale);
            linearLayout.addView(number, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return linearLayout;
    }

    /**
     * Converts dp to pixels for the current display density; the cast truncates the fraction, so
     * 67.76 dp at density 1 gives 67.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
