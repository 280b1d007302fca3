/*
 * Shows movie styles in a paged three-column grid, with the style whose id came in the arguments
 * marked as the default. Calls to refresh load page 1 and replace the list; loadMore appends the
 * next page and uses the same page counter. Pull-to-refresh, the placeholder's retry and the
 * empty-message click all go to refresh. Tapping a cell fetches that style's details, gives them
 * to the MoviePresenter found through the activity, and goes back. The works type from the
 * arguments decides whether cells show the cover image or the title image.
 */
package com.evneren.gugu.module.movie.create;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 电影风格
 */

public class MovieStyleFragment extends BaseFragment {

    private RecyclerView rvList;
    private LoadMoreRecyclerAdapter adapter;
    private ChuManRefreshLayout refreshLayout;
    private int page;
    private BackTitleBar titleBarView;
    private WorksType worksType;

    /**
     * The type is stored as its int code under "extra_type", and the id under "extra_id". A null
     * id leaves no style marked as default.
     */
    public static MovieStyleFragment newInstance(@NonNull WorksType type, @Nullable String id) {
        MovieStyleFragment fragment = new MovieStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type.code);
        bundle.putString("extra_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_style, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
           // With no arguments, worksType stays null, and cells then use the title image.
           worksType = WorksType.valueOf(getArguments().getInt("extra_type"));
        }

