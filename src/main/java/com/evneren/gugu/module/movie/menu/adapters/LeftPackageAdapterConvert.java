/*
 * Binds resource packages into left-side label cells: the name, a new flag shown only when hasNew
 * is 1, and a text view that forwards taps to onItemClick.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class LeftPackageAdapterConvert extends AdapterConvert<ResourcePackageInfo> {

    public LeftPackageAdapterConvert() {
        super(R.layout.item_creation_menu_label_left_package, ResourcePackageInfo.class);
    }

    @Override
    public void convert(final ViewHolderHelper helper, final ResourcePackageInfo item, final int position) {
        helper.setVisible(R.id.iv_flag_new, item.hasNew == 1);
        TextView textView = (TextView) helper.getView(R.id.text);
        textView.setText(item.name);
        // Clearing the cell's own listener leaves the text view as the only tap target. Its
        // listener uses the item and position captured in this bind.
        helper.getContentView().setOnClickListener(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, position);
            }
        });
    }

    @Override
    protected void setSelected(ViewHolderHelper helper, ResourcePackageInfo item, boolean isSelected) {
        super.setSelected(helper, item, isSelected);
        // The click listener is kept here, unlike in the column variant, so the selected package
        // stays tappable.
        helper.setSelected(R.id.text, isSelected);
    }
}
