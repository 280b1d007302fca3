/*
 * Shows a ranking page for one id, with a header banner of auto-scrolling slides above a
 * pull-to-refresh list of rank entries. Loading takes two steps. HotListRankApi returns the slides
 * and, on page 1, the first rank entries; its success handler then asks HotListApi for page _page,
 * and those entries are appended to listData. Both pull directions restart at the rank request,
 * and pull-down first resets _page to 1 and empties listData. Banner auto-scroll starts after each
 * successful rank load, stops in onPause and restarts in onResume once the pager has data.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.adapter.HotAuthorAdapter;
import com.evneren.gugu.api.hotAuthor.HotListApi;
import com.evneren.gugu.api.hotAuthor.HotListRankApi;
import com.evneren.gugu.json2model.JMHotListData;
import com.evneren.gugu.json2model.JMHotListRankData;
import com.evneren.gugu.model.BannerImageInfo;
import com.evneren.gugu.model.HotListData;
import com.evneren.gugu.model.HotListRankData;
import com.evneren.gugu.model.RankInfo;
import com.evneren.gugu.model.SlideInfo;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.AutoScrollViewPager;
import com.evneren.gugu.widget.SmallDotView;

import java.util.ArrayList;
import java.util.List;

public class HotAuthorFragment extends BaseFragment implements HotListRankApi.IHotListRankApiCallback,HotListApi.IHotListApiCallback, PullToRefreshBase.OnRefreshListener2, AbsListView.OnScrollListener {

    /**
     * Inflated once and reused, so the header and loaded rows are kept across view recreations.
     */
    private View _mView;

    private HotListRankApi _hotListRankApi;
    private HotListApi _hotListApi;
    private String _id;
    private String _pagesize;
    private int _page;

    private HotAuthorAdapter _adapter;

    private AutoScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    private PullToRefreshListView lv_hot_author;
    /**
     * Slides from the latest rank response; the banner click handler indexes into it by page
     * position.
     */
    private List<SlideInfo> slideInfos;

    private PullToRefreshUtil _pullToRefreshUtil;
    /**
     * Rebuilt from slideInfos on every rank response and handed to the pager.
     */
    private List<BannerImageInfo> bannerImageInfos = new ArrayList<>();
    /**
     * Untyped list holding entries from both APIs, in arrival order; the adapter reads it
     * directly.
     */
    private List listData = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (_mView == null) {
            _mView = inflater.inflate(R.layout.fragment_hot_author, null);
            initView();

            _hotListRankApi  = new HotListRankApi(getActivity());
            _hotListApi = new HotListApi(getActivity());


            // Emptied only when the view is first built, so a fresh view starts without stale
            // rows.
            if (listData != null) {
                listData.clear();
            }


            // init uses lv_hot_author and both API objects, so it must run after initView and the
            // two constructors.
            init();
        } else {
            ViewGroup parent = (ViewGroup) _mView.getParent();
            if (parent != null) {
                parent.removeView(_mView);
            }
        }
        return _mView;
    }

    private void initView() {
        lv_hot_author = (PullToRefreshListView) _mView.findViewById(R.id.lv_hot_author);
    }

    /**
     * 加载数据
     */
    private void init() {

        // 上拉加载更多
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.BOTH enables pull-down and pull-up; this fragment handles refresh and scroll
        // events.
        _pullToRefreshUtil.initPullToRefreshListView(lv_hot_author, PullToRefreshBase.Mode.BOTH, this, this);
        _pagesize = "10";
        _page = 1;

        _id = getArguments().getString(Constants.KEY_CHOICENESSMOREACTIVITY_ID);


        // The header is added before any request, so it is in place even when no id is given and
        // loading is skipped.
        setHeaderNews();

        // Without an id, nothing is requested and the list stays empty below the header.
        if( _id == null ||  _id.length() == 0){
            return;
        }
        _hotListRankApi.getHotListRank(""+_id,this);
    }


    /**
     * 表头新闻轮播图
     */
    private void setHeaderNews() {
        View view_header = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_news_v2, null);
        vnFLVPNews = (AutoScrollViewPager) view_header.findViewById(R.id.vnFLVPNews);
        vnRLRGPointer = (SmallDotView) view_header.findViewById(R.id.vnRLRGPointer);

        // Keeps a 750:456 width-to-height ratio using integer division; a 1080 px wide screen
        // gives 1080 * 456 / 750 = 656 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 456 / 750);
        vnFLVPNews.setLayoutParams(params);
        lv_hot_author.getRefreshableView().addHeaderView(view_header);
    }

    public void initImageView(JMHotListRankData data) {
        // Cleared before the null checks, so a response without slides leaves the banner with no
        // items.
        if (bannerImageInfos != null) {
            bannerImageInfos.clear();
        }

        HotListRankData hotListRankData = data.getData();
        if(hotListRankData == null ){
            return;
        }
        slideInfos = hotListRankData.getSlideInfos();
        if(slideInfos == null || slideInfos.size() == 0 ){
            return;
        }

        // One LayoutParams instance is shared by every banner item.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 456 / 750);

        for (int i = 0; i < slideInfos.size(); i++) {
            BannerImageInfo imageInfo = new BannerImageInfo();
            imageInfo.setParams(params);
            imageInfo.setImgUrl(slideInfos.get(i).getTitle_image());
            bannerImageInfos.add(imageInfo);
        }
    }

    @Override
    public void onHotListRankFailure(HttpException e, String strMsg) {
        lv_hot_author.onRefreshComplete();
        // Steps back the page raised by a pull-up whose rank request failed.
        if (_page > 1) {
            _page--;
        }
    }

    @Override
    public void onHotListRankSuccess(JMHotListRankData jsonData) {
        // Ends the pull animation before checking the response.
        lv_hot_author.onRefreshComplete();
        if (jsonData != null) {
            initImageView(jsonData);
            // The dot count and pager items come from whatever initImageView built, which may be
            // zero items.
            vnRLRGPointer.setCount(bannerImageInfos.size());

            vnFLVPNews.setCustomAdapterDatas(getChildFragmentManager(), bannerImageInfos, 1);
            // The banner advances every 3000 ms.
            vnFLVPNews.setDelayTime(3000);
            vnFLVPNews.startAutoScroll();

            vnFLVPNews.setOnItemClickListener(new AutoScrollViewPager.OnItemClickListener() {
                @Override
                public void onItem(View view, int position) {
                    // position indexes slideInfos from the latest rank response; the slide's user
                    // id is passed on to open AnotherActivity.
                    SlideInfo item = slideInfos.get(position);
                    Bundle b = new Bundle();
                    b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + item.getUser_id());
                    TPUtil.startActivity(getActivity(), AnotherActivity.class, b);
                }
            });
            vnFLVPNews.setOnViewPageChangeListener(new AutoScrollViewPager.OnViewPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dot indicator on the page now shown.
                    vnRLRGPointer.setIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Rank entries are added only for page 1, so a pull-up adds only the entries returned
            // by HotListApi.
            if (_page == 1) {
                HotListRankData hotListRankData = jsonData.getData();

                if(hotListRankData != null ){
                    List<RankInfo> ranksList = hotListRankData.getRankInfos();
                    if (ranksList != null && ranksList.size() != 0) {
                        listData.addAll(ranksList);
                    }
                }
            }

            if( _id == null ||  _id.length() == 0){
                return;
            }
            // The list request follows the rank response, so listData gets page-1 rank entries
            // before any list entries; the page number is sent as a string.
            _hotListApi.getHotList(_id,""+_page,_pagesize,this);
        }
    }

    @Override
    public void onHotListFailure(HttpException e, String strMsg) {
        lv_hot_author.onRefreshComplete();
    }

    @Override
    public void onHotListSuccess(JMHotListData jsonData) {

        // Ends the pull animation before the null checks.
        lv_hot_author.onRefreshComplete();
        if (jsonData != null) {
            HotListData data = jsonData.getData();
            if(data != null ){
                List<RankInfo> ranks = data.getRankInfos();

                // A null or empty page adds nothing, but the adapter step below still runs.
                if(ranks != null && ranks.size() !=0){
                    listData.addAll(ranks);
                }

                // Page 1 builds a new adapter over the shared listData; later pages only notify it
                // because entries were appended in place.
                if(_page == 1){
                    _adapter = new HotAuthorAdapter(getActivity(),listData);
                    lv_hot_author.setAdapter(_adapter);
                }

                if(_page > 1){
                    _adapter.notifyDataSetChanged();
                }

                TPUtil.end(getActivity(),null, lv_hot_author);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 下拉刷新
        _page = 1;
        // listData is emptied here, but the adapter is not notified until the new responses
        // arrive.
        listData.clear();
        _hotListRankApi.getHotListRank(""+_id,this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 加载更多
        _page++;
        // A pull-up also re-requests rank data; the list request sent from its success handler
        // uses the already raised _page.
        _hotListRankApi.getHotListRank(""+_id,this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll restarts only once the pager has received data.
        if(vnFLVPNews.mDatas != null){
            vnFLVPNews.startAutoScroll();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the fragment is not in the foreground.
        vnFLVPNews.stopAutoScroll();
    }

}
