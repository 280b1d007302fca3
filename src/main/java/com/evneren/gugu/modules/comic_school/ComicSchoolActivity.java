/*
 * Shows a subject's comic-school page, with a banner header above a vertical list of blocks,
 * loaded through two chained requests. The subject id and title arrive as intent extras set by
 * open. onCreate asks the model for the banner list, and the model answers by posting
 * ComicSchoolEvent on the default EventBus. onResult builds the banner from that event and starts
 * the block-list request, then flattens the blocks into one list for a new adapter.
 * Pull-to-refresh repeats the same chain after a short delay.
 */
package com.evneren.gugu.modules.comic_school;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.BannerImageInfo;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityComicSchoolBinding;
import com.evneren.gugu.modules.comic_school.adapter.ComicSchoolAdapter;
import com.evneren.gugu.modules.comic_school.event.ComicSchoolEvent;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBannerList;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolBlockList;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class ComicSchoolActivity extends BaseActivity {

    private int mSubjectId;
    private String mTitle;
    /**
     * Set only after banner data is shown, so onResume restarts auto-scroll only for a filled
     * banner.
     */
    private boolean banner_flag;
    private AutoHomeScrollViewPager mBanner;
    private SmallDotView mDot;
    private ComicSchoolModel mModel;
    private ActivityComicSchoolBinding mBinding;
    /**
     * Recreated on each banner result, so a refresh starts from an empty list; index 0 holds the
     * banner list object itself, followed by grid blocks and flattened columns in server order.
     */
    private ArrayList<Object> mList;
    /**
     * Inflated once and passed to every new adapter, so the same banner widgets are reused across
     * refreshes.
     */
    private View view_header;

    public static void open(Context context, int subject_id, String title) {
        Intent intent = new Intent(context, ComicSchoolActivity.class);
        intent.putExtra(ComicSchoolModel.COMIC_SCHOOL_SUBJECT_ID, subject_id);
        intent.putExtra(ComicSchoolModel.COMIC_SCHOOL_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started; events posted after onStop reach no subscriber in this
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (banner_flag) {
            mBanner.startAutoScroll(3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBanner.stopAutoScroll();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the highlight mode reported by Settings is on.
        if (!Settings.isInHighLight()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_comic_school);
        mSubjectId = getIntent().getIntExtra(ComicSchoolModel.COMIC_SCHOOL_SUBJECT_ID, 0);
        mTitle = getIntent().getStringExtra(ComicSchoolModel.COMIC_SCHOOL_TITLE);
        mModel = new ComicSchoolModel(this);
        onRequest(mSubjectId);
        banner_flag = false;
        mBinding.titleBar.setTitle(mTitle);
        mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view_header = getLayoutInflater().inflate(R.layout.viewpager_news_v3, mBinding.layout, false);
        // Header is full screen width with a 350:750 height ratio; on a 1080 px wide screen that
        // is 1080 * 350 / 750 = 504 px.
        view_header.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 350 / 750));
        mBanner = (AutoHomeScrollViewPager) view_header.findViewById(R.id.vnFLVPNews);
        mDot = (SmallDotView) view_header.findViewById(R.id.vnRLRGPointer);
        mBinding.swipeRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The request starts 500 ms after the pull; auto-scroll stops first, and
                // initBanner restarts it once fresh data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBanner.stopAutoScroll();
                        onRequest(mSubjectId);
                    }
                }, 500);
            }
        });
        // Clears the highlight flag so back navigation works unless something sets it again.
        Settings.setHighLightFlag(false);
    }

    /**
     * Only the banner list is requested here; the block list follows from onResult once the banner
     * arrives.
     */
    private void onRequest(int sub_id) {
        mModel.GetBannerListRequest(sub_id);
    }

    private void initBanner(Object data) {
        final ArrayList lists = (ArrayList<ComicSchoolBannerList>) data;
        List<BannerImageInfo> bannerImageInfo = new ArrayList<>();
        // Each banner image is screen width by 5/8 of it, e.g. 1080 x 675 px, using integer
        // division.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 5 / 8);
        for (int i = 0; i < lists.size(); i++) {
            ComicSchoolBannerList val = (ComicSchoolBannerList) lists.get(i);
            BannerImageInfo imageInfo = new BannerImageInfo();
            imageInfo.setImgUrl(val.title_image);
            imageInfo.setParams(params);
            bannerImageInfo.add(imageInfo);
        }
        // The dot indicator is sized to the banner item count and reset to the first item before
        // the pager gets its data.
        mDot.setCount(bannerImageInfo.size());
        mDot.setIndex(0);
        mBanner.setDelayTime(3000);
        mBanner.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
        mBanner.setCustomAdapterDatas(bannerImageInfo, mDot);
        mBanner.startAutoScroll();
        mBanner.setOnItemClickListener(new AutoHomeScrollViewPager.OnItemClickListener() {
            @Override
            public void onItem(View adView, int position) {
                UmengTrackUtils.clickBannerInAcademy(mTitle);
                // The clicked position indexes the server list directly, which relies on banner
                // pages matching list order one to one.
                ComicSchoolBannerList val = (ComicSchoolBannerList) lists.get(position);
                // Type 1 opens a news page by target_id and type 2 opens a web page by link_url;
                // any other type does nothing beyond the tracking call.
                if (val.type == 1) {//新闻
                    NewsActivity.open(ComicSchoolActivity.this, String.valueOf(val.target_id));
                }
                if (val.type == 2) {//其他
                    WebViewActivity.open(ComicSchoolActivity.this, val.title, val.link_url);
                }

            }
        });
    }

    @Subscribe
    public void onResult(ComicSchoolEvent event) {
        if (event.type.equals(ComicSchoolModel.GET_BANNER_LIST)) {
            mList = new ArrayList<Object>();
            mList.add(event.data);
            initBanner(event.data);
            banner_flag = true;
            // Block list is requested only after the banner is built, so mList already has its
            // first entry when blocks are appended.
            mModel.GetBlockListRequest(1);
        }
        if (event.type.equals(ComicSchoolModel.GET_BLOCK_LIST)) {
            // Refresh spinner stops on the block result whether or not it succeeded.
            mBinding.swipeRefresh.finishRefreshing();
            if (event.actionResult) {
                ArrayList lists = (ArrayList<ComicSchoolBlockList>) event.data;
                for (int i = 0; i < lists.size(); i++) {
                    ComicSchoolBlockList val = (ComicSchoolBlockList) lists.get(i);
                    val.subject_name=mTitle;
                    // Grid blocks (type 1) stay as one row; every other block is expanded into one
                    // row per column.
                    if (val.block_type == 1) {//画格
                        mList.add(val);
                    } else {//非画格
                        for (int j = 0; j < val.column_list.size(); j++) {
                            ComicSchoolColumn column = val.column_list.get(j);
                            // Marks only the first column of each block, e.g. a block with three
                            // columns yields true, false, false.
                            column.first = j == 0;
                            column.subject_name=mTitle;
                            column.block_name=val.block_name;
                            mList.add(column);
                        }
                    }
                }
                mBinding.recyclerView.setHasFixedSize(true);
                // A new adapter is built for each load instead of updating the old one.
                mBinding.recyclerView.setAdapter(new ComicSchoolAdapter(mList, view_header));
                mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
        }
    }
}
