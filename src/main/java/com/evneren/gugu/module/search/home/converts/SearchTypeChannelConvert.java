/*
 * Shows channel results in a list limited to that one category. The row keeps the parent's content
 * and click handling, but its header becomes a plain, untappable title that carries the channel
 * count.
 */
package com.evneren.gugu.module.search.home.converts;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.data.model.search.SearchChannelEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchTypeChannelConvert extends SearchChannelConvert {
    public SearchTypeChannelConvert(SearchPresenter presenter) {
        super(presenter);
    }

    @Override
    public void convert(ViewHolderHelper helper, SearchChannelEntity data, int position) {
        // Runs first, so the header settings below are the last ones applied to these shared
        // views.
        super.convert(helper, data, position);

        viewVerticalLine.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        tvNum.setVisibility(View.GONE);
        tvTitle.setText(helper.itemView.getResources().getString(R.string.activity_search_type_channel_count, data.getNum()));
        llTitle.setEnabled(false);
    }
}
