/*
 * Builds a guide page that spotlights the first item of a RecyclerView with a square-cornered
 * outline and places a tip image above it. Tapping the item dismisses the guide and forwards the
 * click to the item; the page's event id is "HL_24".
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.LogUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateMaterialStoreGuidePage extends GuidePage {

    /**
     * Any exception from the lookup, such as one from a missing layout manager, is logged and
     * handled like an item that is not laid out: both cases give null rather than a page.
     */
    public static @Nullable GuidePage with(RecyclerView recyclerView) {
        View view = null;
        try {
            view = recyclerView.getLayoutManager().findViewByPosition(0);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        GuidePage ret;
        if (view == null) {
            LogUtils.w("find view is NULL.");
            ret = null;
        } else {
            ret = new CreateMaterialStoreGuidePage(view);
        }
        return ret;
    }

    private HighlightItem highlightButton;

    private CreateMaterialStoreGuidePage(View button) {
        highlightButton = new HighlightItem(button, new LightShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightButton);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_material_store, null);

        View ivTips = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Adds the distance from the highlight's top to the screen bottom to the layout's own
        // bottom margin, e.g. 1920 - 1500 = 420px on a 1920px-tall screen; the params object is
        // changed in place on the freshly inflated view.
        p.bottomMargin += ScreenUtil.getHeightPixels() - highlightButton.getLocation().top;

        return view;
    }

    /**
     * Zero-radius rectangle over the item's own bounds, with no resizing.
     */
    private static class LightShape extends RoundRectangleShape {
        public LightShape() {
            super(ScreenUtil.dpToPx(0));
        }
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_24";
    }
}
