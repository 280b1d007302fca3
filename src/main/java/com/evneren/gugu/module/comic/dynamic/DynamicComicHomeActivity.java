/*
 * Hosts two tabbed pages, serial and single, and asks the server for a help target and for the tab
 * to open on. onCreate builds the pager and tab strip, then calls getPageData. Its result is
 * stored as a (news ID, comic ID) Pair tag on the help view, and the header click handler reads it
 * back. This tag is the only state shared between the request and the click, so taps do nothing
 * until a result arrives.
 */
package com.evneren.gugu.module.comic.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.web_h5.NewsActivity;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Arrays;
import java.util.List;

/**
 * 动态漫画
 */
public class DynamicComicHomeActivity extends BaseActivity {
    private ViewPager mViewPager;
    private View helpEntry;

    public static void open(Context context) {
        Intent intent = new Intent(context, DynamicComicHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_comic);
        helpEntry = findViewById(R.id.btn_help);
        // A comic ID above zero takes priority over a news ID: tag (12, 7) opens comic 7, tag (12,
        // 0) opens news 12, and (-1, -1) opens nothing.
        findViewById(R.id.header_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = helpEntry.getTag();
                // The tag is null until the request delivers a result, and it stays null if the
                // filter drops the response.
                if(tag == null || !(tag instanceof Pair)){
                    return;
                }
                int newsId = (int) ((Pair) tag).first;
                int comicId = (int) ((Pair) tag).second;
                if(comicId > 0){
                    ReadComicUtil.open(v.getContext(), String.valueOf(comicId));
                }
                else if(newsId > 0){
                    NewsActivity.open(v.getContext(), String.valueOf(newsId));
                }
            }
        });
        ViewPagerStateFragmentAdapter mPageAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragmentList(), this);
        mViewPager = findViewById(R.id.viewpager);
        // With two pages, this keeps the other page's fragment alive when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPageAdapter);

        MPagerSlidingTabStrip mTabView = findViewById(R.id.tabStrip);
        mTabView.setViewPager(mViewPager);
        // Starts on the first tab; getPageData may move to the second once the server answers.
        mViewPager.setCurrentItem(0);
        getPageData();
    }

    private void getPageData(){
        // The response is narrowed by filter, map and an error fallback into one value of ((news
        // ID, comic ID), tab type).
        Request.build("?m=Api&c=ComicMotion&a=get_motion_teach_info")
                .setMethod(0)
                .rx()
                .filter(new Predicate<ApiResult>() {
                    @Override
                    public boolean test(ApiResult apiResult) throws Exception {
                        // Failed or data-less results are dropped here, so the subscriber is not
                        // called and both the tag and the tab stay unchanged.
                        return apiResult.isSuccess() && apiResult.getData() != null;
                    }
                })
                .map(new Function<ApiResult, Pair<Pair<Integer,Integer>, Integer>>() {
                    @Override
                    public Pair<Pair<Integer,Integer>, Integer> apply(ApiResult apiResult) throws Exception {
                        JsonElement data = apiResult.getData();
                        JsonObject jsonObject = data.getAsJsonObject();
                        JsonObject dataObject = null;
                        if(jsonObject != null){
                            // A missing "info" field throws here, and the exception reaches
                            // onErrorReturnItem below.
                            dataObject = jsonObject.get("info").getAsJsonObject();
                            if(dataObject != null){
                                int newsId = dataObject.get("news_id").getAsInt();
                                int comicId = dataObject.get("comic_id").getAsInt();
                                int tabType = dataObject.get("tab_type").getAsInt();
                                return new Pair<>(new Pair<>(newsId, comicId), tabType);
                            }
                        }
                        // Fallback meaning no help target (both IDs -1) and the first tab.
                        return new Pair<>(new Pair<>(-1,-1),1);
                    }
                })
                .onErrorReturnItem(new Pair<>(new Pair<>(-1,-1),1))
                .compose(this.<Pair<Pair<Integer,Integer>, Integer>>bindToLifecycle())
                .subscribe(new Consumer<Pair<Pair<Integer,Integer>, Integer>>() {
            @Override
            public void accept(Pair<Pair<Integer,Integer>,Integer> integer) throws Exception {
                helpEntry.setTag(integer.first);
                // Tab type 1 selects the first tab, and any other value selects the second.
                if(integer.second == 1){
                    mViewPager.setCurrentItem(0);
                }
                else{
                    mViewPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Title order must match the fragment order in getFragmentList, since the pager adapter pairs
     * them by index.
     */
    private String[] getTitles() {
        return new String[]{
                getString(R.string.dynamic_comic_serial),
                getString(R.string.dynamic_comic_single),
        };
    }

    public List<Fragment> getFragmentList() {
        return Arrays.<Fragment>asList(
                DynamicSerialFragment.newInstance(),
                DynamicSingleFragment.newInstance()
        );
    }

}
