/*
 * Shows one scene as a wide panorama in a horizontal scroller, with a small thumbnail whose
 * overlay follows the visible part, and serves it to the scene chooser through IScenePreviewView.
 * changeData stores the atom, loads both images from its file name and recenters the scroller. The
 * scroll listener turns the scroll position into an overlay fraction, and a layout listener keeps
 * recentering until a positive offset sticks.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.modules.creation.menu.operation.ChooseVrSceneOperationView;
import com.evneren.lib.core.app.DisplayUtils;

public class SceneVrPreviewView extends FrameLayout implements ChooseVrSceneOperationView.IScenePreviewView {
    /**
     * Set only by changeData and returned as the current selection; it is null before the first
     * call.
     */
    private ResourceInfoAtom resourceInfoAtom;

    public SceneVrPreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SceneVrPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SceneVrPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SceneVrPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private HorizontalScrollView hsvFull;
    private SimpleDraweeView sdvFull;
    private SimpleDraweeView sdvSticky;

    private OverlayView ovSticky;

    private void init(Context context) {
        inflate(context, R.layout.view_creation_menu_preview_scene_vr, this);
        // In edit mode only the inflated layout is shown; the view fields stay null and no
        // listeners are attached.
        if (isInEditMode()) {
            return;
        }
        hsvFull = (HorizontalScrollView) findViewById(R.id.hsv_full);
        sdvFull = (SimpleDraweeView) findViewById(R.id.sdv_full);
        sdvSticky = (SimpleDraweeView) findViewById(R.id.sdv_sticky);
        ovSticky = (OverlayView) findViewById(R.id.ov_sticky);
        ovSticky.setViewAspectRatio(0.7f);
        ScrollHelepr.setOnScrollChangeListener(hsvFull, new ScrollHelepr.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY) {
                // The fraction is scrollX over the image's overflow: a 1800 px image in a 1000 px
                // scroller gives 400 / 800 = 0.5 at the centre.
                ovSticky.setOffsetXPercent(scrollX * 1f / (sdvFull.getWidth() - hsvFull.getWidth()));
            }
        });
        hsvFull.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until layout gives the views real widths the centering offset is 0, so the
                // listener is removed only after the scroll has actually moved, which keeps the
                // first display centred.
                scrollToCenter();
                if (hsvFull.getScrollX() > 0) {
                    hsvFull.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void changeData(ResourceInfoAtom resourceInfoAtom) {
        this.resourceInfoAtom = resourceInfoAtom;
        // The atom must be non-null; the panorama is requested at 1.8 times the screen width in dp
        // with half that as height (360 dp gives 648 by 324), and the thumbnail at 100 by 50.
        sdvFull.setImageURI(QiniuUtil.fixQiniuPublicUrl(resourceInfoAtom.fileName, (int) (DisplayUtils.getWidthDp() * 1.8), (int) (DisplayUtils.getWidthDp() * 1.8 / 2)));
        sdvSticky.setImageURI(QiniuUtil.fixQiniuPublicUrl(resourceInfoAtom.fileName, 100, 50));
        // Recenters for the new scene, so each scene starts from the middle of the panorama.
        scrollToCenter();
    }

    private void scrollToCenter() {
        // Half the difference between the image and scroller widths: 1800 and 1000 give
        // scrollTo(400, 0).
        hsvFull.scrollTo((sdvFull.getWidth() - hsvFull.getWidth()) / 2, 0);
    }

    @Override
    public ResourceInfoAtom getCurrentSelected() {
        return resourceInfoAtom;
    }
}
