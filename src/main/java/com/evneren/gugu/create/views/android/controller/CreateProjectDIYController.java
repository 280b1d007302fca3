/*
 * Sets up a four-group menu for a DIY character inside a project. An action group of two items,
 * turn and action, comes first, followed by the same head, clothing and handheld groups as the
 * character DIY menu.
 */
package com.evneren.gugu.create.views.android.controller;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.inf.GuguEditorOperation;
import com.evneren.gugu.create.views.android.view.menu.GuguBottomMenuView;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView;

public class CreateProjectDIYController extends BaseMenuController {
    public CreateProjectDIYController(GuguTopMenuView topMenuView, GuguBottomMenuView bottomMenuView, GuguEditorOperation guguEditOpView, Context context) {
        super(topMenuView, bottomMenuView, guguEditOpView, context);
    }

    @Override
    protected void init() {
        super.init();
        // The action group sits at index 0, so the constructor's setTitle(0) opens the menu on
        // turn and action.
        _TITLE_BOTTOM_MENU = new int[]{R.drawable.yiji_dongzuo01, R.drawable.lianxing01, R.drawable.fushi01, R.drawable.shouchi01};
        _TITLE_SELECT_BOTTOM_MENU = new int[]{R.drawable.yiji_dongzuo02, R.drawable.lianxing02, R.drawable.fushi02, R.drawable.shouchi02};
        // The row order must follow the bottom arrays. Row 0 is action, row 1 is head with 9
        // items, row 2 is clothing with 7 and row 3 is handheld with 1.
        _TITLE_TOP_MENU_DRAWABLE_ID = new int[][]{
                {R.drawable.erji_zhuanxiang01,R.drawable.erji_dongzuo01},
                {R.drawable.lianxing01, R.drawable.faxing01, R.drawable.biaoqing01, R.drawable.meimao01, R.drawable.yanjing01, R.drawable.bizi01, R.drawable.zuiba01, R.drawable.tezheng01, R.drawable.peishi01},
                {R.drawable.taozhuang01, R.drawable.taozhuang01, R.drawable.kuzi01, R.drawable.kuzi01, R.drawable.toushi01, R.drawable.xiezi01, R.drawable.wazi01},
                {R.drawable.shouchi01}
        };
        _TITLE_SELECT_TOP_MENU_DRAWABLE_ID = new int[][]{
                {R.drawable.erji_zhuanxiang02,R.drawable.erji_dongzuo02},
                {R.drawable.lianxing02, R.drawable.faxing02, R.drawable.biaoqing02, R.drawable.meimao02, R.drawable.yanjing02, R.drawable.bizi02, R.drawable.zuiba02, R.drawable.tezheng02, R.drawable.peishi02},
                {R.drawable.taozhuang02, R.drawable.taozhuang02, R.drawable.kuzi02, R.drawable.kuzi02, R.drawable.toushi02, R.drawable.xiezi02, R.drawable.wazi02},
                {R.drawable.shouchi02}
        };
        // Label rows have 2, 9, 7 and 1 entries, the same as the drawable rows, so no item falls
        // back to an empty title.
        _TITLE_TOP_MENU_STRING = new String[][]{{"转向","动作"},
                {"脸型", "发型", "表情", "眉毛", "眼睛", "鼻子", "嘴巴", "特征", "配饰"}, {"套装", "上衣", "裤子", "裙子", "头饰", "鞋子", "袜子"},{"手持"}
        };
        _TITLE_BOTTOM_MENU_STRING = new String[]{"动作","头部", "服饰", "手持"};
    }
}
