/*
 * Shows a swipeable preview of background templates in a pager whose width is set to 60% of its
 * height once laid out, plus a delete control. changeData replaces the adapter's list and returns
 * to the first page. getCurrentSelected reads the item on the current page. A tap on the delete
 * view passes that item, possibly null, with a fixed type label to the listener set through
 * setOnClickDeleteListener.
 */
package com.evneren.gugu.module.movie.menu.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.module.movie.menu.adapters.BackgroundTemplatePreviewAdapter;

import java.util.List;

public class BackgroundTemplatePreviewView extends FrameLayout implements View.OnClickListener {

    private View ivDelete;
    private ViewPager vpPreview;

    private BackgroundTemplatePreviewAdapter adapterPreview;

    private OnClickDeleteListener onClickDeleteListener;

    public BackgroundTemplatePreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BackgroundTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackgroundTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackgroundTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_creation_menu_preview_template, this);
        // In the layout editor only the inflated layout is drawn; the fields below stay null and
        // no listeners are attached.
        if (isInEditMode()) {
            return;
        }

        ivDelete = findViewById(R.id.iv_delete);
        vpPreview = findViewById(R.id.vp_preview);
        adapterPreview = new BackgroundTemplatePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);

        ivDelete.setOnClickListener(this);

        // Once laid out, set the pager width to 60% of its height
        vpPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Zero-height passes are ignored until a real height arrives. The width then
                // becomes 0.6 of it, e.g. 700 px high gives 420 px wide, and the listener removes
                // itself so the resize happens once.
                if (vpPreview.getHeight() > 0) {
                    ViewGroup.LayoutParams layoutParams = vpPreview.getLayoutParams();
                    layoutParams.width = (int) (vpPreview.getHeight() * 0.6);
                    vpPreview.requestLayout();
                    vpPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                if (onClickDeleteListener != null) {
                    // The first argument is a fixed label for this view; the resource is null when
                    // the list is empty.
                    onClickDeleteListener.onClickDelete("背景", getCurrentSelected());
                }
                break;
        }
    }

    public void setOnClickDeleteListener(OnClickDeleteListener onClickDeleteListener) {
        this.onClickDeleteListener = onClickDeleteListener;
    }

    public void changeData(List<TemplateResource> all) {
        adapterPreview.setAll(all);
        adapterPreview.notifyDataSetChanged();
        // Going back to page 0 keeps the index valid when the new list is shorter than the old
        // one.
        vpPreview.setCurrentItem(0);
    }

    @Nullable
    public TemplateResource getCurrentSelected() {
        // Returns null instead of looking up the adapter when the current index is outside
        // 0..count-1, as with an empty list.
        if (vpPreview.getCurrentItem() >= 0 && vpPreview.getCurrentItem() < adapterPreview.getCount()) {
            return adapterPreview.getItem(vpPreview.getCurrentItem());
        }
        return null;
    }
}
