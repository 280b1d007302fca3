/*
 * Shows a paged, pull-to-refresh list of home groups for one id taken from the fragment arguments,
 * grouped into sections by creation date. Pull-down resets to page 1 and drops the collected
 * sections, while pull-up asks for the next page. Both go through the same API call, with this
 * fragment as the callback. Each response is split into runs of equal creation date, and each run
 * is stored as a one-key map appended to listData, which the adapter reads. _page, listData and
 * dataMap are shared between the refresh handlers and the response callback, so a failure rolls
 * _page back to keep the next pull-up on the same page.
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
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ChoicenessMorenewAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicChoicenessGroupMoreApi;
import com.evneren.gugu.model.home.HomeGroups;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChoicenessMoreNewFragment extends BaseFragment implements ComicChoicenessGroupMoreApi.ComicChoicenessGroupMoreCallback, PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener {
    private View _mView;
    private PullToRefreshListView lv_choiceness_more2;
    private PullToRefreshUtil _pullToRefreshUtil;
    /**
     * Current page number, starting at 1; it is incremented before each pull-up request and
     * decremented again when that request fails.
     */
    private int _page;
    private String _pagesize;
    private String _id;
    private ComicChoicenessGroupMoreApi comicChoicenessMoreApi;
    private ChoicenessMorenewAdapter _adapter;
    /**
     * Sections read by the adapter: each element is a map from one creation date to the groups
     * posted on that date, in response order.
     */
    private List listData = new ArrayList();
    /**
     * Map currently being filled. Once added to listData it stays referenced there, so the refresh
     * handlers swap in a fresh map rather than clearing this one.
     */
    private HashMap<String, List> dataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mInfo is inherited from the base fragment and gets this screen's analytics location from
        // the manager.
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L8, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across view re-creation. On reuse it is first detached from
        // its old parent, because Android allows only one parent per view and adding a
        // still-attached view again throws.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_choiceness_more_2, null);
            lv_choiceness_more2 = (PullToRefreshListView) _mView.findViewById(R.id.lv_choiceness_more2);
            comicChoicenessMoreApi = new ComicChoicenessGroupMoreApi(getActivity());
            init();
        } else {
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }


        return _mView;
    }

    private void init() {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(lv_choiceness_more2, PullToRefreshBase.Mode.BOTH, this, this);
        // The page size is sent as a string: five groups per request.
        _pagesize = "5";
        _page = 1;
        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);
        // With no id no request is made, so the list stays empty and no adapter is attached.
        if (_id == null || _id.length() == 0) {
            return;
        } else {
            comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        _page = 1;
        // Clearing listData and starting a new dataMap discards all earlier pages, so the page-1
        // response rebuilds the list from scratch.
        listData.clear();
        dataMap = new HashMap<>();
        comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        _page++;
        // A fresh dataMap keeps the new page's first date run from being written into a map
        // already placed in listData; existing sections stay untouched.
        dataMap = new HashMap<>();

        comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 接口回调.
     * @param list_data
     */
    @Override
    public void getChoicenessMoreData(List<HomeGroups> list_data) {
        // The refresh indicator stops before the response is examined, whatever it holds.
        lv_choiceness_more2.onRefreshComplete();

        Set<String> set = new HashSet<>();
        // A null or empty response adds nothing, but the adapter step below still runs.
        if (!(list_data == null || list_data.size() == 0)) {
            HomeGroups comics_0 = list_data.get(0);
            String createTime_0 = null;
            String createTime_temp = null;
            if (comics_0 != null) {
                createTime_0 = comics_0.getPos_created();
                createTime_temp = comics_0.getPos_created();
                // A single group becomes one section keyed by its own date.
                if (list_data.size() == 1) {
                    List list = new ArrayList<>();
                    list.add(comics_0);
                    dataMap.put(createTime_0, list);
                    listData.add(dataMap);
                } else {
                    // createTime_temp holds the date of the current run and list holds its
                    // members; a date change closes the run into dataMap and listData and opens a
                    // new one. For example, dates [d1, d1, d2] give sections {d1:[A,B]} and then
                    // {d2:[C]}. Before the last index, null groups and groups with a null date are
                    // skipped.
                    try {
                        List list  = new ArrayList();
                        for (int i = 0; i < list_data.size(); i++) {
                            // The last index also closes the open run, so the final section is
                            // added even when no later date change occurs.
                            if (i == list_data.size() - 1) {
                                HomeGroups comics = list_data.get(i);
                                if (comics != null) {
                                    String date = comics.getPos_created();
                                    if (date != null) {
                                        if (createTime_temp.equals(date)) {
                                            list.add(comics);
                                            dataMap.put(createTime_temp, list);
                                            listData.add(dataMap);
                                        } else {
                                            dataMap.put(createTime_temp, list);
                                            listData.add(dataMap);
                                            dataMap = new HashMap<>();
                                            createTime_temp = date;
                                            list = new ArrayList();
                                            list.add(comics);
                                            dataMap.put(createTime_temp, list);
                                            listData.add(dataMap);
                                        }
                                    } else {
                                        dataMap.put(createTime_temp, list);
                                        listData.add(dataMap);
                                    }
                                } else {
                                    dataMap.put(createTime_temp, list);
                                    listData.add(dataMap);
                                }
                            } else {
                                HomeGroups comics = list_data.get(i);
                                if (comics != null) {
                                    String date = comics.getPos_created();
                                    if (date != null) {
                                        if (createTime_temp.equals(date)) {
                                            list.add(comics);
                                        } else {
                                            dataMap.put(createTime_temp, list);
                                            listData.add(dataMap);
                                            createTime_temp = date;
                                            list = new ArrayList();
                                            list.add(comics);

                                            dataMap = new HashMap<>();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the walk, for example equals on a null first date;
                        // sections already appended stay in listData.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Page 1, or any page when no adapter exists yet, creates the adapter; later pages append to the same list and just notify.
        if (_page == 1 || _adapter == null) {
            _adapter = new ChoicenessMorenewAdapter(getActivity(), listData);
            lv_choiceness_more2.setAdapter(_adapter);
        }
        if (_page > 1) {
            _adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onChoicenessMoreStart() {
        // The start callback also only stops the refresh indicator.
        lv_choiceness_more2.onRefreshComplete();
    }

    @Override
    public void onChoicenessMoreFailure(String msg) {
        lv_choiceness_more2.onRefreshComplete();
        // On failure a later page steps back, so the next pull-up requests the same page again;
        // page 1 stays at 1.
        if (_page > 1) {
            _page--;
        }
    }
}
