/*
 * Keeps cooperation search history in global settings, with one "｜"-joined string for each
 * WorksClassify. The key includes the classify code, so each classify has a separate list.
 * listHistory reads and splits the string on the io scheduler, and removeHistory and appendHistory
 * change that list and write the joined result back.
 */
package com.evneren.gugu.data.local.impl;

import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.local.SearchHistoryDataSource;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CooperationSearchHistoryDataSourceImpl implements SearchHistoryDataSource {
    private final String storeKey;

    public CooperationSearchHistoryDataSourceImpl(WorksClassify classify) {
        // classify must not be null, because its code becomes part of the key that every other
        // method reads and writes.
        this.storeKey = "Cooperation.SearchHistory." + classify.code;
    }

    @Override
    public Observable<List<String>> listHistory() {
        // just(0) only starts the chain. observeOn moves the map, and with it the settings read,
        // onto an io thread each time someone subscribes.
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<String>>() {
                    @Override
                    public List<String> apply(Integer integer) {
                        String historyJson = SettingsManagement.global().getString(storeKey);
                        // A null or empty stored value gives an empty list rather than a list
                        // holding one empty string.
                        if (TextUtils.isEmpty(historyJson)) {
                            return new ArrayList<String>();
                        }
                        // The copy into an ArrayList is needed because Arrays.asList is
                        // fixed-size, and the later remove and add would throw on it. A keyword
                        // containing "｜" comes back as separate entries.
                        return new ArrayList<>(Arrays.asList(historyJson.split("｜")));
                    }
                });
    }

    @Override
    public void clearAllHistory() {
        SettingsManagement.global().put(storeKey, null);
    }

    @Override
    public void removeHistory(final String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        listHistory()
                .map(new Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> strings) {
                        // Removes the first equal entry, and the joined string is stored back even
                        // when no entry matched.
                        strings.remove(history);
                        return StringUtils.join(strings, "｜");
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        SettingsManagement.global().put(storeKey, s);
                    }
                });
    }

    @Override
    public void appendHistory(final String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        listHistory()
                .map(new Function<List<String>, String>() {
                    @Override
                    public String apply(List<String> strings) {
                        // The keyword moves to the front without a duplicate, and the list is then
                        // trimmed to ten. Example: with ten entries a to j, appending k drops j,
                        // while appending c only reorders.
                        strings.remove(history);
                        strings.add(0, history);
                        if (strings.size() > 10) {
                            strings.remove(strings.size() - 1);
                        }
                        return StringUtils.join(strings, "｜");
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        SettingsManagement.global().put(storeKey, s);
                    }
                });
    }
}
