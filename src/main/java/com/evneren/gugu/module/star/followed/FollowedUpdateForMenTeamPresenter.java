/*
 * Loads the serial's art items page by page in the current sort order. Page 1 is turned into the
 * header rows the fragment's grid expects; later pages are plain tiles. The fragment sets the sort
 * type and then calls refresh, while changeSort reloads only when the order really changes.
 */
package com.evneren.gugu.module.star.followed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

class FollowedUpdateForMenTeamPresenter extends ListMvpPresenter<FollowedUpdateForMenTeamPresenter.View, Object> {

    static final int SORT_ASC = 1;
    static final int SORT_DSC = 2;

    /**
     * Descending by default; the fragment overwrites it from read history before the first
     * refresh.
     */
    private int mCurrentSortType = SORT_DSC;
    private MovieSerial serialInfo;
    private String serialId;

    FollowedUpdateForMenTeamPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);

        // serialId and serialInfo are read only from saved state. Without saved state, serialId is
        // "0" and serialInfo stays null.
        if (savedInstanceState != null) {
            serialId = savedInstanceState.getString(FollowedUpdateForMenTeamFragment.ARG_SERIAL_ID);
            serialInfo = (MovieSerial) savedInstanceState.getSerializable(FollowedUpdateForMenTeamFragment.ARG_SERIAL_INFO);
        } else {
            serialId = "0";
        }
    }

    void setCurrentSortType(int sortBy) {
        this.mCurrentSortType = sortBy;
    }

    /**
     * Each branch refreshes only when the type changes, so choosing the order already in use does
     * nothing.
     */
    void changeSort(boolean isSortToDesc) {
        if (isSortToDesc) {
            if (mCurrentSortType != SORT_DSC) {
                mCurrentSortType = SORT_DSC;
                refresh();
            }
        } else {
            if (mCurrentSortType != SORT_ASC) {
                mCurrentSortType = SORT_ASC;
                refresh();
            }
        }
    }

    @Override
    protected Observable<List<Object>> loadData(int page) {
        return RepositoryProvider.getMovieRepository()
                .getArtItems(
                        serialId,
                        mCurrentSortType,
                        true,
                        page
                )
                .map(list -> {
                    // Pages after the first are plain ArtInfo tiles appended below the existing
                    // rows.
                    if (page > 1) {
                        return new ArrayList<>(list);
                    } else {
                        // Page 1 always starts with the serial header and the sort bar, in that
                        // order; the item decoration relies on this count.
                        List<Object> result = new ArrayList<>();
                        // movie
                        result.add(new FollowedUpdateForMenTeamFragment.MovieData(serialInfo));
                        // sort
                        result.add(new FollowedUpdateForMenTeamFragment.SortData(mCurrentSortType == SORT_DSC));

                        // With 4 or more items, the first goes alone into StickData and the rest
                        // become tiles. Example: 10 items give 2 headers, a stick row of 1 and 9
                        // tiles, 12 entries in all. With 1–3 items all go into StickData and there
                        // are no tiles; with none, only the two headers remain.
                        if (list.size() >= 4) {
                            // stick
                            List<ArtInfo> stickList = new ArrayList<>();
                            stickList.add(list.get(0));
                            result.add(new FollowedUpdateForMenTeamFragment.StickData(stickList));
                            result.addAll(list.subList(1, list.size()));
                        } else if (list.size() > 0) {
                            result.add(new FollowedUpdateForMenTeamFragment.StickData(list));
                        }

                        return result;
                    }
                });
    }

    interface View extends ListMvpView<Object> {
    }
}
