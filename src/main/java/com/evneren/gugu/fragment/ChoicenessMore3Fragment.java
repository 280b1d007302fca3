/*
 * Shows a pull-to-refresh list of news items for the id passed in the fragment arguments, fetched
 * ten per page through PosNewsApi with this fragment as the callback. Each successful response is
 * parsed with Gson into PosNewsData, and its news is appended to listData. Pull-down clears the
 * list and reloads page 1, pull-up requests the next page, and a tap opens WebActivity for the
 * chosen item.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.WebActivity;
import com.evneren.gugu.adapter.ChoicenessMore3ListViewAdapter;
import com.evneren.gugu.api.PosNewsApi;
import com.evneren.gugu.model.PosNewsData;
import com.evneren.gugu.model.PosNewsInfo;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessMore3Fragment extends BaseFragment implements PosNewsApi.IPosNewsApiCallback, PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private View _mView;
    private PullToRefreshListView lv_choiceness_more;
    private PosNewsApi _posNewsApi;
    private PullToRefreshUtil _pullToRefreshUtil;
    private String _pagesize;
    private int _page ;
    private ChoicenessMore3ListViewAdapter _adapter;
    /**
     * Backing list shared with the adapter; it grows by one page per response and is cleared only
     * on pull-down.
     */
    private List listData =new ArrayList();
    private String _id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("choicenessMore3Fragment", "onCreateView");
        // The inflated view is reused on later calls and detached from its previous parent first,
        // so init runs only once.
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_choiceness_more_3, null);
            lv_choiceness_more = (PullToRefreshListView)_mView.findViewById(R.id.lv_choiceness_more);
            _posNewsApi = new PosNewsApi(getActivity());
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
        _pullToRefreshUtil.initPullToRefreshListView(lv_choiceness_more, PullToRefreshBase.Mode.BOTH,this,this);
        lv_choiceness_more.setOnItemClickListener(this);

        _pagesize ="10";
        _page= 1;
        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);
        if (_id!=null&&_id.length()!=0){

            _posNewsApi.getPosNews(_id, _page + "", _pagesize, this);
        }

    }
    @Override
    public void onPosNewsFailure(HttpException e, String s) {
        lv_choiceness_more.onRefreshComplete();
        // Roll back the pull-up increment so the same page is asked for again; page 1 is never
        // decremented.
        if (_page>1){
            _page--;
        }
    }

    @Override
    public void onPosNewsSuccess(JsonElement jsonElement) {
        lv_choiceness_more.onRefreshComplete();

        if (jsonElement!=null){
            try {
                // A parse failure is caught below, before anything is added to listData.
                Gson gson = new Gson();
                PosNewsData posNewsData = gson.fromJson(jsonElement, PosNewsData.class);
                if (posNewsData!=null){
                    List<PosNewsInfo> news = posNewsData.getNews();
                    if (news!=null &&news.size()!=0){
                        listData.addAll(news);
                    }
                    // Only page 1 creates and attaches an adapter; later pages notify the adapter
                    // that already holds listData.
                    if (_page==1){
                        _adapter = new ChoicenessMore3ListViewAdapter(getActivity(),listData);
                        lv_choiceness_more.setAdapter(_adapter);
                    }
                    if (_page>1){
                        _adapter.notifyDataSetChanged();
                    }

                    TPUtil.end(getActivity(),null,lv_choiceness_more);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        _page=1;
        listData.clear();
        // Notify right away so the emptied list shows while page 1 loads; before the first
        // response there is no adapter yet.
        if (_adapter!=null){
            _adapter.notifyDataSetChanged();
        }
        _posNewsApi.getPosNews(_id, _page + "", _pagesize, this);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        _page++;
        Log.e("choic", "onPullUpToRefresh"+_page+"=id=="+_id);

        _posNewsApi.getPosNews(_id, _page + "", _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id for the clicked position is used as the index into listData, so
        // the adapter must report list indices as ids.
        PosNewsInfo posNewsInfo = (PosNewsInfo) listData.get((int) parent.getAdapter().getItemId(position));
        WebActivity.open(getActivity(),posNewsInfo.getTitle(),posNewsInfo.getId(),posNewsInfo.getBody(),posNewsInfo.getLikes(),posNewsInfo.getComments());

    }
}
