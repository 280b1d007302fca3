/*
 * Shows a pull-to-refresh list of comic strip groups under an auto-scrolling banner, loaded page
 * by page through ComicStripApi with this fragment as the callback. onCreateView builds the view
 * once, and init then requests page 1. onComicStripSuccess fills the banner (except after a
 * pull-up) and appends the groups to groupList; pull-down resets to page 1 and pull-up advances
 * the page. _page, isPullUpToRefresh, groupList and slideInfos are shared between the request
 * triggers and the callbacks, so each response is handled according to the state left by the pull
 * that started it. Banner taps and list taps both open ComicStripDetailActivity with a Groups
 * object built from the tapped item.
 */
package com.evneren.gugu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.ComicStripDetailActivity;
import com.evneren.gugu.adapter.ComicStripListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicStripApi;
import com.evneren.gugu.json2model.JMGroupListData;
import com.evneren.gugu.model.BannerImageInfo;
import com.evneren.gugu.model.ComicStripInfo;
import com.evneren.gugu.model.GroupListDataData;
import com.evneren.gugu.model.Groups;
import com.evneren.gugu.model.SlideInfo;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.AutoScrollViewPager;
import com.evneren.gugu.widget.SmallDotView;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessMore1Fragment extends BaseFragment implements ComicStripApi.IComicStripApiCallback, PullToRefreshBase.OnRefreshListener2
                    , AbsListView.OnScrollListener,
                       AutoScrollViewPager.OnViewPageChangeListener,
                       AutoScrollViewPager.OnItemClickListener
