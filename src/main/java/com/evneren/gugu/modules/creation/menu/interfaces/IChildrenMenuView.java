/*
 * Contract for a child menu panel: visibility, refresh, title, current category, search-view and
 * expanded state, back handling and closing.
 */
package com.evneren.gugu.modules.creation.menu.interfaces;

public interface IChildrenMenuView {

    void setVisible(boolean visible);

    void update();

    String getTitle();

    int getCurrentCategoryId();

    boolean shouldVisibleSearchView();

    boolean isShown();

    boolean isExpanded();

    void setExpanded(boolean enable);

    boolean onBackPressed();

    void close();
}
