/*
 * One search tab's type id, display name and count-title toggle.
 */
package com.evneren.gugu.module.search;

public interface ISearchType {
    int getSearchType();

    void setShowCountTitle(boolean show);

    CharSequence getSearchTypeName();
}
