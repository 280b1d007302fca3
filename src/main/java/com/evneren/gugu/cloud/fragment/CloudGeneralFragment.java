/*
 * Loads one numbered category page and shows it as a side index of column names next to a main
 * list of the columns. The pager adapter creates it with a pageId argument; initData reads that
 * value as categoryId, opens a progress dialog and requests the page. The API callback then either
 * builds the lists through sortData and setListView or shows a retry widget. lazyLoad runs
 * initData once per created view, when the fragment is prepared and visible. The retry widget,
 * onReload and a cancelled dialog all lead back to initData, and scrolling the main list reports
 * the same categoryId.
 */
package com.evneren.gugu.cloud.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lidroid.xutils.http.HttpHandler;
import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.CategoryPageStaticApi;
import com.evneren.gugu.cloud.adapter.CloudIndexListAdapter;
import com.evneren.gugu.cloud.adapter.CloudMainListAdapter;
import com.evneren.gugu.cloud.view.CloudReloadView;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.cloud.ColumnsInfo;
import com.evneren.gugu.json2model.cloud.IndexData;
import com.evneren.gugu.json2model.cloud.JMGeneralData;
import com.evneren.gugu.json2model.cloud.MainListData;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.elementshop.IndexListview;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CloudGeneralFragment extends BaseFragment implements
        CategoryPageStaticApi.ICategoryPageStaticApiCallBack,
        CloudReloadView.OnReloadListener,
        ComicLoadingWidget.OnLoadingAgainClickListener,
        DialogInterface.OnCancelListener,
        IndexListview.OnMainListviewScrollListener {
    /**
     * Argument key for the page number; CloudShopViewPagerAdapter writes it and initData reads it.
     */
    public static final String PAGE_ID = "pageId";
    private View mView;
    private IndexListview indexListview;
    private ComicLoadingWidget loadingWidget;
    /* http请求句柄 **/
    private HttpHandler httpHandler;
    /**
     * Read again from the arguments on every initData and reused by onScroll.
     */
    private int categoryId;
    /** 计时器，请求成功后取消 **/
    private Timer timer;
    /** 是否准备完毕，准备完毕进行加载 **/
    private boolean isPrepare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_general, container, false);
        isPrepare = true;
        // initView has to run before lazyLoad. It finds indexListview and creates the timer that
        // the success callback cancels.
        initView();
        lazyLoad();
        return mView;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // A load is deferred until a lazyLoad call sees the fragment visible. Clearing isPrepare
        // keeps later calls from fetching again.
        if (isPrepare && isVisible) {
            initData();
            isPrepare = false;
        }
    }

    private void initData() {
        // Without arguments no dialog opens and no request is made; the case is only traced.
        if (getArguments()==null){
            CreateUtils.trace(this,"initData() getArguments == null");
        }else{
            // A Bundle returns 0 for an absent int key. A fragment created for page 3 requests
            // category 3.
            categoryId = getArguments().getInt(PAGE_ID);
            TPUtil.startProgressDialog(getActivity().getString(R.string.cloud_loading_text), getActivity(), true);
            TPUtil.setProgressDialogCancleListener(this);
            CategoryPageStaticApi categoryPageStaticApi = new CategoryPageStaticApi(getActivity());
            // The handle is kept so that onCancel can abort this request.
            httpHandler = categoryPageStaticApi.categoryPageStatic(categoryId,this);

        }

    }



    /**
     * 初始化控件
     */
    private void initView() {
        indexListview = (IndexListview) mView.findViewById(R.id.indexListview);
        // A fresh Timer is created for each view. It is cancelled on success and in onDestroyView.
        timer = new Timer();
    }


    /**
     * json解析
     *
     * @param columnsInfos
     */
    private void sortData(List<ColumnsInfo> columnsInfos) {
        List<IndexData> indexDatas = new ArrayList<>();
        List<MainListData> mainListDatas = new ArrayList<>();
        // Each column yields an index entry and a main-list entry at the same position, both
        // tagged with the column name. Two columns "A" and "B" give two entries in each list, in
        // that order. An empty list still installs two empty lists.
        for (int i = 0; i < columnsInfos.size(); i++) {
            ColumnsInfo columnsInfo = columnsInfos.get(i);
            // 创建indexData和mainListData
            IndexData indexData = new IndexData();
            MainListData mainListData = new MainListData();
            // 写入indexData数据
            indexData.setTag(columnsInfo.getName());
            indexData.setName(columnsInfo.getName());
            // indexData加入List
            indexDatas.add(indexData);
            // 写入机构json类
            mainListData.setColumnsInfo(columnsInfo);
            mainListData.setTag(columnsInfo.getName());
            mainListDatas.add(mainListData);
        }
        setListView(indexDatas, mainListDatas);
    }

    /**
     * 设置listview
     *
     * @param indexDatas
     * @param mainListDatas
     */
    private void setListView(List<IndexData> indexDatas, List<MainListData> mainListDatas) {
        // The index pane is 72 dp wide, converted to pixels for the screen density.
        indexListview.setIndexListWidth(ScreenUtil.dpToPx(72.0F));
        CloudIndexListAdapter indexListAdapter = new CloudIndexListAdapter(getActivity(), indexDatas);
        indexListview.setIndexListView(indexDatas, indexListAdapter);
        CloudMainListAdapter mainListAdapter = new CloudMainListAdapter(getActivity(), mainListDatas);
        indexListview.setMainListView(mainListDatas, mainListAdapter);
        // Registering here means scroll reports start only once data has been shown.
        indexListview.setOnMainListviewScrollListener(this);
    }


    /**
     * 隐藏重新加载按钮
     */
    private void hideReload() {
        // Makes the index list visible before the new data is installed into it.
        indexListview.setVisibility(View.VISIBLE);

    }

    /**
     * 显示加载界面
     */
    private void showLoadingView() {
        // The widget is created once and reused. It must be removed before being added again,
        // since Android refuses a View that already has a parent.
        if (loadingWidget == null) {
            loadingWidget = new ComicLoadingWidget(getActivity());
        }
        ((FrameLayout) mView).addView(loadingWidget);
        loadingWidget.setOnLoadingAgainClickListener(this);
    }

    @Override
    public void onCategoryPageStaticSucceed(JMGeneralData.GeneralData generalData) {
        // 关闭进度条
        TPUtil.stopProgressDialog(getActivity());
        // The timer is null once onDestroyView has run, so a late response skips the cancel.
        if (timer != null) {
            timer.cancel();
        }
        // 隐藏重新获取按钮
        hideReload();
        // json数据解析
        sortData(generalData.getColumns_info());

    }

    /**
     * A network failure closes the dialog and shows the retry widget instead of the lists.
     */
    @Override
    public void onCategoryPageStaticNetworkError() {
        // 关闭进度条
        TPUtil.stopProgressDialog(getActivity());
        // 显示重新获取按钮
        showLoadingView();
    }

    /**
     * A service failure is handled the same way as a network failure.
     */
    @Override
    public void onCategoryPageStaticServiceError() {
        // 关闭进度条
        TPUtil.stopProgressDialog(getActivity());
        // 显示重新获取按钮
        showLoadingView();
    }

    /**
     * Reruns the whole load, including re-reading categoryId from the arguments.
     */
    @Override
    public void onReload() {
        initData();
    }

    @Override
    public void onLoadingAgainClick(View view) {
        // Removing the widget first lets showLoadingView add it again if the retry fails.
        if (loadingWidget != null) {
            ((FrameLayout) mView).removeView(loadingWidget);
        }
        initData();
    }

    /**
     * Aborts the pending request through the kept handle, then offers the retry widget.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // 请求进程取消时间处理
        httpHandler.cancel();
        // 显示界面
        showLoadingView();
    }

    /**
     * Called through the listener set in setListView. It passes categoryId to
     * CreateUmengUtil.scrollList, so the value is whatever initData last read.
     */
    @Override
    public void onScroll() {
        CreateUmengUtil.scrollList(categoryId);
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before super.onDestroyView ends the view. Nulling it lets the
        // success callback's null check skip it afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }
}
