/*
 * Highlights the view passed in by EditorFreshCanvasScrollGuide with a rounded rectangle for event
 * HL_109 and places a tip image just below it. A tap inside the highlight closes the hint and
 * passes the tap on to the highlighted view.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 编辑器页码标识第一次由多页变为一页的提示
 */
public class EditorComicPageSortGuide extends GuidePage {
    private Highlighter highlightItem;
    EditorComicPageSortGuide(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightItem = HighlightItem.with(targetView).shape((path, location) -> {
            // Grows the target's bounds 13dp above and below and 6dp left and right before
            // drawing. If dp2px(13f) is 39, a view spanning 100..160 vertically gets a highlight
            // from 61 to 199.
            location.top -= DisplayUtils.dp2px(13f);
            location.bottom += DisplayUtils.dp2px(13f);
            location.left -= DisplayUtils.dp2px(6f);
            location.right += DisplayUtils.dp2px(6f);
            path.addRoundRect(new RectF(location),
                    DisplayUtils.dp2px(25f),
                    DisplayUtils.dp2px(25f),
                    Path.Direction.CW);
        }).setOnClickListener((guide, guideView) -> {
            // The tap is forwarded with performClick after dismissing, so the user's touch still
            // reaches the highlighted view.
            guide.dismiss();
            guideView.performClick();
        }).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The tip image is pushed 5dp below the highlight's bottom; highlightItem must already be
        // set by onCreate.
        View view = inflater.inflate(R.layout.guide_editor_comic_page_sort, null);
        ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_tips)
                .getLayoutParams()).topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(5f);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_109";
    }
}
