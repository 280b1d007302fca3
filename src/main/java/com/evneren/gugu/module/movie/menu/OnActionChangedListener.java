/*
 * Callbacks that ActionListenerAdapter forwards to every registered listener on action-list
 * changes, action updates and children-menu visibility changes.
 */
package com.evneren.gugu.module.movie.menu;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;

public interface OnActionChangedListener {

    void onActionListChanged(@NonNull BaseScene scene);

    void onUpdateAction(@NonNull BaseAction action);

    void onAfterChildrenMenuVisible(IChildrenMenuView menuView, boolean visible);

}
