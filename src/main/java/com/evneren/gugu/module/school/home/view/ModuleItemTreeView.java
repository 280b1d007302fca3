/*
 * A vertical, horizontally centred stack of course rows: setData builds one ModuleItemLinearView
 * per plate from that plate's courses and hands every row the same click listener. Rows are
 * separated by a 30dp bottom margin on all but the last.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.data.model.school.CourseInfo;
import com.evneren.gugu.data.model.school.PlateInfo;

import java.util.List;

public class ModuleItemTreeView extends LinearLayout {

    public ModuleItemTreeView(Context context) {
        this(context, null);
    }

    public ModuleItemTreeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleItemTreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setData(List<PlateInfo> list,
                        ModuleItemLinearView.OnItemClickListener itemClickListener) {
        // A single plate is rejected; an empty list passes the check and leaves the view with no
        // rows once the old ones are removed.
        if(list.size() == 1) {
            throw new IllegalArgumentException("this is a multi-line view, list.size should > 1");
        }
        removeAllViews();
        for(int i = 0; i < list.size(); i++) {
            // Each row shows at most three of these courses, because ModuleItemLinearView trims
            // the list.
            List<CourseInfo> course = list.get(i).courses;
            View childView = createChildLinearView(course, itemClickListener);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The margin goes only between rows, so the last row ends flush with the bottom of the
            // stack.
            if(i != list.size() - 1) layoutParams.bottomMargin = dp2px(30);
            addView(childView, layoutParams);
        }

    }

    private View createChildLinearView(List<CourseInfo> course, ModuleItemLinearView.OnItemClickListener itemClickListener) {
        ModuleItemLinearView moduleItemLinearView = new ModuleItemLinearView(getContext());
        moduleItemLinearView.setData(course);
        // One listener instance serves every row and receives the clicked course, not a row index.
        moduleItemLinearView.setOnItemClickListener(itemClickListener);
        return moduleItemLinearView;
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
