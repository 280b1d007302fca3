/*
 * Lists recently updated dramas. It reuses DramaRecommendListFragment for everything except the
 * data source: getDramaList swaps in the repository's update list for the requested page.
 */
package com.evneren.gugu.module.movie.home.drama;

import android.support.v4.app.Fragment;

import com.evneren.gugu.data.model.drama.PlaysContribute;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;

import java.util.List;

public class DramaNewestListFragment extends DramaRecommendListFragment {
    public static Fragment newInstance() {
        return new DramaNewestListFragment();
    }

    @Override
    protected Observable<List<PlaysContribute>> getDramaList(int page) {
        return RepositoryProvider.getDramaRepository().getDramaUpdateList(page);
    }
}
