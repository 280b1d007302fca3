/*
 * Extends GuguMenuView into the top category strip, rebuilt for each bottom menu type. setMenu
 * reuses existing children where possible, hides surplus ones, and inflates item_view_top_menu for
 * any that are missing. It then resets every highlight, selects one item, and scrolls it toward
 * the center of a parent GuguTopAutoScrollMenuView. A click runs the base selection, stores false
 * under a per-category settings key, records the position, notifies OnItemTopMenuListener with the
 * current bottom type, and scrolls. The listener is used without a null check, so it must be set
 * before the first click.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.inf.GuguEditorOperation;

import java.util.List;

public class GuguTopMenuView extends GuguMenuView {

    /**
     * Item indexes within each bottom menu type; each group restarts at 0, so a value only has
     * meaning together with _bottomMenuType.
     */
    public static final int QDIY_HEAD_FACE = 0;
    public static final int QDIY_HEAD_HAIR = 1;
    public static final int QDIY_HEAD_EXPRESSION = 2;
    public static final int QDIY_HEAD_EYEBROW = 3;
    public static final int QDIY_HEAD_EYES = 4;
    public static final int QDIY_HEAD_NOSE = 5;
    public static final int QDIY_HEAD_MOUTH = 6;
    public static final int QDIY_HEAD_FEATURE = 7;
    public static final int QDIY_HEAD_ACCESSORY = 8;


    public static final int QDIY_BODY_SUIT = 0;
    public static final int QDIY_BODY_TOPS = 1;
    public static final int QDIY_BODY_PANTS = 2;
    public static final int QDIY_BODY_DRESSES = 3;
    public static final int QDIY_BODY_HEADWEAR = 4;
    public static final int QDIY_BODY_SHOES = 5;
    public static final int QDIY_BODY_SOCKS = 6;

    public static final int QDIY_ACTION_ACTION = 0;
    public static final int QDIY_ACTION_TURN = 1;

    public static final int QDIY_HAND = 0;

    private OnItemTopMenuListener _onItemTopMenuListener;
    /**
     * Holds -1 until the first setMenu call.
     */
    private int _bottomMenuType = -1;
    /**
     * The fixed item width in pixels; it sets each created item's layout width and drives the
     * scroll arithmetic.
     */
    private int _itemWidth = ScreenUtil.dpToPx(70.0F);

    public interface OnItemTopMenuListener {
        void onTopMenuClick(int index, int bottomMenuType, View v, MenuInfo menuInfo);
    }

    public GuguTopMenuView(Context context) {
        super(context);
        initView();
    }

    public GuguTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private GuguEditorOperation _guguEditOpView;

    // 如果底部菜单数量和顶部菜单一样的话, 使用此方法
    public void setMenu(List<MenuInfo> menuInfo, int bottomMenuType) {

        setMenuInfo(menuInfo);
        _bottomMenuType = bottomMenuType;
        // For example, with 9 existing children and 7 infos, 7 are refreshed and 2 are hidden;
        // with 5 children and 7 infos, 5 are refreshed and 2 are created with tags 5 and 6.
        if (menuInfo.size() - getChildCount() <= 0) { // 现有的已经够了, 直接使用

            setMenuToInfo(menuInfo.size(), menuInfo);

            // 未用上的菜单, 隐藏
            for (int i = menuInfo.size(); i < getChildCount(); i++) {

                View childAt = getChildAt(i);
                childAt.setVisibility(GONE);
            }

        } else { // 不够用, 需要添加

            setMenuToInfo(getChildCount(), menuInfo);

            // getChildCount() rises with each addView, so the loop stops once the child count
            // equals menuInfo.size().
            for (int i = getChildCount(); i < menuInfo.size(); i++) {
                CreateUtils.trace(this,"setMenu() topMenuType isNew = " + menuInfo.get(i).isNew);
                View view = createTextView(menuInfo.get(i), i);
                addView(view);

            }
        }

        CreateUtils.trace(this,"setMenu() _guguEditOpView = " + _guguEditOpView);
        if (_guguEditOpView != null) {
            // Passes the new bottom type with a sub-index of 0 to the edit view.
            _guguEditOpView.show(bottomMenuType, 0);
        }

        // Every child is reset first so that exactly one item ends up highlighted.
        for (int i = 0; i < getChildCount(); i++) {
            setNoMenuSelect(i);
            if (bottomMenuType == 2) {
                setNewTag(i);
            }
        }

        // Calls setMenuSelect directly rather than onClick, so the listener is not notified and no
        // settings are written.
        setMenuSelect(0);
        scrollToSelectMenu(0);
    }

    // 如果底部菜单数量和顶部菜单不一样的话, 使用此方法
    public void setMenu(List<MenuInfo> menuInfo, int bottomMenuType, int selectTopMenu) {

        setMenuInfo(menuInfo);
        _bottomMenuType = bottomMenuType;
        if (menuInfo.size() - getChildCount() <= 0) { // 现有的已经够了, 直接使用

            setMenuToInfo(menuInfo.size(), menuInfo);

            // 未用上的菜单, 隐藏
            for (int i = menuInfo.size(); i < getChildCount(); i++) {

                View childAt = getChildAt(i);
                childAt.setVisibility(GONE);
            }

        } else { // 不够用, 重新创建全部菜单

            setMenuToInfo(getChildCount(), menuInfo);
            // Because the children are removed right after being refreshed, getChildCount() is 0
            // and the loop rebuilds every item from index 0 with fresh tags.
            removeAllViews();
            for (int i = getChildCount(); i < menuInfo.size(); i++) {
                CreateUtils.trace(this,"setMenu() childMenu isNew = " + menuInfo.get(i).isNew);
                View view = createTextView(menuInfo.get(i), i);
                addView(view);
            }
        }

        // Badges come straight from each item's isNew flag here, unlike the first setMenu
        // overload.
        for (int i = 0; i < menuInfo.size(); i++) {
            setNoMenuSelect(i);
            setNewTagShow(getChildAt(i), menuInfo.get(i).isNew);
        }
        // selectTopMenu must be below menuInfo.size(), or mMenuInfo.get throws.
        setMenuSelect(selectTopMenu);
        scrollToSelectMenu(selectTopMenu);
    }

    // 选中项滚动显示到布局中央
    private void scrollToSelectMenu(int select) {
        if (getParent() instanceof GuguTopAutoScrollMenuView) { // 判断父布局为自定义的可滚动布局
            GuguTopAutoScrollMenuView parent = (GuguTopAutoScrollMenuView) getParent();
            // max is the left offset at which an item sits centered. For example, a 1080px parent
            // with 210px items gives max = 435.
            int max = (parent.getWidth() - _itemWidth) / 2;
            int menuSize = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getVisibility() == VISIBLE) {
                    menuSize++;
                }
            }

            CreateUtils.trace(this, "Scroll Menu - max:" + max + ";menuSize:" + menuSize + ";index:" + select + ";itemWidth:" + _itemWidth);
            // For example, with item 5 of 10: left = 1050 and right = 840, both above 435, so the
            // strip scrolls to 615 and the item's center at 1155 meets the viewport's center. If
            // right is 435 or less, it scrolls to the end instead: 10*210-1080 = 1020. If left is
            // 435 or less, it jumps to 0.
            if (select < menuSize) {
                int left = _itemWidth * select;
                int right = _itemWidth * (menuSize - select - 1);
                CreateUtils.trace(this,"Scroll Menu - left:" + left + ";right:" + right);
                if (left > max) {
                    if (right > max) {
                        parent.smoothScrollTo(left - max, 0);
                    } else {
                        parent.smoothScrollTo(menuSize * _itemWidth - parent.getWidth(), 0);
                    }
                } else {
                    parent.scrollTo(0, 0);
                }
            }
        }
    }

    public void setGuguEditOpView(GuguEditorOperation guguEditOpView) {
        _guguEditOpView = guguEditOpView;
    }

    public int getBottomMenuType() {
        return _bottomMenuType;
    }

    public void setOnTopItemMenuListener(OnItemTopMenuListener onItemTopMenuListener) {
        _onItemTopMenuListener = onItemTopMenuListener;
    }

    // 有的菜单被复用, 使用新的菜单信息覆盖掉旧的
    public void setMenuToInfo(int end, List<MenuInfo> menuInfo) {
        // end must not exceed either the child count or menuInfo.size(). Each child is made
        // visible before setImageResource, which may hide it again.
        for (int i = 0; i < end; i++) {
            View childAt = getChildAt(i);
            final MenuInfo menuInfoT = menuInfo.get(i);
            childAt.setVisibility(VISIBLE);
            setImageResource(childAt, menuInfoT);
            setNewTagShow(getChildAt(i), menuInfo.get(i).isNew );
        }
    }

    public View createTextView(MenuInfo menuInfoT, int i) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_top_menu, null);

        // Each item gets the fixed width and the parent's full height; the null root at inflate
        // means these params are the only ones applied.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        // The index tag is what onClick and the base class read to map a child to its MenuInfo.
        view.setTag(i);
        view.setOnClickListener(this);
        view.setLayoutParams(params);
        setImageResource(view, menuInfoT);
        CreateUtils.trace(this, "createTextView() isNew " + menuInfoT.isNew);
        return view;
    }

    public void setImageResource(View view, MenuInfo menuInfoT) {

        TextView imageView = (TextView) view.findViewById(R.id.menuImageView);

        if (imageView == null) {
            return;
        }
        // A drawableId of -1 hides the whole item rather than showing it without an icon.
        if (menuInfoT.drawableId == -1) {
            view.setVisibility(GONE);
            return;
        }
        imageView.setCompoundDrawablesWithIntrinsicBounds(0, menuInfoT.drawableId, 0, 0);

        imageView.setText(menuInfoT.titleString);

    }

    @Override
    public void onClick(View v) {

        // Re-clicking the selected item makes the base class return early, but the code below
        // still runs, so the listener fires again.
        super.onClick(v);
        if (v != null) {
            int position = (Integer) v.getTag();
            this.position = position;
            // Writes false under "key_q_diy_category_" plus the item's category id each time the
            // item is clicked.
            SettingsManagement.user().put("key_q_diy_category_" + mMenuInfo.get(position).mCategoryId, false);
            CreateUtils.trace(this," Settings.setVal(Constants.KEY_Q_DIY_CATEGORY+mBottomMenuInfoList.get(position).mCategoryId,false)==" + SettingsManagement.user().getBoolean("key_q_diy_category_" + mMenuInfo.get(position).mCategoryId));
            CreateUtils.trace(this,"mMenuInfo==" + mMenuInfo.size());
            _onItemTopMenuListener.onTopMenuClick(position, _bottomMenuType, v, mMenuInfo.get(position));
            scrollToSelectMenu(position);
        }

    }

    /**
     * The index of the last clicked item; setMenu does not change it.
     */
    private int position;

    public int getPosition(){

        return position;

    }

    /**
     * Empty hook that both constructors call.
     */
    public void initView() {
    }

}
