/*
 * Loads the DIY category page and shows it as a side index of column names next to a main list of
 * the columns themselves. onCreateView inflates the layout and registers for app messages, and
 * lazyLoad starts the request once the fragment is prepared and visible. The API callback then
 * either builds both lists through sortData and setListView or swaps in a retry widget. The
 * progress dialog, the request handle and the saved tag are shared by these steps. A failed
 * request or a cancelled dialog leads to the retry widget, and clicking it or receiving message 13
 * starts the load again.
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
import com.evneren.gugu.api.cloud.CategoryPageDiyApi;
import com.evneren.gugu.cloud.adapter.CloudIndexListAdapter;
import com.evneren.gugu.cloud.adapter.CloudMainListDiyAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.cloud.ColumnsInfo;
import com.evneren.gugu.json2model.cloud.IndexData;
import com.evneren.gugu.json2model.cloud.JMGeneralData;
import com.evneren.gugu.json2model.cloud.MainListData;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.elementshop.IndexListview;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class CloudDiyFragment extends BaseFragment implements
        CategoryPageDiyApi.ICategoryPageDiyApiCallBack,
        ComicLoadingWidget.OnLoadingAgainClickListener,
        DialogInterface.OnCancelListener, ReceiverUtils.MessageReceiver {
    /**
     * Root of fragment_general; showLoadingView casts it to FrameLayout, so that layout's root
     * must be one.
     */
    private View mView;
    public static final String PAGE_ID = "pageId";
    private IndexListview indexListview;
    private ComicLoadingWidget loadingWidget;
    // 获取网络请求句柄，用来取消请求
    private HttpHandler httpHandler;
    // 是否准备完毕，准备完毕进行加载
    private boolean isPrepare;
    /**
     * Index tag that was selected before a message-driven reload, kept until the next successful
     * load restores it.
     */
    private String tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_general, container, false);
        // Registered here and removed in onDestroyView, so onMessage only runs while the view
        // exists.
        ReceiverUtils.addReceiver(this);
        isPrepare = true;
        // initView must run before lazyLoad, because the load and its callbacks use indexListview.
        initView();
        lazyLoad();
        return mView;

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // If the fragment isn't visible yet, nothing is fetched here; a later lazyLoad call with
        // isVisible true does it. Clearing isPrepare stops further calls from fetching again for
        // this view.
        if (isPrepare && isVisible) {
            initData();
            isPrepare = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.removeReceiver(this);
    }

    private void initData() {
        TPUtil.startProgressDialog(getActivity().getString(R.string.cloud_loading_text), getActivity(), true);
        // The dialog's cancel listener is this fragment, so cancelling it lands in onCancel below.
        TPUtil.setProgressDialogCancleListener(this);
        CategoryPageDiyApi categoryPageDiyApi = new CategoryPageDiyApi(getActivity());
        // The handle is kept so that onCancel can abort this request.
        httpHandler = categoryPageDiyApi.categoryPageDiy(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        indexListview = (IndexListview) mView.findViewById(R.id.indexListview);
    }


    /**
     * json解析
     *
     * @param columns_info
     */
    private void sortData(List<ColumnsInfo> columns_info) {
        List<IndexData> indexDatas = new ArrayList<>();
        List<MainListData> mainListDatas = new ArrayList<>();
        // Each column becomes one index entry and one main-list entry at the same position, both
        // tagged with the column name. Columns "A" and "B" give index entries tagged "A" then "B"
        // and main entries in the same order. An empty column list gives two empty lists, which
        // are still installed.
        for (int i = 0; i < columns_info.size(); i++) {
            ColumnsInfo columnsInfo = columns_info.get(i);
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
        CloudMainListDiyAdapter mainListDiyAdapter = new CloudMainListDiyAdapter(getActivity(), mainListDatas);
        indexListview.setMainListView(mainListDatas, mainListDiyAdapter);
    }

    /**
     * 显示加载界面
     */
    private void showLoadingView() {
        // One widget is reused. It has to be removed before it is added again, since Android
        // refuses to add a View that already has a parent.
        if (loadingWidget == null) {
            loadingWidget = new ComicLoadingWidget(getActivity());
        }
        ((FrameLayout) mView).addView(loadingWidget);
        loadingWidget.setOnLoadingAgainClickListener(this);
    }

    @Override
    public void onCategoryPageDiyApiSucceed(JMGeneralData.GeneralData generalData) {
        // 关闭进度条
        TPUtil.stopProgressDialog(getActivity());
        // indexListview初始化
        sortData(generalData.getColumns_info());
        // 如果tag不为空，恢复之前选中的tag
        if (tag != null) {
            // Runs only after sortData has installed the new lists, so the saved tag is applied to
            // the fresh index. Clearing it keeps later loads from jumping back to it.
            indexListview.setIndexTag(tag);
            tag = null;
        }
    }

    /**
     * A network failure closes the dialog and offers the retry widget instead of the lists.
     */
    @Override
    public void onCategoryPageDiyApiNetworkError() {
        TPUtil.stopProgressDialog(getActivity());
        showLoadingView();
    }

    /**
     * A service failure is handled the same way as a network failure.
     */
    @Override
    public void onCategoryPageDiyApiServiceError() {
        TPUtil.stopProgressDialog(getActivity());
        showLoadingView();
    }

    @Override
    public void onLoadingAgainClick(View view) {
        // Removing the widget first lets showLoadingView add it again if this retry fails too.
        if (loadingWidget != null) {
            ((FrameLayout) mView).removeView(loadingWidget);
        }
        initData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 请求进程取消时间处理
        httpHandler.cancel();
        // Once the request is aborted, the retry widget is the way to load again.
        showLoadingView();
    }

    @Override
    public void onMessage(int messageConstant, Bundle bundle) {
        // Only message 13 triggers a reload; every other message is ignored.
        if (messageConstant == 13) {
            // The current selection is saved before the lists are rebuilt, so
            // onCategoryPageDiyApiSucceed can restore it.
            tag = indexListview.getCurrentTag();
            CreateUtils.trace(this, "onMessage() tag = " + tag);
            if (loadingWidget != null) {
                ((FrameLayout) mView).removeView(loadingWidget);
            }
            initData();
        }
    }
}
