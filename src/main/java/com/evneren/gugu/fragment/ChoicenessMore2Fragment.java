/*
 * Shows a pull-to-refresh list of comics for the id passed in the fragment arguments, grouped by
 * creation day. ComicChoicenessMoreApi.posComicsDay is called with the current page, and
 * getChoicenessMoreData turns each page into entries of listData, each entry a HashMap from a
 * yyyy-MM-dd day string to that day's comics. Pull-down clears listData and restarts at page 1;
 * pull-up advances the page and appends. dataMap is the map currently being filled, and it is
 * replaced before each request so a new page never writes into maps already held by listData.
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
import com.evneren.gugu.adapter.ChoicenessMoreAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicChoicenessMoreApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChoicenessMore2Fragment extends BaseFragment implements ComicChoicenessMoreApi.ComicChoicenessMoreCallback, PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener {

    private View _mView;
    private PullToRefreshListView lv_choiceness_more2;
    private ComicChoicenessMoreApi comicChoicenessMoreApi;
    private ChoicenessMoreAdapter _adapter;
    private int _page;
    private String _pagesize;
    /**
     * Id read from the arguments; without one no first request is made, but pulls still send it.
     */
    private String _id;
    private PullToRefreshUtil _pullToRefreshUtil;
    private List listData = new ArrayList();
    private HashMap<String, List> dataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L8,true,true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_choiceness_more_2, null);
            lv_choiceness_more2 = (PullToRefreshListView) _mView.findViewById(R.id.lv_choiceness_more2);
            comicChoicenessMoreApi = new ComicChoicenessMoreApi(getActivity());

            init();

        } else {
            ViewGroup viewGroup = (ViewGroup) _mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(_mView);
            }
        }
        return _mView;
    }
    private void init() {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(lv_choiceness_more2, PullToRefreshBase.Mode.BOTH,this,this);
        _pagesize = "10";
        _page = 1;
        // getArguments must be non-null here, so the fragment has to be created with arguments.
        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);
        if (_id != null && _id.length() != 0) {
            comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        _page = 1;
        listData.clear();
        // A fresh map, so the reloaded page does not write into a map that listData referenced
        // before it was cleared.
        dataMap = new HashMap<>();
        comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        _page++;
        // Same reason: the map filled for the previous page is still held in listData.
        dataMap = new HashMap<>();
        comicChoicenessMoreApi.posComicsDay(_id, _page, _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void getChoicenessMoreData(List<comics> list_data) {
        lv_choiceness_more2.onRefreshComplete();
        if (list_data!=null&& list_data.size()!=0){
            // The first comic's day seeds currentTime; if its creation time is missing or
            // unparseable, currentTime stays null and the loop below takes it from the first comic
            // whose time parses.
            comics comics = list_data.get(0);
            String currentTime = null;
            if (comics!=null){
                String createTime = comics.getPos_comics_created();
                if (createTime!=null){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(createTime);
                        SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy-MM-dd");
                        currentTime = date_sdf.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            // With a single comic, the whole page becomes one entry keyed by its day, or by a null
            // key when the day could not be read.
            if(list_data.size()==1){
                List  list =new ArrayList();
                list.add(comics);
                dataMap.put(currentTime,list);
                listData.add(dataMap);
            }else {
                // Walks the page in order, collecting consecutive comics of the same day into
                // list; a change of day closes the current group into dataMap and listData, then
                // opens a new list and map. Example: days A, A, B give {A:[c0,c1]} and then
                // {B:[c2]}.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy-MM-dd");

                    List list =new ArrayList();
                    for ( int i = 0; i < list_data.size(); i++) {
                        // The last comic must also close the open group, since no later change of
                        // day will do it.
                        if (i== list_data.size()-1){
                        comics comic =  list_data.get(i);
                        if (comic!=null){
                            String _Time = comic.getPos_comics_created();
                            if (_Time!=null){
                                Date date = sdf.parse(_Time);
                                String time = date_sdf.format(date);
                                if(currentTime==null){
                                    currentTime = time;
                                }
                                if(currentTime.equals(time)){
                                    list.add(comic);
                                    dataMap.put(currentTime,list);
                                    listData.add(dataMap);

                                }else {
                                    // keep the group collected so far before starting the last day's group
                                    dataMap.put(currentTime, list);
                                    listData.add(dataMap);

                                    currentTime = time;
                                    list = new ArrayList();
                                    list.add(comic);
                                    dataMap = new HashMap<>();
                                    dataMap.put(currentTime,list);
                                    listData.add(dataMap);
                                }
                            } else {
                                // A last comic without a creation time is left out, but the open
                                // group is still closed.
                                dataMap.put(currentTime, list);
                                listData.add(dataMap);
                            }
                        } else {
                            // The same applies to a null last comic.
                            dataMap.put(currentTime, list);
                            listData.add(dataMap);
                        }
                        }else {
                            comics comic =  list_data.get(i);
                            if (comic!=null){
                                String createTime2 = comic.getPos_comics_created();
                                // Comics in the middle of the page that have no creation time are
                                // skipped.
                                if (createTime2!=null){
                                    Date date = sdf.parse(createTime2);
                                    String time = date_sdf.format(date);
                                    if(currentTime==null){
                                        currentTime = time;
                                    }
                                    if(currentTime.equals(time)){
                                        list.add(comic);

                                    }else {
                                        dataMap.put(currentTime, list);
                                        listData.add(dataMap);

                                        currentTime = time;
                                        list = new ArrayList();
                                        list.add(comic);
                                        // The new map is added to listData only when its group is
                                        // closed later.
                                        dataMap = new HashMap<>();

                                    }
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                    // A parse failure stops grouping for the rest of the page; groups already
                    // closed stay in listData.
                    e.printStackTrace();
                }
            }
            }
        }
        // Page 1, or any page while no adapter exists yet, creates and attaches a new adapter over
        // listData. Later pages only notify the existing one.
        if (_page==1 || _adapter==null){
            _adapter = new ChoicenessMoreAdapter(getActivity(),listData);
            lv_choiceness_more2.setAdapter(_adapter);
        }

        if (_page>1){
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChoicenessMoreStart() {
        // Ends the pull indicator as soon as the request starts, not only when it finishes.
        lv_choiceness_more2.onRefreshComplete();
    }

    @Override
    public void onChoicenessMoreFailure(String errString) {
        lv_choiceness_more2.onRefreshComplete();
        // Undo the pull-up increment so the next pull-up requests the same page; page 1 is never
        // decremented.
        if (_page > 1) {
            _page--;
        }
    }
}
