/*
 * Lists hot movie series using MovieItemFragment's grid, cell binding and diff rules, replacing
 * only the request, so it needs no tag argument.
 */
package com.evneren.gugu.module.movie.home.featured;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MovieItemHotFragment extends MovieItemFragment {

    public static Fragment newInstance() {
        return new MovieItemHotFragment();
    }

    /**
     * Pages by number alone and ignores lastItem; the copy into a List<Object> matches the type
     * the base request expects.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int nextPage) {
        return RepositoryProvider.getMovieRepository()
                .getHotMovieSerialsList(nextPage)
                .map(new Function<List<ArtSerialInfo>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<ArtSerialInfo> artSerialInfos) {
                        List<Object> dataList = new ArrayList<>();
                        dataList.addAll(artSerialInfos);
                        return dataList;
                    }
                });
    }
}
