/*
 * Shows a list of ResourceInfoAtom items one page at a time in a ViewPager, with left and right
 * arrow buttons, a description text and a submit button that callers get through the
 * IResourcePreviewView getters. init inflates the layout, connects the pager to a
 * ResourcePreviewAdapter and, on the first layout pass with a non-zero height, sets the pager
 * width to 0.757 of its height. changeData swaps the list and goes back to page zero. After that,
 * the page listener keeps each arrow's selected state in step with the first and last pages.
 * getCurrentSelected returns the adapter item under the current page.
 */
package com.evneren.gugu.modules.creation.menu.base;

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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.modules.creation.menu.adapters.ResourcePreviewAdapter;

import java.util.List;

public class ResourceBgPreviewView extends FrameLayout implements IResourcePreviewView, View.OnClickListener {

    private View btnLeft;
    private View btnRight;
    private ViewPager vpPreview;
    private ResourcePreviewAdapter adapterPreview;
    private TextView tvDescription;
    private TextView tvSubmit;

    public ResourceBgPreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ResourceBgPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResourceBgPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ResourceBgPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor calls this. In the layout editor it returns right after inflating, so all
     * fields stay null there.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_creation_menu_preview_resource_bg, this);
        if (isInEditMode()) {
            return;
        }
        btnLeft = findViewById(R.id.iv_left);
        btnRight = findViewById(R.id.iv_right);
        vpPreview = findViewById(R.id.vp_preview);
        adapterPreview = new ResourcePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);
        vpPreview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // An arrow is selected when its end has been reached: left on page 0, right on the
                // last page. With a single page, both are selected.
                btnLeft.setSelected(position == 0);
                btnRight.setSelected(position == (adapterPreview.getCount() - 1));
            }
        });
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        vpPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height is zero until the pager is measured, so the listener waits for a real
                // height. It then sets the width to height × 0.757 (400 px high gives 302 px wide)
                // and removes itself, so the resize runs once.
                if (vpPreview.getHeight() > 0){
                    vpPreview.getLayoutParams().width = (int)(vpPreview.getHeight() * 0.757);
                    vpPreview.requestLayout();
                    vpPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        tvDescription = findViewById(R.id.tv_description);
        tvSubmit = findViewById(R.id.tv_submit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Goes back one page but not below page 0. onPageSelected then updates the arrow
                // states.
                vpPreview.setCurrentItem(Math.max(vpPreview.getCurrentItem() - 1, 0));
                break;
            case R.id.iv_right:
                // Goes forward one page. ViewPager clamps an index past the end to its last page.
                vpPreview.setCurrentItem(Math.min(vpPreview.getCurrentItem() + 1, adapterPreview.getCount()));
                break;
        }
    }

    /**
     * Replaces the adapter's list and shows the first page. newData must not be null, because its
     * size is read.
     */
    public void changeData(List<ResourceInfoAtom> newData) {
        adapterPreview.setAll(newData);
        adapterPreview.notifyDataSetChanged();
        vpPreview.setCurrentItem(0);
        // Arrows are shown only for two or more items. With zero or one they are INVISIBLE, so
        // they still keep their space in the layout.
        if (newData.size() > 1) {
            btnLeft.setVisibility(VISIBLE);
            btnRight.setVisibility(VISIBLE);
        } else {
            btnLeft.setVisibility(INVISIBLE);
            btnRight.setVisibility(INVISIBLE);
        }
        // Arrow states are set here to match page 0 directly, rather than being left to the page
        // listener.
        btnLeft.setSelected(true);
        btnRight.setSelected(false);
    }

    @Nullable
    @Override
    public ResourceInfoAtom getCurrentSelected() {
        // Returns null when the list is empty; otherwise returns the adapter's own item at the
        // pager's current index.
        return adapterPreview.getCount() == 0 ? null : adapterPreview.getItem(vpPreview.getCurrentItem());
    }

    @Nullable
    @Override
    public View getBtnLeftView() {
        return btnLeft;
    }

    @Nullable
    @Override
    public View getBtnRightView() {
        return btnRight;
    }

    @Override
    public TextView getSubmitView() {
        return tvSubmit;
    }

    @Override
    public TextView getDescriptionView() {
        return tvDescription;
    }
}
