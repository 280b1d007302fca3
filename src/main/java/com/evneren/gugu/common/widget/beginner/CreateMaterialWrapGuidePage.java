/*
 * Guides the user to the second item of a RecyclerView and then chains to the first-item page from
 * CreateMaterialStoreGuidePage on the same guide. Tapping the highlight and the "know" action both
 * go through toNext, so this page's listener never forwards the tap to the item. Building the view
 * passes both this page's "HL_23" id and the store page's "HL_24" id to
 * BeginnerSettings.notShouldGuide. The recycler view is kept only so the next page can be looked
 * up later.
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

public class CreateMaterialWrapGuidePage extends GuidePage {

    /**
     * Same lookup as the store page but at position 1; null when that item is not laid out or the
     * lookup throws.
     */
    public static @Nullable GuidePage with(RecyclerView recyclerView) {
        View view = null;
        try {
            view = recyclerView.getLayoutManager().findViewByPosition(1);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        GuidePage ret;
        if (view == null) {
            LogUtils.w("find view is NULL.");
            ret = null;
        } else {
            ret = new CreateMaterialWrapGuidePage(recyclerView, view);
        }
        return ret;
    }

    private HighlightItem highlightButton;
    private RecyclerView recyclerView;

    private CreateMaterialWrapGuidePage(RecyclerView recyclerView, View button) {
        this.recyclerView = recyclerView;
        highlightButton = new HighlightItem(button, new LightShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                // Dismisses first, then reuses the same guide object for the next page.
                guide.dismiss();
                toNext(guide);
            }
        });
        appendHighlight(highlightButton);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_material_wrap, null);

        View ivTips = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Same bottom-margin offset as the store page: screen height minus the highlight's top.
        p.bottomMargin += ScreenUtil.getHeightPixels() - highlightButton.getLocation().top;

        BeginnerSettings.notShouldGuide(getEventId());
        BeginnerSettings.notShouldGuide("HL_24");
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        toNext(guide);
    }

    private static class LightShape extends RoundRectangleShape {
        public LightShape() {
            super(ScreenUtil.dpToPx(0));
        }
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_23";
    }

    /**
     * The next page is looked up at call time, so if item 0 is no longer laid out by then, with()
     * returns null and no further page is shown.
     */
    private void toNext(Guide guide) {
        GuidePage next = CreateMaterialStoreGuidePage.with(recyclerView);
        if (next != null) {
            guide.page(next).show();
        }
    }
}
