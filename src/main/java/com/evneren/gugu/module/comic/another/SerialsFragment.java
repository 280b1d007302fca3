/*
 * Shows the groups returned for one id as a two-column grid in a single request, with no further
 * pages. Taps are routed through ComicAnotherGroupItem's callbacks to the comic, drama or movie
 * group screens. Both diff checks return false, so a refresh never matches old rows to new ones.
 */
package com.evneren.gugu.module.comic.another;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfoBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialsFragment extends RefreshListFragment {
    /**
     * Key shared with MoreSerialsActivity, used for both the intent extra and this fragment's
     * argument.
     */
    static final String EXTRA_ID = "extra_id";

    public static SerialsFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString(EXTRA_ID, id);
        SerialsFragment fragment = new SerialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupRecyclerView(RecyclerView mRecyclerView) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even adapter positions are the left column and get 12dp outside and 6dp inside;
                // odd positions mirror that. The result is a 12dp edge margin and a 12dp gap
                // between the columns.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.set(ScreenUtil.dpToPx(12), 0, ScreenUtil.dpToPx(6), 0);
                } else {
                    outRect.set(ScreenUtil.dpToPx(6), 0, ScreenUtil.dpToPx(12), 0);
                }
            }
        });
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ComicAnotherGroupItem(new ComicAnotherGroupItem.ComicAnotherGroupClickListener() {
            @Override
            public void onClickComicGroup(String groupId) {
                ComicSerialsActivity.read(getActivity(), groupId);
            }

            @Override
            public void onCLickDramaGroup(String groupId) {
                if (getActivity() == null) {
                    return;
                }
                DramaSerialsActivity.openDetail(new ContextProxy(getActivity()), groupId);
            }

            @Override
            public void onCLickMovieGroup(String groupId) {
                if (getActivity() == null) {
                    return;
                }
                MoviePresenter.readMovieSerials(new ContextProxy(getActivity()), groupId);
            }
        }));
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object latestData, int page) {
        // Missing arguments fall back to an empty id.
        String id = getArguments() != null ? getArguments().getString(EXTRA_ID) : "";
        // 这个Api不支持分页
        if (latestData != null) {
            // Any load after the first (latestData is non-null) returns an empty page instead of
            // calling the API again.
            return Observable.just(Collections.emptyList());
        }
        return RepositoryProvider.getComicRepository().getUserGroupList(id)
                .map(new Function<ComicUserGroupListInfoBean, List<Object>>() {
                    @Override
                    public List<Object> apply(ComicUserGroupListInfoBean comicUserGroupListInfoBean) {
                        List<Object> result = new ArrayList<>();
                        // Copies the bean's list into a List<Object> for the base class.
                        result.addAll(comicUserGroupListInfoBean.getList());
                        return result;
                    }
                });
    }

    /**
     * Always false, so every row counts as changed on each refresh.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object p0, Object p1) {
        return false;
    }

    @Override
    protected boolean isDataItemTheSame(Object p0, Object p1) {
        // Always false, so no old row is ever matched to a new one, and diffing treats each
        // refresh as a full replacement.
        return false;
    }
}
