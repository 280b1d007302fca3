/*
 * FrameLayout that pages through resource previews in a ViewPager, with left and right arrow
 * buttons. changeData() loads the atoms, returns to the first page and sets the arrows, whose
 * selected state marks the first and last pages. getCurrentSelected() implements the
 * IScenePreviewView interface by returning the atom on the current page, which CloudPreviewDialog
 * delivers when the user applies a package.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.modules.creation.menu.operation.ChooseVrSceneOperationView;

import java.util.List;

public class ScenePreviewView extends FrameLayout implements ChooseVrSceneOperationView.IScenePreviewView, View.OnClickListener {
    private View btnLeft;
    private View btnRight;
    private ResourcePreviewAdapter adapterPreview;
    private ViewPager vpPreview;

    public ScenePreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ScenePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScenePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = 21)
    public ScenePreviewView(@NonNull Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_shop_preview, this);
        // In the layout editor only the layout is inflated; the fields stay null and no listeners
        // are attached.
        if (isInEditMode()) return;
        btnLeft = findViewById(R.id.iv_left);
        btnRight = findViewById(R.id.iv_right);
        vpPreview = (ViewPager) findViewById(R.id.vp_preview);
        adapterPreview = new ResourcePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);
        vpPreview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selected state marks the ends: on three pages the left arrow is selected only at
                // position 0 and the right arrow only at position 2.
                btnLeft.setSelected(position == 0);
                btnRight.setSelected(position == adapterPreview.getCount() - 1);
            }
        });
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Clamped at 0, so pressing left on the first page keeps it on the first page.
                vpPreview.setCurrentItem(Math.max(vpPreview.getCurrentItem() - 1, 0));
                break;
            case R.id.iv_right:
                vpPreview.setCurrentItem(Math.min(vpPreview.getCurrentItem() + 1, adapterPreview.getCount()));
                break;
        }
    }

    /**
     * The data must be non-null because its size is read. The arrow states are set here directly
     * because page 0 may already be the current item.
     */
    public void changeData(List<ResourceInfoAtom> data) {
        adapterPreview.setAll(data);
        adapterPreview.notifyDataSetChanged();
        vpPreview.setCurrentItem(0);
        // With zero or one atom the arrows are INVISIBLE rather than GONE, so they still take up
        // their layout space.
        if(data.size() >1) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }
        btnLeft.setSelected(true);
        btnRight.setSelected(false);
    }

    @Override
    public ResourceInfoAtom getCurrentSelected() {
        // The ViewPager's current index is passed straight to the adapter's getItem().
        return adapterPreview.getItem(vpPreview.getCurrentItem());
    }
}
