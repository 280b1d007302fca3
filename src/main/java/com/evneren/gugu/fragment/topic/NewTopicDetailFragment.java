/*
 * Topic detail page built on a drag-to-refresh pager base: a header view sits above two tabs of
 * hot and latest comic lists. The topic arrives either as JSON under the "topic" argument or only
 * as an id under KEY_TOPIC_ID. With JSON, or with the id "0", the header is filled at once;
 * otherwise TopicComicListApi fetches the topic and setViewDataById builds the TopicModel. The
 * pager fragments are bound only once a model exists, in onActivityCreated or after the fetch,
 * because each list fragment is created with that model. Resume and reload re-run the header
 * request for the stored id, and the refresh indicator is cleared after a one-second delay.
 */
package com.evneren.gugu.fragment.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.topic.TopicComicListApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.model.topic.TopicComic;
import com.evneren.gugu.testdropmy.STBaseDragTopPagerFragment;
import com.evneren.gugu.testdropmy.base.RefreshDragTopLayout;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.titlebar.TitleBarView;
import com.evneren.gugu.widget.topic.AddTopicComicDialog;

import java.util.ArrayList;
import java.util.List;

public class NewTopicDetailFragment extends STBaseDragTopPagerFragment implements
        ViewPager.OnPageChangeListener,View.OnClickListener,TopicComicListApi.GetBannerTopicComicListCallback{
    /**
     * Argument key for the topic id; public so callers can put it in the arguments bundle.
     */
    public static final String KEY_TOPIC_ID="KEY_TOPIC_ID";
    /**
     * One Gson instance shared by all instances, used to parse the topic JSON argument.
     */
    private static final Gson mGson = new Gson();
    /**
     * Argument key for the topic serialized as JSON.
     */
    private static final String KEY_TOPIC="topic";
    private HeaderNewTopicDetailView headerUserFragmentView;
    private TopicHotComicListFragment topicHotComicListFragment;
    private TopicLatestComicListFragment topicLatestComicListFragment;
    private ShareDialog mShareDialog;
    private String[] arrays;
    private TopicComicListApi mTopicComicListApi;
    private TopicModel mTopicModel;
    private TitleBarView titleBarView;
    private AddTopicComicDialog mAddTopicComicDialog;
    private String topicId;
    private boolean isPrepared;

    public NewTopicDetailFragment() {
    }

    public static NewTopicDetailFragment newInstence() {
        return new NewTopicDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newtopic_detail_view, container, false);
        initView(view);
        // getArguments() must return a bundle, so the fragment has to be created with arguments
        // even when only the id is passed.
        String data = getArguments().getString(KEY_TOPIC);
        if (!StringUtil.isEmpty(data)) {
            mTopicModel = mGson.fromJson(data, TopicModel.class);
        }
        topicId=getArguments().getString(KEY_TOPIC_ID);
        //控制懒加载开关
        isPrepared = true;
        setTitleBar();
        // Takes the direct path when JSON was given or the id is "0"; any other id without JSON
        // starts a fetch, and its callback fills the view.
        if (!StringUtil.isEmpty(data)|| "0".equals(topicId)) {
            setViewData();
        }else {//从id获取实体对象
            mTopicComicListApi=new TopicComicListApi(getActivity(),this);
            mTopicComicListApi.getData(topicId,"latest");
        }

        return view;
    }

    private void initView(View view) {
        titleBarView = (TitleBarView) view.findViewById(R.id.title_bar);
        headerUserFragmentView = (HeaderNewTopicDetailView) view.findViewById(R.id.headerview);
        view.findViewById(R.id.topic_add).setOnClickListener(this);
    }

    private void setViewData() {
        // When there was no JSON and the id was "0", no model exists and the header and title stay
        // unfilled.
        if (mTopicModel == null) {
            return;
        }
        titleBarView.getTitleView().setText(mTopicModel.getmTitle());
        headerUserFragmentView.setViewData(mTopicModel);
    }

    public void reFresh() {
        startRefreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L222);
        // Runs on every resume, so the header's follow button and download list are requested
        // again each time the page comes back.
        initData();
        setTitleBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L222);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        RefreshDragTopLayout refreshDragTopLayout = (RefreshDragTopLayout) getView().findViewById(R.id.drag_layout);
        // 设置刷新和滑动监听器
        bindRefreshDragTopAdapter(refreshDragTopLayout);
        getDragTopLayout().setTopVisibility(View.VISIBLE);
        getDragTopLayout().setContentVisibily(View.VISIBLE);
        // Without a model the pager stays empty here; setViewDataById binds it once the fetched
        // topic arrives.
        if (mTopicModel!=null){
            bindPagerFragment(getChildFragmentManager());
        }
        initData();
        // The refresh indicator is cleared after 1000 ms whether or not the header request has
        // finished.
        headerUserFragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshState();
            }
        }, 1000);
    }

    private void setTitleBar() {
        titleBarView.getIconView().setVisibility(View.VISIBLE);
        titleBarView.getIconView().setOnClickListener(this);
        titleBarView.setImageBtn(R.drawable.ah_share, this);
        titleBarView.getClickRightView().setVisibility(View.GONE);
    }

    private void initData() {
        headerUserFragmentView.sendRequest(topicId);
    }

    // 设置viewpager里对应的Fragment集合
    @Override
    public List<Fragment> getFragmentList() {
        // Each list fragment receives the current model; the references are kept in fields so
        // onReload can ask both to reload.
        topicHotComicListFragment = TopicHotComicListFragment.newInstance("hot", mTopicModel);
        topicLatestComicListFragment = TopicLatestComicListFragment.newInstance("latest", mTopicModel);
        // Order matters: index 0 is hot and index 1 latest, matching the titles from
        // getTitleArrays.
        List<Fragment> arrayList = new ArrayList<Fragment>();
        arrayList.add(topicHotComicListFragment);
        arrayList.add(topicLatestComicListFragment);
        return arrayList;
    }

    @Override
    public ArrayList<View> getViewList() {
        return null;
    }

    // 设置对应生成的Fragment集合相应的title
    @Override
    public String[] getTitleArrays() {
        // Titles line up with getFragmentList by index: hot first, then newest.
        arrays = new String[2];
        arrays[0] = getResources().getString(R.string.gugu_hot);
        arrays[1] = getResources().getString(R.string.pf_top_newest);
        return arrays;
    }

    // 初始化tap的view
    @Override
    public void initTabs() {
        tab.setTextColorResource(R.color.color_666666);
        tab.setShouldExpand(true);
        tab.setTextSize(ScreenUtil.dpToPx(16));
        tab.setIndicatorTextColor(true);
        tab.setIndicatorColorResource(R.color.color_fc6970);
        tab.setLightTextColorResource(R.color.main_text);
        tab.setUnderlineColorResource(R.color.line_bg);
        tab.setUnderlineHeight(1);
        tab.setIndicatorHeight(10);
        getPageTabStrip().setIndicatorDividerPadding(ScreenUtil.dpToPx(60));
    }

    /**
     * Handles a pull-to-refresh. It schedules the indicator to stop after one second, requests the
     * header data again, and reloads each list fragment that exists; the null checks cover a
     * reload that happens before the pager was bound.
     */
    @Override
    public void onReload() {
        CreateUtils.trace(this,"onReload()");
        headerUserFragmentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefreshState();
            }
        }, 1000);
        initData();
        if (topicHotComicListFragment!=null){
            topicHotComicListFragment.initData();
        }
        if (topicLatestComicListFragment!=null){
            topicLatestComicListFragment.initData();
        }
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topic_add:
                if (!Settings.isRegistered()) {
                    TPUtil.open(getActivity(), true);
                    return;
                }
                // Created once, with the model held at the first tap, and reused for every later
                // tap.
                if (mAddTopicComicDialog == null) {
                    mAddTopicComicDialog = new AddTopicComicDialog(getActivity(), mTopicModel);
                }
                mAddTopicComicDialog.show();
                break;
            case R.id.navigation_icon:
                // The title bar's navigation icon closes the whole host activity.
                getActivity().finish();
                break;
            case R.id.navigation_right_ibtn:
                // The share dialog is built once, from the model present on the first tap after it loads.
                if (mTopicModel == null) {
                    break;
                }
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(getActivity());
                    mShareDialog.onShowShare(ShareUtil.getTopicShareModel(mTopicModel));
                    mShareDialog.hideTitle();
                }
                mShareDialog.show();
                break;
        }
    }

    @Override
    public void onGetBannerTopicComicListData(TopicComic.Data data) {
        setViewDataById(data);
    }
    /**
     * Only the first topic in the response is used; a missing or empty list leaves the page
     * unchanged. Integer.parseInt throws NumberFormatException when id, views or has_follow is not
     * a decimal integer string: "12" gives 12, "12a" throws. The model is stored before the title
     * and header are filled and the pager is bound, and initData then requests the header data for
     * the stored id.
     */
    private void setViewDataById(TopicComic.Data data) {
        if (data.getTopic()!=null&&data.getTopic().size()>0){
            TopicComic.Topic topic=data.getTopic().get(0);
            TopicModel model=new TopicModel();
            model.setmBanner1(topic.getBanner1());
            model.setmBanner2(topic.getBanner2());
            model.setmId(Integer.parseInt(topic.getId()));
            model.setmIntro(topic.getIntro());
            model.setmTitle(topic.getTopic_name());
            model.setmViews(Integer.parseInt(topic.getViews()));
            model.setmHasFollow(Integer.parseInt(topic.getHas_follow()));
            mTopicModel=model;

            titleBarView.getTitleView().setText(mTopicModel.getmTitle());
            headerUserFragmentView.setViewData(mTopicModel);
            bindPagerFragment(getChildFragmentManager());
            initData();
        }
    }
}
