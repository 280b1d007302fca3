/*
 * Defines a guide page that puts an enlarged circular highlight over one target view, above a
 * pull-up layout. The constructor registers the highlight with GuidePage. Tapping the highlight
 * closes the guide and then replays the tap on the target, so the user's press still reaches the
 * real control.
 */
package com.evneren.gugu.module.movie.read.guide;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class PullUpBottomSheetGuide extends GuidePage {
    private View targetView;
    private HighlightItem highlightItem;
    public PullUpBottomSheetGuide(View target) {
        this.targetView = target;
        highlightItem = new HighlightItem(target, new LightShape());
        highlightItem.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // Dismissing comes first so the guide is already closed when the target's own
                // click handler runs.
                guide.dismiss();
                PullUpBottomSheetGuide.this.targetView.performClick();
            }
        });
        appendHighlight(highlightItem);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_read_movie_pull_up, null);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_MOVIE_READ_PULL_UP";
    }

    private static class LightShape extends CircleShape {

        @Override
        public Path createHighlight(Path path) {
            // Grows the target rect by 10dp on every side before the circle is built, leaving a
            // margin around the control. For example, a 40dp by 40dp button yields a 60dp by 60dp
            // area.
            Rect target = getRect();
            target.top -= ScreenUtil.dpToPx(10.0F);
            target.bottom += ScreenUtil.dpToPx(10.0F);
            target.left -= ScreenUtil.dpToPx(10.0F);
            target.right += ScreenUtil.dpToPx(10.0F);
            setRect(target);
            return super.createHighlight(path);
        }
    }
}
