/*
 * Binds one classify tab in a menu list. Each row shows the classify name, marks the row whose
 * position equals selectedPosition as selected, and forwards clicks on other rows to the Listener.
 * A click only reports the tab and never changes the selection here, so the owner must call
 * setSelectedPosition and rebind the rows. The indicator image and bold text appear only on the
 * selected row, and only after setShowClassifyIndicator(true).
 */
package com.evneren.gugu.module.store.clothing.sp;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class MenuAdapterItem extends AdapterItem<MenuClassify> {
    private boolean showClassifyIndicator = false;
    @NonNull
    private Listener listener;
    /**
     * Defaults to 0, so the first row counts as selected until the owner sets another position.
     */
    private int selectedPosition;

    interface Listener {
        void onClickTab(int position, @NonNull MenuClassify data);
    }

    MenuAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }


    @Override
    protected int getLayoutResId(@NonNull MenuClassify data) {
        return R.layout.item_spdiy_clothing_classify;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull MenuClassify data, int position) {
        final boolean isSelectTab = selectedPosition == position;
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(data.name);
        tvName.setSelected(isSelectTab);
        tvName.setOnClickListener(v -> {
            // Reads the field at click time, not the value captured at bind time, so a click on
            // the currently selected tab is ignored.
            if(selectedPosition == position) {
                return;
            }
            listener.onClickTab(position, data);
        });
        if(isSelectTab && showClassifyIndicator) {
            helper.setVisible(R.id.iv_indicator, true);
            // Bold is set in both branches because the row's TextView is reused for other
            // positions and must not keep a previous row's style.
            tvName.getPaint().setFakeBoldText(true);
        }else {
            helper.setVisible(R.id.iv_indicator, false);
            tvName.getPaint().setFakeBoldText(false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setShowClassifyIndicator(boolean showClassifyIndicator) {
        this.showClassifyIndicator = showClassifyIndicator;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
