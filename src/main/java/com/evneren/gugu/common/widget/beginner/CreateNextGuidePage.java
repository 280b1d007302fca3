/*
 * Highlights a view with a pill-shaped outline and lays out a skip button relative to it. Tapping
 * the highlight dismisses the guide and forwards the tap to the real view. show runs only with a
 * view and only when the create-next setting allows it. onCreate stores the highlighter that
 * onCreateView reads to place the skip button, so it must be set before the view is inflated.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class CreateNextGuidePage extends GuidePage {

    public static void show(View authorView) {
        if (authorView == null || !isShouldShow()) return;
        new CreateNextGuidePage(authorView).showInner();
    }

    public static boolean isShouldShow() {
        CreateNextGuidePage page = new CreateNextGuidePage(null);
        return page.isShouldShowGuide();
    }

    private Highlighter highlightClothing;

    private CreateNextGuidePage(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        highlightClothing = HighlightItem
                .with(toView)
                .shape((path, location) -> path.addRoundRect(new RectF(location), (float) location.height(), location.height(), Path.Direction.CW))
                .setOnClickListener((v, view) -> {
                    v.dismiss();
                    // If the view does not handle the click, performClick returns false, and the
                    // tap is passed to its parent cast to View instead.
                    if (!view.performClick()) {
                        ((View) view.getParent()).performClick();
                    }
                }).show(this);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        setOnBackgroundClickListener((g,v) -> g.dismiss());
        View v = inflater.inflate(R.layout.v_beginner_create_next, null);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.findViewById(R.id.btn_skip).getLayoutParams();
        // Adding the highlight's top to the skip button's top margin makes the button's offset
        // relative to the highlighted view rather than to the top of the layout.
        layoutParams.topMargin += highlightClothing.getLocation().top;

        notShouldGuide();
        return v;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCreateNext();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_8";
    }

    public enum OperationEvent{
        HasUpdate
    }
}
