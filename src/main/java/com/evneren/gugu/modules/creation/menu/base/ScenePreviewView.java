/*
 * Pages through a list of resources in a ViewPager, with left and right buttons that each move one
 * page. changeData replaces the adapter contents, returns to the first page, shows the buttons
 * only for more than one item and resets their selected states. After that, the page listener
 * keeps the left button selected on the first page and the right button on the last. A one-time
 * layout listener sets the pager width to 0.757 times its measured height once that height is
 * known, and getCurrentSelected reads the adapter item at the current page.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.modules.creation.menu.adapters.ResourcePreviewAdapter;
import com.evneren.gugu.modules.creation.menu.operation.ChooseVrSceneOperationView;

import java.util.List;

public class ScenePreviewView extends FrameLayout implements ChooseVrSceneOperationView.IScenePreviewView, View.OnClickListener {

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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScenePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Arrow buttons; their selected state marks the ends of the list, not a user choice.
     */
    private View btnLeft;
    private View btnRight;
    private ViewPager vpPreview;
    private ResourcePreviewAdapter adapterPreview;

    private void init(Context context) {
        inflate(context, R.layout.view_creation_menu_preview_scene, this);
        if (isInEditMode()) {
            return;
        }
        btnLeft = findViewById(R.id.iv_left);
        btnRight = findViewById(R.id.iv_right);
        vpPreview = (ViewPager) findViewById(R.id.vp_preview);
        adapterPreview = new ResourcePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);
        vpPreview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With 3 pages, position 0 selects only the left button, position 2 only the
                // right, and position 1 neither.
                btnLeft.setSelected(position == 0);
                btnRight.setSelected(position == adapterPreview.getCount() - 1);
            }
        });
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        vpPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a positive height, since early passes can report 0; then width becomes
                // height times 0.757 (500 px gives 378), and the listener removes itself because
                // setting layout params triggers another layout pass.
                if (vpPreview.getHeight() > 0) {
                    ViewGroup.LayoutParams layoutParams = vpPreview.getLayoutParams();
                    layoutParams.width = (int) (vpPreview.getHeight() * 0.757);
                    vpPreview.setLayoutParams(layoutParams);
                    vpPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left: {
                // Moves back one page, held at 0 on the first page.
                vpPreview.setCurrentItem(Math.max(vpPreview.getCurrentItem() - 1, 0));
            } break;
            case R.id.iv_right: {
                // Moves forward one page, with Math.min capping the target at the adapter count.
                vpPreview.setCurrentItem(Math.min(vpPreview.getCurrentItem() + 1, adapterPreview.getCount()));
            } break;
            default: break;
        }
    }
    public void changeData(List<ResourceInfoAtom> value) {
        // The adapter is notified before the jump to page 0 so the pager rebuilds its pages from
        // the new list.
        adapterPreview.setAll(value);
        adapterPreview.notifyDataSetChanged();
        vpPreview.setCurrentItem(0);
        // With one item or none, the arrows are hidden but kept INVISIBLE, so they still take up
        // their layout space.
        if (value.size() > 1) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }
        // Set directly because moving to page 0 while already on it does not report a page
        // selection, so the listener would leave the previous states; the left button starts
        // selected because the first page is showing.
        btnLeft.setSelected(true);
        btnRight.setSelected(false);
    }

    @Override
    public ResourceInfoAtom getCurrentSelected() {
        // Resolves the current page index through the adapter, so the result follows the list last
        // given to changeData.
        return adapterPreview.getItem(vpPreview.getCurrentItem());
    }
}
