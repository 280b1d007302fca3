/*
 * A horizontal or vertical row of menu children works as single-selection tabs. Each child carries
 * its index as an Integer tag, and its position in mMenuInfo describes its icons. A click
 * unhighlights the previous index, restoring drawableId and the gray text color, then highlights
 * the new one with drawableIdSelect and the primary color, and hides its new badge. mMenuInfo must
 * be set and index-aligned with the children before any click.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * 菜单父类
 */
public class GuguMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Index of the highlighted child; it starts at 0 and is updated by both onClick and
     * setMenuSelect.
     */
    protected int mSelectMenu = 0;
    protected List<MenuInfo> mMenuInfo = null;

    public GuguMenuView(Context context) {
        super(context);
    }

    public GuguMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置默认选中项
     *
     * @param select 选中项 index
     */
    public void setSelect(int select) {
        // An out-of-range index yields a null child, so the call only logs and returns.
        View _view = getChildAt(select);
        if (_view == null) {
            CreateUtils.trace(this,"setSelect() childAt = null, select = " + _view);
            return;
        }
        // Goes through onClick, so selecting the index that is already selected changes nothing.
        onClick(getChildAt(select));
    }

    public View getColorView(View v) {
        return v.findViewById(R.id.moveColor);
    }

    public TextView getImageView(View v) {
        return (TextView) v.findViewById(R.id.menuImageView);
    }

    public ImageView getNewTag(View v) {
        return (ImageView) v.findViewById(R.id.sp_diy_newTag);
    }

    public void setMenuInfo(List<MenuInfo> menuInfo) {

        mMenuInfo = menuInfo;
    }

    public void setMenuInfo(List<MenuInfo> menuInfo, int selectMenu) {
        mMenuInfo = menuInfo;
        mSelectMenu = selectMenu;
    }

    public List<MenuInfo> getmMenuInfo() {
        return mMenuInfo;
    }

    @Override
    public void onClick(View v) {
        // The tag must be the child's Integer index; the same index is used to look up the child
        // and its MenuInfo.
        if (mSelectMenu == (Integer) v.getTag()) {
            // 点击了已经选择的, 不做任何处理
            return;
        }

        // 设置没选择
        setNoMenuSelect(mSelectMenu);

        // 设置选中的
        mSelectMenu = (Integer) v.getTag();
        // The old index was deselected before mSelectMenu was overwritten; reversing that order
        // would lose the old index.
        setMenuSelect(mSelectMenu);
    }

    protected void setMenuSelect(int select) {
        MenuInfo menuInfo = mMenuInfo.get(select);
        View v = getChildAt(select);
        TextView imageView = getImageView(v);
        // A drawableIdSelect of -1 keeps the current icon, but the text is still recolored.
        if (menuInfo.drawableIdSelect != -1) {
            imageView.setCompoundDrawablesWithIntrinsicBounds(0, menuInfo.drawableIdSelect, 0, 0);
        }
        imageView.setTextColor(getResources().getColor(R.color.primary_color));
        mSelectMenu = select;

        // Selecting an item always hides its new badge.
        getNewTag(v).setVisibility(GONE);

    }

    protected void setNoMenuSelect(int oldSelectMenu) {
        View v = getChildAt(oldSelectMenu);
        // Indexes beyond mMenuInfo are skipped. An item whose drawableId is -1 keeps its current
        // icon and text color.
        if (oldSelectMenu < mMenuInfo.size()) {
            if (mMenuInfo.get(oldSelectMenu).drawableId == -1) {
                return;
            }
            TextView imageView = getImageView(v);
            imageView.setCompoundDrawablesWithIntrinsicBounds(0, mMenuInfo.get(oldSelectMenu).drawableId, 0, 0);
            imageView.setTextColor(getResources().getColor(R.color.gugu_light_gray_font));
        }
    }

    public void setNewTagShow(View v, boolean isFirst) {
        if (isFirst) {
            getNewTag(v).setVisibility(VISIBLE);
        } else {
            getNewTag(v).setVisibility(GONE);
        }

    }

    /**
     * Empty in this class; GuguTopMenuView calls it for each child when the bottom menu type is 2.
     */
    protected void setNewTag(final int position) {
    }

}
