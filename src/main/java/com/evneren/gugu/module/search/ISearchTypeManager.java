/*
 * Lets callers refresh all search tabs or jump to one by type.
 */
package com.evneren.gugu.module.search;

public interface ISearchTypeManager {
    void refresh();

    void switchToSearchType(int type);
}
