/*
 * Builds a home screen inside a pull-to-refresh scroll view, with a banner carousel on top and the
 * home groups from a second request below it. The banner is fed by featured comics and news.
 * Groups of category "1", "2" or "3" are gathered into one image section rendered into
 * llParentBottom, and every other group gets its own vertical LinearLayout inside total_layout. A
 * finger lift starts a Handler that samples the scroll offset until it stops, then shows or hides
 * the back-to-top button. Taps on banner pages, groups, search views and the back-to-top button
 * open activities or dialogs or scroll the view, and a pull-down re-runs both requests.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.ChoicenessMoreActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.activity.SearchActivity;
import com.evneren.gugu.activity.WebActivity;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.adapter.home.HomeGroupAdapter;
import com.evneren.gugu.adapter.home.HomeImageAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicGetTypeByFeaturedApi;
import com.evneren.gugu.api.home.HomedataApi;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.model.BannerImageInfo;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.model.news;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.AutoScrollViewPager;
import com.evneren.gugu.widget.SmallDotView;

import java.util.ArrayList;
import java.util.List;

public class ChoicenessNewFragment extends BaseFragment implements ComicGetTypeByFeaturedApi.ComicGetComicsByFeaturedCallback,
        PullToRefreshBase.OnRefreshListener2, View.OnTouchListener, HomedataApi.GetHomeDataCallback, HomeGroupAdapter.IHomeCallBack,
        AutoScrollViewPager.OnItemClickListener, View.OnClickListener {
    private static final String BANNER_STATE_NEWS = "1";
    private static final String BANNER_STATE_PAGEAGE = "2";
    private static final String BANNER_STATE_TOPIC = "3";
    private View _mView;
    private View contentView;

    private PullToRefreshScrollView refresh_scroll_view;
    private ImageView imageViewToTop;
    private FrameLayout frameLayout_AD;
    private ComicGetTypeByFeaturedApi comicGetTypeByFeaturedApi;
    //头部图片广告的Adapter
    private AutoScrollViewPager vnFLVPNews;
    private SmallDotView vnRLRGPointer;
    //新的item下拉刷新内容
    private HomedataApi homedataApi;
    private LayoutInflater mInflater;
    private LinearLayout total_layout;
    private LinearLayout llParentBottom;
    /**
     * One container per non-image group, rebuilt by addLayout on every home-data response.
     */
    private LinearLayout[] layouts;
    private HomeGroupAdapter mHomeGroupAdapter;
    private HomeImageAdapter mHomeImageAdapter;

    /**
     * Scroll offset recorded when polling last detected a stop.
     */
    private int scrollY = 0;
    /**
     * Previous scroll sample for the stop-detection poll; it keeps its value between gestures.
     */
    private int lastY = 0;
    /**
     * Message code that marks scroll-poll messages; the handler ignores any other code.
     */
    private final int TOUCHEVENTID = 0x10000;
    private Handler mHandler;
    /**
     * Banner sources from the last featured response; onItem maps banner positions back into these
     * two lists.
     */
    private List<comics> listComics;
    private List<news> listNews;

    public ChoicenessNewFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (_mView == null) {
            // The view is built once and cached; on reuse it is only detached from its old parent
            // before being returned.
            mInflater = inflater;
            _mView = inflater.inflate(R.layout.fragment_production_choiceness, null);
            // initView must run first, because init and setHeaderNews use the views it looks up.
            // Both API objects are created before init, which starts both requests.
            initView();
            comicGetTypeByFeaturedApi = new ComicGetTypeByFeaturedApi(getActivity());
            homedataApi = new HomedataApi(getActivity(),this);
            init();
        } else {
            ViewGroup viewGroup = (ViewGroup) _mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(_mView);
            }
        }
        return _mView;
    }

    private void initView() {
        frameLayout_AD = (FrameLayout) _mView.findViewById(R.id.frameLayout_AD);
        refresh_scroll_view = (PullToRefreshScrollView) _mView.findViewById(R.id.refresh_scroll_view);
        imageViewToTop = (ImageView) _mView.findViewById(R.id.imageViewToTop);
        total_layout = (LinearLayout) _mView.findViewById(R.id.total_id);
        llParentBottom = (LinearLayout) _mView.findViewById(R.id.ll_parentbottom);

        _mView.findViewById(R.id.mixed_search).setOnClickListener(this);
        _mView.findViewById(R.id.search).setOnClickListener(this);
        imageViewToTop.setOnClickListener(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Analytics for this screen resume and pause with the fragment's visibility, and hiding
        // the fragment also stops the banner auto-scroll.
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L7);
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L7);
        if(vnFLVPNews != null)
            vnFLVPNews.stopAutoScroll();
    }

    private void init() {
        refresh_scroll_view.setOnRefreshListener(this);
        // The touch listener goes on the inner ScrollView, whose scroll offset the polling reads.
        refresh_scroll_view.getRefreshableView().setOnTouchListener(this);
        setHeaderNews();
        // The home-data result arrives in onHomeChoicenessDataSuccess; failures arrive in the two
        // error callbacks.
        homedataApi.getNewTypeComicData(this);
        // Polls after a finger lift, then every 17 ms (a little more than one 60 Hz frame, so two
        // samples never fall in the same frame). When two samples of scrollY match, scrolling,
        // including any fling, has stopped.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scroller =(View) msg.obj;
                if(msg.what == TOUCHEVENTID){
                    // Matching the previous sample means scrolling has stopped. Because lastY
                    // survives between gestures, a lift without any movement reports a stop on the
                    // first poll.
                    if (lastY == scroller.getScrollY()) {
                        handleStop(scroller);
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(TOUCHEVENTID, scroller), 17);
                        lastY = scroller.getScrollY();
                    }
                }
            }
        };
    }

    private void handleStop(Object view) {
        CreateUtils.trace(this,"handleStop");
        // The message object is the view onTouch received from the inner ScrollView, which makes
        // this cast hold.
        ScrollView scroller = (ScrollView) view;
        scrollY = scroller.getScrollY();
        doOnBorderListener();
    }

    // 功能：每次滑动结束都要调用
    private void doOnBorderListener() {
        CreateUtils.trace(this,"doOnBorderListener");
        // At the bottom of the content the button is shown whatever the offset. If no child was
        // found at header setup, contentView is null and only the offset threshold applies.
        if(contentView != null){
            int contentHeight = contentView.getMeasuredHeight();
            int scrollViewY = refresh_scroll_view.getRefreshableView().getScrollY();
            int scrollViewHeight = refresh_scroll_view.getRefreshableView().getHeight();
            if(contentHeight <= scrollViewHeight + scrollViewY){
                imageViewToTop.setVisibility(View.VISIBLE);
                return;
            }
        }
        // The threshold equals the banner height, screen width × 320/720. On a 1080-pixel-wide
        // screen that is 480 pixels: offsets below 480 hide the button and 480 or more show it.
        if(refresh_scroll_view.getRefreshableView().getScrollY() == 0
                || refresh_scroll_view.getRefreshableView().getScrollY() < ScreenUtil.getWidthPixels() * 320/720){
            imageViewToTop.setVisibility(View.GONE);
        }else if(refresh_scroll_view.getRefreshableView().getScrollY() >= ScreenUtil.getWidthPixels() * 320/720){
            imageViewToTop.setVisibility(View.VISIBLE);
        }
    }

    // 功能：加载上半部分的图片浏览
    private void setHeaderNews() {
        // The banner header is inflated into frameLayout_AD, then the frame is sized.
        View view_header = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_news_v2, null);
        vnFLVPNews = (AutoScrollViewPager) view_header.findViewById(R.id.vnFLVPNews);
        vnRLRGPointer = (SmallDotView) view_header.findViewById(R.id.vnRLRGPointer);

        frameLayout_AD.addView(view_header);
        // The cast requires frameLayout_AD's parent to be a LinearLayout. Full width with height
        // width × 320/720 keeps a 720:320 ratio, so 720 gives 320 and 1080 gives 480.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) frameLayout_AD.getLayoutParams();
        param.width = ScreenUtil.getWidthPixels();
        param.height = ScreenUtil.getWidthPixels() * 320/720;
        frameLayout_AD.setLayoutParams(param);
        // The featured result arrives in onComicsAndNews, or in onGetComicsByFeaturedFailure.
        comicGetTypeByFeaturedApi.getComicsByFeatured(this);

        // contentView is the scroll view's first child; doOnBorderListener compares its measured
        // height with the visible area.
        if(contentView == null)
            contentView = refresh_scroll_view.getRefreshableView().getChildAt(0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down repeats both initial requests, and either answer stops the indicator. Pull-up
        // does nothing.
        homedataApi.getNewTypeComicData(this);
        comicGetTypeByFeaturedApi.getComicsByFeatured(this);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {}

    @Override
    public void onHomeNetworkError(HttpException e, String s) {
        // Network and service errors only stop the indicator; the groups already shown stay.
        refresh_scroll_view.onRefreshComplete();
    }

    @Override
    public void onHomeChoicenessDataSuccess(List<ChoicenessNewData> data) {
        refresh_scroll_view.onRefreshComplete();
        // handleData builds adapters and layouts from getActivity(), which is null once the
        // fragment is detached, hence the isAdded check.
        if(isAdded())
            handleData(data);
    }

    @Override
    public void onHomeServiceError(JMErrorData jmErrorData) {
        refresh_scroll_view.onRefreshComplete();
    }

    @Override
    public void onComicsAndNews(List<comics> listComics, List<news> listNews) {
        // The whole block runs only while the fragment is attached, including stopping the
        // indicator.
        if(isAdded()){
            refresh_scroll_view.onRefreshComplete();
            this.listComics = listComics;
            this.listNews = listNews;
            // initImageView fills bannerImageInfos, so the dot count equals comics plus news.
            initImageView(listComics, listNews);
            vnRLRGPointer.setCount(bannerImageInfos.size());
            // Once auto-scroll starts, pages advance every 3000 ms.
            vnFLVPNews.setDelayTime(3000);
            vnFLVPNews.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
            vnFLVPNews.setCustomAdapterDatas(getChildFragmentManager(), bannerImageInfos);
            vnFLVPNews.startAutoScroll();
            vnFLVPNews.setOnItemClickListener(this);

            // Only page selection is handled, to move the highlighted dot to the same index.
            vnFLVPNews.setOnViewPageChangeListener(new AutoScrollViewPager.OnViewPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    vnRLRGPointer.setIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onGetComicsByFeaturedFailure(String msg) {
        refresh_scroll_view.onRefreshComplete();
    }

    /**
     * Banner page data, rebuilt on each featured response.
     */
    private List<BannerImageInfo> bannerImageInfos;
    // 功能：处理广告图片数据
    public void initImageView(List<comics> listComics, List<news> listNews) {
        // The old list is emptied before a new one replaces it, so any holder of the old list sees
        // no pages.
        if(bannerImageInfos != null)
            bannerImageInfos.clear();
        bannerImageInfos = new ArrayList<>();
        // All pages share one params object: full width and a height of 5/8 of the width, for
        // example 1080 × 675.
        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(),ScreenUtil.getWidthPixels() * 5/8);
        BannerImageInfo imageInfo;
        // Comics come first and news after them; onItem relies on this order to map a position
        // back.
        for(int i = 0; i < listComics.size(); i++){
            imageInfo = new BannerImageInfo();
            imageInfo.setImgUrl(listComics.get(i).getTitle_image());
            imageInfo.setParams(params);
            bannerImageInfos.add(imageInfo);
        }
        for(int i = 0; i < listNews.size(); i++){
            imageInfo = new BannerImageInfo();
            imageInfo.setImgUrl(listNews.get(i).getFeature_image());
            imageInfo.setParams(params);
            bannerImageInfos.add(imageInfo);
        }
    }


    // 功能：显示Homedata的所有组
    /**
     *  根据数据拼凑组（图片组与其余栏目组），添加视图
     *  */
    private void handleData(List<ChoicenessNewData> listChoicenessData) {
        List<Object> tableList = new ArrayList<>();
        List<Object> imageall = new ArrayList<>();
        List<Object> tableListImage = new ArrayList<>();
        for (int i = 0; i < listChoicenessData.size(); i++) {
            ChoicenessNewData choicenessNewData = listChoicenessData.get(i);
            // Categories "1" to "3" go to the image list and the rest are kept one by one. For
            // example, categories [1, 4, 2, 5] put groups 0 and 2 in the image list and groups 1
            // and 3 in tableList, giving two layouts.
            if(choicenessNewData.getCategory().equals("1")
                    || choicenessNewData.getCategory().equals("2")
                    || choicenessNewData.getCategory().equals("3")
                    ){
                tableListImage.add(listChoicenessData.get(i));
            } else {
                tableList.add(listChoicenessData.get(i));
            }
            CreateUtils.trace(this,choicenessNewData.getCategory()+"callBack ");
        }
        // All image groups are wrapped as a single element, so HomeImageAdapter gets a one-entry
        // list whose entry is that list.
        imageall.add(tableListImage);

        // addLayout runs first so layouts holds one slot for each tableList index used below.
        addLayout(tableList.size());
        List<Object> tableList_temp;
        for (int i = 0; i < tableList.size(); i++) {
            tableList_temp = new ArrayList<>();
            tableList_temp.add(tableList.get(i));
            // Each adapter gets a one-element list and renders into its own layout; group taps
            // come back through callBack.
            HomeGroupAdapter mHomeGroupAdapter = new HomeGroupAdapter(getActivity(),tableList_temp);
            mHomeGroupAdapter.setmHomeTradeCallBack(this);
            mHomeGroupAdapter.setAdapter(layouts[i]);
        }
        mHomeImageAdapter = new HomeImageAdapter(getActivity(),imageall);
        mHomeImageAdapter.setmHomeTradeCallBack(this);
        mHomeImageAdapter.setAdapter(llParentBottom);

    }
    public void addLayout(int length){
        // Clearing total_layout removes the previous response's views, so a refresh replaces the
        // groups instead of appending to them.
        total_layout.removeAllViews();
        layouts = new LinearLayout[length];
        for(int i = 0; i < length; i++){
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            layouts[i] = linearLayout;
            total_layout.addView(linearLayout);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll restarts only once banner data has been set.
        if(vnFLVPNews.mDatas != null)
            vnFLVPNews.startAutoScroll();
    }
    @Override
    public void onPause() {
        super.onPause();
        vnFLVPNews.stopAutoScroll();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only a finger lift starts polling; a fling keeps moving after it, and the repeated
        // samples follow it. Returning false leaves the event to the ScrollView, so scrolling
        // works normally.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(TOUCHEVENTID, v), 5);
        }
        return false;
    }

    @Override
    public void callBack(ChoicenessNewData data) {
        // Only image-category groups send an analytics event with the group name, but every group
        // then opens ChoicenessMoreActivity.
        if(data.getCategory().equals("1")
                || data.getCategory().equals("2")
                || data.getCategory().equals("3")
                ){
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A37, UMEventKey.UM_E37,data.getName());
        }
        CreateUtils.trace(this,data.getId()+"callBack "+data.getCategory());
        Bundle bundle = new Bundle();
        // The id goes under KEY_CHOICENESSMOREACTIVITY_ID, the same key
        // ChoicenessMoreNewFragment.init reads its id from.
        bundle.putString(Constants.KEY_CHOICENESSMOREACTIVITY_ID, data.getId());
        bundle.putString(Constants.KEY_CHOICENESSMOREACTIVITY_TITLE, data.getName());
        bundle.putString(Constants.KEY_CHOICENESSMOREACTIVITY_CATEGORY,data.getCategory());
        TPUtil.startActivity(getActivity(), ChoicenessMoreActivity.class, bundle);
    }

    @Override
    public void onItem(View view, int position) {
        CreateUtils.trace(this,"onPageSelected()onItem(View view, int position) " + position);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A32,UMEventKey.UM_E32,position+"1");
        // Positions below the comic count open a comic; the rest index into the news list after
        // subtracting that count. With 3 comics, position 4 maps to news index 1.
        if(listComics.size() > position){
            H5Activity.open(getActivity(), listComics.get(position));
        } else {
            position = position  - listComics.size();
            news newsItem = listNews.get(position);
            CreateUtils.trace(this,"body=" + newsItem.getBody());
            // Types "1", "3", "4" and "5" each open their target; any other value, "2" included,
            // leaves the screen unchanged.
            switch (newsItem.getType()) {
                case "1":
                    goToWebActivity(newsItem);
                    break;
                case "2":
                    break;
                case "3":
                    goToTopic(newsItem);
                    break;
                case "4":
                    goToCloud(newsItem);
                    break;
                case "5":
                    goToCloudDiy(newsItem);
                    break;
            }
        }
    }
    // 功能：跳转到云Diy详情页面（5）
    private void goToCloudDiy(news newsItem){
        String id = newsItem.getType_id();
        new CloudDIYDetailDialog(getActivity()).show(id,1);
    }

    // 功能：跳转到云端详情页面（4）
    private void goToCloud(news newsItem){
        // parseInt requires type_id to be a decimal integer string; otherwise a
        // NumberFormatException leaves the tap handler.
        String id = newsItem.getType_id();
        CloudDetailDialog cloudDetailDialog = new CloudDetailDialog(getActivity());
        cloudDetailDialog.show(Integer.parseInt(id),1,getActivity());
    }

    // 功能：跳转到话题页面（3）
    private void goToTopic(news newsItem) {
        TopicNewActivity.open(getActivity(), newsItem.getType_id());
    }

    // 功能：跳转到商品详情页面（2）
    private void goToShop(news newsItem) {
        // Opens product details by the news item's type id and title.
        ShopElementDetailActivity.open(getActivity(), newsItem.getType_id(), newsItem.getTitle());
    }

    // 功能：跳转到公告网页页面（1）
    private void goToWebActivity(news newsItem) {
        // The id becomes a string by concatenation with an empty string; the body, likes and
        // comments are passed through as they are.
        WebActivity.open(getActivity(), newsItem.getTitle(), newsItem.getId() + "", newsItem.getBody(), newsItem.getLikes(), newsItem.getComments());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search:
            case R.id.mixed_search:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A65);
                TPUtil.startActivity(getActivity(), SearchActivity.class);
                break;
            case R.id.imageViewToTop:
                // The scroll is posted to the view's queue, so it runs after the current click is
                // handled. FOCUS_UP scrolls to the top, and the button is then hidden because the
                // offset is now below the threshold.
                refresh_scroll_view.getRefreshableView().post(new Runnable() {
                    @Override
                    public void run() {
                        refresh_scroll_view.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        imageViewToTop.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }


}
