/*
 * Supplies LoadingHeader and LoadingFooter as the decors of the pull layout; all pulling, layout
 * and loading behavior comes from AbsRefreshLayout.
 */
package com.evneren.gugu.common.widget.nestrefresh.normalstyle;

import android.content.Context;
import android.util.AttributeSet;

import com.evneren.gugu.common.widget.nestrefresh.base.AbsRefreshLayout;
import com.evneren.gugu.common.widget.nestrefresh.view.LoadingFooter;
import com.evneren.gugu.common.widget.nestrefresh.view.LoadingHeader;

/**
 * The pull layout with the app's loading header and footer.
 */
public class NestRefreshLayout extends AbsRefreshLayout {

    public NestRefreshLayout(Context context) {
        super(context);
    }

    public NestRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LoaderDecor createHeader(Context context) {
        // Called from the superclass constructor, before this class's constructor body runs, so it
        // must rely only on the given context.
        return new LoadingHeader(context);
    }

    @Override
    protected LoaderDecor createFooter(Context context) {
        return new LoadingFooter(context);
    }
}
