package com.evneren.gugu.module.search.data;

import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchType;

/**
 * Title-only row for a search result type that has no room for its items: the type's name, its
 * count with the type's unit, and a tap that opens the type's own page.
 */
public class SearchTitleMore {
    private int type;
    private int count;

    public SearchTitleMore(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return SearchType.getTypeName(type);
    }

    public String getCount() {
        return StringUtil.format99Plus(count) + SearchType.getTypeUnit(type);
    }
}
