/*
 * Fragment showing a single-column list of rows from HomeChoicenessDataApi, with pull-to-refresh
 * and a loading widget for the loading, error and empty states. onCreateView finds the views and
 * builds the API objects. onActivityCreated then creates the adapter, layout manager and
 * decoration and attaches them, so it must run before any data callback touches mAdapter. Loads
 * are started from fetchData, a swipe, or the retry button, and each reaches initHomeData, whose
 * callback replaces the adapter's rows. When the fragment is shown again, chumanSchoolTip may
 * scroll to the top and post events for a highlight tip.
 */
package com.evneren.gugu.modules.home.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetTypeByFeaturedApi;
import com.evneren.gugu.common.api.home.HomeChoicenessDataApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.HomeTipEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.home.event.HomeTopBarEvent;
import com.evneren.gugu.modules.home.model.HomeChoicenessData;
import com.evneren.gugu.modules.home.val.HomeAddVal;
import com.evneren.gugu.modules.home.view.ChoicenessActivitiesItemHolder;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class HomeChoicenessFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String BANNER_STATE_NEWS = "1";
    private final String BANNER_STATE_PAGEAGE = "2";
    private final String BANNER_STATE_TOPIC = "3";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private HeadFootRecyclerAdapter mAdapter;
    private ChoicenessActivitiesItemHolder mChoicenessActivitiesItemHolder;
    /**
     * Header placeholder built with the fragment_home_add layout. initHomeData removes it from the
     * adapter when the activities holder exists and the response has no active blocks.
     */
    private PlaceHolderData mActiviteHead = new PlaceHolderData(R.layout.fragment_home_add);
    private HomeChoicenessDataApi homedataApi;
    private ComicGetTypeByFeaturedApi comicGetTypeByFeaturedApi;
    private ComicLoadingWidget mComicLoadingWidget;
    private RecyclerView.ItemDecoration mItemDecoration;

    public static HomeChoicenessFragment newInstance() {
        return new HomeChoicenessFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home_choiceness, container, false);
        mComicLoadingWidget = (ComicLoadingWidget) mView.findViewById(R.id.choiceness_loading);
        // Code 0 is the state set before a load starts. The error callback uses 1 and an empty
        // pos_list uses 2.
        mComicLoadingWidget.setComicLoading(0, 0, 0);
        mComicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Old rows are cleared before the widget returns to state 0 and a new load runs,
                // so the previous content does not linger behind the retry.
                mAdapter.clearData();
                mComicLoadingWidget.setComicLoading(0, 0, 0);
                onRefresh();

            }
        });
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_home_choiceness);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.choiceness_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_fc6970);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        comicGetTypeByFeaturedApi = new ComicGetTypeByFeaturedApi(getActivity());
        homedataApi = new HomeChoicenessDataApi(getActivity());
        return mView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again, not when it is hidden.
        if (!hidden){
            CreateUtils.trace(this,"zhiwei onHiddenChanged() chumanSchoolTip");
            chumanSchoolTip();
        }
    }

    /**
     * Acts only if the adapter has rows, the RecyclerView has a layout manager, and
     * HighLightSettings.getHL28() is true; otherwise nothing happens. It returns true in every
     * case, so the result does not tell callers whether the tip was posted.
     */
    public boolean chumanSchoolTip() {
        if (mAdapter != null && mAdapter.getItemCount() != 0) {
            if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
                if (HighLightSettings.getHL28()) {
                    // The list is moved to its first position before HomeTopBarEvent(true) and the
                    // delayed tip event are posted.
                    mRecyclerView.scrollToPosition(0);
                    EventBus.getDefault().post(new HomeTopBarEvent(true));

                    // Tag the recycler view with the index of the first block of sp_type 3
                    if (mChoicenessActivitiesItemHolder != null &&
                            mChoicenessActivitiesItemHolder.getmListActiveBlock() != null) {
                        // If no block has sp_type 3, the tag is left as it was. With block types
                        // [1, 3, 3], the loop stops at the first match and the view is tagged with
                        // 1.
                        for (int i = 0; i < mChoicenessActivitiesItemHolder.getmListActiveBlock().size(); i++) {
                            HomeAddVal homeAddVal = mChoicenessActivitiesItemHolder.getmListActiveBlock().get(i);
                            if (homeAddVal.sp_type == 3) {
                                mRecyclerView.setTag(i);
                                break;
                            }
                        }
                    }

                    // The 100 ms delay puts the HomeTipEvent after the scroll request, so
                    // subscribers receive the RecyclerView once it has had a chance to lay out
                    // again.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new HomeTipEvent(1, mRecyclerView));

                        }
                    }, 100);
                }
            }
        }
        return true;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each object is built only when null, so if this fragment instance gets a new view it
        // reuses the same adapter, layout manager and decoration, along with any rows already
        // loaded.
        if (mAdapter == null) {
            mAdapter = new HeadFootRecyclerAdapter();
        }
        if (mGridLayoutManager ==null) {
            // A span count of 1 makes the grid a single column.
            mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        }

        if (mItemDecoration == null){
            mItemDecoration = new RecyclerView.ItemDecoration() {
                // 5 dp converted to pixels once, when the decoration is created.
                int size5 = ScreenUtil.dpToPx(5);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildLayoutPosition(view);
                    // Only ChoicenessNewData rows get custom offsets: a border value of "1" adds a
                    // 5 dp gap above the row, and any other value gives no gap. All other row
                    // types keep the default offsets.
                    if (mAdapter.getDataByPosition(position) instanceof ChoicenessNewData) {
                        if ("1".equals(((ChoicenessNewData) mAdapter.getDataByPosition(position)).getBorder())) {
                            outRect.set(0, size5, 0, 0);
                        } else {
                            outRect.set(0, 0, 0, 0);
                        }

                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
            };
        }
        mRecyclerView.setBackgroundResource(R.color.color_f2f2f2);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

    }

    private void initBannerData() {
    }

    private void initHomeData() {
        homedataApi.getNewTypeComicData(new HomeChoicenessDataApi.GetHomeDataCallback() {
            @Override
            public void onHomeChoicenessDataSuccess(HomeChoicenessData data) {
                // The spinner is stopped first, so it ends whether or not the response holds
                // usable rows.
                mSwipeRefreshLayout.setRefreshing(false);
                // A null or empty pos_list counts as no content: the adapter keeps its current
                // rows and the widget shows state 2.
                if (data.getPos_list() != null && data.getPos_list().size() > 0) {
                    if (mChoicenessActivitiesItemHolder != null) {
                        // A non-empty active_block list goes to the activities holder; a null or
                        // empty one removes the activities header instead.
                        if(data.getActive_block() != null && data.getActive_block().size() != 0 ){
                            mChoicenessActivitiesItemHolder.setListActiveBlock(data.getActive_block());
                        }else {
                            mAdapter.removeHead(mActiviteHead);
                        }
                    }
                    // Clearing before adding makes a refresh replace the rows rather than append
                    // to them.
                    mAdapter.clearData();
                    mAdapter.addDataList(data.getPos_list());
                    mAdapter.notifyDataSetChanged();
                    // The loading widget is hidden only on this path, a response with at least one
                    // row.
                    mComicLoadingWidget.setVisibility(View.GONE);
                } else {
                    mComicLoadingWidget.setComicLoading(2, 0, 0);
                }
            }

            @Override
            public void onHomeChoicenessDataError(String msg) {
                // Shows error state 1 and leaves the adapter's existing rows in place.
                mComicLoadingWidget.setComicLoading(1, 0, 0);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }



    @Override
    public void onRefresh() {
        // Reached from both the swipe gesture and the retry button; it runs the same two loads as
        // fetchData.
        CreateUtils.trace(this,"onRefresh");
        initBannerData();
        initHomeData();

    }

    @Override
    protected void fetchData() {
        // Load hook inherited from BaseFragment; it starts the same banner and home loads as a
        // manual refresh.
        super.fetchData();
        CreateUtils.trace(this,"fetchData");
        initBannerData();
        initHomeData();

    }

    @Deprecated
    class ChoicenssBanner extends BaseRecyclerHolder<PlaceHolderData> {

        ChoicenssBanner(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        public void setData(PlaceHolderData data) {
            super.setData(data);
        }
    }

    @Deprecated
    private class ChoicenssSpecialItem extends BaseRecyclerHolder<ChoicenessNewData> {

        ChoicenssSpecialItem(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }
    }


    /**
     * Maps PlaceHolderData rows to a layout, with the two layouts passed to the super constructor
     * registered for them.
     */
    private class ChoicenessHolderRegister extends AbsRecyclerRegister<PlaceHolderData> {

        ChoicenessHolderRegister() {
            super(R.layout.viewpager_news_v3, R.layout.fragment_home_add);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public int getLayoutRes(PlaceHolderData data) {
            // The placeholder type is returned as the layout resource id, so it must match one of
            // the registered layouts.
            return data.getPlaceHolderType();
        }

        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View root, int layout) {
            return super.onCreateHolder(root, layout);
        }

        @Override
        public void bindData(BaseRecyclerHolder<PlaceHolderData> holder, PlaceHolderData data) {
            holder.setData(data);
        }

    }

}
