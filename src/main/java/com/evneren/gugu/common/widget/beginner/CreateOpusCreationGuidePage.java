/*
 * Spotlights two views, held as highlightComic and highlightPlays, with identical 3dp-radius
 * outlines and a single tip image. Tapping either one dismisses the guide and replays the click on
 * the tapped view; the event id is "HL_11".
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateOpusCreationGuidePage extends GuidePage {

    private HighlightItem highlightComic;
    private HighlightItem highlightPlays;

    /**
     * The highlights are appended in order, comic first and plays second.
     */
    public CreateOpusCreationGuidePage(View comicView, View playsView) {
        highlightComic = new HighlightItem(comicView, new LightShape());
        highlightComic.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightComic);

        highlightPlays = new HighlightItem(playsView, new LightShape());
        highlightPlays.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightPlays);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_opus_creation, null);

        View ivTip = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) ivTip.getLayoutParams();
        // Only the comic highlight positions the tip: its bottom margin grows by the screen height
        // minus that view's top, e.g. 1920 - 1200 = 720px, wherever the plays view sits.
        p.bottomMargin += ScreenUtil.getHeightPixels() - highlightComic.getLocation().top;

        return view;
    }

    /**
     * Fixed 3dp corner radius over each view's unchanged bounds; each highlight gets its own
     * instance.
     */
    private static class LightShape extends RoundRectangleShape {
        LightShape() {
            super(ScreenUtil.dpToPx(3));
        }
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_11";
    }
}
