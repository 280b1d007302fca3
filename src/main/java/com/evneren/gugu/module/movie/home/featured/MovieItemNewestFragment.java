/*
 * Lists the newest movie series, keeping the parent's grid, cells and diff rules while replacing
 * the request.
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

public class MovieItemNewestFragment extends MovieItemFragment {

    public static Fragment newInstance() {
        return new MovieItemNewestFragment();
    }


    /**
     * Pages by cursor as well as by number: the groupId and scores of the last loaded item go
     * along with nextPage, and both are sent as empty strings when lastItem is null or not an
     * ArtSerialInfo. For example, after a page ending with an item whose groupId is g and whose
     * scores is s, the next request carries g, s and the new page number.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int nextPage) {
        String scores = "";
        String groupId = "";
        if (lastItem != null && lastItem instanceof ArtSerialInfo) {
            groupId = ((ArtSerialInfo) lastItem).groupId;
            scores = ((ArtSerialInfo) lastItem).scores;
        }
        return RepositoryProvider.getMovieRepository()
                .getNewestMovieSerialsList(groupId, scores, nextPage)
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
