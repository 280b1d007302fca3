/*
 * Methods a screen implements so the SpDIY menu logic can redraw the whole list or one position,
 * show loading, toggle the back button and open the suit purchase dialog.
 */
package com.evneren.gugu.modules.spdiy.views;

import android.content.Context;

import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.modules.creation.menu.dialog.ClothingSuitDialog;

/**
 * SpDIY MVP View层接口
 */

public interface ISpDIYMenuView {
    Context getContext();
    void refresh();
    void refreshItem(int position);
    void showLoadingState();
    void showBackBtn(boolean isShowBack);
    void showBuySuitDialog(SuitInfo suitInfo, ClothingSuitDialog.OnClothingSuitListener listener);
}
