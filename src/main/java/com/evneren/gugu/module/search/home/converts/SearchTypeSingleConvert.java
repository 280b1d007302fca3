/*
 * Shows single-item results in a list limited to that one category. The row keeps the parent's
 * content and item click, but its header becomes a plain, untappable title with the count
 * formatted into it.
 */
package com.evneren.gugu.module.search.home.converts;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.data.model.search.SearchSingleEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchTypeSingleConvert extends SearchSingleConvert {
    public SearchTypeSingleConvert(SearchPresenter presenter) {
        super(presenter);
    }

    @Override
    public void convert(ViewHolderHelper helper, SearchSingleEntity data, int position) {
        // The parent sets the link visibility, the count text and the header's enabled state on
        // these same views, so these lines must follow super.
        super.convert(helper, data, position);

        viewVerticalLine.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        tvNum.setVisibility(View.GONE);
        tvTitle.setText(helper.itemView.getResources().getString(R.string.activity_search_type_single_count, data.getNum()));
        llTitle.setEnabled(false);
    }
}
