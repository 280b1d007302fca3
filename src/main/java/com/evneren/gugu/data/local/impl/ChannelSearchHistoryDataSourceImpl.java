/*
 * Keeps channel search history in global settings as one string under a fixed key, with entries
 * joined by "｜". Every read and write goes through listHistory, which splits that string into a
 * mutable list on the io scheduler. removeHistory and appendHistory change that list, join it and
 * write it back when it emits.
 */
package com.evneren.gugu.data.local.impl;

import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.local.SearchHistoryDataSource;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelSearchHistoryDataSourceImpl implements SearchHistoryDataSource {
    private static final String EXTRA_STORE_KEY = "Channel.SearchHistory";

    @Override
    public Observable<List<String>> listHistory() {
        // just(0) only starts the chain. observeOn moves the map, and with it the settings read,
        // onto an io thread each time someone subscribes.
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, List<String>>() {
                    @Override
                    public List<String> apply(Integer integer) {
                        String historyJson = SettingsManagement.global().getString(EXTRA_STORE_KEY);
                        // A null or empty stored value, as after clearAllHistory, gives an empty
                        // list rather than one empty entry.
                        if (TextUtils.isEmpty(historyJson)) {
                            return new ArrayList<String>();
                        }
                        // The copy into an ArrayList is needed because Arrays.asList is
                        // fixed-size, and the remove and add calls below would throw on it. A
                        // keyword containing "｜" comes back as separate entries.
                        return new ArrayList<>(Arrays.asList(historyJson.split("｜")));
                    }
                });
    }

    @Override
    public void clearAllHistory() {
        SettingsManagement.global().put(EXTRA_STORE_KEY, null);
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
                        // Removes only the first equal entry, and the joined result is written
                        // back even when nothing matched.
                        strings.remove(history);
                        return StringUtils.join(strings, "｜");
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        SettingsManagement.global().put(EXTRA_STORE_KEY, s);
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
                        // The keyword moves to the front without a duplicate. Example: with ten
                        // entries a to j, appending k gives eleven, so j is dropped; appending c
                        // instead keeps ten and drops nothing.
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
                        SettingsManagement.global().put(EXTRA_STORE_KEY, s);
                    }
                });
    }
}
