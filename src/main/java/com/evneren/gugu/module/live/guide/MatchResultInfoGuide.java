/*
 * Shows the first beginner guide on the match-result screen: it highlights the whole wrapping view
 * and draws a pointer image above it. Tapping anywhere on the overlay dismisses the guide and
 * starts MatchResultGuide's hello step on nextLocation, a separate view in which that guide looks
 * up its buttons. onCreateView reads the bounds of highlightItem, which onCreate assigns, so it
 * depends on that assignment having happened.
 */
package com.evneren.gugu.module.live.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class MatchResultInfoGuide extends GuidePage {

    public static void show(View wrapView, View nextLocation) {
        new MatchResultInfoGuide(wrapView, nextLocation).showInner();
    }

    private static final String EVENT_ID = "HL_MATCH_RESULT_00";
    private View nextLocation;
    private Highlighter highlightItem;

    private MatchResultInfoGuide(View wrapView, View nextLocation) {
        super(wrapView);
        this.nextLocation = nextLocation;
    }

    @Override
    protected void onCreate(@NonNull View container) {
        setBackgroundColor(Color.TRANSPARENT);
        // The highlight covers the whole container, so the pointer sits above the entire wrapped
        // area rather than above a single button.
        highlightItem = HighlightItem.with(container).show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_match_result_info, null);
        view.setOnClickListener(v -> {
            guide.dismiss();
            toNext();
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide_img);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Uses the same placement as the match-result steps: the image's bottom sits 5dp above the
        // highlight's top, and the image is centred horizontally over the highlight.
        mlp.topMargin = highlightItem.getLocation().top - mlp.height - DisplayUtils.dp2px(5);
        mlp.leftMargin = highlightItem.getLocation().left - ((mlp.width - highlightItem.getLocation().width()) / 2);
        // Marks the guide as seen as soon as its view exists, so it does not return even if the
        // user never taps through to the chained hello step.
        notShouldGuide();
        return view;
    }

    private void toNext() {
        MatchResultGuide.showHello(nextLocation);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
