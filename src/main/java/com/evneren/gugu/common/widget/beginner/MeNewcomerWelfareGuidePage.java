/*
 * Builds a guide step that circles one item of a RecyclerView and places a tip above it. The
 * static factory finds that item's view through the layout manager and returns null when it
 * cannot, so callers must handle a null page. The constructor appends the highlight before any
 * view is created, and onCreateView reads that highlight's on-screen location to position the tip.
 * Tapping the circled item dismisses the guide and then calls toNext, and the "know" action also
 * calls toNext.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;
import com.evneren.gugu.modules.new_user.NewUserFragment;
import com.evneren.lib.core.common.LogUtils;

public class MeNewcomerWelfareGuidePage extends GuidePage {

    public static @Nullable GuidePage with(RecyclerView recyclerView) {
        View newcomerWelfareItem = null;
        try {
            // findViewByPosition returns null for a position that is not currently laid out, and a
            // missing layout manager throws a NullPointerException here, which is caught and
            // logged.
            newcomerWelfareItem = recyclerView.getLayoutManager().findViewByPosition(NewUserFragment.GUIDE_INDEX - 1);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        // Both failure paths end here, so no page is built for an item that is off screen or not
        // yet bound.
        if (newcomerWelfareItem == null) {
            LogUtils.w("find view is NULL.");
            return null;
        }
        return new MeNewcomerWelfareGuidePage(recyclerView, newcomerWelfareItem);
    }

    private RecyclerView recyclerView;
    /**
     * Set once in the constructor; onCreateView depends on it to measure where the tip goes.
     */
    private HighlightItem highlightButton;

    private MeNewcomerWelfareGuidePage(RecyclerView recyclerView, View button) {
        this.recyclerView = recyclerView;
        highlightButton = new HighlightItem(button, new CircleShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                toNext(guide);
            }
        });
        appendHighlight(highlightButton);
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_48";
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_me_newcomer_welfare, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The bottom margin grows by the distance from the highlight's top edge to the bottom of
        // the screen, which lifts the tip image to just above the item; for example, a screen
        // height of 1920 px and a top of 1500 px adds 420 px.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlightButton.getLocation().top;
        return tipsView;
    }

    private void toNext(Guide guide) {

    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        toNext(guide);
    }

}
