/*
 * Shows a serial's entries as a paged list, with a sort toggle and a header that shows the entry
 * count. createRequest builds each page request from the serial id, the current page, a page size
 * of 50 and the current sort type. It then flags every returned entry as read on this device when
 * local read history holds it. Sort starts descending if the serial has any read history and
 * ascending otherwise. Tapping the toggle, and a matching payment event, both reload from the
 * first page. Rows show their sort number and a background that depends on their read flag.
 */
package com.evneren.gugu.module.movie.serial.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.event.SerialPayedEvent;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.movie.serial.MovieSerialItemListFragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MovieSerialReadListFragment extends MovieSerialItemListFragment {
    // 升序
    private static final int SORT_ASC = 1;
    // 降序
    private static final int SORT_DESC = 2;

    /**
     * Only a default; onViewCreated always overwrites it. createRequest sends it as sort_type, 1
     * or 2.
     */
    private int mCurrentSortType = SORT_DESC;
    /**
     * Stays null until onViewCreated looks it up, and stays null if the layout lacks it, so every
     * use checks for null.
     */
    @Nullable
    private TextView sortTextView;
    @Nullable
    private TextView countTextView;

    public static MovieSerialReadListFragment newInstance(@NonNull String serialId) {
        MovieSerialReadListFragment fragment = new MovieSerialReadListFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    /**
     * Delivered on the main thread and reloads only when the paid serial is this one;
     * TextUtils.equals also treats two null ids as equal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayedEvent(SerialPayedEvent event) {
        if (TextUtils.equals(event.serialId, getDramaSerialId())) {
            loadFirstPage();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sort header is inflated with attachToRoot false and then added by hand. The list
        // gets 40dp of top padding so its first row starts below that band. clipToPadding false
        // lets rows scroll through the padded area.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            ViewGroup rootView = view.findViewById(R.id.root_view);
            rootView.addView(inflater.inflate(R.layout.component_drama_list_header_sort, rootView, false));
            RecyclerView recyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            //noinspection ConstantConditions
            recyclerView.setPadding(0, ScreenUtil.dpToPx(40), 0, 0);
            recyclerView.setClipToPadding(false);
        }
        return view;
    }

    @Override
    public void setDramaGroupInfo(ArtSerialInfo dramaGroupInfo) {
        super.setDramaGroupInfo(dramaGroupInfo);
        // The count is written only once onViewCreated has found the view; calls made earlier skip
        // it. For example, 30 entries with 5 paid gives "共30章 | 5章付费". Locale.CHINA fixes how the
        // numbers are formatted.
        if (countTextView != null && dramaGroupInfo != null) {
            if (dramaGroupInfo.needPay()) {
                countTextView.setText(String.format(Locale.CHINA, "共%d章 | %d章付费", dramaGroupInfo.updateNums, dramaGroupInfo.shouldPayNums));
            } else {
                countTextView.setText(String.format(Locale.CHINA, "共%d章", dramaGroupInfo.updateNums));
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super.onViewCreated so the sort type is set before the base setup runs. Any
        // read history for this serial means descending; a null serial id falls to ascending.
        if (getDramaSerialId() != null && DBManage.getInstance().findLastMovieSerialsReadHistory(getDramaSerialId()) != null) {
            mCurrentSortType = SORT_DESC;
        } else {
            mCurrentSortType = SORT_ASC;
        }
        super.onViewCreated(view, savedInstanceState);
        sortTextView = view.findViewById(R.id.tv_sort);
        countTextView = view.findViewById(R.id.count_view);
        updateSortText();
        if (sortTextView != null) {
            sortTextView.setOnClickListener(clickedView -> {
                AnalyticsUtil.trackEvent("sy55");

                // With zero or one loaded entries the toggle does nothing, not even changing its
                // label.
                if (mAdapter.getSrcDataCount() <= 1) {
                    return;
                }

                if (mCurrentSortType == SORT_ASC) {
                    reloadDesc();
                } else if (mCurrentSortType == SORT_DESC) {
                    reloadAsc();
                }
            });
        }

    }

    /**
     * Keeps the label and icon in step with mCurrentSortType; any value other than the two
     * constants leaves the view unchanged.
     */
    private void updateSortText() {
        if (sortTextView != null) {
            if (mCurrentSortType == SORT_DESC) {
                sortTextView.setText("倒序");
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_desc, 0, 0, 0);
            } else if (mCurrentSortType == SORT_ASC) {
                sortTextView.setText("顺序");
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_asc, 0, 0, 0);
            }
        }
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // Each page is unpacked from the "list" field and split into single entries. Each entry's
        // isReadAtDevice is set by a synchronous history lookup by id, and the entries are
        // collected back in the same order. An empty page emits an empty list.
        return Request.build("?m=Api&c=AdventureGame&a=get_game_single_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", String.valueOf(50))
                .addUrlParams("is_outside", "1")
                .addUrlParams("sort_type", String.valueOf(mCurrentSortType))
                .rx()
                .map((ApiResult result) -> result.<List<ArtInfo>>getSuccessList(new TypeToken<List<ArtInfo>>() {}.getType(), "list"))
                .flatMap((List<ArtInfo> list) -> Observable.fromIterable(list))
                .map(info -> {
                    info.isReadAtDevice = (DBManage.getInstance().findComicReadHistory(info.id) != null);
                    return info;
                })
                .toList()
                .toObservable();
    }

    @Override
    public void bindUIData(@Nullable List<ArtInfo> src) {
        super.bindUIData(src);
    }

    /**
     * Switches to descending, updates the label first, then restarts paging from the first page so
     * pages of the two orders never mix.
     */
    public void reloadDesc() {
        mCurrentSortType = SORT_DESC;
        updateSortText();
        loadFirstPage();
    }

    /**
     * The ascending counterpart of reloadDesc, with the same ordering of steps.
     */
    public void reloadAsc() {
        mCurrentSortType = SORT_ASC;
        updateSortText();
        loadFirstPage();
    }

    /**
     * Installs the adapter with read-state rows instead of the base one; scrolling to the end
     * calls loadNextPage.
     */
    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        mAdapter = new ReadListAdapter(recyclerView);
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Marks the clicked entry read, so its row repaints with the read background without a reload.
     * indexOf finds the first entry equal to it; if none is found, no row is refreshed.
     */
    @Override
    protected void trackOnItemClick(ArtInfo data) {
        AnalyticsUtil.trackEvent("sy56");

        data.isReadAtDevice = true;
        int index = -1;
        ArrayList<ArtInfo> dataList = mAdapter.getData();
        if (dataList != null) {
            index = mAdapter.getData().indexOf(data);
        }

        if (index != -1) {
            mAdapter.notifyItemChanged(index);
        }

    }

    /**
     * Adds one register, whose holders paint each row by read state.
     */
    private class ReadListAdapter extends ComicListAdapter {

        ReadListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new ReadRegister());
        }

        private class ReadViewHolder extends ViewHolder {

            ReadViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            /**
             * The number view is forced visible and shows sortNo. Both background colours are set
             * explicitly because holders are reused, so a row would otherwise keep the previous
             * entry's colour.
             */
            @Override
            public void setData(ArtInfo data) {
                super.setData(data);
                noTextView.setVisibility(View.VISIBLE);
                noTextView.setText(String.valueOf(data.sortNo));
                if (data.isReadAtDevice) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fafafa));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }

            }
        }

        private class ReadRegister extends ComicItemRegister {

            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
                return new ReadViewHolder(itemView, viewType);
            }

        }

    }

}
