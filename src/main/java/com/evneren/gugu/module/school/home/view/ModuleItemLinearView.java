/*
 * A row of course items, each an inflated card with an oval coloured cover, an optional price
 * badge and a title, measured and placed by hand. setData keeps at most the first three courses,
 * inflates one child per course and wires its click to report that course to the listener.
 * onMeasure and onLayout share one rule: exactly four children form a 2x2 grid, any other count
 * forms a single row, separated by the horizontal and vertical gaps. Measuring sums child sizes
 * plus gaps, and layout places each child from offset 0 using its own measured size.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.school.CourseInfo;

import java.util.List;

public class ModuleItemLinearView extends ViewGroup {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Gap between neighbouring items; these initial values are overwritten in the constructor with
     * 23dp and 30dp.
     */
    private int mHorizontalSpace = 69;
    private int mVerticalSpace = 90;

    public ModuleItemLinearView(Context context) {
        this(context, null);
    }

    public ModuleItemLinearView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleItemLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpace = dp2px(23);
        mVerticalSpace = dp2px(30);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<CourseInfo> list) {
        // Old items are removed first, so repeated calls replace the row.
        removeAllViews();
        // Courses beyond the third are dropped; subList is a view on the caller's list and is only
        // read here.
        if(list.size() > 3) {
            list = list.subList(0, 3);
        }
        for(final CourseInfo course : list) {
            View child = createChildView(course);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, course);
                    }
                }
            });
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createChildView(CourseInfo info) {
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.view_course_item, this, false);
        SimpleDraweeView imageView = (SimpleDraweeView) childView.findViewById(R.id.course_cover);
        TextView testCoin = (TextView) childView.findViewById(R.id.coin_text);
        TextView title = (TextView) childView.findViewById(R.id.source_title);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // The oval is filled with the course's bgColor behind the cover image.
        drawable.setColor(info.bgColor);
        ViewCompat.setBackground(imageView, drawable);

        // canJoin == 1 picks the enabled cover, any other value the disabled one; both are
        // requested at 70x70.
        if(info.canJoin == 1) {
            imageView.setImageURI(TPUtil.parseImg(info.enabledCoverUrl, 70, 70));
        }else {
            imageView.setImageURI(TPUtil.parseImg(info.disabledCoverUrl, 70, 70));
        }
        // The price badge appears only for type 2 courses not yet bought; its icon is the diamond
        // for currency 1, the coin for 2 and none otherwise, followed by the count, for example "x
        // 5".
        if(info.type == 2 && info.hasPurchased == 0) {
            testCoin.setVisibility(VISIBLE);
            if(info.currencyType == 1) {
                testCoin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_32, 0, 0, 0);
            }else if(info.currencyType == 2){
                testCoin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_32, 0, 0, 0);
            }else {
                testCoin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            testCoin.setText("x " + info.currencyCount);
        }else {
            // INVISIBLE rather than GONE keeps the badge's space, so cards with and without a
            // price keep the same height.
            testCoin.setVisibility(INVISIBLE);
        }
        title.setText(info.title);
        return childView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are passed to the children but not applied to this view's own size, which
        // is always the content size.
        int childCount = getChildCount();
        int width = 0, height = 0;
        if(childCount == 4){
            int width0 = 0, height0 = 0;
            for(int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                // Index 0..3 maps to column i % 2 and row i / 2, so child 3 is column 1, row 1.
                int position = i % 2;
                int lineNum = (i - position) / 2;
                if(position == 0) {
                    height0 = view.getMeasuredHeight();
                    width0 = 0;
                }
                width0 += view.getMeasuredWidth();
                if(position != 1) width0 += mHorizontalSpace;
                // A grid row is finished at its second child: its width is left + gap + right, its
                // height the taller of the two, and the vertical gap is added below row 0 only.
                if(position == 1) {
                    width = Math.max(width, width0);
                    height0 = Math.max(height0, view.getMeasuredHeight());
                    height += height0;
                    if(lineNum != 1) {
                        height += mVerticalSpace;
                    }
                }
            }
        }else {
            for(int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                // Row case: width is the sum of child widths plus one gap between each pair,
                // height the tallest child. Example: three 70dp cards with 23dp gaps give 70 * 3 +
                // 2 * 23 = 256dp. No children gives 0 x 0.
                width += view.getMeasuredWidth();
                if(i != childCount - 1) width += mHorizontalSpace;
                height = Math.max(height, view.getMeasuredHeight());
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if(childCount == 4) {
            for(int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                int position = i % 2;
                int lineNum = (i - position) / 2;
                // Offsets use each child's own width and height, so columns and rows line up only
                // when the cards share one size; padding is not applied.
                int left = position * (childWidth + mHorizontalSpace);
                int top = lineNum * (childHeight + mVerticalSpace);
                view.layout(left, top, left + childWidth, top + childHeight);
            }
        }else {
            for(int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                // Child i starts at i * (width + gap), again assuming equal widths; every child is
                // top-aligned at 0.
                int left = (childWidth + mHorizontalSpace) * i;
                view.layout(left, 0, left + childWidth, childHeight);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CourseInfo course);
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
