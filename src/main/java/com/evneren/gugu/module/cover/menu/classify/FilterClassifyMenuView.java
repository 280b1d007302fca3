/*
 * Filter step of the cover menu flow, holding one FilterChildrenMenuView that the constructor
 * creates and stores under key 0 as the current child. The previous button and the back key lead
 * to the make menu, and the next button leads to the save menu. Each button click logs an
 * analytics event before navigating. Navigation happens only when the root view is a
 * CoverMenuRootView.
 */
package com.evneren.gugu.module.cover.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.children.FilterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;

@SuppressLint("ViewConstructor")
public class FilterClassifyMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    public FilterClassifyMenuView(@NonNull Context context, @Px int peekHeight) {
        super(context);
        // The child is wired up by hand because createChildrenMenuView returns null and never
        // produces it.
        FilterChildrenMenuView menuView = new FilterChildrenMenuView(getContext(), peekHeight);
        contentLayout.addView(menuView);
        childrenMenuViews.put(0, menuView);
        currentChildrenMenuView = menuView;
        menuView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_cover_menu_classify_filter, null);
        view.findViewById(R.id.iv_previous).setOnClickListener(this);
        view.findViewById(R.id.iv_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_previous:
                // The event is logged even when the root is not a CoverMenuRootView and no
                // navigation follows; the same holds for the next button.
                AnalyticsUtil.trackEvent("xqb153");
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).showMakeMenu();
                }
                break;
            case R.id.iv_next:
                AnalyticsUtil.trackEvent("xqb154");
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).showSaveMenu();
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back collapses an expanded child first. Otherwise a cover root returns to the make menu
        // and consumes the event, and any other root gets false so back is not consumed.
        if (currentChildrenMenuView != null && currentChildrenMenuView.isExpanded()) {
            currentChildrenMenuView.setExpanded(false);
            return true;
        }
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).showMakeMenu();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int menuId) {
        return null;
    }
}
