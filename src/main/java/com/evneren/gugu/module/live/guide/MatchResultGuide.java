/*
 * Runs a two-step beginner guide over a match-result screen: the first step highlights the hello
 * button and the second the change button. The constructor only records the wrapping view and
 * which step to show. onCreate finds the target button inside that view and registers it as the
 * highlight, and onCreateView reads that highlight's bounds to place a pointer image above it.
 * Dismissing the hello step, by tapping either the button or the overlay, opens the change step on
 * the same wrapping view.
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

public class MatchResultGuide extends GuidePage {

    public static final int GUIDE_HELLO = 0;
    public static final int GUIDE_CHANGE = 1;

    public static void showHello(View wrapView) {
        new MatchResultGuide(wrapView, GUIDE_HELLO).showInner();
    }

    public static void showChange(View wrapView) {
        new MatchResultGuide(wrapView, GUIDE_CHANGE).showInner();
    }

    private View viewWrapper; // 用于重新显示下一个高亮块
    private static final String EVENT_ID_01 = "HL_MATCH_RESULT_01";
    private static final String EVENT_ID_02 = "HL_MATCH_RESULT_02";
    private int guideType;
    private Highlighter highlightItem;

    private MatchResultGuide(View wrapView, int guideType) {
        super(wrapView);
        this.viewWrapper = wrapView;
        this.guideType = guideType;
    }

    @Override
    protected void onCreate(@NonNull View container) {
        setBackgroundColor(Color.TRANSPARENT);
        // GUIDE_HELLO selects btn_hello, and any other type falls back to btn_change.
        highlightItem = HighlightItem.with(guideType == GUIDE_HELLO ? viewWrapper.findViewById(R.id.btn_hello) : viewWrapper.findViewById(R.id.btn_change))
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    if (guideType == GUIDE_HELLO) {
                        toNext(guide);
                    }
                })
                .show(this);
    }

    private void toNext(Guide guide) {
        showChange(viewWrapper);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_guide_match_result_hello, null);
        view.setOnClickListener(v -> {
            guide.dismiss();
            if (guideType == GUIDE_HELLO) {
                toNext(guide);
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_guide_img);
        if (guideType == GUIDE_HELLO) {
            imageView.setImageResource(R.drawable.icon_guide_dzh);
        } else {
            imageView.setImageResource(R.drawable.icon_guide_huan);
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Places the image 5dp above the highlight and centres it horizontally over it; for
        // example, a highlight at left 100px and width 60px with an image width of 120px gives
        // leftMargin 100 - (120 - 60) / 2 = 70. This relies on highlightItem having been set in
        // onCreate, and the arithmetic uses the image's layout-param width and height as they are.
        mlp.topMargin = highlightItem.getLocation().top - mlp.height - DisplayUtils.dp2px(5);
        mlp.leftMargin = highlightItem.getLocation().left - ((mlp.width - highlightItem.getLocation().width()) / 2);
        // Marks this step as seen while its view is built, before any tap.
        notShouldGuide();
        return view;
    }

    @Nullable
    @Override
    protected String getEventId() {
        // Each step has its own event id, so the hello and change steps are tracked and shown
        // independently.
        if (guideType == GUIDE_HELLO) {
            return EVENT_ID_01;
        }
        return EVENT_ID_02;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }
}
