/*
 * Shows a drop-down list of H5DreamTitleVal titles in a PopupWindow and reports which entry was
 * tapped. One adapter register binds each title into item_more_menu. On a tap, it dismisses the
 * popup and then passes the entry's id to the listener, so the listener's onDismiss fires before
 * its onClick. The constructor fills the list once, setList replaces its content later, and
 * showAsDropDown takes offsets in dp.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class MoreMenuPopupWindow {

  private BaseRecyclerAdapter popupAdapter = new BaseRecyclerAdapter();
  private PopupWindow popupWindow;

  public MoreMenuPopupWindow(Context context, List<H5DreamTitleVal> list, final MoreMenuPopupWindowListener listener) {

    popupAdapter.addRegister(new AbsRecyclerRegister<H5DreamTitleVal>() {
      @Override
      public Class<? extends H5DreamTitleVal> getDataClass() {
        return H5DreamTitleVal.class;
      }

      @Override
      public void bindData(BaseRecyclerHolder<H5DreamTitleVal> holder, final H5DreamTitleVal data) {
        super.bindData(holder, data);
        holder.getTextView(R.id.tv_title).setText(data.title);
        holder.getTextView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (popupWindow != null) {
              popupWindow.dismiss();
            }
            if (listener != null) {
              listener.onClick(data.id);
            }
          }
        });
      }

      @Override
      public int getLayoutRes(H5DreamTitleVal data) {
        return R.layout.item_more_menu;
      }
    });

    View contentView = LayoutInflater.from(context).inflate(R.layout.view_more_menu,null);
    // The inflated layout's root must be the RecyclerView itself, because it is cast directly.
    RecyclerView tagRecyclerView = (RecyclerView) contentView;
    tagRecyclerView.setLayoutManager(new LinearLayoutManager(tagRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
    tagRecyclerView.setAdapter(popupAdapter);
    // Clearing first means the adapter starts from exactly the given list.
    popupAdapter.clearData();
    popupAdapter.addDataList(list);

    // 最后一项不画分割线
    tagRecyclerView.addItemDecoration(new ColorDividerItemDecoration(
        LinearLayoutManager.VERTICAL,
        ScreenUtil.dpToPx(.5f),
        R.color.color_e5e5e5) {
      @Override
      public boolean isDrawDivider(RecyclerView parent, View view) {
        // Returns false only for the last adapter position, so with 3 items the half-dp dividers
        // appear under items 0 and 1.
        return parent.getChildAdapterPosition(view) + 1 != popupAdapter.getData().size();
      }
    });

    popupAdapter.notifyDataSetChanged();

    popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // A fully transparent background, together with focusability and outside touch, lets a tap
    // outside the list close the popup.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    // Fires for every dismissal, including the one an item tap triggers.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (listener != null) {
          listener.onDismiss();
        }
      }
    });
  }

  public void showAsDropDown(View anchor, int xoff, int yoff) {
    if (popupWindow != null) {
      // Offsets are converted from dp to pixels, so callers pass dp values.
      popupWindow.showAsDropDown(anchor, ScreenUtil.dpToPx(xoff), ScreenUtil.dpToPx(yoff));
    }
  }

  /**
   * Replaces the entries. The divider check reads the adapter's current size, so the new last item
   * also gets no divider.
   */
  public void setList(List<H5DreamTitleVal> list) {
    popupAdapter.clearData();
    popupAdapter.addDataList(list);
    popupAdapter.notifyDataSetChanged();
  }

  /**
   * Package-private, so only classes in this package can implement it.
   */
  interface MoreMenuPopupWindowListener {
    void onDismiss();

    void onClick(int dreamId);
  }
}
