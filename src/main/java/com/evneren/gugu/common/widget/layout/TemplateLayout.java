/*
 * A FrameLayout that can wrap its children in a fixed template: when its XML attributes name a
 * layout resource, that layout is inflated into the frame, and children added afterwards are
 * placed inside the template view with id template_content. All three constructors route through
 * init, so the template exists before any XML-declared children are added. Without attributes, or
 * without a resource, it behaves as a plain FrameLayout.
 */
package com.evneren.gugu.common.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

/**
 * 模版父容器布局，用于简单快速实现的固定“模版”
 */
public class TemplateLayout extends FrameLayout {

    @Nullable
    private ViewGroup layoutIncludeContent;

    public TemplateLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public TemplateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TemplateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TemplateLayout);
            // Styleable index 0 holds the template layout; the -1 default fails the positive check
            // below, so no template is inflated.
            int layoutRes = typedArray.getResourceId(0, -1);
            if (layoutRes > 0) {
                View.inflate(context, layoutRes, this);
                // The template must contain a ViewGroup with id template_content, or this cast
                // fails.
                layoutIncludeContent = (ViewGroup) findViewById(R.id.template_content);
                // Clearing the id means a later findViewById for template_content on this tree no
                // longer finds the container.
                layoutIncludeContent.setId(View.NO_ID);
            }
            typedArray.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // While View.inflate runs in init this field is still null, so the template itself goes
        // into the frame; only additions after that are redirected into the container.
        if (layoutIncludeContent != null) {
            layoutIncludeContent.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }
}
