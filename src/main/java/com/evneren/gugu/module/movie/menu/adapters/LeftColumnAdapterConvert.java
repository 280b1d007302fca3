/*
 * Binds menu columns into left-side label cells with a tappable text view. Selection state is
 * mirrored onto that text view, and the new flag is always hidden.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class LeftColumnAdapterConvert extends AdapterConvert<MenuColumn> {

    public LeftColumnAdapterConvert() {
        super(R.layout.item_creation_menu_label_left_package, MenuColumn.class);
    }

    @Override
    public void convert(final ViewHolderHelper helper, final MenuColumn item, final int position) {
        helper.setVisible(R.id.iv_flag_new, false);
        TextView textView = (TextView) helper.getView(R.id.text);
        textView.setText(item.name);
        // Taps go only through the text view. The whole cell's listener is cleared, and the text
        // view's listener forwards the item and position captured in this bind to onItemClick.
        helper.getContentView().setOnClickListener(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, position);
            }
        });
    }

    @Override
    protected void setSelected(ViewHolderHelper helper, MenuColumn item, boolean isSelected) {
        super.setSelected(helper, item, isSelected);
        helper.setSelected(R.id.text, isSelected);
        // Once a column is selected, its text listener is removed, so tapping the current column
        // does nothing. The listener returns only when convert runs again for that cell.
        if (isSelected) {
            helper.setOnClickListener(R.id.text, null);
        }
    }
}
