/*
 * Shows a user's published comic groups and single comics in one RecyclerView list, built from one
 * request for page 1 with 50 items. Data flows from onRequest through ProductionPublishApi's
 * callback into sortAllData, which flattens groups and comics into ProductionData rows with
 * section header rows, and then the adapter is cleared and refilled. The loading widget is hidden
 * on success and switched to its error state on network or service errors, and its retry click
 * calls onRequest again. Subclasses override onRequest and onClickItem to reuse the same layout,
 * adapter and loading widget for other content.
 */
package com.evneren.gugu.modules.another.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.production.ProductionPublishApi;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.ComicGroup;
import com.evneren.gugu.common.model.MyComicsData;
import com.evneren.gugu.common.model.ProductionData;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.adapter.AnotherProductionRecyclerAdapter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.List;

public class AnotherComicGroupFragment extends BaseFragment {

    /**
     * Bundle key for the total single-comic count, which is shown in the single-comic header
     * instead of the size of the returned list.
     */
    public static final String COMIC_COUNT = "comic_count";

    /**
     * page and pageSize are not changed anywhere in this class, so every request asks for page 1
     * with 50 items.
     */
    private int page = 1;
    private int pageSize = 50;

    /**
     * Filled from the arguments in onViewCreated; subclasses read it when they build their own
     * request.
     */
    protected String mUserId;//uid
    private int comicCount;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;
    protected AnotherProductionRecyclerAdapter adapter;

    protected ComicLoadingWidget mLoadingWidget;
    /**
     * When false, a result replaces the whole list; when true, only its comics are appended. It is
     * reset to false each time the view is created.
     */
    private boolean mLoadMore;

    private ProductionPublishApi productionPublishApi;

