/*
 * Runs a two-step gesture guide over an arbitrary screen area. with wraps the given rectangle in a
 * placeholder view added to the activity's content, and the page highlights that placeholder with
 * a circle. Tapping the circle dismisses this page and, like the "know" button, opens the turn
 * page with the same view and listener; that page's own "know" button finally calls the listener.
 * with returns null if any step throws, so callers must check the result before showing.
 */
package com.evneren.gugu.common.widget.beginner;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class CreateOperationGestureGuidePage extends GuidePage {

    public interface Listener {
        void onClickNext();
    }

    public static GuidePage with(Activity activity, Rect rect, Listener listener) {
        try {
            ViewGroup rootView = new RelativeLayout(activity);
            View toView  = new View(activity);
            // The placeholder takes the rectangle's size, and the container's left and top padding
            // moves it to the rectangle's position, so it covers exactly the given area.
            rootView.addView(toView, new ViewGroup.MarginLayoutParams(rect.width(), rect.height()));
            rootView.setPadding(rect.left, rect.top, 0, 0);

            ViewGroup contentParent = activity.findViewById(android.R.id.content);
            contentParent.addView(rootView);

            return new CreateOperationGestureGuidePage(toView, listener);
        } catch (Exception e) {
            return null;
        }
    }

    private Highlighter highlightButton;
    private Listener listener;

    private CreateOperationGestureGuidePage(View toView, Listener listener) {
        super(toView);
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        highlightButton = HighlightItem
                .with(toView)
                .shape((path, location) -> path.addCircle(location.centerX(), location.centerY(), Math.min(location.width(), location.height()) / 2, Path.Direction.CW))
                .setOnClickListener((v, view) -> {
                    v.dismiss();
                    toNext();
                })
                .show(this);
    }

    @Override
    protected
    @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View v = inflater.inflate(R.layout.v_beginner_create_operation_gesture, null);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.findViewById(R.id.btn_skip).getLayoutParams();
        // The skip button's top margin grows by the circle's top minus 45 dp, so it sits 45 dp
        // above the highlight's offset; the tip image below starts at the highlight's bottom.
        layoutParams.topMargin += highlightButton.getLocation().top - ScreenUtil.dpToPx(45);

        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) v.findViewById(R.id.iv_tips).getLayoutParams();
        layoutParams2.topMargin += highlightButton.getLocation().bottom;

        return v;
    }

    @Override
    protected void onClickKnow(View v, Guide guide) {
        toNext();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    /**
     * The turn page is built directly, with no static gate, and reuses this page's author view and
     * listener.
     */
    private void toNext() {
        new CreateOperationTurnGuidePage(getAuthorView(), listener).showInner();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_19";
    }
}