        titleBarView = (BackTitleBar) view.findViewById(R.id.title_bar);
        rvList = (RecyclerView) view.findViewById(R.id.rv_list);
        refreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh);

        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                MovieUtil.goBack(getActivity());
            }
        });

        adapter = new LoadMoreRecyclerAdapter(rvList);
        adapter.addRegister(new AbsSingleRecyclerRegister<MovieStyleDetail>(R.layout.item_movie_style) {

            @Override
            public Class<? extends MovieStyleDetail> getDataClass() {
                return MovieStyleDetail.class;
            }

            @Override
            public BaseRecyclerHolder<MovieStyleDetail> onCreateHolder(View itemView, int viewType) {
                return new StyleViewHolder(itemView, viewType);
            }
        });

        // Retry from the adapter's placeholder passes false, so the placeholder is reset before
        // the request.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                refresh(false);
            }
        });

        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });

        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                loadMore();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Placeholder rows (EmptyHolderData) fill all 3 spans; each style cell takes one
                // span.
                return adapter.getDataByPosition(position) instanceof EmptyHolderData ? 3 : 1;
            }
        });

        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            int size10 = ScreenUtil.dpToPx(10);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 10dp left, right and bottom, and no top offset.
                outRect.set(size10, 0, size10, size10);

            }
        });
        adapter.setEmptyBackgroundColor(R.color.color_ffffff);
        adapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
            @Override
            public void onClickMsg(int i, View view) {
                // A tap on the empty message reloads with isReload true, so the placeholder is not
                // reset first.
                refresh(true);
            }
        });

        refresh(false);
    }

    /**
     * When isReload is false, the adapter placeholder is set as the request starts; a
     * pull-to-refresh passes true and skips this step.
     */
    public void refresh(final boolean isReload) {
        // The page resets to 1, and a success moves it to 2, so the next loadMore fetches the
        // second page.
        page = 1;
        RepositoryProvider.getMovieRepository()
                .getStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!isReload) adapter.setEmpty(0, 0, 0);
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .compose(this.<List<MovieStyleDetail>>bindToLifecycle())
                .subscribe(new Consumer<List<MovieStyleDetail>>() {
                    @Override
                    public void accept(List<MovieStyleDetail> list) {
                        page ++;
                        for (MovieStyleDetail styleDetail : list) {
                            // Each item's default flag is recomputed from the id in the arguments;
                            // only an exact id match gets 1.
                            if (styleDetail.getStyleId().equals(getStyleId())) {
                                styleDetail.setIsDefault(1);
                            } else {
                                styleDetail.setIsDefault(0);
                            }
                        }
                        // The list is fully replaced. An empty result shows the empty placeholder
                        // and disables load-more, and a non-empty one removes the placeholder.
                        adapter.clearData();
                        if (list.size() > 0) adapter.addDataList(list);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefreshing();
                        if (list.size() == 0) {
                            adapter.setEmpty(2, 0, 0);
                        } else {
                            adapter.cancelEmpty();
                        }
                        setEnableLoadMore(list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Placeholder on failure. The pull-to-refresh indicator is finished
                        // here.
                        adapter.setEmpty(1, 0, 0);
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Appends the next page. A failure leaves page unchanged, so the next load-more asks for the
     * same page again. On failure, load-more stays enabled while the adapter holds any items.
     */
    public void loadMore() {
        RepositoryProvider.getMovieRepository()
                .getStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<MovieStyleDetail>>bindToLifecycle())
                .subscribe(new Consumer<List<MovieStyleDetail>>() {
                    @Override
                    public void accept(List<MovieStyleDetail> list) {
                        page ++;
                        if (list != null && list.size() > 0) adapter.addDataList(list);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoadmore();
                        // A null or empty page turns load-more off.
                        setEnableLoadMore(list != null && list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        refreshLayout.finishLoadmore();
                        setEnableLoadMore(adapter.getItemCount() > 0);
                    }
                });
    }

    /**
     * Does nothing if styleDetail is null or already flagged as default. Otherwise it clears the
     * flag on each listed style with a different id, sets the flag on the given object when an id
     * matches, and redraws the grid.
     */
    private void notifyItem(MovieStyleDetail styleDetail) {
        if (adapter == null || styleDetail == null || styleDetail.getIsDefault() == 1) return;
        List data = adapter.getData();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) instanceof MovieStyleDetail) {
                    MovieStyleDetail oldStyle = (MovieStyleDetail) data.get(i);
                    if (oldStyle != null) {
                        if (styleDetail.getStyleId().equals(oldStyle.getStyleId())) {
                            styleDetail.setIsDefault(1);
                        } else {
                            oldStyle.setIsDefault(0);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class StyleViewHolder extends BaseRecyclerHolder<MovieStyleDetail> {

        /**
         * Cell size in dp: a 360dp-wide screen gives (360 - 70) / 3 = 96 wide, and (int) (96 /
         * 0.57) = 168 high.
         */
        private int width = (DisplayUtils.getWidthDp() - 70) / 3;
        private int height = (int) (width / 0.57f);
        private SimpleDraweeView sdvStyle = getView(R.id.sdv_style);
        private TextView tvStyle = getView(R.id.tv_style);
        private ImageView ivSelect = getView(R.id.iv_select);

        private StyleViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that is not bound to an adapter position reports -1, so such clicks
                    // are ignored.
                    if (getAdapterPosition() > -1) {
                        MovieStyleFragment.this.onItemClick(getData());
                    }
                }
            });
        }

        @Override
        public void setData(MovieStyleDetail data) {
            super.setData(data);
            // The dp values are converted to pixels for the view; the image URL is sized with the
            // dp values themselves.
            sdvStyle.getLayoutParams().width = DisplayUtils.dp2px(width);
            sdvStyle.getLayoutParams().height = DisplayUtils.dp2px(height);
            if (worksType == WorksType.MovieSerials) {
                sdvStyle.setImageURI(Uri.parse(QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuPublicUrl(data.getCoverImage()), width, height)));
            } else {
                sdvStyle.setImageURI(Uri.parse(QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuPublicUrl(data.getTitleImage()), width, height)));
            }
            tvStyle.setText(data.getTitle());
            // The check mark shows only on the style flagged as default.
            ivSelect.setVisibility(data.getIsDefault() == 1 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Fetches the full style by id. MovieUtil.goBack runs only when a MoviePresenter is found, so
     * otherwise the screen stays open. On failure the error is logged and shown as a toast.
     */
    public void onItemClick(MovieStyleDetail styleDetail) {
        RepositoryProvider.getMovieRepository().getStyleInfo(styleDetail.getStyleId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<MovieStyleDetail>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<MovieStyleDetail>() {
                    @Override
                    public void accept(MovieStyleDetail movieStyleDetail) {
                        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                        if (moviePresenter != null) {
                            moviePresenter.chooseMovieStyle(movieStyleDetail);
                            MovieUtil.goBack(getActivity());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    private void setEnableLoadMore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    @Nullable
    public String getStyleId() {
        // Returns "" when there are no arguments; otherwise it returns the stored id, which may be
        // null.
        return getArguments() != null ? getArguments().getString("extra_id") : "";
    }
}
