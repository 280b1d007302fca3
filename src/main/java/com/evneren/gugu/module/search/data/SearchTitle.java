/*
 * Holds the heading for a group of search results of one type: an explicit title can be set, and
 * otherwise the text is built from string resources using the type's name, unit and result count.
 */
package com.evneren.gugu.module.search.data;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchType;
import com.evneren.lib.core.app.ResourcesUtils;

public class SearchTitle {
    private int type;
    private boolean isShowMore;
    private CharSequence title;
    private int count;

    public SearchTitle(int type, int count, boolean isShowMore) {
        this.type = type;
        this.count = count;
        this.isShowMore = isShowMore;
    }

    public SearchTitle(int type, int count, boolean isShowMore, CharSequence title) {
        this.type = type;
        this.count = count;
        this.isShowMore = isShowMore;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * An explicit title always wins; otherwise isShowMore picks the format: true uses the type
     * name plus the count after StringUtil.format99Plus, false uses the raw count, the type's unit
     * and its name. The built text is never stored, so it is rebuilt on each call.
     */
    public CharSequence getTitle() {
        if (title != null) {
            return title;
        } else {
            if (isShowMore) {
                return ResourcesUtils.getString(R.string.search_format_type_title, SearchType.getTypeName(type),
                        StringUtil.format99Plus(count));
            } else {
                return ResourcesUtils.getString(R.string.search_format_type_title_with_count,
                        count, SearchType.getTypeUnit(type), SearchType.getTypeName(type));
            }
        }
    }
}