,AdapterView.OnItemClickListener{

    /**
     * Inflated once and kept when the view is recreated, so the list, the banner and the loaded
     * pages survive the fragment being shown again.
     */
    private View _mView;

    private AutoScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    private ComicStripApi _comicStripApi;
    /**
     * Rebuilt from slideInfos on each response that is not from a pull-up; entry i matches
     * slideInfos entry i, which goToComicStrip relies on.
     */
    private List<BannerImageInfo> bannerImageInfos = new ArrayList<>();

    private PullToRefreshListView lv_choiceness_more;
    private PullToRefreshUtil _pullToRefreshUtil;
    private String _pagesize;
    /**
     * 1-based page last requested; it is incremented before a pull-up request and decremented
     * again on failure.
     */
    private int _page;
    private ComicStripListViewAdapter _adapter;

    /**
     * Accumulates groups across pages and is cleared only on pull-down; the adapter holds this
     * same list, so appended items show after notifyDataSetChanged.
     */
    private List  groupList =new ArrayList();
    /**
     * True while the latest request came from a pull-up, which tells onComicStripSuccess to leave
     * the banner untouched.
     */
    private boolean isPullUpToRefresh =false;
    private List<SlideInfo> slideInfos;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L9,true,true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later call the cached view may still be attached to the previous container;
        // removing it first lets it be returned and attached again, and init runs only after the
        // first inflation.
        if (_mView==null){
            _mView = inflater.inflate(R.layout.fragment_choiceness_more_1,null);
            initView();
            _comicStripApi = new ComicStripApi(getActivity());
            init();
        }else {
            ViewGroup viewGroup = (ViewGroup)_mView.getParent();
            if (viewGroup!=null){
                viewGroup.removeView(_mView);
            }
        }

        return _mView;
    }
    private void initView() {
        lv_choiceness_more = (PullToRefreshListView)_mView.findViewById(R.id.lv_choiceness_more);
    }
    private void init() {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(lv_choiceness_more, PullToRefreshBase.Mode.BOTH,this,this);
        lv_choiceness_more.setOnItemClickListener(this);

        _pagesize="10";
        _page=1;
        lv_choiceness_more.setOnItemClickListener(this);
        setHeaderNews();
        _comicStripApi.getGroupList(_page + "", _pagesize, this);
    }
    private void setHeaderNews() {
        View view_header = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_news_v2,null);
        // Banner height keeps a 720:456 ratio to screen width; for example, a 1080 px wide screen
        // gives 1080*456/720 = 684 px.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels()*456/720);

        vnRLRGPointer = (SmallDotView)view_header.findViewById(R.id.vnRLRGPointer);
        vnFLVPNews = (AutoScrollViewPager)view_header.findViewById(R.id.vnFLVPNews);

        vnFLVPNews.setLayoutParams(params);
        // The header is added before any adapter is set on the list.
        lv_choiceness_more.getRefreshableView().addHeaderView(view_header);


    }
    /**
     * Replaces bannerImageInfos with one entry per slide image, in slide order; data must be
     * non-null here, and if the response has no slides the banner list is left empty.
     */
    public void initImageView(JMGroupListData data) {
        if(bannerImageInfos!=null){
            bannerImageInfos.clear();
        }

        GroupListDataData groupListDataData = data.getData();
        if(groupListDataData!=null){
            slideInfos = groupListDataData.getSlideInfos();
            if (slideInfos!=null&&slideInfos.size()!=0){

            // All entries share this one LayoutParams instance, sized with the same ratio as the
            // header.
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels()*456/720);
            for (int i = 0; i < slideInfos.size(); i++) {
                BannerImageInfo bannerImageInfo = new BannerImageInfo();
                bannerImageInfo.setImgUrl(slideInfos.get(i).getTitle_image());
                bannerImageInfo.setParams(params);
                bannerImageInfos.add(bannerImageInfo);
            }
            }
        }
    }
    @Override
    public void onComicStripFailure(HttpException e, String result) {
        lv_choiceness_more.onRefreshComplete();
        // Undo the increment made by onPullUpToRefresh so the next pull-up asks for the same page
        // again; page 1 is never decremented.
        if (_page>1){
            _page--;
        }
    }

    @Override
    public void onComicStripSuccess(JMGroupListData data) {
        // The banner is rebuilt on the first load and after each pull-down, getting a fresh
        // adapter and restarted auto-scroll each time.
        if (!isPullUpToRefresh){
            initImageView(data);
            vnRLRGPointer.setCount(bannerImageInfos.size());
            vnFLVPNews.setCustomAdapterDatas(getChildFragmentManager(), bannerImageInfos,1);
            vnFLVPNews.setOnViewPageChangeListener(this);
            vnFLVPNews.startAutoScroll(3000);
            vnFLVPNews.setOnItemClickListener(this);

        }

        lv_choiceness_more.onRefreshComplete();
        if (data!=null){
            GroupListDataData groupListDataData = data.getData();
            if (groupListDataData!=null){

                List<ComicStripInfo> groups = groupListDataData.getGroups();
                if (groups!=null){
                    groupList.addAll(groups);
                    // Page 1, or any page while no adapter exists yet, creates and attaches a new
                    // adapter over groupList. Later pages only notify the existing one.
                    if (_page==1 || _adapter==null){
                        _adapter = new ComicStripListViewAdapter(getActivity(),groupList);
                        lv_choiceness_more.setAdapter(_adapter);
                    }

                    // groupList is the adapter's backing list, so pages after the first only need
                    // a notify for the appended items to show.
                    if (_page>1){
                        _adapter.notifyDataSetChanged();
                    }
                    TPUtil.end(getActivity(),null,lv_choiceness_more);

                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isPullUpToRefresh =false;
        _page=1;
        // Cleared before the request so the page-1 response starts a fresh list;
        // onComicStripSuccess then attaches a new adapter because _page is 1.
        groupList.clear();
        _comicStripApi.getGroupList(_page + "", _pagesize, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isPullUpToRefresh = true;
        _page++;
        _comicStripApi.getGroupList(_page + "", _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        vnRLRGPointer.setIndex(position);//viewPager被选中后设置索引

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onItem(View view, int position) {

        Log.e("choiceness","onItem"+position);
        goToComicStrip( position);
    }

	private void goToComicStrip(int position) {
		Log.e("choiceness","goToComicStrip"+ position);
		Groups groups =new Groups();
        // position is used directly as an index into slideInfos; this matches the banner because
        // initImageView builds one banner entry per slide in the same order.
        SlideInfo slideInfo = slideInfos.get(position);
        groups.setGroup_id(slideInfo.getGroup_id());
        groups.setUser_id(slideInfo.getUser_id());
        groups.setName(slideInfo.getName());
        groups.setTitle_image(slideInfo.getTitle_image());

		Intent intent = new Intent(getActivity(), ComicStripDetailActivity.class);
		intent.putExtra("group",groups);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id for the clicked position is used as the index into groupList, so
        // the adapter must report list indices as ids.
        ComicStripInfo groups = (ComicStripInfo) groupList.get((int)parent.getAdapter().getItemId(position));
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A38,UMEventKey.UM_E38,groups.getName());
        Groups groups0 = new Groups();
        groups0.setGroup_id(groups.getGroup_id());
        groups0.setUser_id(groups.getUser_id());

        groups0.setViews(groups.getViews() + "");
        groups0.setTitle_image(groups.getTitle_image());
        groups0.setName(groups.getName());
        groups0.setSummary(groups.getSummary());
        groups0.setNickname(groups.getNickname());

        Intent intent = new Intent(getActivity(), ComicStripDetailActivity.class);
        intent.putExtra("group", groups0);
        startActivity(intent);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Auto-scroll runs only while the fragment is resumed; onResume starts it again.
		vnFLVPNews.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skip restarting auto-scroll while the pager holds no data.
		if(vnFLVPNews.mDatas!=null){
			vnFLVPNews.startAutoScroll();
		}
	}
}
