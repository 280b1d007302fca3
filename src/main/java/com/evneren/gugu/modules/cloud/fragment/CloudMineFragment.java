/*
 * Shows the user's own cloud-shop packages grouped by column, as an index list of column names and
 * a main list of rows under them. getInstance stores the block size in the arguments, and initData
 * reads it to request the package columns. sortData flattens the reply and setListView binds both
 * adapters. lazyLoad gates loading on isPrepare and the inherited isVisible flag. setBockSize and
 * setRefresh re-arm that gate, and onLoadingAgain retries directly.
 */
package com.evneren.gugu.modules.cloud.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.elementshop.IndicatorListView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.cloud.adapter.AllTypeAdapter;
import com.evneren.gugu.modules.cloud.adapter.CloudIndexListAdapter;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.domain.ColumnsInfo;
import com.evneren.gugu.modules.cloud.domain.IndexData;
import com.evneren.gugu.modules.cloud.domain.MainListData;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudMineFragment extends BaseFragment implements OnLoadingAgainListener {
    private View vRoot;
    private IndicatorListView ilvContent;
    private ComicLoadingWidget clwLoading;
    private boolean isPrepare;
    /**
     * When non-null, it is passed to ilvContent.setIndexTag after the next non-empty load and then
     * cleared, so it affects one load only.
     */
    private String tag;

    public static CloudMineFragment getInstance() {
        // Uses block size "1", the same fallback initData applies to an empty stored value.
        return getInstance("1");
    }

    public static CloudMineFragment getInstance(String block_size) {
        CloudMineFragment fragment = new CloudMineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_block_size", block_size);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_general, container, false);
        // isPrepare is set before lazyLoad so that creation while visible issues the first
        // request. initView comes first because the callbacks use clwLoading and ilvContent.
        isPrepare = true;
        initView();
        lazyLoad();
        return vRoot;
    }

    //懒加载
    @Override
    protected void lazyLoad() {
        //首先isPrepare为true的情况下，判断是否可见
        if (isPrepare && isVisible) {
            // Clearing isPrepare after the request makes repeat calls no-ops until setRefresh or a
            // new view re-arms it.
            initData();
            //赋值数据完成，重置为false
            isPrepare = false;
        }
    }

    private void initData() {
        // Reads the block size from the bundle written by getInstance and falls back to "1" when
        // it is null or empty.
        String block_size = getArguments().getString("extra_block_size");
        if (TextUtils.isEmpty(block_size)){
            block_size="1";
        }
        CloudShopApi.getCloudShopMyPackage(block_size,new SingleListTypeCallback<List<ColumnsInfo>>(getActivity(), null) {
            @Override
            protected void onStart() {
                clwLoading.setComicLoading(0, 0, 0);
                clwLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<ColumnsInfo> data) {
                CreateUtils.trace(CloudMineFragment.this, "onMyPackageSucceed() data.size() = " + data);
                // A null or empty reply leaves the lists as they were and switches the loader to
                // state 2. A failure uses state 1.
                if (data != null&&data.size()>0) {
                    sortData(data);
                    // Applied after sortData has bound the new lists, so setIndexTag works on the
                    // fresh index.
                    if (tag!=null) {
                        ilvContent.setIndexTag(tag);
                        tag=null;
                    }
                    clwLoading.setVisibility(View.GONE);
                } else
                    clwLoading.setComicLoading(2, 0, 0);
            }

            @Override
            public void onFail(String msg) {
                clwLoading.setComicLoading(1, 0, 0);
            }
        });
    }

    private void initView() {
        ilvContent = (IndicatorListView) vRoot.findViewById(R.id.ilv_content);
        clwLoading = (ComicLoadingWidget) vRoot.findViewById(R.id.clw_loading);
        clwLoading.setOnLoadingAgainClickListener(this);
    }


    private void setListView(List<IndexData> indexDataList, List<MainListData> mainListDataList) {
        // The index column here is 60 dp wide, narrower than the 72 dp on the category pages.
        ilvContent.setIndexListWidth(ScreenUtil.dpToPx(60));
        CloudIndexListAdapter indexLisetAdapter = new CloudIndexListAdapter(getActivity(), indexDataList);
        ilvContent.setIndexListView(indexDataList, indexLisetAdapter);
        //设置第一个main list的代码
        AllTypeAdapter mainLisetAdapter = new AllTypeAdapter(getActivity(), mainListDataList);
        // No locate step follows. Positioning on this page comes only from the one-shot tag in
        // initData.
        ilvContent.setMainListView(mainListDataList, mainLisetAdapter);
    }

    /**
     * Builds the index and main lists as the category pages do, with two differences. It skips any
     * column whose id parses to 6. It gives a column with a null or empty package list one extra
     * row flagged isEmpty. For A with no packages and B with two, the index is [A, B] and the main
     * list is A, A-empty, B, B1, B2. Index entries here carry no column id.
     */
    private void sortData(List<ColumnsInfo> data) {
        List<IndexData> indexDataList = new ArrayList<>();
        List<MainListData> mainListDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ColumnsInfo model = data.get(i);
            if (TypeParseUtil.parseInt(model.getId())==6){
                continue;
            }
            IndexData indexData = new IndexData();
            MainListData mainListData = new MainListData();
            indexData.setTag(model.getName());
            indexData.setName(model.getName());
            indexDataList.add(indexData);

            mainListData.setTag(model.getName());
            mainListDataList.add(mainListData);

            List<PackageList> package_list = data.get(i).getPackage_list();
            if (package_list==null||package_list.size()==0){
                MainListData listData = new MainListData();
                listData.setTag(model.getName());
                listData.setIsEmpty(true);
                mainListDataList.add(listData);
            }
            if (package_list!=null&&package_list.size()!=0) {
                for (int j = 0; j < package_list.size(); j++) {
                    MainListData data1 = new MainListData();
                    data1.setTag(model.getName());
                    data1.setPackageList(package_list.get(j));
                    mainListDataList.add(data1);
                }
            }
        }
        CreateUtils.trace(this, "onMyPackageSucceed() mainListDataList.size() = " + mainListDataList.size());
        setListView(indexDataList, mainListDataList);
    }

    //加载失败-重新加载监听
    @Override
    public void onLoadingAgain(View v) {
        // Calls initData directly and goes around isPrepare, so a retry after a failure always
        // requests again.
        initData();
    }

    /**
     * Reloads only for a non-empty block size that differs from the stored one. Repeating the same
     * value or passing an empty one leaves the page as it is.
     */
    public void setBockSize(String block_size) {
        if (!TextUtils.isEmpty(block_size) && !block_size.equals(getArguments().getString("extra_block_size"))){
            getArguments().putString("extra_block_size", block_size);
            setRefresh();
        }
    }

    /**
     * Re-arms the lazy-load gate. A hidden fragment reloads on its next lazyLoad call instead.
     */
    public void setRefresh() {
        isPrepare = true;
        if (isVisible)
            lazyLoad();
    }

}
