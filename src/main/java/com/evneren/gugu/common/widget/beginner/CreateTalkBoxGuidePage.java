/*
 * Builds a guide page that puts padded circles over two buttons and shows a tips image above the
 * first one. Tapping either circle dismisses the guide and then replays the click on the real
 * button, so the tap still reaches it. Only the first button drives tip placement. Placement runs
 * in a one-shot pre-draw callback because it needs the image's measured height.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class CreateTalkBoxGuidePage extends GuidePage {
    private HighlightItem highlightButton1;
    private HighlightItem highlightButton2;

    public CreateTalkBoxGuidePage(@NonNull View button1, @NonNull View button2) {
        highlightButton1 = new HighlightItem(button1, new LightShape());
        highlightButton1.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                // The guide is dismissed first, then the click is forwarded to the real view so
                // its own action still runs.
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightButton1);
        highlightButton2 = new HighlightItem(button2, new LightShape());
        highlightButton2.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightButton2);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_create_talk_box, null);
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        //iv_tips
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams paramsTips = ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams());
                // The image's bottom is lifted to the first button's top. Example: top 1600 and
                // image height 250 add 1350 to topMargin.
                paramsTips.topMargin += highlightButton1.getLocation().top - ivTips.getHeight();
                ivTips.setLayoutParams(paramsTips);
                // One-shot: the listener removes itself so the margin is not added again after the
                // relayout from setLayoutParams. Returning false skips drawing this frame at the
                // stale position.
                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_25";
    }

    /**
     * Pads the button's bounds unevenly before the circle is drawn: 5dp on each side, 2dp above
     * and 8dp below, so the circle sits slightly low. At 1dp = 1px, bounds 100,200-160,260 become
     * 95,198-165,268.
     */
    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.left -= ScreenUtil.dpToPx(5);
            rect.right += ScreenUtil.dpToPx(5);
            rect.top -= ScreenUtil.dpToPx(2);
            rect.bottom += ScreenUtil.dpToPx(8);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
