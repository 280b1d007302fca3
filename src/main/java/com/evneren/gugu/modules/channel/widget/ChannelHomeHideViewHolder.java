/*
 * Binds one column entry for the hidden-column list. The header line shows only when the entry is
 * flagged as the title head, and its bracketed part gets a coloured span. The column name gets a
 * lock icon and a grey text colour when the column is not public, and a type-specific count line
 * is filled in. A tap on the container opens the column details screen with the bound column's
 * channel id, column id and name. The tap handler reads getData(), so setData must have run first.
 */
package com.evneren.gugu.modules.channel.widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.channel.controllers.ChannelColumnDetailsActivityController;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;

/**
 * 类描述： 隐藏专栏（私有专栏）
 */
public class ChannelHomeHideViewHolder extends BaseRecyclerHolder<ChannelColumnShow> implements View.OnClickListener{
    private TextView tvColumnTextHead;
    private TextView tvColumnName;
    private TextView tvColumnCount;
    private TextView tvMore;

    public ChannelHomeHideViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        tvColumnTextHead = getView(R.id.tv_column_text);
        tvColumnName = getView(R.id.tv_column_name);
        tvColumnCount = getView(R.id.tv_column_count);
        tvMore = getView(R.id.tv_more);
        // The listener is attached to the inner container view, not to the whole itemView.
        getView(R.id.rl_container).setOnClickListener(this);
    }

    @Override
    public void setData(ChannelColumnShow data) {
        super.setData(data);
        if(data.isTiTleHead()){
            final String title = itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_text);
            SpannableStringBuilder ssb = new SpannableStringBuilder(title);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(itemView.getResources().getColor(R.color.color_fc6970));
            // The span runs from 【 through 】 inclusive, because the +1 makes the exclusive end
            // fall just past the closing bracket. For example, "ab【cd】e" gives start 2 and end 6,
            // which covers "【cd】". Both brackets must be present, with 【 first, for a valid range.
            ssb.setSpan(colorSpan, title.indexOf("【"), title.indexOf("】") +1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvColumnTextHead.setVisibility(View.VISIBLE);
            tvColumnTextHead.setText(ssb);
        }else{
            tvColumnTextHead.setVisibility(View.GONE);
        }

        if(data.getContent_new() == 1){
            tvMore.setText(itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_newtag));
        }else{
            // The text is cleared explicitly because holders are recycled. Without this, a reused
            // row would keep the previous row's tag.
            tvMore.setText("");
        }

        tvColumnName.setText(data.getName());
        // An is_public of 0 puts the lock drawable on the right of the name, and any other value
        // removes it.
        tvColumnName.setCompoundDrawablesWithIntrinsicBounds(0, 0, ( 0 == data.getIs_public()) ? R.drawable.icon_lock : 0,0);
        tvColumnName.setTextColor(itemView.getResources().getColor(( 0 == data.getIs_public()) ? R.color.color_999999 : R.color.color_222222));

        switch (data.getType()){
            case 1:
                // The count is turned into a string before formatting, so the placeholder in the
                // resource must take a string.
                tvColumnCount.setText(String.format(itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_serialize_count), data.getContent_num() + ""));
                break;
            case 2:
                tvColumnCount.setText(String.format(itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_comic_drama_count), data.getContent_num() + ""));
                break;
            case 3:
                tvColumnCount.setText(String.format(itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_movie_count), data.getContent_num() + ""));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        ChannelColumnDetailsActivityController.open(itemView.getContext(), getData().getChannelId(), getData().getColumn_id(), getData().getName());
    }
}
