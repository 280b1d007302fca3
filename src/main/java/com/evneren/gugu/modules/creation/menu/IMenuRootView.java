/*
 * Contract shared by root menu views. Such a view holds at most one current classify menu and one
 * current operation view. It routes resource selection, activity results and back presses, and it
 * shows or dismisses loading.
 */
package com.evneren.gugu.modules.creation.menu;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IOperationView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

public interface IMenuRootView {

    void showLoading();

    void dismissLoading();

    /**
     * Returns from an open operation panel to the menu shown before it, as onBackPressed does.
     */
    void setLastMenuViewVisible();

    /**
     * 返回是否已经显示了子菜单
     */
    boolean isShownChildrenMenuView();

    /**
     * 关闭所有子菜单
     */
    void closeAllChildrenMenu();

    /**
     * 关闭操作菜单
     */
    void closeOperationView();

    @Nullable
    IOperationView getCurrentOperationView();

    @Nullable
    IClassifyMenuView getCurrentClassifyMenuView();

    void cancelSelectEntity();

    /**
     * The not-collapsed variant takes non-null arguments; the collapsed variant declares no such
     * rule.
     */
    void selectResourceNotCollapsed(@NonNull ResourceType type, @NonNull Object resource);

    void selectResourceCollapsed(ResourceType type, Object resource);

    void update();

    void gotoSearch(int menuId, boolean showPropList);

    @Nullable
    SearchResourceView getSearchResourceView();

    /**
     * Returns true when the result was consumed, so callers can stop dispatching it elsewhere.
     */
    boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

    boolean isShow();

    boolean isExpanded();

    /**
     * Returns true when the press was handled by the menu.
     */
    boolean onBackPressed();
}
