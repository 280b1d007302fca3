/*
 * Mutable search request settings: a keyword, a sort type limited to the SortType values, a filter
 * JSON string and a sex value. reset puts sort and filter back to their starting state and leaves
 * keyword and sex alone.
 */
package com.evneren.gugu.module.store.clothing.serach.model;

import android.support.annotation.IntDef;

import com.evneren.gugu.data.model.clothing.SearchKeyword;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchRequestParam {
    public static final int TYPE_COMPOSITE = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_NEW = 3;
    public static final int TYPE_SORT = 4;
    public static final int TYPE_SORT_REVERSE = 5;
    public SearchKeyword keyword = new SearchKeyword();
    /**
     * Starts at 1, which is TYPE_COMPOSITE, and reset returns it there.
     */
    @SortType
    public int sortType = 1;
    public String filterJson;
    public int sex = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {TYPE_COMPOSITE, TYPE_HOT, TYPE_NEW, TYPE_SORT, TYPE_SORT_REVERSE})
    public @interface SortType {}

    public void reset() {
        sortType = 1;
        // After reset the filter is the empty string, whereas a fresh instance starts with null.
        filterJson = "";
    }

    /**
     * Swaps the keyword before clearing sort and filter, so a new keyword always starts from
     * composite order with no filter.
     */
    public void resetWithKeyword(SearchKeyword keyword) {
        this.keyword = keyword;
        reset();
    }
}
