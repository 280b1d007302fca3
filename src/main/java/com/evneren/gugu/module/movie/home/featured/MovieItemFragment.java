/*
 * Shows the movie series for one tag in a three-column grid that loads page by page through the
 * RefreshListFragment base. newInstances stores the tag in the fragment arguments, getTagId reads
 * it back, and createRequest sends it with each page number to the movie repository. ItemRegister
 * binds each ArtSerialInfo to a cell with its cover, title and description. Tapping a cell records
 * an analytics event and opens the series. The two diff methods decide when a reloaded item is the
 * same entry and when its cell can stay as it is.
 */
package com.evneren.gugu.module.movie.home.featured;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MovieItemFragment extends RefreshListFragment {
    /**
     * Key under which the tag is kept in the arguments; only newInstances writes it and only
     * getTagId reads it.
     */
    private static final String ARG_DATA_TYPE = "arg_data_type";

    /**
     * Keeping the tag in the arguments rather than in a field lets it survive when the system
     * re-creates the fragment, since arguments are restored with it.
     */
    public static Fragment newInstances(String tagId) {
        Fragment movieItemFragment = new MovieItemFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_DATA_TYPE, tagId);
        movieItemFragment.setArguments(bundle);
        return movieItemFragment;
    }

    /**
     * Returns an empty string when the fragment has no arguments, as with the subclasses'
     * newInstance; if arguments exist but lack the key, Bundle.getString gives null instead.
     */
    private String getTagId() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_DATA_TYPE);
        } else {
            return "";
        }
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Three columns; the 10dp padding with clipToPadding turned off lets cells scroll through
        // the padded edge instead of being cut at it.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10));
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10)));
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ArtSerialInfo && newItem instanceof ArtSerialInfo) {
            // Items match by groupId, and TextUtils.equals also counts two null ids as equal; any
            // pair that is not two ArtSerialInfo never matches.
            return TextUtils.equals(((ArtSerialInfo) oldItem).groupId, ((ArtSerialInfo) newItem).groupId);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof ArtSerialInfo && newItem instanceof ArtSerialInfo) {
            // Only the title is compared, so a reloaded item whose cover or description changed
            // but whose title did not keeps its old cell.
            return TextUtils.equals(((ArtSerialInfo) oldItem).groupTitle, ((ArtSerialInfo) newItem).groupTitle);
        }
        return false;
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItem, int nextPage) {
        // Fetches the page for this fragment's tag and copies it into a List<Object>, because Java
        // generics do not treat a List<ArtSerialInfo> as a List<Object>; lastItem is not used
        // here.
        return RepositoryProvider.getMovieRepository()
                .getMovieSerialsListByTag(getTagId(), nextPage)
                .map(new Function<List<ArtSerialInfo>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<ArtSerialInfo> artSerialInfos) {
                        List<Object> dataList = new ArrayList<>();
                        dataList.addAll(artSerialInfos);
                        return dataList;
                    }
                });
    }

    private class ItemRegister extends AbsSingleRecyclerRegister<ArtSerialInfo> {
        ItemRegister() {
            super(R.layout.recyclerview_home_recommand_movie_vertical_item);
        }

        @Override
        public Class<? extends ArtSerialInfo> getDataClass() {
            return ArtSerialInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtSerialInfo> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<ArtSerialInfo> {
            private SimpleDraweeView img;
            private TextView textViewTitle;
            private TextView textViewDescribe;

            private ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                img = (SimpleDraweeView) itemView.findViewById(R.id.image);
                textViewTitle = (TextView) itemView.findViewById(R.id.textview_display4_title);
                textViewDescribe = (TextView) itemView.findViewById(R.id.textview_display4_describe);
            }

            @Override
            public void setData(final ArtSerialInfo data) {
                super.setData(data);
                // super.setData runs first even for null; a null item then leaves the views
                // showing whatever they held from the previous bind.
                if (data == null) return;
                img.setImageURI(QiniuUtil.fixQiniuServerUrl(data.groupCoverUrl, 112, 162));
                textViewTitle.setText(data.groupTitle);
                textViewDescribe.setText(data.groupDesc);
                // The listener is replaced on every bind and captures the final data parameter, so
                // a recycled cell always opens the item it now shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("sy18");
                        MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), String.valueOf(data.groupId));
                    }
                });
            }
        }
    }


}
