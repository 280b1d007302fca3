/*
 * Draws a centered row of dot images: the dot at index uses the checked drawable and all others
 * use the unchecked one. Count, drawables and margins come from XML attributes. Each setter stores
 * its value and then calls initView. initView rebuilds the children when count differs from the
 * child count, and otherwise only updates the existing children's images.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class SmallDotView extends LinearLayout {

    private int count;
    private int checked;
    private int unchecked;
    private int leftMargin;
    private int rightMargin;
    private LinearLayout.LayoutParams layoutParams;
    private Context context;
    /**
     * Starts at 0, so the first dot is checked until setIndex is called.
     */
    private int index = 0;

    public SmallDotView(Context context) {
        this(context, null);
    }

    public SmallDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        parseAttr(attrs);
        initView();
    }

    private void parseAttr(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SmallDotView);
        this.count = typedArray.getInteger(R.styleable.SmallDotView_count, 0);
        this.checked = typedArray.getResourceId(R.styleable.SmallDotView_checked, 0);
        this.unchecked = typedArray.getResourceId(R.styleable.SmallDotView_unchecked, 0);
        this.leftMargin = (int) typedArray.getDimension(R.styleable.SmallDotView_leftMargin, 0);
        this.rightMargin = (int) typedArray.getDimension(R.styleable.SmallDotView_rightMargin, 0);
        // A single LayoutParams object is shared by every dot, so the margins set in initView
        // apply to all of them.
        this.layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        typedArray.recycle();
    }

    private void initView(){
        this.layoutParams.leftMargin = leftMargin;
        this.layoutParams.rightMargin = rightMargin;

        this.setGravity(Gravity.CENTER);
        // The default count of 0 adds no dots and leaves any existing children untouched.
        if(count > 0) {
            // With count 4 and 4 children, only the images change; with count 5 and 4 children,
            // all children are removed and 5 new dots are created.
            if(count != getChildCount()) {
                this.removeAllViews();
                for (int i = 0; i < count; i++) {
                    ImageView imageView = new ImageView(context);
                    if (i == index) {
                        imageView.setImageResource(checked);
                        imageView.setTag('t');
                    } else {
                        imageView.setImageResource(unchecked);
                        imageView.setTag("f");
                    }
                    imageView.setLayoutParams(layoutParams);
                    this.addView(imageView);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    // Children that are not ImageViews are skipped and keep their state.
                    if(view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        if (i == index) {
                            imageView.setImageResource(checked);
                            imageView.setTag('t');
                        } else {
                            imageView.setImageResource(unchecked);
                            imageView.setTag("f");
                        }
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            }
        }

    }

    public int getCount() {
        return count;
    }

    /**
     * A count of one or less leaves count unchanged and hides the row with INVISIBLE, which keeps
     * its space in the layout.
     */
    public void setCount(int count) {
        if(count > 1) {
            this.count = count;
            initView();
        }else{
            this.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * No range check is made: an index outside 0 to count - 1 leaves every dot unchecked.
     */
    public void setIndex(int index) {
        this.index = index;
        initView();
    }

    /**
     * The same margin is used on both sides of each dot, and the existing dots are redrawn with
     * the new drawables.
     */
    public void setCheckedAndUnChecked(int checked, int unChecked, int margin) {
        this.leftMargin = margin;
        this.rightMargin = margin;

        this.checked = checked;
        this.unchecked = unChecked;
        initView();
    }
}
