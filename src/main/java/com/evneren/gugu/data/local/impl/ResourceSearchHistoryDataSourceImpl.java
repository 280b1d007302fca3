/*
 * Serves resource search history from SearchHistoryDao, always with the RESOURCE type. listHistory
 * runs the query on the io scheduler when subscribed, while clear, remove and append call the DAO
 * at once on the calling thread. appendHistory saves the keyword and then removes at most one
 * older resource row.
 */
package com.evneren.gugu.data.local.impl;

import android.text.TextUtils;

import com.evneren.gugu.data.local.SearchHistoryDataSource;
import com.evneren.gugu.data.local.db.SearchHistoryDao;
import com.evneren.gugu.data.model.history.SearchHistoryEntity;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ResourceSearchHistoryDataSourceImpl implements SearchHistoryDataSource {
    private static final SearchHistoryEntity.SearchType SEARCH_TYPE = SearchHistoryEntity.SearchType.RESOURCE;

    @Override
    public Observable<List<String>> listHistory() {
        // The just(0) value only starts the chain, and observeOn moves the DAO query onto an io
        // thread.
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<String>>() {
                    @Override
                    public List<String> apply(Integer integer) {
                        return SearchHistoryDao.findByTypeLimit10(SEARCH_TYPE);
                    }
                });
    }

    @Override
    public void clearAllHistory() {
        SearchHistoryDao.deleteByType(SEARCH_TYPE);
    }

    @Override
    public void removeHistory(final String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        // The DAO deletes by keyword alone, so this removes the keyword's row whatever type it was
        // saved under.
        SearchHistoryDao.deleteByKeyword(history);
    }

    @Override
    public void appendHistory(final String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }

        // Saving an existing keyword replaces its row, so its time becomes now and it rises to the
        // front of the list.
        SearchHistoryDao.saveOrUpdate(new SearchHistoryEntity(
                SEARCH_TYPE,
                history,
                System.currentTimeMillis()
        ));

        // The count covers all types, and at most one row is removed per append; the oldest
        // resource row is removed only when it is no longer among the ten newest of its type.
        if (SearchHistoryDao.count() > 10) {
            SearchHistoryEntity entity = SearchHistoryDao.findLastOneByType(SEARCH_TYPE);
            // Example: with eleven resource rows, ten are among the newest; the returned row is
            // deleted only if it is the eleventh, and otherwise nothing is removed on this call.
            if (entity != null && !SearchHistoryDao.findByTypeLimit10(SEARCH_TYPE).contains(entity.keyword)) {
                SearchHistoryDao.deleteByKeyword(entity.keyword);
            }
        }
    }
}
