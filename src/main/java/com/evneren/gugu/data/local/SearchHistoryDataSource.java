/*
 * Declares a keyword search history contract: reactive listing, plus append, remove and clear.
 */
package com.evneren.gugu.data.local;

import io.reactivex.Observable;

import java.util.List;

public interface SearchHistoryDataSource {
    Observable<List<String>> listHistory();
    void appendHistory(String keyword);
    void removeHistory(String keyword);
    void clearAllHistory();
}
