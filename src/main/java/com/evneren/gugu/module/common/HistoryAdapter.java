/*
 * Lists search history rows inside a fixed frame: a header label at the top, one row per stored
 * string, and a clear-all footer at the bottom. The adapter turns each list position into a value
 * whose type picks one of three registered row binders: Boolean for the header, String for an
 * entry and Short for the footer. When the source list is empty, the footer is dropped and an
 * empty-state placeholder takes its place. Row taps go out through Listener. The adapter never
 * edits its own data, so the listener's owner must change the source and refresh.
 */
package com.evneren.gugu.module.common;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.lib.core.app.DisplayUtils;

public class HistoryAdapter extends EmptyRecyclerAdapter {

    /**
     * Only the boxed type of these two values matters. They route a position to HeaderItem or
     * FooterItem, and neither binder reads the value itself.
     */
    private static final boolean VALUE_HEADER = true;
    private static final short   VALUE_FOOTER = 0;
    /**
     * Called from click handlers with no null check, so it must be non-null whenever rows can be
     * clicked.
     */
    private Listener listener;
    public interface Listener {
        void clearAllHistory();
        void removeHistory(String content);
        void search(String content);
    }

    public HistoryAdapter(Listener listener) {
        this.listener = listener;
        addRegister(new HeaderItem());
        addRegister(new ContentItem());
        addRegister(new FooterItem());
    }

    /**
     * Adds two fixed rows to the source count and refreshes the inherited isEmpty flag that
     * getDataByPosition relies on. With 3 entries the count is 5; with none it is 2, the header
     * plus the placeholder.
     */
    @Override
    public int getItemCount() {
        if (getSrcDataCount() == 0) {
            isEmpty = true;
            return 2;
        }
        isEmpty = false;
        return super.getSrcDataCount() + 2;
    }

    @Override
    public Object getDataByPosition(int position) {
        // Position 0 is always the header, including in the empty state.
        if (position == 0) {
            return VALUE_HEADER;
        }
        // isEmpty comes from the latest getItemCount call. In the empty state position 1 is the
        // only row past the header, and the placeholder is restyled each time it is requested.
        if (isEmpty) {
            emptyHolderData.setBackgroundColor(R.color.color_ffffff);
            emptyHolderData.setState(2);
            emptyHolderData.setDrawableRes(R.drawable.kzt_2);
            return emptyHolderData;
        } else if (position == getItemCount() - 1) {
            return VALUE_FOOTER;
        }
        // Shifts by one past the header. With 3 entries, positions 1 to 3 read source items 0 to
        // 2, and position 4 was already returned as the footer.
        return super.getSrcDataByPosition(position - 1);
    }

    private final class HeaderItem extends AbsSingleRecyclerRegister<Boolean> {

        public HeaderItem() {
            super(R.layout.v_simple_textview);
        }

        @Override
        public Class<Boolean> getDataClass() {
            return Boolean.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<Boolean> holder, Boolean data) {
            super.bindData(holder, data);
            TextView textView = holder.getView(R.id.text);
            textView.setPadding(DisplayUtils.dp2px(12), DisplayUtils.dp2px(20), 0, DisplayUtils.dp2px(15));
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.color_999999));
            textView.setTextSize(12);
            textView.setText(R.string.global_history_label);
        }
    }

    private final class ContentItem extends AbsSingleRecyclerRegister<String> {

        public ContentItem() {
            super(R.layout.view_search_history_content);
        }

        @Override
        public Class<String> getDataClass() {
            return String.class;
        }

        /**
         * Tapping the delete button only reports a removal, while tapping anywhere else on the row
         * asks for a search of the same text.
         */
        @Override
        public void bindData(BaseRecyclerHolder<String> holder, final String data) {
            super.bindData(holder, data);
            TextView textView = holder.getView(R.id.tv_history_content);
            textView.setText(data);
            holder.getView(R.id.btn_history_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.removeHistory(data);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.search(data);
                }
            });
        }
    }

    private final class FooterItem extends AbsSingleRecyclerRegister<Short> {

        public FooterItem() {
            super(R.layout.view_search_history_footer);
        }

        @Override
        public Class<Short> getDataClass() {
            return Short.class;
        }

        /**
         * The footer's clear button reports clearAllHistory; any removal of rows is left to the
         * listener.
         */
        @Override
        public void bindData(BaseRecyclerHolder<Short> holder, Short data) {
            super.bindData(holder, data);
            ((TextView)holder.getView(R.id.search_clear)).setText(R.string.blog_search_clear);
            holder.getView(R.id.search_clear).setBackgroundResource(R.color.white);
            holder.getView(R.id.search_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clearAllHistory();
                }
            });
        }
    }
}
