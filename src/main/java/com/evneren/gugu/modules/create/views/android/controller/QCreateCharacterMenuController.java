/*
 * Builds and drives the editor's two-level menu: three bottom groups (head, clothing, handheld),
 * each opening a row of top items. init fills parallel arrays of normal icons, selected icons and
 * titles. The getMenuInfo overloads turn one row into MenuInfo lists and read each item's
 * new-badge flag from user settings, keyed by a category id. The constructor sets this as listener
 * on both menu views, fills the bottom menu and the first top row, and hands the editor operation
 * view to the top menu. A top click rebuilds the row and opens the editor; a bottom click switches
 * rows and clears that group's new flag.
 */
package com.evneren.gugu.modules.create.views.android.controller;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.inf.GuguEditorOperation;
import com.evneren.gugu.modules.create.views.android.view.menu.GuguBottomMenuView;
import com.evneren.gugu.modules.create.views.android.view.menu.GuguTopMenuView;
import com.evneren.gugu.modules.create.views.android.view.menu.MenuInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Q版人物appDIY 菜单及数据操作
 */

public class QCreateCharacterMenuController implements GuguBottomMenuView.OnBottomMenuListener,
        GuguTopMenuView.OnItemTopMenuListener {

    /**
     * Both start null and are filled only by init. Rows are indexed by bottom menu index, and each
     * selected-icon row must be at least as long as its normal-icon row.
     */
    protected int[][] _TITLE_TOP_MENU_DRAWABLE_ID ,_TITLE_SELECT_TOP_MENU_DRAWABLE_ID = _TITLE_TOP_MENU_DRAWABLE_ID = null;


    /**
     * Titles per row; a title row shorter than its icon row gives the extra items empty titles.
     */
    protected String[][] _TITLE_TOP_MENU_STRING = null;


    /**
     * The bottom arrays are index-parallel: normal icon, selected icon and title for bottom item
     * i.
     */
    protected int[] _TITLE_BOTTOM_MENU = null;

    protected int[] _TITLE_SELECT_BOTTOM_MENU = null;

    protected String[] _TITLE_BOTTOM_MENU_STRING = null;

    protected GuguTopMenuView _guguTopMenuView;
    protected GuguBottomMenuView _guguBottomMenuView;
    protected GuguEditorOperation _guguEditOpView;
    protected Context _context;
    /**
     * Holds only entries built by the boolean getMenuInfo overload, in order, so index pos matches
     * bottom item pos in onBottomMenuClick.
     */
    private List<MenuInfo> mBottomMenuInfoList;

    public QCreateCharacterMenuController(GuguTopMenuView topMenu,
                                          GuguBottomMenuView bottomMenu, GuguEditorOperation guguEditOpView, Context context) {
        _guguBottomMenuView = bottomMenu;
        _guguEditOpView = guguEditOpView;
        _guguTopMenuView = topMenu;
        _context = context;
        // 初始化菜单数据
        init();

        // init ran just above because the menu arrays are null until it fills them.
        _guguBottomMenuView.setOnBottomMenuListener(this);
        _guguTopMenuView.setOnTopItemMenuListener(this);

        _guguBottomMenuView.setMenuInfo(getMenuInfo(_TITLE_BOTTOM_MENU,
                _TITLE_SELECT_BOTTOM_MENU, _TITLE_BOTTOM_MENU_STRING, false));

        // Shows the head row (bottom index 0) as the first top menu.
        setTitle(0);

        _guguTopMenuView.setGuguEditOpView(_guguEditOpView);
    }

    protected void init() {
        // Recreates the bottom entry list, so init must run before any getMenuInfo call appends to
        // it.
        mBottomMenuInfoList = new ArrayList<>();
        _TITLE_TOP_MENU_STRING = new String[][] {
                {"脸型", "发型", "表情", "眉毛","眼睛", "鼻子", "嘴巴", "特征", "配饰" }, {"套装", "上衣", "裤子",
                "裙子", "头饰", "鞋子", "袜子" }, { "手持道具" }
        };
        // Icon rows match the title rows in length: 9 head items, 7 clothing items and 1 handheld
        // item.
        _TITLE_TOP_MENU_DRAWABLE_ID = new int[][] {
                {R.drawable.lianxing01, R.drawable.faxing01, R.drawable.biaoqing01,  R.drawable.meimao01, R.drawable.yanjing01, R.drawable.bizi01,
                        R.drawable.zuiba01, R.drawable.tezheng01, R.drawable.peishi01  },
                {R.drawable.spdiy_clothes_a, R.drawable.yifu_nor,R.drawable.kuzi_nor,R.drawable.qunzi_nor,
                R.drawable.toushi_nor,R.drawable.xiezi_nor,R.drawable.wazi_nor},
                { R.drawable.yiji_daoju01 }
        };
        // 选中状态不一样
        _TITLE_SELECT_TOP_MENU_DRAWABLE_ID = new int[][] {
                {R.drawable.lianxing02, R.drawable.faxing02, R.drawable.biaoqing02, R.drawable.meimao02,  R.drawable.yanjing02, R.drawable.bizi02,
                        R.drawable.zuiba02  , R.drawable.tezheng02  , R.drawable.peishi02  },
                {R.drawable.spdiy_clothes_b, R.drawable.yifu_pre,R.drawable.kuzi_pre,R.drawable.qunzi_pre,
                        R.drawable.toushi_pre,R.drawable.xiezi_pre,R.drawable.wazi_pre},
                { R.drawable.yiji_daoju02},
        };
        _TITLE_BOTTOM_MENU = new int[] { R.drawable.head_a, R.drawable.taozhuang_nor, R.drawable.shouchi01,};
        _TITLE_SELECT_BOTTOM_MENU = new int[] {R.drawable.head_b, R.drawable.taozhuang_pre, R.drawable.shouchi02};
        _TITLE_BOTTOM_MENU_STRING = new String[] {"头部", "服装", "手持"};

    }

    public void setTitle(int bottomIndex) {
        // Bottom indexes of 3 or more are ignored, and the current top menu stays as it is.
        if (bottomIndex < _TITLE_TOP_MENU_DRAWABLE_ID.length) {
            _guguTopMenuView.setMenu(
                    getMenuInfo(_TITLE_TOP_MENU_DRAWABLE_ID[bottomIndex], _TITLE_SELECT_TOP_MENU_DRAWABLE_ID[bottomIndex],
                            _TITLE_TOP_MENU_STRING[bottomIndex], bottomIndex),
                    bottomIndex);
        }

    }

    /**
     * 设置顶部menu
     *
     * @param bottomIndex 底部menu index
     * @param index 顶部menu index
     */
    public void setTopTitle(int bottomIndex, int index) {
        if (bottomIndex < _TITLE_TOP_MENU_DRAWABLE_ID.length) {
            List<MenuInfo> topMenu = getMenuInfo(_TITLE_TOP_MENU_DRAWABLE_ID[
                    bottomIndex], _TITLE_SELECT_TOP_MENU_DRAWABLE_ID[bottomIndex]
                    , _TITLE_TOP_MENU_STRING[bottomIndex], bottomIndex);
            // Same row as setTitle, but the chosen top index is also passed to the view.
            _guguTopMenuView.setMenu(topMenu, bottomIndex, index);
        }
    }

    /**
     * Bottom-menu builder: with isComic false, each item gets a new flag and category id. Every
     * item built here is also appended to mBottomMenuInfoList.
     */
    public List<MenuInfo> getMenuInfo(int[] resIDs,
                                      int[] topMenuSlectResIDs, String[] strings,
                                      boolean isComic) {
        List<MenuInfo> menuinfos = new ArrayList<MenuInfo>();
        // topMenuSlectResIDs needs at least as many entries as resIDs, or the indexing below
        // throws.
        for (int i = 0; i < resIDs.length; i++) {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.drawableId = resIDs[i];
            menuInfo.drawableIdSelect = topMenuSlectResIDs[i];
            // With null titles the title field is left as MenuInfo sets it; positions past the end
            // of strings get an empty title.
            if (null != strings) {
                if (i > strings.length - 1) {
                    menuInfo.titleString = "";
                } else {
                    menuInfo.titleString = strings[i];
                }
            }
            if (!isComic) {
                // Bottom items 0, 1 and 2 map to category ids 2, 3 and 4; any other position keeps
                // MenuInfo's default flag and id.
                getQDIYBottomNewTag(i, menuInfo);
                CreateUtils.trace(this, "BottomMenu !comic==" + menuInfo);
            }

            menuinfos.add(menuInfo);
            mBottomMenuInfoList.add(menuInfo);
        }

        return menuinfos;
    }

    /**
     * 向每个bottom menu添加是否是new的属性
     * @param i 底部menu index
     * @param menuInfo 要设置的menu信息
     */
    private void getQDIYBottomNewTag(int i, MenuInfo menuInfo) {
        // Each category id pairs with the settings key key_q_diy_category_ followed by that id;
        // onBottomMenuClick uses the same form when it clears the flag.
        switch (i){
            case 0:
                menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_2");
                menuInfo.mCategoryId =2;
                break;
            case 1:
                menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_3");
                menuInfo.mCategoryId =3;

                break;
            case 2:
                menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_4");
                menuInfo.mCategoryId =4;
        }
    }

    /**
     * 得到menu信息
     * @param resIDs 普通状态图片
     * @param topMenuSlectResIDs 选中状态图片
     * @param strings 标题
     * @param menuIndex 底部menu index
     * @return menu信息列表
     */
    public List<MenuInfo> getMenuInfo(int[] resIDs,
                                      int[] topMenuSlectResIDs, String[] strings,int menuIndex) {
        List<MenuInfo> menuinfos = new ArrayList<MenuInfo>();
        for (int i = 0; i < resIDs.length; i++) {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.drawableId = resIDs[i];
            menuInfo.drawableIdSelect = topMenuSlectResIDs[i];
            if (null != strings) {
                if (i > strings.length - 1) {
                    menuInfo.titleString = "";
                } else {
                    menuInfo.titleString = strings[i];
                }
            }

            // menuIndex picks the bottom group, and i picks the item within it.
            getQDIYTopNewTag(menuIndex, i, menuInfo);

            CreateUtils.trace(this, "! TopMenu comic==" + menuInfo);
            menuinfos.add(menuInfo);
        }
        CreateUtils.trace(this, "haha==" + menuinfos.toString());
        return menuinfos;
    }

    /**
     * 添加new标签
     * @param menuIndex 底部menu index
     * @param topMenuIndex 顶部menu index
     * @param menuInfo 要设置的menu信息
     */
    private void getQDIYTopNewTag(int menuIndex, int topMenuIndex, MenuInfo menuInfo) {
        // Ids run on across groups: head items 0 to 8 map to 5 to 13, and clothing items 0 to 6
        // map to 14 to 20. For example, bottom 1 with top 2 (trousers) reads
        // key_q_diy_category_16. Combinations not listed leave the item untouched.
        switch (menuIndex){
            //头部
            case 0:
                switch (topMenuIndex){
                    //脸型
                    case 0:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_5");
                        menuInfo.mCategoryId = 5;
                        break;
                    //发型
                    case 1:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_6");
                        menuInfo.mCategoryId =6;
                        break;
                    //表情
                    case 2:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_7");
                        menuInfo.mCategoryId =7;
                        break;
                    //眉毛
                    case 3:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_8");
                        menuInfo.mCategoryId =8;
                        break;
                    //眼睛
                    case 4:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_9");
                        menuInfo.mCategoryId =9;
                        break;
                    //鼻子
                    case 5:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_10");
                        menuInfo.mCategoryId =10;
                        break;
                    //嘴巴
                    case 6:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_11");
                        menuInfo.mCategoryId =11;
                        break;
                    //特征
                    case 7:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_12");
                        menuInfo.mCategoryId =12;
                        break;
                    //配饰
                    case 8:
                        CreateUtils.trace(this,"配饰=="+SettingsManagement.user().getBoolean("key_q_diy_category_13"));
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_13");
                        menuInfo.mCategoryId =13;
                        break;
                }

                break;
            //服装
            case 1:
                switch (topMenuIndex){
                    //套装
                    case 0:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_14");
                        menuInfo.mCategoryId = 14;
                        break;
                    //上衣
                    case 1:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_15");
                        menuInfo.mCategoryId = 15;
                        break;
                    //裤子
                    case 2:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_16");
                        menuInfo.mCategoryId = 16;
                        break;
                    //裙子
                    case 3:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_17");
                        menuInfo.mCategoryId = 17;
                        break;
                    //头饰
                    case 4:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_18");
                        menuInfo.mCategoryId = 18;
                        break;
                    //鞋子
                    case 5:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_19");
                        menuInfo.mCategoryId = 19;
                        break;
                    //袜子
                    case 6:
                        menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_20");
                        menuInfo.mCategoryId =20;
                        break;
                }
                break;
            //手持道具
            case 2:
                // The handheld group ignores the top index, so any item in it gets category 21.
                menuInfo.isNew = SettingsManagement.user().getBoolean("key_q_diy_category_21");
                menuInfo.mCategoryId = 21;
                break;

        }
    }

    /**
     * 点击了top menu
     * @param itemId 顶部menu index
     * @param itemId2 底部menu index
     * @param v 被点击的view
     */
    @Override
    public void onTopMenuClick(int itemId,int itemId2, View v, MenuInfo menuInfo) {
        // Rebuilds the top row for the same bottom group and passes the clicked item as current,
        // then opens the editor for that bottom and top pair.
        setTopTitle(itemId2, itemId);

        _guguEditOpView.show(itemId2, itemId);
    }

    /**
     * 点击了bottom menu
     * @param pos 底部menu index
     */
    @Override
    public void onBottomMenuClick(final int pos) {
        // Switches the top row to the clicked group before clearing the group's new tag.
        setTitle(pos);
        QDIYDataManager dataManager = new QDIYDataManager(_context);
        // A data manager is made for each click; the removal is keyed by the bottom view's gender
        // and the clicked position.
        dataManager.removeResNewTag(_guguBottomMenuView.getGender(), pos, new QDIYDataManager.IRemoveCategoryNewTag() {
            @Override
            public void onRemoveSuccess() {
                // Only a successful removal sets the settings flag for this bottom category to
                // false, so getQDIYBottomNewTag reads it as not new afterwards; a failure changes
                // nothing. pos must be 0 to 2, the range of entries in mBottomMenuInfoList.
                SettingsManagement.user().put("key_q_diy_category_" + mBottomMenuInfoList.get(pos).mCategoryId, false);
                CreateUtils.trace(this, " Settings.setVal(Constants.KEY_Q_DIY_CATEGORY+mBottomMenuInfoList.get(position).mCategoryId,false)==" + SettingsManagement.user().getBoolean("key_q_diy_category_" + mBottomMenuInfoList.get(pos).mCategoryId));
            }

            @Override
            public void onRemoveFail(String error) {

            }
        });
    }
}
