/*
 * Records one search as an immutable type and keyword plus a time that stays mutable, with
 * SearchType mapping label strings back to enum constants.
 */
package com.evneren.gugu.data.model.history;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class SearchHistoryEntity {

    public long time;
    public final SearchType type;
    public final String keyword;

    public SearchHistoryEntity(SearchType type, String keyword, long time) {
        this.type = type;
        this.keyword = keyword;
        this.time = time;
    }

    @Override
    public String toString() {
        return "SearchHistoryEntity{" +
                "type='" + type + '\'' +
                ", keyword='" + keyword + '\'' +
                ", time=" + time +
                '}';
    }

    public enum SearchType {

        RESOURCE("resource"),

        UNKNOWN("unknown"),
        ;

        public final String label;

        SearchType(String label) {
            this.label = label;
        }

        /**
         * Scans the constants in declaration order using null-safe, case-sensitive matching. A
         * null or unmatched label, such as "Resource", falls back to UNKNOWN, while "resource"
         * gives RESOURCE.
         */
        public static SearchType parse(@Nullable String label) {
            for (SearchType value : SearchType.values()) {
                if (TextUtils.equals(value.label, label)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

}
