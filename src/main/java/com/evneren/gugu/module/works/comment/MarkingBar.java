/*
 * Draws a horizontal row of star images and reports the selected count through IMarkingBar. Each
 * star is an ImageView whose id equals its index and whose Boolean tag records whether it is
 * selected; setImageDrawable maps that tag to one of the two drawables. setData rebuilds the row,
 * and setListener replays a click on the default star so the listener learns the starting rating.
 * onClick recomputes every tag from the clicked index, and the isInit flag makes that first
 * replayed click keep its star selected instead of toggling it.
 */
package com.evneren.gugu.module.works.comment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class MarkingBar extends LinearLayout implements View.OnClickListener {

    //选中图片
    private Drawable markingDrawable;
    //未选中图片
    private Drawable unMarkingDrawable;
    //评分总数
    private int markNum;
    //默认评分
    private int markRating;
    //评分view间距
    private float space;
    //pading
    private int padding;
    //使最少星一直为一星及以上
    private int ratingLeast;
    //星星是否可点击
    private boolean markingClickable;
    //是否初始化
    private boolean isInit = true;

    //回调接口
    private IMarkingBar listener;

    public MarkingBar(Context context) {
        this(context, null);
    }

    public MarkingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes, every field keeps its Java default, so markNum is 0 and setData
        // builds no stars. A view inflated from XML gets the defaults below.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkingBar, defStyleAttr, 0);
            try {
                // The numbers are positional indices into the MarkingBar styleable array, so
                // reordering its attributes in the resources changes which value each call reads.
                markingDrawable = typedArray.getDrawable(3);
                unMarkingDrawable = typedArray.getDrawable(7);
                // The defaults are 5 stars, 4 preselected, a 15dp gap, a lowest rating of 1, and
                // clickable stars.
                markNum = typedArray.getInteger(0, 5);
                markRating = typedArray.getInteger(1, 4);
                space = typedArray.getDimension(6, dp2px(15));
                // Read as a plain integer in dp (default 5dp) and converted to pixels.
                padding = (int) dp2px(typedArray.getInteger(4, 5));
                ratingLeast = typedArray.getInteger(5, 1);
                markingClickable = typedArray.getBoolean(2, true);
            } finally {
                typedArray.recycle();
            }
        }
        setData(markRating, markNum);
    }

    /**
     * 设置评分以及评分个数
     *
     * @param rating 评分
     * @param num    评分个数
     */
    public void setData(int rating, int num) {
        markRating = rating;
        // Old stars are removed first, so calling setData again replaces the row instead of
        // appending to it.
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getContext());
            // The id doubles as the star index, because onClick and setListener compare ids with
            // loop indices; ids must therefore stay 0 to num-1.
            imageView.setId(i);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The gap goes to the right of every star except the last, so 5 stars give four gaps.
            if (i == num - 1) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, 0, (int) space, 0);
            }
            imageView.setLayoutParams(lp);
            int padding = this.padding;
            imageView.setPadding(0, padding, 0, padding);
            //小于评分的设为选中图片,其余设为未选中图片
            if (i < rating) {
                imageView.setTag(true);
                setImageDrawable(imageView);
            } else {
                imageView.setTag(false);
                setImageDrawable(imageView);
            }
            imageView.setOnClickListener(this);
            // setOnClickListener switches clickable on, so this call must come after it for a
            // false markingClickable to take effect.
            imageView.setClickable(markingClickable);
            addView(imageView);
        }
    }

    /**
     * 设置回调
     *
     * @param listener 回调
     */
    public void setListener(IMarkingBar listener) {
        this.listener = listener;
        // Finds the child at index markRating - 1 and simulates a tap on it, which reports the
        // starting rating and clears isInit. If markRating is 0 or larger than the star count, no
        // child matches and the listener hears nothing until the first real tap.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                if (i == markRating - 1) {
                    onClick(getChildAt(i));
                    break;
                }
            }
        }
    }

    /**
     * 设置图片
     *
     * @param imageView imageView
     */
    private void setImageDrawable(ImageView imageView) {
        // Views without a Boolean tag keep whatever image they had.
        if (!(imageView.getTag() instanceof Boolean)) return;
        if ((boolean) imageView.getTag()) {
            imageView.setImageDrawable(markingDrawable);
        } else {
            imageView.setImageDrawable(unMarkingDrawable);
        }
    }

    /**
     * dp转px
     *
     * @param dpValue dp
     * @return px
     */
    private float dp2px(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }


    @Override
    public void onClick(View v) {
        // Walks every star once: it first reports the rating for the clicked star, then resets
        // each tag. Stars before the clicked index become selected, stars after it become
        // unselected, and the clicked star's own state is decided below.
        for (int i = 0; i < getChildCount(); i++) {
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) getChildAt(i);
                if (!(imageView.getTag() instanceof Boolean)) continue;
                //是否选中
                boolean isImage = (boolean) imageView.getTag();
                // A tap on a selected star reports its index, one less than its position, which
                // lowers the rating. The first star reports ratingLeast instead, and the initial
                // replay reports i + 1 to keep the default. Example with 4 of 5 lit: tapping index
                // 2 reports 2.
                if (i == v.getId() && isImage) {
                    if (listener != null) {
                        if (i == 0) {
                            listener.onClick(ratingLeast);
                        } else {
                            if (isInit) {
                                listener.onClick(i + 1);
                            } else {
                                listener.onClick(i);
                            }
                        }
                    }
                } else if (i == v.getId() && !isImage) {
                    if (listener != null) {
                        listener.onClick(i + 1);
                    }
                }
                if (i < v.getId()) {
                    imageView.setTag(true);
                } else if (imageView.getId() == v.getId()) {
                    // Above the floor, the clicked star flips its state, except on the initial
                    // replay, where it is forced on and isInit is cleared. At the floor index it
                    // is always on, so with ratingLeast 1 the first star can never be turned off.
                    // In the earlier example, index 2 turns off, leaving indices 0 and 1 lit to
                    // match the reported 2.
                    if (i > ratingLeast - 1) {
                        if (isInit) {
                            imageView.setTag(true);
                            isInit = false;
                        } else {
                            imageView.setTag(!isImage);
                        }
                    } else if (i == ratingLeast - 1) {
                        imageView.setTag(true);
                    }
                } else {
                    imageView.setTag(false);
                }
                setImageDrawable(imageView);
            }
        }
    }


    public interface IMarkingBar {
        /**
         * Receives the new star count after each tap, and once from setListener.
         */
        void onClick(int rating);
    }
}
