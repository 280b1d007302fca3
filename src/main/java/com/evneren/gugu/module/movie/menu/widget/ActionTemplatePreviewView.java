/*
 * Shows a swipeable preview of template resources in a pager that becomes square once its height
 * is known, plus a delete control. changeData fills the adapter and returns to the first page.
 * getCurrentSelected reads the item on the current page. A tap on the delete view passes that
 * item, which may be null, to the listener set through setOnClickDeleteListener. Every constructor
 * runs init, and the other methods depend on the fields it sets.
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.module.movie.menu.adapters.ActionTemplatePreviewAdapter;

import java.util.List;

public class ActionTemplatePreviewView extends FrameLayout implements View.OnClickListener {
    private View ivDelete;
    private ViewPager vpPreview;

    private ActionTemplatePreviewAdapter adapterPreview;

    private OnClickDeleteListener onClickDeleteListener;

    public ActionTemplatePreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ActionTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActionTemplatePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        adapterPreview = new ActionTemplatePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);

        ivDelete.setOnClickListener(this);

        // Once laid out, make the pager square (width = height)
        vpPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Passes that report zero height are skipped, so the listener stays registered
                // until a real height exists. It then copies that height to the width, e.g. 480 px
                // high gives 480 px wide, and removes itself so the resize happens only once.
                if (vpPreview.getHeight() > 0) {
                    vpPreview.getLayoutParams().width = vpPreview.getHeight();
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
                    // Sends whatever page is showing, which is null when the adapter holds no
                    // items.
                    onClickDeleteListener.onClickDelete("事件", getCurrentSelected());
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
        // Returning to page 0 keeps the index from pointing past the end of a shorter new list.
        vpPreview.setCurrentItem(0);
    }

    @Nullable
    public TemplateResource getCurrentSelected() {
        // The range check turns an empty adapter (current item 0, count 0) into a null result
        // instead of an adapter lookup.
        if (vpPreview.getCurrentItem() >= 0 && vpPreview.getCurrentItem() < adapterPreview.getCount()) {
            return adapterPreview.getItem(vpPreview.getCurrentItem());
        }
        return null;
    }
}
