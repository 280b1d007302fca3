/*
 * Highlights two views at once, each with its own padded rounded-rectangle cutout, and hangs a tip
 * image below the first. The constructor creates both highlights, but only the first is kept in a
 * field, since onCreateTips anchors the tip to it alone. show needs both views non-null.
 * isShouldShowGuide gates on login, a fresh user and EVENT_ID, the same key that onCreateTips
 * passes to notShouldGuide and getEventId returns.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class RecruitGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_RECRUIT";

    /**
     * Only nulls are rejected here, returning false; unlike the single-view guides, no isShown
     * check is made.
     */
    public static boolean show(View v1, View v2) {
        if (v1 != null && v2 != null) {
            return new RecruitGuide(v1, v2).showInner();
        }
        return false;
    }

    private Highlighter highlighter;

    private RecruitGuide(@NonNull View v1, @NonNull View v2) {
        super(v1);
        highlighter = createHighlight(() -> HighlightItem.with(v1)
                .shape((path, viewRect) -> {
                    // wrap the horizontal position back into the visible screen width
                    int left = viewRect.left % DisplayUtils.getWidthPixels();
                    // The right edge is rebuilt from the width so the rect keeps its size after
                    // the shift. Example: on a 1080px-wide screen, a rect with left 1200 and width
                    // 100 becomes left 120, right 220.
                    int right = viewRect.width() + left;
                    viewRect.left = left;
                    viewRect.right = right;
                    // Padding is asymmetric: 10dp on the left, 20dp on the right, and 12dp above
                    // and below. Corners are then rounded with a 10dp radius.
                    viewRect.left -= DisplayUtils.dp2px(10);
                    viewRect.right += DisplayUtils.dp2px(20);
                    viewRect.top -= DisplayUtils.dp2px(12);
                    viewRect.bottom += DisplayUtils.dp2px(12);
                    path.addRoundRect(
                            new RectF(viewRect),
                            DisplayUtils.dp2px(10),
                            DisplayUtils.dp2px(10),
                            Path.Direction.CW
                    );
                })
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
        // The return value of this second createHighlight call is dropped, so the tip below can
        // only anchor to the first highlight.
        createHighlight(() -> HighlightItem.with(v2)
                .shape((path, viewRect) -> {
                    int left = viewRect.left % DisplayUtils.getWidthPixels();
                    int right = viewRect.width() + left;
                    viewRect.left = left;
                    viewRect.right = right;
                    // This mirrors the first shape's padding: 20dp on the left and 8dp on the
                    // right, with the same 12dp vertical padding and corner radius.
                    viewRect.left -= DisplayUtils.dp2px(20);
                    viewRect.right += DisplayUtils.dp2px(8);
                    viewRect.top -= DisplayUtils.dp2px(12);
                    viewRect.bottom += DisplayUtils.dp2px(12);
                    path.addRoundRect(
                            new RectF(viewRect),
                            DisplayUtils.dp2px(10),
                            DisplayUtils.dp2px(10),
                            Path.Direction.CW
                    );
                })
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        BeginnerSettings.notShouldGuide(EVENT_ID);

        // The tip is sized to its image, placed below the first highlight, lifted 10dp by the
        // negative top margin so it overlaps, and shifted 38dp right.
        createTips(highlighter)
                .widthAndHeight(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                .below()
                .marginTop(-DisplayUtils.dp2px(10))
                .marginLeft(DisplayUtils.dp2px(38))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_2_2);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    /**
     * Returns the same key used by isShouldShowGuide and onCreateTips.
     */
    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