    /**
     * The user id and comic count travel in the arguments Bundle so they survive fragment
     * recreation; onViewCreated reads both back.
     */
    public static AnotherComicGroupFragment newInstance(String user_id,int comic_count) {

        AnotherComicGroupFragment fragment = new AnotherComicGroupFragment();

        Bundle args = new Bundle();

        args.putString("user_id", user_id);
        args.putInt(COMIC_COUNT, comic_count);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the base class's work first, then calls onRequest, which subclasses override, so the
     * same hook loads their content as well.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        onRequest();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_another_comic_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is used without a null check, so the fragment has to be created through a
        // newInstance factory; a missing count defaults to 0.
        mUserId = getArguments().getString("user_id");
        comicCount = getArguments().getInt(COMIC_COUNT, 0);

        mLinearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        adapter = new AnotherProductionRecyclerAdapter(getContext());

        mLoadMore = false;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        // Starts the widget in its initial state; the error callbacks later switch it to state 1,
        // and a successful load hides it.
        mLoadingWidget.setComicLoading(0 , 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                onRequest();
            }
        });
        //item click listener
        onClickItem();
    }

    /**
     * Called from onViewCreated once the adapter exists; overriding it changes where a tapped row
     * leads. Group rows open the serial reader by group id, and comic rows open the H5 page with
     * the full Comics object.
     */
    protected void onClickItem() {
        adapter.setOnItemClickListener(new AnotherProductionRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onGroupItem(ProductionData itemData, int position) {
                UmengTrackUtils.track(UMActionId.UM_20171030_10);
                ComicSerialsActivity.read(getContext(),String.valueOf(itemData.getGroupId()));
            }

            @Override
            public void onComicItem(ProductionData itemData, int position) {
                UmengTrackUtils.track(UMActionId.UM_20171030_11);
                H5Activity.open(getContext(),itemData.getComics());
            }
        });
    }


    /**
     * The API object is created lazily with a null context and reused for retries. Only the
     * published-data callback fills the list; the draft box callback does nothing here.
     */
    public void onRequest() {
        if (productionPublishApi == null) {
            productionPublishApi = new ProductionPublishApi(null);
        }
        productionPublishApi.getUserComicsData("1", page, pageSize,0,mUserId,new ProductionPublishApi.IProductionPublishApiCallback() {
            @Override
            public void onProductionPublishData(MyComicsData myComicsData) {
                mLoadingWidget.setVisibility(View.GONE);
                List<ComicGroup> group_list = myComicsData.getGroup_list();
                List<? extends Comics> comic_list = myComicsData.getComic_list();

                // A fresh load rebuilds the headers and groups and replaces the adapter contents;
                // a load-more appends only comics because the headers are already present.
                if (!mLoadMore) {

                    List<ProductionData> listData = sortAllData(group_list,comic_list);

                    CreateUtils.trace(this, "onProductionPublishData listData size " + listData.size());
                    adapter.clear();
                    adapter.addAll(listData);

                } else {

                    List<ProductionData> moreData = sortComicData(comic_list);
                    adapter.addAll(moreData);
                }
            }

            @Override
            public void onProductionDraftBoxData(MyComicsData myComicsData) {

            }

            @Override
            public void onProductionNetworkError() {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1 , 0, 0);
            }

            @Override
            public void onProductionServiceError() {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1 , 0, 0);
            }
        });
    }

    /**
     * Converts comics only, with no header or empty placeholder, so the rows can be appended to an
     * existing list.
     */
    private List<ProductionData> sortComicData(List<? extends Comics> comic_list) {
        List<ProductionData> dataList = new ArrayList<>();
        for (Comics comics: comic_list) {
            //others
            ProductionData comicItem = new ProductionData();
            // Uses comic_id and falls back to id when comic_id is 0; for example, comic_id 0 with
            // id 42 gives 42, and comic_id 7 gives 7.
            comicItem.setComicId(comics.getComic_id() == 0 ? comics.getId() : comics.getComic_id());
            comicItem.setName(comics.getTitle());

            String created = comics.getCreated();
            // drop the year prefix and the last three characters
            String date = created.substring(5 , comics.getCreated().length() - 3);
            comicItem.setDes(date);
            comicItem.setLikes(String.valueOf(comics.getLikes()));
            comicItem.setTitle_image(comics.getTitle_image());
            comicItem.setComics(comics);
            dataList.add(comicItem);

        }
        return dataList;
    }

    /**
     * Builds the full list in display order: a group header (only if there are groups), the group
     * rows, a comic header (only if there are comics), then the comic rows. Header rows carry
     * comic id 0 and group id "0". With 2 groups, 3 comics and comicCount 10, it returns 7 rows
     * headed "连载作品(2)" and "单篇作品(10)". If both lists are null or empty, it returns one placeholder
     * row with isNull true.
     */
    private List<ProductionData> sortAllData(List<ComicGroup> group_list ,  List<? extends Comics> comic_list) {
        List<ProductionData> dataList = new ArrayList<>();
        // A null list is skipped entirely; an empty list adds neither a header nor rows.
        if (group_list != null) {
            if (group_list.size() != 0) {
                //tag
                ProductionData groupTag = new ProductionData();
                groupTag.setComicId(0);
                groupTag.setGroupId("0");
                groupTag.setName("连载作品("+group_list.size()+")");
                dataList.add(groupTag);
            }
            for (ComicGroup comicGroup: group_list) {
                // group
                ProductionData groupItem = new ProductionData();
                groupItem.setGroupId(comicGroup.getId());
                groupItem.setName(comicGroup.getName());
                groupItem.setCount(String.valueOf(comicGroup.getCount()));
                groupItem.setLikes(comicGroup.getLikes());
                //状态
                groupItem.superbState = comicGroup.getStatus();
                groupItem.matchState = comicGroup.getMatch_rank();
                groupItem.setTitle_image(comicGroup.getTitle_image());
                dataList.add(groupItem);

            }
        }

        if (comic_list != null) {
            if (comic_list.size() != 0) {
                //tag
                ProductionData comicTag = new ProductionData();
                comicTag.setComicId(0);
                comicTag.setGroupId("0");
                comicTag.setName("单篇作品("+comicCount+")");
                dataList.add(comicTag);
            }
            for (Comics comics: comic_list) {
                //others
                ProductionData comicItem = new ProductionData();
                comicItem.setComicId(comics.getComic_id() == 0 ? comics.getId() : comics.getComic_id());
                comicItem.setName(comics.getTitle());
                String created = comics.getCreated();
                // characters 5 to 10 of the creation date
                String date = created.substring(5,10);
                comicItem.setDes(date);
                comicItem.setLikes(String.valueOf(comics.getLikes()));
                comicItem.setTitle_image(comics.getTitle_image());
                comicItem.setComics(comics);
                dataList.add(comicItem);
            }
        }


        if (dataList.size() == 0) {
            ProductionData emptyData = new ProductionData();
            emptyData.isNull = true;
            dataList.add(emptyData);
        }
        return dataList;
    }
}
