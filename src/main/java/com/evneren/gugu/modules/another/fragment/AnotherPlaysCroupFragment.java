/*
 * Reuses the parent fragment's layout, adapter and loading widget to list a user's drama groups
 * and single dramas. Its onRequest, reached from the parent's fetchData and retry listener, sends
 * AnotherApi's person page request. The answer comes back as an AnotherEvent on the default
 * EventBus, and onResult either rebuilds the list or shows the loading widget's error state. The
 * fragment is registered on the bus only between onStart and onStop, so results posted outside
 * that window do not reach it.
 */
package com.evneren.gugu.modules.another.fragment;

import com.evneren.lib.app.ContextProxy;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.common.model.ProductionData;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.adapter.AnotherProductionRecyclerAdapter;
import com.evneren.gugu.modules.another.api.AnotherApi;
import com.evneren.gugu.modules.another.domain.AnotherPersonPageList;
import com.evneren.gugu.modules.another.event.AnotherEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AnotherPlaysCroupFragment extends AnotherComicGroupFragment{

    private AnotherApi api;

    /**
     * Only the user id is stored; no comic count is put, so the inherited comicCount reads 0, and
     * this class takes its header counts from the response instead.
     */
    public static AnotherPlaysCroupFragment newInstance(String user_id) {

        AnotherPlaysCroupFragment fragment = new AnotherPlaysCroupFragment();

        Bundle args = new Bundle();

        args.putString("user_id", user_id);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Each registration here must be matched by the unregister in onStop, because EventBus rejects
     * registering the same subscriber twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the parent's listeners: group rows open the drama collection by group id, and
     * single rows open the H5 drama page by the comic id parsed in sortAllData.
     */
    @Override
    protected void onClickItem() {
        adapter.setOnItemClickListener(new AnotherProductionRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onGroupItem(ProductionData itemData, int position) {
                UmengTrackUtils.track(UMActionId.UM_20171030_12);
                //进入剧集合集
                DramaSerialsActivity.openDetail(getContext(), String.valueOf(itemData.getGroupId()));
            }

            @Override
            public void onComicItem(ProductionData itemData, int position) {
                UmengTrackUtils.track(UMActionId.UM_20171030_13);
                H5PlaysActivity.readDramaByID(new ContextProxy(getContext()), String.valueOf(itemData.getComicId()));
            }
        });
    }

    /**
     * Lazily creates AnotherApi with a null context and reuses it; the result does not return here
     * but arrives through onResult.
     */
    @Override
    public void onRequest() {
        if (api == null) {
            api = new AnotherApi(null);
        }
        api.getPersonPageListRequest(mUserId);
    }
    /**
     * Every AnotherEvent reaches this method, so it filters on type before casting data. On
     * success the adapter is cleared and refilled; on failure the error state lets the user retry
     * through onRequest.
     */
    @Subscribe
    public void onResult(AnotherEvent event) {
        if (event.type.equals(AnotherApi .GET_PERSON_PAGE_LIST)) {
            if (event.action) {
                mLoadingWidget.setVisibility(View.GONE);
                AnotherPersonPageList val = (AnotherPersonPageList) event.data;
                adapter.clear();
                adapter.addAll(sortAllData(val));
            } else {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1 , 0, 0);
            }
        }
    }

    /**
     * A private method with the same name as the parent's private sortAllData, so it does not
     * override it. Rows follow the parent's layout, but header counts come from group_num and
     * drama_num as sent, e.g. "剧集作品(5)" even if fewer groups are listed. Drama rows use mtime
     * unchanged as their description and carry no Comics object.
     */
    private List<ProductionData> sortAllData(AnotherPersonPageList data) {
        List<ProductionData> dataList = new ArrayList<>();
        List<AnotherPersonPageList.GroupList> group_list = data.group_list;
        List<AnotherPersonPageList.DramaList> comic_list = data.drama_list;

        if (group_list != null) {
            if (group_list.size() != 0) {
                //tag
                ProductionData groupTag = new ProductionData();
                groupTag.setComicId(0);
                groupTag.setGroupId("0");
                groupTag.setName("剧集作品("+data.group_num+")");
                dataList.add(groupTag);
            }
            for (AnotherPersonPageList.GroupList comicGroup: group_list) {
                // group
                ProductionData groupItem = new ProductionData();
                groupItem.setGroupId(comicGroup.group_id);
                groupItem.setName(comicGroup.title);
                groupItem.setCount(comicGroup.drama_num);
                groupItem.setLikes(comicGroup.like_num);
                groupItem.setTitle_image(comicGroup.title_image);
                // has_featured feeds superbState; matchState keeps its default here.
                groupItem.superbState = comicGroup.has_featured;
                dataList.add(groupItem);
            }
        }

        if (comic_list != null) {
            if (comic_list.size() != 0) {
                //tag
                ProductionData comicTag = new ProductionData();
                comicTag.setComicId(0);
                comicTag.setGroupId("0");
                comicTag.setName("漫剧作品("+data.drama_num+")");
                dataList.add(comicTag);
            }
            for (AnotherPersonPageList.DramaList comics: comic_list) {
                //others
                ProductionData comicItem = new ProductionData();
                // drama_id arrives as a String while the row's comic id is an int, so it is parsed
                // here; onComicItem turns it back into a String when opening the page.
                comicItem.setComicId(TypeParseUtil.parseInt(comics.drama_id));
                comicItem.setName(comics.title);
                comicItem.setDes(comics.mtime);
                comicItem.setLikes(comics.like_num);
                comicItem.setTitle_image(comics.title_image);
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
