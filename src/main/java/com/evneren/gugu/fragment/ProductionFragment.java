/*
 * Hosts two pages in a ViewPager, ChoicenessNewFragment at index 0 and FollowFragment at index 1,
 * under a top bar with one text tab for each page. Tab clicks switch the pager, and swipes update
 * the tab highlight through array_textView, whose indexes match the page indexes. The category
 * button logs an analytics event and opens ClassifyAndSearchActivity. onResume and onPageSelected
 * both check Settings.isRegistered() against page index 2. refresh() forwards to the choiceness
 * page's pull-down handler, so it depends on initViewPager having run.
 */
package com.evneren.gugu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.ClassifyAndSearchActivity;
import com.evneren.gugu.adapter.ProductionDraftBoxAndPageAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.fragment.home.FollowFragment;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品主页中的"作品"fragment
 */
public class ProductionFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Index 0 is the choiceness tab and index 1 the follow tab, matching the pager order;
     * onPageSelected uses the page position directly as an index into this array.
     */
    private TextView[] array_textView;
    private TextView fp_ll_top_tv_choiceness, fp_ll_top_tv_attention;
    private ProductionDraftBoxAndPageAdapter adapter;
    private int _coins;
    private View mView;
    private ViewPager viewPager_production;
    private LinearLayout fp_rl_llTopContainer;

    /**
     * Kept as a field so that refresh() can reach the choiceness page; it is assigned only in
     * initViewPager().
     */
    private ChoicenessNewFragment choicenessFragment;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Stores this screen's analytics info in the inherited mInfo field, using location key
        // UM_L15 and two true flags.
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L15, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // As in the other fragments, the view is built once and then reused; on later calls it is
        // detached from its previous parent before being returned.
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_production, null);
            intTextView();
            initViewPager();
        }else{
            ViewGroup parent = (ViewGroup) mView.getParent();
            if(parent != null){
                parent.removeView(mView);
            }
        }
        return mView;
    }

    public static ProductionFragment newInstance(){
        return new ProductionFragment();
    }

    @Override
    public void onResume(){
        super.onResume();
        // For users who are not registered, a pager left on index 2 is moved back to index 1 each
        // time the fragment resumes.
        if(!Settings.isRegistered()){
            if(viewPager_production.getCurrentItem() == 2){
                viewPager_production.setCurrentItem(1);
            }
        }
    }

    private void intTextView(){
        viewPager_production = (ViewPager) mView.findViewById(R.id.viewPager_production);
        fp_ll_top_tv_choiceness = (TextView) mView.findViewById(R.id.fp_ll_top_tv_choiceness);

        fp_ll_top_tv_attention = (TextView) mView.findViewById(R.id.fp_ll_top_tv_attention);
        fp_rl_llTopContainer = (LinearLayout) mView.findViewById(R.id.fp_rl_llTopContainer);
        array_textView = new TextView[2];
        array_textView[0] = fp_ll_top_tv_choiceness;
        array_textView[1] = fp_ll_top_tv_attention;
        // The first tab starts highlighted in color_ffccce to match the pager's starting page,
        // index 0.
        TPUtil.setTabSelected(array_textView[0], fp_rl_llTopContainer, getResources().getColor(R.color.color_ffccce));

        mView.findViewById(R.id.imageView_category).setOnClickListener(this);
        mView.findViewById(R.id.ap_rl_ivRank).setOnClickListener(this);
        // 监听点击
        fp_ll_top_tv_choiceness.setOnClickListener(this);
        fp_ll_top_tv_attention.setOnClickListener(this);
    }

    /**
     * viewPagerPager适配器
     */
    public void initViewPager(){
        // 设置fragment
        List<Fragment> list_fragment = new ArrayList<Fragment>();
        // Loop order sets the page indexes, so i == 0 must stay the choiceness page and i == 1 the
        // follow page for the tab array to line up.
        for(int i = 0; i < 2; i++){
            if(i == 0){
                // 精选
                choicenessFragment = new ChoicenessNewFragment();
                list_fragment.add(choicenessFragment);
            }else{
                // 关注
                list_fragment.add(FollowFragment.newInstence());
            }
        }
        // 设置适配器
        adapter = new ProductionDraftBoxAndPageAdapter(getChildFragmentManager(), list_fragment);
        viewPager_production.setAdapter(adapter);
        viewPager_production.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 滚动状态改变时调用
             */
            @Override
            public void onPageScrollStateChanged(int state){
            }

            /**
             * 内容滚动时调用
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            /**
             * 开启新页面时调用
             */
            @Override
            public void onPageSelected(int position){
                // Selecting index 2 while not registered calls TPUtil.open with the activity and
                // true before the highlight is updated.
                if(position == 2 && !Settings.isRegistered()){
                    TPUtil.open(getActivity(), true);

                }

                // 更新顶部标签的选中状态
                TPUtil.setTabSelected(array_textView[position], fp_rl_llTopContainer, getResources().getColor(R.color.color_ffccce));

            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.imageView_category:
                // The event is logged before the search screen is started.
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A47);
                // 启动搜索页面
                TPUtil.startActivity(getActivity(), ClassifyAndSearchActivity.class);
                break;
            case R.id.fp_ll_top_tv_choiceness:
                // 行为统计 精选
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A31);
                // The tapped tab is highlighted in white, then the pager jumps to the tab's page
                // index, which matches its position in array_textView.
                TPUtil.setTabSelected(fp_ll_top_tv_choiceness, fp_rl_llTopContainer, getResources().getColor(R.color.white_color));
                // 切换新页面
                viewPager_production.setCurrentItem(0);
                break;
            case R.id.fp_ll_top_tv_attention:
                // 行为统计 关注
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A44);
                TPUtil.setTabSelected(fp_ll_top_tv_attention, fp_rl_llTopContainer, getResources().getColor(R.color.white_color));
                // 切换新页面
                viewPager_production.setCurrentItem(1);
                break;
        }
    }

    /**
     * Reloads the choiceness page as if the user had pulled down, passing null for the refresh
     * view; choicenessFragment is only set once onCreateView has built the pager.
     */
    public void refresh(){
        choicenessFragment.onPullDownToRefresh(null);
    }
}
