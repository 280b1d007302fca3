/*
 * Binds one category label in the column list, highlighting the row at selectPosition and hiding
 * the dividers next to it.
 */
package com.evneren.gugu.module.square.discover.topic;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.post.topic.TopicType;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ColumnAdapterItem extends AdapterItem<TopicType> {
    /**
     * With -1, no row matches, so nothing is highlighted and every divider is shown.
     */
    private int selectPosition = -1;

    @Override
    protected int getLayoutResId(@NonNull TopicType data) {
        return R.layout.item_home_square_discover_topic_column;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TopicType data, int position) {
        helper.setText(R.id.tv_label, data.title);
        helper.setSelected(R.id.tv_label, selectPosition == position);
        helper.setBackgroundResource(R.id.tv_label, selectPosition == position ? R.drawable.bg_home_square_discover_topic_column : 0);
        // Hides the divider on the selected row and on the row before it. For example, with
        // selectPosition 3, the dividers of rows 2 and 3 are hidden.
        helper.setVisible(R.id.view_line, selectPosition != position && selectPosition - 1 != position);
    }

    void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
