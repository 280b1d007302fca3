/*
 * Shows a pull-to-refresh list of comics for the ID passed in the fragment arguments, with a
 * header image taken from each response. onCreateView builds the view once and keeps it, and
 * init() wires the header and both refresh directions, then requests page 1. Pull-down resets to
 * page 1 and clears the list, while pull-up moves to the next page; both send the request through
 * NewComerPhotoApi, whose success or failure callback comes back to this fragment. _page and
 * newComerList are shared between the request methods and the callbacks, so each page that loads
 * is appended to the same list the adapter is built from.
 */
package com.evneren.gugu.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.NewComerPhotoAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.NewComerPhotoApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.json2model.JMNewComerPhotoListData;
import com.evneren.gugu.model.NewComerInfo;
import com.evneren.gugu.model.NewComerPhotoData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新看照片界面
 */

public class NewComerPhotoFragment extends BaseFragment implements
        NewComerPhotoApi.INewComerPhotoApiCallback,
        PullToRefreshBase.OnRefreshListener2,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener{
    private View _mView;
    private PullToRefreshListView lv_newcomer_photo;
    private NewComerPhotoApi _newComerPhotoApi;
    private PullToRefreshUtil _pullToRefreshUtil;
    private String _pagesize;
    private int _page;
    private String _id;
    /**
     * Holds comics from every page loaded so far; only a pull-down clears it, so page 2 and later
     * are appended after page 1.
     */
    private List newComerList = new ArrayList();
    private NewComerPhotoAdapter _adapter;
    private SimpleDraweeView imgPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores this screen's analytics info in the inherited mInfo field, using location key
        // UM_L10 and two false flags.
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L10, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and loaded only on the first call; later calls return the cached
        // view after detaching it from its old parent, because Android throws if a view that still
        // has a parent is added to a new container.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_newcomer_photo, null);
            initView();
            // The API object must exist before init(), because init() sends the first request
            // through it.
            _newComerPhotoApi = new NewComerPhotoApi(getActivity());
            init();
        }else {
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }
        return _mView;
    }

    private void initView() {
        lv_newcomer_photo = (PullToRefreshListView) _mView.findViewById(R.id.lv_newcomer_photo);
    }

    private void init() {
        // The header is added here, before the success callback sets any adapter; on older Android
        // versions addHeaderView throws if called after setAdapter.
        View _viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_newcomer_photo_head, null);
        imgPhoto = (SimpleDraweeView)_viewHeader.findViewById(R.id.imgPhoto);
        lv_newcomer_photo.getRefreshableView().addHeaderView(_viewHeader);
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.BOTH turns on both pull-down and pull-up, and this fragment receives the resulting
        // refresh callbacks.
        _pullToRefreshUtil.initPullToRefreshListView(lv_newcomer_photo, PullToRefreshBase.Mode.BOTH, this, this);
        lv_newcomer_photo.setOnItemClickListener(this);
        //获取上个界面传来的ID值
        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);
        _pagesize = "10";
        _page = 1;
        _newComerPhotoApi.getPosComic(_id, _page + "", _pagesize, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Clearing before the request means the success callback appends page 1 to an empty list
        // and then replaces the adapter.
        _page = 1;
        newComerList.clear();
        _newComerPhotoApi.getPosComic(_id, _page + "", _pagesize, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is raised before the result is known; onNewComerPhotoFailure lowers it
        // again if the request fails.
        _page++;
        _newComerPhotoApi.getPosComic(_id, _page + "", _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onNewComerPhotoFailure(HttpException exception, String msg) {
        lv_newcomer_photo.onRefreshComplete();
        // Undoes the pull-up increment, so if loading page 3 fails, _page returns to 2 and the
        // next pull-up asks for page 3 again. Page 1 is never lowered.
        if (_page > 1) {
            _page--;
        }
    }

    @Override
    public void onNewComerPhotoSuccess(JMNewComerPhotoListData jsonData) {

        lv_newcomer_photo.onRefreshComplete();

        if (jsonData != null) {
            NewComerPhotoData newComerPhotoData = jsonData.getData();
            if (newComerPhotoData != null) {
                NewComerInfo newComerInfo = newComerPhotoData.getInfo();
                if (newComerInfo != null && newComerInfo.getTitle_image() != null){
                    String url;
                    // A value containing "http" is used as-is. Otherwise it is treated as a path:
                    // it is appended to the Qiniu server URL and sized to the screen width and a
                    // 150dp height.
                    if (newComerInfo.getTitle_image().contains("http")) {
                        url = newComerInfo.getTitle_image();
                    }else {
                        url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + newComerInfo.getTitle_image(), ScreenUtil.getWidthPixels(), ScreenUtil.dpToPx(150.0F));
                    }
                    imgPhoto.setImageURI(Uri.parse(url));
                }
                List<comics> list = newComerPhotoData.getComics();
                // An empty or missing page returns before the adapter is touched, leaving the list
                // unchanged and _page at the value that was requested.
                if (list == null || list.size() == 0) {
                    return;
                }
                newComerList.addAll(list);
                // Page 1, or a first successful load, installs a new adapter over newComerList;
                // later pages only notify the existing adapter.
                if (_page == 1 || _adapter == null) {
                    _adapter = new NewComerPhotoAdapter(getActivity(), newComerList);
                    lv_newcomer_photo.setAdapter(_adapter);
                } else {
                    _adapter.notifyDataSetChanged();
                }
                TPUtil.end(getActivity(), null, lv_newcomer_photo);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
