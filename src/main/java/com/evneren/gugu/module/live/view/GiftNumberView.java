/*
 * Draws a positive integer as a row of digit images preceded by the NUMBER_X image; for example,
 * 12 becomes X, 1, 2. Every setNumber call rebuilds all children, except that zero or a negative
 * value leaves the current content as it is.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class GiftNumberView extends LinearLayout {
    /**
     * Indexed by digit value, so entry n must be the image for digit n.
     */
    private static final int[] NUMBER_RES = new int[] {
            R.drawable.pink_0,
            R.drawable.pink_1,
            R.drawable.pink_2,
            R.drawable.pink_3,
            R.drawable.pink_4,
            R.drawable.pink_5,
            R.drawable.pink_6,
            R.drawable.pink_7,
            R.drawable.pink_8,
            R.drawable.pink_9
    };

    private static final int NUMBER_X = R.drawable.pink;

    public GiftNumberView(Context context) {
        this(context, null);
    }

    public GiftNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // In the layout editor, 12 is shown as a sample.
        if (isInEditMode()) {
            setNumber(12);
        }
    }

    public void setNumber(int number) {
        // This returns before removeAllViews, so the previous number stays visible.
        if (number <= 0) {
            return;
        }

        removeAllViews();

        // Digits are produced least-significant first, so inserting each one at index 0 restores
        // reading order. For 12: n=2 is added, giving [2]; then n=1 goes in front, giving [1,2];
        // then X goes in front, giving [X,1,2].
        while (number > 0) {
            int n = number % 10;
            number /= 10;

            View vImage = createNumberImage(n);
            addView(vImage, 0);
        }

        View vX = createNumberX();
        addView(vX, 0);
    }

    private View createNumberImage(int num) {
        // setNumber never reaches this branch, since n = number % 10 is always 0 to 9 for a
        // positive number.
        if (num < 0 || num >= NUMBER_RES.length) {
            throw new IllegalArgumentException("request number do not have matched res");
        }

        ImageView image = new ImageView(getContext());
        image.setImageResource(NUMBER_RES[num]);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return image;
    }

    private View createNumberX() {
        ImageView image = new ImageView(getContext());
        image.setImageResource(NUMBER_X);
        image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return image;
    }
}
