/*
 * Drives a two-level editor menu. The bottom bar lists groups, and choosing one fills the top bar
 * with that group's items. Subclasses supply every label and drawable array in init(). The
 * constructor calls init(), registers itself as listener on both bars, loads the bottom menu and
 * shows group 0. A top-item click is forwarded to the editor operation as bottom and top indices.
 */
package com.evneren.gugu.create.views.android.controller;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.create.views.android.inf.GuguEditorOperation;
import com.evneren.gugu.create.views.android.view.menu.GuguBottomMenuView;
import com.evneren.gugu.create.views.android.view.menu.GuguTopMenuView;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuController implements
        GuguBottomMenuView.OnBottomMenuListener,
        GuguTopMenuView.OnItemTopMenuListener {
    // 一级菜单
    protected int[] _TITLE_BOTTOM_MENU = null;
    //一级菜单选择
    protected int[] _TITLE_SELECT_BOTTOM_MENU = null;

    //一级菜单文字
    protected String[] _TITLE_BOTTOM_MENU_STRING = null;

    /**
     * Row i holds the normal drawables for the items of bottom group i. Its length sets how many
     * groups setTitle accepts.
     */
    protected int[][] _TITLE_TOP_MENU_DRAWABLE_ID = null;

    /**
     * Selected-state drawables, parallel to _TITLE_TOP_MENU_DRAWABLE_ID row by row.
     */
    protected int[][] _TITLE_SELECT_TOP_MENU_DRAWABLE_ID = null;
    //二级菜单文字
    protected String[][] _TITLE_TOP_MENU_STRING = null;
    protected GuguEditorOperation _guguEditOpView;
    protected GuguTopMenuView _guguTopMenuView;
    protected GuguBottomMenuView _guguBottomMenuView;
    protected Context _context;

    public BaseMenuController(GuguTopMenuView topMenuView, GuguBottomMenuView bottomMenuView, GuguEditorOperation guguEditOpView, Context context) {
        this._guguBottomMenuView = bottomMenuView;
        this._guguEditOpView = guguEditOpView;
        this._guguTopMenuView = topMenuView;
        this._context = context;
        // init() must run before the array reads below. The base version leaves every array null,
        // so a subclass has to assign them there.
        init();
        _guguBottomMenuView.setOnBottomMenuListener(this);
        _guguTopMenuView.setOnTopItemMenuListener(this);
        _guguBottomMenuView.setMenuInfo(getMenuInfo(_TITLE_BOTTOM_MENU, _TITLE_SELECT_BOTTOM_MENU, _TITLE_BOTTOM_MENU_STRING));
        setTitle(0);
        _guguTopMenuView.setGuguEditOpView(_guguEditOpView);
    }
    protected void init(){}

    private void setTitle(int index) {
        // An index past the last row is ignored and the top menu keeps its items.
        if (index < _TITLE_TOP_MENU_DRAWABLE_ID.length) {
            _guguTopMenuView.setMenu(getMenuInfo(_TITLE_TOP_MENU_DRAWABLE_ID[index], _TITLE_SELECT_TOP_MENU_DRAWABLE_ID[index], _TITLE_TOP_MENU_STRING[index]), index);
        }
    }

    public List<GuguTopMenuView.MenuInfo> getMenuInfo(int[] resIds, int[] res2ds, String[] titles) {

        List<GuguTopMenuView.MenuInfo> list = new ArrayList<GuguTopMenuView.MenuInfo>();
        // The list length follows resIds, so res2ds needs at least as many entries. With three ids
        // and two titles, the third entry gets "". With null titles, titleString is never set.
        for (int i = 0; i < resIds.length; i++) {
            GuguTopMenuView.MenuInfo menuInfo = new GuguTopMenuView.MenuInfo();
            menuInfo.drawableId = resIds[i];
            menuInfo.drawableIdSelect = res2ds[i];
            if (titles != null) {
                if (i > titles.length - 1) {
                    menuInfo.titleString = "";
                } else {
                    menuInfo.titleString = titles[i];
                }
            }
            list.add(menuInfo);
        }
        return list;
    }

    @Override
    public void onTopMenuClick(int topMenuindex, int bottomMenuindex, View v, GuguTopMenuView.MenuInfo menuInfo) {
        // No extra data is passed, only which item in which group was clicked.
        _guguEditOpView.show(bottomMenuindex, topMenuindex, null);
    }

    @Override
    public void onBottomMenuClick(int index) {
        setTitle(index);
    }
}
