/*
 * Deprecated scrolling-view behavior that reports how far an AppBarLayout has moved. Each time the
 * app bar dependency changes, it registers a one-shot offset listener. On the next offset change,
 * that listener stores the bar's absolute Y in a shared AlphaEvent and posts it as a sticky
 * EventBus event.
 */
package com.evneren.gugu.modules.user.helper;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.modules.user.event.AlphaEvent;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class ToolbarAlphaBehavior extends AppBarLayout.ScrollingViewBehavior {
    private Context context;
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    /**
     * A single instance is mutated and reposted, so any holder of it sees later coords values.
     */
    private AlphaEvent event = new AlphaEvent(0.0f);

    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Removing itself first makes each registration produce at most one post.
                appBarLayout.removeOnOffsetChangedListener(this);
                event.coords = Math.abs(appBarLayout.getY());
                EventBus.getDefault().postSticky(event);
            }
        };
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

         if (dependency instanceof AppBarLayout) {
            AppBarLayout finalDependency = (AppBarLayout) dependency;
             // Re-registering here is what re-arms the one-shot listener after every change.
             finalDependency.addOnOffsetChangedListener(onOffsetChangedListener);
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
