/*
 * Shows a pull-to-refresh list of cloud comics for the id passed in the arguments, loading ten per
 * page from ComicGetCloudCByDayApi. init requests page 1. Pulling down empties listData and
 * requests page 1 again, and pulling up advances _page and requests the next page.
 * onCloudComicSuccess appends each page to listData, builds a new adapter over it for page 1 and
 * otherwise only notifies the existing one. A static helper compares two yyyy-MM-dd date strings.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.CloudComicListViewAdapter;
import com.evneren.gugu.api.comics.ComicGetCloudCByDayApi;
import com.evneren.gugu.json2model.JMCloudComicData;
import com.evneren.gugu.model.CloudComicInfo;
import com.evneren.gugu.model.ComicInfo;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.TPUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云创壁挂详细-详细页面
 */
public class CloudComicFragment extends BaseFragment implements ComicGetCloudCByDayApi.ComicGetCloudCByDayCallback, PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener {

    /**
     * Inflated once and returned again on later onCreateView calls, so loaded rows are kept.
     */
    private View _mView;
    private PullToRefreshListView lv_cloud_comic;

    private PullToRefreshUtil _pullToRefreshUtil;
    private ComicGetCloudCByDayApi comicGetCloudCByDayApi;
    private String _id;
    private String _pagesize;
    private int _page;

    private CloudComicListViewAdapter _adapter;
    /**
     * Accumulated rows that the adapter reads directly; only a pull-down empties it.
     */
    private List<ComicInfo> listData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup and the first request run only when the view is first inflated.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_cloud_comic, null);
            lv_cloud_comic = (PullToRefreshListView) _mView.findViewById(R.id.lv_cloud_comic);
            comicGetCloudCByDayApi = new ComicGetCloudCByDayApi(getActivity());
            init();
        } else {
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }

        return _mView;
    }

    /**
     * 加载数据
     */
    private void init() {

        // 上拉加载更多
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.BOTH enables both pull directions; this fragment handles refresh and scroll events.
        _pullToRefreshUtil.initPullToRefreshListView(lv_cloud_comic, PullToRefreshBase.Mode.BOTH, this, this);
        _pagesize = "10";
        _page = 1;

        // The id is sent unchanged with every page request.
        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);

        comicGetCloudCByDayApi.getCloudComicListByDay(_id, _page, _pagesize, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 刷新
        _page = 1;
        // Emptied and the adapter notified before the request, so old rows disappear at once
        // rather than staying above the fresh page 1.
        listData.clear();
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
        comicGetCloudCByDayApi.getCloudComicListByDay(_id, _page, _pagesize, this);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 加载更多
        _page++;
        // onCloudComicFailure leaves _page as it is, so after a failed pull-up the next pull-up
        // requests the page after it.
        comicGetCloudCByDayApi.getCloudComicListByDay(_id, _page, _pagesize, this);

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onCloudComicFailure(HttpException e, String strMsg) {
        lv_cloud_comic.onRefreshComplete();
    }

    @Override
    public void onCloudComicSuccess(JMCloudComicData jsonData) {

        // Stops the pull animation before the null checks, so it ends even when the response
        // carries no data.
        lv_cloud_comic.onRefreshComplete();
        if (jsonData != null) {
            CloudComicInfo data = jsonData.getData();
            if (data != null) {
                List<ComicInfo> ranks = data.getComics();

                // A null or empty page adds nothing, but the adapter is still built or notified
                // below.
                if (ranks != null && ranks.size() != 0) {
                    listData.addAll(ranks);
                }

                // Page 1 gets a new adapter over the same listData; later pages only notify it
                // because the rows were appended in place.
                if (_page == 1) {
                    _adapter = new CloudComicListViewAdapter(getActivity(), listData);
                    lv_cloud_comic.setAdapter(_adapter);
                }

                if (_page > 1) {
                    _adapter.notifyDataSetChanged();
                }

                TPUtil.end(getActivity(), null, lv_cloud_comic);
            }

        }
    }


    /**
     * 比较两个 yyyy-MM-dd 格式的日期
     *
     * @return date1 晚于 date2 时为 1，早于时为 -1，相等或解析失败时为 0
     */
    public static int compareDate(String date1, String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Any parse failure is caught and falls through to return 0, so an unparseable string
            // compares as equal.
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Compares millisecond values: 1 means date1 is later, -1 means earlier.
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

}
