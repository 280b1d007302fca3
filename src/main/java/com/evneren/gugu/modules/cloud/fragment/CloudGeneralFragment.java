/*
 * Shows one category page of the cloud shop as an index list of column names and a main list of
 * each column's packages. The page, tab and column ids and a block size are kept in the fragment
 * arguments: getInstance writes them, and initData reads them to request the columns. sortData
 * flattens the reply, and setListView binds both adapters and may scroll to a requested column.
 * Loading goes through lazyLoad, gated by isPrepare and the inherited isVisible flag. setParams
 * and setRefresh re-arm that gate so the page reloads with new arguments.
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

import java.util.ArrayList;
import java.util.List;

public class CloudGeneralFragment extends BaseFragment implements OnLoadingAgainListener {
    private View vRoot;
    private IndicatorListView ilvContent;
    private ComicLoadingWidget clwLoading;
    /**
     * True from view creation or setRefresh until lazyLoad issues a request, so a visible fragment
     * requests only once per set of arguments.
     */
    private boolean isPrepare;
    /**
     * Filled from extra_page_id in initData, not from the tab id stored under extra_category_id.
     */
    private int categoryId;

    /**
     * Uses block size "1", the same value initData falls back to when the stored one is empty.
     */
    public static CloudGeneralFragment getInstance(int pageId, int tabId, int columnId) {
        return getInstance(pageId, tabId, columnId,"1");
    }

    /**
     * tabId is stored as extra_category_id. setListView jumps to columnId only when tabId equals
     * pageId, so a caller passes the same id twice to open a column on this page.
     */
    public static CloudGeneralFragment getInstance(int pageId, int tabId, int columnId, String block_size) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_page_id", pageId);
        bundle.putInt("extra_category_id", tabId);
        bundle.putInt("extra_column_id", columnId);
        bundle.putString("extra_block_size", block_size);
        CloudGeneralFragment fragment = new CloudGeneralFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(R.layout.fragment_general, container, false);
        // initView runs before lazyLoad because the request callbacks write to clwLoading and bind
        // into ilvContent.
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
            // isPrepare is cleared right after the request is issued, so later calls do nothing
            // until setRefresh or a new view re-arms it. onLoadingAgain goes around this gate.
            initData();
            //赋值数据完成，重置为false
            isPrepare = false;
        }
    }

    private void initData() {
        // -10 marks a missing page id. Without a page id nothing is requested and the loader keeps
        // its current state.
        if (getArguments() == null || getArguments().getInt("extra_page_id",-10) == -10) {
            CreateUtils.trace(this, "initData() getArguments == null");
            return;
        }
        categoryId = getArguments().getInt("extra_page_id");
        String block_size = getArguments().getString("extra_block_size");
        if (TextUtils.isEmpty(block_size)){
            block_size="1";
        }
        // onStart shows the loader. On success it is either hidden after a non-empty list is bound
        // or set to state 2 for a null or empty reply. A failure sets state 1.
        CloudShopApi.getCloudShopCategoryDataList(categoryId,block_size,new SingleListTypeCallback<List<ColumnsInfo>>(getActivity(), null) {
            @Override
            protected void onStart() {
                clwLoading.setComicLoading(0,0,0);
                clwLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<ColumnsInfo> data) {
                if (data != null&&data.size()>0) {
                    sortData(data);
                    clwLoading.setVisibility(View.GONE);
                } else
                    clwLoading.setComicLoading(2,0,0);
            }

            @Override
            public void onFail(String msg) {
                clwLoading.setComicLoading(1,0,0);
            }
        });
    }

    private void initView() {
        ilvContent = (IndicatorListView) vRoot.findViewById(R.id.ilv_content);
        clwLoading = (ComicLoadingWidget) vRoot.findViewById(R.id.clw_loading);
        clwLoading.setOnLoadingAgainClickListener(this);
    }

    /**
     * Flattens the columns into two lists. The index list gets one IndexData per column. The main
     * list gets a tag-only header row per column, then one row per package, all tagged with the
     * column name. For column A with two packages and B with one, the index is [A, B] and the main
     * list is A, A1, A2, B, B1. Each column id must parse as an int, or Integer.parseInt throws,
     * and each column must carry a package list, since its size is read directly.
     */
    private void sortData(List<ColumnsInfo> data) {
        List<IndexData> indexDataList = new ArrayList<>();
        List<MainListData> mainListDataList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ColumnsInfo model = data.get(i);
            IndexData indexData = new IndexData();
            MainListData mainListData = new MainListData();
            indexData.setTag(model.getName());
            indexData.setName(model.getName());
            indexData.setColumns_id(Integer.parseInt(model.getId()));
            indexDataList.add(indexData);

            mainListData.setTag(model.getName());
            mainListDataList.add(mainListData);

            List<PackageList> package_list = data.get(i).getPackage_list();
            for (int j = 0; j < package_list.size(); j++) {
                PackageList packageList = package_list.get(j);
                CreateUtils.trace(this, "sortData() package_list = " + packageList.getName());
                MainListData data1 = new MainListData();
                data1.setPackageList(packageList);
                data1.setTag(model.getName());
                mainListDataList.add(data1);
            }
        }
        CreateUtils.trace(this, "sortData() mainListDatas = " + mainListDataList.toString());
        setListView(indexDataList, mainListDataList);
    }

    private void setListView(List<IndexData> indexDataList, List<MainListData> mainListDataList) {
        // The index column is 72 dp wide, converted to pixels.
        ilvContent.setIndexListWidth(ScreenUtil.dpToPx(72));
        CloudIndexListAdapter indexLisetAdapter = new CloudIndexListAdapter(getActivity(), indexDataList);
        ilvContent.setIndexListView(indexDataList, indexLisetAdapter);
        //设置第一个main list的代码
        AllTypeAdapter mainLisetAdapter = new AllTypeAdapter(getActivity(), mainListDataList);
        mainLisetAdapter.setListView(ilvContent.getMainListView());
        ilvContent.setMainListView(mainListDataList, mainLisetAdapter);

        // Locates a column only when a column id was supplied and the stored tab id equals this
        // page id. With page 4, tab 4 and column 12 it scrolls to the index entry whose columns_id
        // is 12. With tab 5 on page 4 it stays at the top.
        if (getArguments() != null &&
                getArguments().getInt("extra_category_id",-10) != -10&&
                getArguments().getInt("extra_column_id",-1) != -1&&
                getArguments().getInt("extra_category_id",-10) == getArguments().getInt("extra_page_id",-10))
        {
            int index = positionByColumn(indexDataList, getArguments().getInt("extra_column_id",-1));
            ilvContent.setLocatePosition(index);
        }
    }
    /**
     * Returns the position of the first entry whose columns_id equals column, or 0 when none match
     * or the list is empty. For ids [3, 7, 9], column 7 gives 1 and column 5 gives 0.
     */
    private int positionByColumn(List<IndexData> indexDataList,int column){
        int i = 0;
        for (int j = 0; j < indexDataList.size(); j++) {
            if (indexDataList.get(j).getColumns_id()==column){
                i = j;
                break;
            }
        }
        return i;
    }
    //加载失败-重新加载监听
    @Override
    public void onLoadingAgain(View v) {
        // Calls initData directly, so a retry requests again even though isPrepare is already
        // false.
        initData();
    }

    /**
     * A non-empty block size that differs from the stored one stores all three values and reloads.
     * Otherwise it reloads only when this page was opened on its own tab and the column changed.
     * For example, with stored page 4, tab 4 and column 10 and the same block size, columns_id 12
     * reloads and 10 does nothing. The arguments must exist when this is called.
     */
    public void setParams( String block_size,int category_id, int columns_id) {
        if (!TextUtils.isEmpty(block_size) && !block_size.equals(getArguments().getString("extra_block_size"))){
            getArguments().putInt("extra_category_id", category_id);
            getArguments().putInt("extra_column_id", columns_id);
            getArguments().putString("extra_block_size", block_size);
            setRefresh();
            return;
        }
        if (getArguments().getInt("extra_page_id",-10) != -10 &&
                getArguments().getInt("extra_page_id",-10) == getArguments().getInt("extra_category_id",-1) &&
                getArguments().getInt("extra_column_id",-1) != columns_id) {
            getArguments().putInt("extra_category_id", category_id);
            getArguments().putInt("extra_column_id", columns_id);
            getArguments().putString("extra_block_size", block_size);
            setRefresh();
        }
    }

    /**
     * Re-arms the lazy-load gate. When hidden, the reload waits for the next lazyLoad call.
     */
    public void setRefresh() {
        isPrepare = true;
        if (isVisible)
            lazyLoad();
    }
}
