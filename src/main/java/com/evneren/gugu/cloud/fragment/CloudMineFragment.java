/*
 * Loads a column list through MyPackageApi and shows it as a narrower side index beside a main
 * list built by CloudMineMainListAdapter. onCreateView registers for app messages, prepares the
 * view and the API object, and lets lazyLoad start the request once the fragment is visible. The
 * success callback builds both lists in sortData and restores any tag saved before a reload.
 * Failures and a cancelled dialog show a retry widget. Message 15 saves the current index tag and
 * reloads, and the shared fields carry that tag, the request handle and the widget between these
 * steps.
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
import com.evneren.gugu.api.cloud.MyPackageApi;
import com.evneren.gugu.cloud.adapter.CloudIndexListAdapter;
import com.evneren.gugu.cloud.adapter.CloudMineMainListAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.json2model.cloud.ColumnsInfo;
import com.evneren.gugu.json2model.cloud.IndexData;
import com.evneren.gugu.json2model.cloud.MainListData;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.elementshop.IndexListview;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class CloudMineFragment extends BaseFragment implements
        MyPackageApi.IMyPackageApiCallback,
        ComicLoadingWidget.OnLoadingAgainClickListener,
        DialogInterface.OnCancelListener, ReceiverUtils.MessageReceiver {

    private View mView;
    // 控件indexListview
    private IndexListview indexListview;
    private ComicLoadingWidget loadingWidget;
    // 是否准备完毕，准备完毕进行加载
    private boolean isPrepare;
    // 进程句柄
    private HttpHandler httpHandler;
    /**
     * Created once in initView and reused for every load, including message-driven reloads.
     */
    private MyPackageApi myPackageApi;
    /**
     * Index tag saved by onMessage and cleared once a successful load has restored it.
     */
    private String tag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_general, container, false);
        // Registered here and removed in onDestroyView, so onMessage only runs while the view
        // exists.
        ReceiverUtils.addReceiver(this);
        isPrepare = true;
        // initView must come first, because it creates myPackageApi, which initData calls.
        initView();
        lazyLoad();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // A load waits until a lazyLoad call sees the fragment visible. Clearing isPrepare keeps
        // later calls from fetching again.
        if (isPrepare && isVisible) {
            initData();
            isPrepare = false;
        }
    }

    private void initData() {
        TPUtil.startProgressDialog(getActivity().getString(R.string.cloud_loading_text), getActivity(), false);
        // The dialog's cancel listener is this fragment, so a cancel reaches onCancel.
        TPUtil.setProgressDialogCancleListener(this);
        // The handle is kept so that onCancel can abort the request.
        httpHandler = myPackageApi.myPackage(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        indexListview = (IndexListview) mView.findViewById(R.id.indexListview);
        myPackageApi = new MyPackageApi(getActivity());
    }


    /**
     * 设置IndexListView
     *
     * @param indexDatas      indexData类
     * @param mineMainListData MainListData类
     */
    private void setListView(List<IndexData> indexDatas, List<MainListData> mineMainListData) {
        // The index pane here is 60 dp wide, narrower than the 72 dp used by the category
        // fragments.
        indexListview.setIndexListWidth(ScreenUtil.dpToPx(60.0F));
        CloudIndexListAdapter indexListAdapter = new CloudIndexListAdapter(getActivity(), indexDatas);
        indexListview.setIndexListView(indexDatas, indexListAdapter);
        CloudMineMainListAdapter mainListAdapter = new CloudMineMainListAdapter(getActivity(), mineMainListData);
        indexListview.setMainListView(mineMainListData, mainListAdapter);
    }

    /**
     * json解析
     *
     * @param columns_info
     */
    private void sortData(List<ColumnsInfo> columns_info) {
        List<IndexData> indexDatas = new ArrayList<>();
        List<MainListData> mainListDatas = new ArrayList<>();
        // Each column gives an index entry and a main-list entry at the same position, both tagged
        // with its name. For instance, two columns give two entries per list, in the same order.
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
        CreateUtils.trace(this, "onMyPackageSucceed() mainListDatas.size() = " + mainListDatas.size());
        setListView(indexDatas, mainListDatas);
    }

    /**
     * 显示加载界面
     */
    private void showLoadingView() {
        // One widget is reused. It is removed before each retry because Android refuses to add a
        // View that already has a parent.
        if (loadingWidget == null) {
            loadingWidget = new ComicLoadingWidget(getActivity());
        }
        ((FrameLayout) mView).addView(loadingWidget);
        loadingWidget.setOnLoadingAgainClickListener(this);
    }

    @Override
    public void onMyPackageSucceed(List<ColumnsInfo> columns_info) {
        // 停止加载
        TPUtil.stopProgressDialog(getActivity());
        CreateUtils.trace(this, "onMyPackageSucceed() data.size() = " + columns_info);
        // json解析
        sortData(columns_info);
        // 如果tag不为空，恢复之前选中的tag
        if (tag != null) {
            // Runs after sortData so the tag applies to the fresh index. Clearing it stops later
            // loads from restoring it again.
            indexListview.setIndexTag(tag);
            tag = null;
        }

    }

    /**
     * A network failure closes the dialog and shows the retry widget instead of the lists.
     */
    @Override
    public void onMyPackageNetworkError() {
        // 关闭加载动画
        TPUtil.stopProgressDialog(getActivity());
        // 显示重新加载按钮
        showLoadingView();
    }

    /**
     * A service failure is handled the same way as a network failure.
     */
    @Override
    public void onMyPackageServiceError() {
        // 关闭加载动画
        TPUtil.stopProgressDialog(getActivity());
        // 显示重新加载按钮
        showLoadingView();
    }

    @Override
    public void onLoadingAgainClick(View view) {
        // Removing the widget first lets showLoadingView add it again if this retry also fails.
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

    @Override
    public void onMessage(int messageConstant, Bundle bundle) {
        // Only message 15 triggers a reload; every other message is ignored.
        if (messageConstant == 15) {
            // The current selection is saved before the lists are rebuilt, so onMyPackageSucceed
            // can restore it.
            tag = indexListview.getCurrentTag();
            if (loadingWidget != null) {
                ((FrameLayout) mView).removeView(loadingWidget);
            }
            initData();
        }
    }
}
