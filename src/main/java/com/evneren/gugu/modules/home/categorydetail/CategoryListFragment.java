/*
 * Abstract fragment that shows a paged list of category works for the tag, tab type and filter
 * passed in its arguments, acting as the view for a presenter that subclasses supply through
 * createPresenter. onViewCreated checks the tag id, builds the RecyclerView with a load-more
 * adapter, wires load-more and retry to the presenter, then requests the first page. The presenter
 * calls back into the view methods, which map loading, empty and error states onto the adapter.
 * Each row holder renders one item by its type and routes clicks back through the presenter to a
 * detail page.
 */
package com.evneren.gugu.modules.home.categorydetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.categorydetail.data.CategoryComic;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public abstract class CategoryListFragment extends BaseFragment implements CategoryListContract.View {
    /**
     * Argument keys read by the getters at the end of this class; setup needs only the tag id.
     */
    public static final String ARG_TAG_ID = "arg_tag_id";
    public static final String ARG_TAB_TYPE = "arg_tab_type";
    public static final String ARG_FILTER_ID = "arg_filter_id";

    /**
     * Created in onViewCreated; stays null when the tag id is missing.
     */
    private CategoryListContract.Presenter mPresenter;

    /**
     * Built in onViewCreated after the tag id check. The view methods below call it directly, so
     * they must only run after that setup.
     */
    private LoadMoreRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_comic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing or empty tag id is reported as a caught exception, and setup stops there: no
        // presenter, no adapter and no first load.
        if (TextUtils.isEmpty(getTagId())) {
            CrashReport.postCatchedException(new IllegalArgumentException(
                    this.getClass().getSimpleName() + " Need ARG_TAG_ID!"));
            return;
        }

        // Reuses an existing presenter on later view creations instead of asking the subclass for
        // a new one.
        if (mPresenter == null) {
            mPresenter = createPresenter(view.getContext());
        }

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        //线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        //线性分割
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 1, 0));
        recyclerView.setHasFixedSize(true);
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        // When the adapter triggers load-more, the next page is requested with the current
        // argument values.
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadNextPageItem(getTagId(), getTabId(), getFilterId());
            }
        });
        // Retry from the error state reloads the first page with the loading state shown.
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mPresenter.loadFirstPageItem(true, getTagId(), getTabId(), getFilterId());
            }
        });
        mAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.recycler_item_category_comic) {
            @Override
            public Class getDataClass() {
                return CategoryComic.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View view, int viewType) {
                return new CategoryComicHolder(view, viewType);
            }
        });

        recyclerView.setAdapter(mAdapter);

        // Initial load; showLoading true puts the adapter into its loading state before the
        // request goes out.
        mPresenter.loadFirstPageItem(true, getTagId(), getTabId(), getFilterId());
    }

    @Override
    public void showLoadingView(boolean visible) {
        if (visible) {
            // The same setEmpty call, with a first argument of 0, 2 and 1, backs the loading,
            // empty and error states respectively.
            mAdapter.setEmpty(0, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    @Override
    public void showLoadingEmpty() {
        mAdapter.setEmpty(2, 0, 0);
    }

    @Override
    public void showLoadingError(@NonNull String message) {
        mAdapter.setEmpty(1, 0, message);
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        mAdapter.setLoadMoreEnable(enable);
    }

    /**
     * Load-more failures show nothing here; the presenter still disables load-more and calls
     * onLoadingMoreFinish.
     */
    @Override
    public void showLoadingMoreError(@NonNull String message) {
        // ignore
    }

    @Override
    public void onLoadingMoreFinish() {
        mAdapter.finishLoadMore();
    }

    @Override
    public void bindData(boolean append, @NonNull List<CategoryComic> items) {
        if (append) {
            mAdapter.addDataList(items);
            // The whole list is redrawn after appending, not just the inserted range.
            mAdapter.notifyDataSetChanged();
        } else {
            // Replace mode: existing rows are cleared before the new first page is added.
            mAdapter.clearData();
            mAdapter.addDataList(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showComicDetailPage(@NonNull String workId) {
        ComicSerialsActivity.read(getContext(), workId);
    }

    @Override
    public void showDramaDetailPage(@NonNull String workId) {
        // Navigation is skipped when the fragment has no context, for example when it is detached.
        if (getContext() != null) {
            DramaSerialsActivity.openDetail(new ContextProxy(getContext()), workId);
        }
    }

    @Override
    public void showMovieDetailPage(@NonNull String workId) {
        if (getContext() != null) {
            MoviePresenter.readMovieSerials(new ContextProxy(getContext()), workId);
        }
    }

    /**
     * Row holder for one CategoryComic. The field initializers run after the superclass
     * constructor, so the views are looked up once per holder, and setData rebinds them for each
     * item.
     */
    private class CategoryComicHolder extends BaseRecyclerHolder<CategoryComic> {
        SimpleDraweeView simpleDraweeView = getView(R.id.image);
        TextView titleView = getView(R.id.title);
        TextView typeTextView = getView(R.id.type_text);
        TextView nameTextView = getView(R.id.type_text_owner);
        TextView viewsTextView = getView(R.id.view_text);

        CategoryComicHolder(View itemView, int type) {
            super(itemView, type);
        }

        @Override
        public void setData(final CategoryComic data) {
            super.setData(data);
            // A null item leaves the previous row content in place, because nothing below runs.
            if (data == null) {
                return;
            }

            // The item type picks the fallback image: types 3 and 2 each have their own, and all
            // other types share a third.
            if (data.type == 3) {
                simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                simpleDraweeView.getHierarchy().setFailureImage(R.drawable.pic_morentu);
            } else if (data.type == 2) {
                simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                simpleDraweeView.getHierarchy().setFailureImage(R.drawable.mrt);
            } else {
                simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.img5);
                simpleDraweeView.getHierarchy().setFailureImage(R.drawable.img5);
            }

            // Type 3 rows use a taller image, 162 dp high with a 112×162 image request; all other
            // types use 71 dp with a 112×71 request.
            if (data.type == 3) {
                ViewGroup.LayoutParams lp1 = simpleDraweeView.getLayoutParams();
                lp1.height = ScreenUtil.dpToPx(162f);
                simpleDraweeView.setLayoutParams(lp1);
                simpleDraweeView.setImageURI(TPUtil.parseImg(data.image, 112, 162));
            } else {
                ViewGroup.LayoutParams lp1 = simpleDraweeView.getLayoutParams();
                lp1.height = ScreenUtil.dpToPx(71f);
                simpleDraweeView.setLayoutParams(lp1);
                simpleDraweeView.setImageURI(TPUtil.parseImg(data.image, 112, 71));
            }

            titleView.setText(data.title);
            // Types 1, 2 and 3 get their own label and colour; any other type gets an unknown-type
            // label and keeps whatever colour the recycled view last had.
            if (data.type == 1) {
                typeTextView.setText("漫画");
                typeTextView.setTextColor(ContextCompat.getColor(typeTextView.getContext(), R.color.color_fc6970));
            } else if (data.type == 2) {
                typeTextView.setText("对话剧");
                typeTextView.setTextColor(ContextCompat.getColor(typeTextView.getContext(), R.color.color_ffc440));
            } else if (data.type == 3) {
                typeTextView.setText("漫剧");
                typeTextView.setTextColor(Color.parseColor("#35b87f"));
            } else {
                typeTextView.setText("未知类型");
            }

            nameTextView.setText(data.author);

            // The subclass chooses between the item's time text and a formatted view count shown
            // with an icon.
            if (showUpdateTime()) {
                viewsTextView.setText(data.time);
            } else {
                viewsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liulan, 0, 0, 0);
                viewsTextView.setText(StringUtils.formatUnit(data.views));
            }

            // The listener is reset on every bind so clicks use the current item. Types 1 to 3 log
            // an analytics event and open the matching detail page through the presenter; other
            // types show a toast.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.type == 1) {
                        AnalyticsUtil.trackEvent("sy27", "点击进入作品", "漫画");
                        mPresenter.openComicDetailPage(data.id);
                    } else if (data.type == 2) {
                        AnalyticsUtil.trackEvent("sy27", "点击进入作品", "对话剧");
                        mPresenter.openDramaDetailPage(data.id);
                    } else if (data.type == 3) {
                        AnalyticsUtil.trackEvent("sy27", "点击进入作品", "漫剧");
                        mPresenter.openMovieDetailPage(data.id);
                    } else {
                        ToastUtils.show(R.string.message_update);
                    }
                }
            });
        }
    }

    /**
     * Null when there are no arguments or no ARG_TAG_ID; onViewCreated treats null and empty alike
     * as missing.
     */
    public String getTagId() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_TAG_ID);
        }
        return null;
    }

    /**
     * Returns -1 without arguments or without ARG_TAB_TYPE.
     */
    public int getTabId() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_TAB_TYPE, -1);
        }
        return -1;
    }

    /**
     * Same rule as getTabId: -1 without arguments or without ARG_FILTER_ID.
     */
    public int getFilterId() {
        if (getArguments() != null) {
            return getArguments().getInt(ARG_FILTER_ID, -1);
        }
        return -1;
    }

    /**
     * When true, rows show the update time instead of the view count.
     */
    public abstract boolean showUpdateTime();

    /**
     * Called from onViewCreated only while mPresenter is null, and only after the tag id check
     * passes.
     */
    public abstract CategoryListContract.Presenter createPresenter(Context context);
}
