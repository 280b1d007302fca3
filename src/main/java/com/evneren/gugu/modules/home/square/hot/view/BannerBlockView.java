/*
 * Vertical LinearLayout that stacks an auto-scrolling banner pager with page dots over a
 * three-column grid of entry tiles. setData fills both parts, and a null or empty list hides its
 * part. Banner pages and entry tiles install click listeners that make an analytics track call and
 * then route by an int code to an activity, a web page or an external browser. Clicking the
 * TYPE_MYD tile clears that tile's red dot in the adapter data. Clicking the lottery tile while
 * its dot is visible fires a repository request whose result is ignored.
 */
package com.evneren.gugu.modules.home.square.hot.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.AutoHomeScrollViewPager;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.hot.data.Banner;
import com.evneren.gugu.modules.home.square.hot.data.SquareEntry;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5EventActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.web_h5.WebActivity;
import com.evneren.lib.core.common.TypeParseUtil;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 *  Banner板块，包括Banner和子板块入口
 */

@Deprecated
public class BannerBlockView extends LinearLayout{

    /**
     * Wraps the pager and the dots, so a single visibility change hides the whole banner area.
     */
    private View mBannerView;
    private AutoHomeScrollViewPager bannerPager;
    private SmallDotView pointerView;

    private RecyclerView mEntryView;
    /**
     * Holds the entries shown in mEntryView; the TYPE_MYD click reads and changes this data
     * directly.
     */
    private BaseRecyclerAdapter mAdapter;

    public BannerBlockView(Context context) {
        this(context, null);
    }

    public BannerBlockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and the layout is inflated before initView because initView
     * looks up its children by id.
     */
    public BannerBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_square_hot_header, this);
        initView();
    }

    private void initView() {
        mBannerView = findViewById(R.id.banner_view);

        bannerPager = ((AutoHomeScrollViewPager) findViewById(R.id.vnFLVPNews));
        // Sets the height to the screen width times 300/750 using integer division; a 1080 px wide
        // screen gives 1080*300/750 = 432 px.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ScreenUtil.getWidthPixels(), ScreenUtil.getWidthPixels() * 300 / 750);
        bannerPager.setLayoutParams(bannerParams);
        pointerView = ((SmallDotView) findViewById(R.id.vnRLRGPointer));

        mAdapter = new BaseRecyclerAdapter();
        // The register links SquareEntry data to its holder, so entries added later are bound by
        // SquareEntryHolder.
        mAdapter.addRegister(new SquareEntryRegister());

        mEntryView = (RecyclerView) findViewById(R.id.recycler_view);
        mEntryView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mEntryView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Columns 0 and 1 get a 1dp right offset and column 2 gets none, which draws a 1dp
                // gap between columns; position 5 gives 5 % 3 = 2, so it gets no gap. NO_POSITION
                // (-1) gives -1 % 3 = -1 in Java and takes the 1dp branch.
                int position = parent.getChildAdapterPosition(view);
                if (position % 3 == 2) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, dp2px(1), 0);
                }
            }

        });
        // Declares that adapter changes do not change the RecyclerView's own size, so updates skip
        // a full relayout of the view.
        mEntryView.setHasFixedSize(true);
        mEntryView.setFocusableInTouchMode(false);
        mEntryView.setAdapter(mAdapter);
    }

    /**
     * Each list is handled on its own: a null or empty banners list hides only the banner area,
     * and a null or empty entries list hides only the grid.
     */
    public void setData(@Nullable List<Banner> banners, @Nullable List<SquareEntry> entries) {
        if (banners == null || banners.size() == 0) {
            mBannerView.setVisibility(View.GONE);
        } else {
            mBannerView.setVisibility(View.VISIBLE);
            pointerView.setCount(banners.size());
            pointerView.setIndex(0);
            // 3000 ms pass between automatic page changes.
            bannerPager.setDelayTime(3000);
            bannerPager.setPageMargin(banners.size());
            // The pointer view is passed along so the pager can move the highlighted dot as pages
            // change.
            bannerPager.setAdapter(new BannerAdapter(banners), pointerView);
            bannerPager.startAutoScroll();
        }

        if (entries == null || entries.size() == 0) {
            mEntryView.setVisibility(View.GONE);
        } else {
            mEntryView.setVisibility(View.VISIBLE);
            // Clearing before adding makes repeated setData calls replace the tiles instead of
            // appending to them.
            mAdapter.clearData();
            mAdapter.addDataList(entries);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class SquareEntryHolder extends  BaseRecyclerHolder<SquareEntry> {
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView descView;
        private View dotView;
        /**
         * Child views are looked up once here and reused on every rebind.
         */
        SquareEntryHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            iconView = getView(R.id.icon);
            titleView = getView(R.id.title);
            descView = getView(R.id.desc);
            dotView = getView(R.id.dot_view);
        }

        @Override
        public void setData(final SquareEntry data) {
            super.setData(data);
            if (data != null) {
                dotView.setVisibility(data.showRedDot ? View.VISIBLE : View.GONE);
                iconView.setImageURI(TPUtil.parseImg(data.imageUrl, 25, 25));
                titleView.setText(data.title);
                descView.setText(data.desc);
                // A new listener is set on each bind and captures the current entry, so a recycled
                // holder routes clicks for the entry it now shows.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (data.type) {
                            case SquareEntry.TYPE_COVER_SHOP:
                                UmengTrackUtils.track(UMActionId.UM_201710_43);
                                H5ShopActivity.open(v.getContext(), data.navWebUrl);
                                break;
                            case SquareEntry.TYPE_REWARD:
                                UmengTrackUtils.track(UMActionId.UM_201710_45);
                                RewardActivity.open(v.getContext());
                                break;
                            case SquareEntry.TYPE_CLUB:
                                UmengTrackUtils.track("UM_20170712_27");
                                // A club id counts as set only when it is non-empty and not "0";
                                // an id of "0" gives hasClubId false, and the activity opens with
                                // 1 instead of 0.
                                boolean hasClubId = !TextUtils.isEmpty(SettingsManagement.getComicClubId()) && !TextUtils.equals("0", SettingsManagement.getComicClubId());
                                ComicClubRecruitmentCenterActivity.open(v.getContext(), hasClubId ? 0 : 1);
                                break;
                            case SquareEntry.TYPE_MYD:
                                UmengTrackUtils.track(UMActionId.UM_201710_44);
                                // indexOf finds this exact instance because SquareEntry does not
                                // override equals. Clearing showRedDot in the data and notifying
                                // that single item keeps the dot hidden when the tile is rebound
                                // later.
                                List<SquareEntry> datas = mAdapter.getData();
                                if (datas != null) {
                                    int index = datas.indexOf(data);
                                    if (index != -1) {
                                        datas.get(index).showRedDot = false;
                                        mAdapter.notifyItemChanged(index);
                                    }
                                }
                                H5DreamActivity.open(v.getContext(), data.navWebUrl);
                                break;
                            case SquareEntry.TYPE_LOTTERY:
                                UmengTrackUtils.track(UMActionId.UM_201710_10);
                                // taskGameHouse runs only while the dot is visible, and the dot is
                                // then hidden, so a second tap on the same bound view does not
                                // repeat the request.
                                if (dotView.getVisibility() == View.VISIBLE) {
                                    taskGameHouse();
                                    dotView.setVisibility(View.GONE);
                                }
                                LotteryActivity.open(v.getContext());
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds the view_hot_entry_item layout to SquareEntry data and builds a SquareEntryHolder for
     * each row.
     */
    private class SquareEntryRegister extends AbsSingleRecyclerRegister<SquareEntry> {
        SquareEntryRegister() {
            super(R.layout.view_hot_entry_item);
        }

        @Override
        public Class<? extends SquareEntry> getDataClass() {
            return SquareEntry.class;
        }

        @Override
        public BaseRecyclerHolder<SquareEntry> onCreateHolder(View root, int layout) {
            return new SquareEntryHolder(root, layout);
        }


    }

    /**
     * Builds banner pages on demand from the list passed to the constructor.
     */
    private class BannerAdapter extends AutoHomeScrollViewPager.BasePagerAdapter<Banner> {

        BannerAdapter(List<Banner> list) {
            super(list);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.component_square_hot_banner, container, false);
            SimpleDraweeView imageView = view.findViewById(R.id.race_img);
            TextView groupNumText = view.findViewById(R.id.group_num);
            View bottomView = view.findViewById(R.id.bottom_div);
            // When no banner is returned, the inflated page is still added to the container but
            // gets no image and no click listener.
            final Banner banner = getRealDataItem(position);
            if (banner != null) {
                // Link type 6 shows the member count and the time row; every other link type hides
                // both.
                if (banner.linkType == 6) {
                    groupNumText.setVisibility(VISIBLE);
                    bottomView.setVisibility(VISIBLE);
                    // With link type 6 but no matchInfo, the count and time views stay visible
                    // with whatever the layout inflated.
                    if (banner.matchInfo != null) {
                        groupNumText.setText(String.valueOf(banner.matchInfo.memberCount));

                        TextView tv = bottomView.findViewById(R.id.time_title);
                        // Status 1 and 2 pick string resources, and any other status shows the
                        // ended text; status 3, for example, shows the ended text and hides the
                        // countdown.
                        if (banner.matchInfo.status == 1) {
                            tv.setText(container.getResources().getString(R.string.match_time_text));
                        } else if(banner.matchInfo.status == 2) {
                            tv.setText(container.getResources().getString(R.string.match_time_start));
                        } else {
                            tv.setText("比赛已结束");
                        }

                        CountDownTextView countDownTextView = bottomView.findViewById(R.id.time);
                        if (banner.matchInfo.status == 1 || banner.matchInfo.status == 2) {
                            countDownTextView.setVisibility(VISIBLE);
                            // The countdown starts from deltaTime each time a page is built, so a
                            // recreated page starts counting again from that value.
                            countDownTextView.setCountdown(banner.matchInfo.deltaTime);
                            countDownTextView.startCountdown();
                        } else {
                            countDownTextView.setVisibility(GONE);
                        }
                    }
                } else {
                    groupNumText.setVisibility(GONE);
                    bottomView.setVisibility(GONE);
                }
                imageView.setImageURI(TPUtil.parseImg(banner.image, 375, 150));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performBannerClick(v.getContext(), banner);
                    }
                });
            }
            // A PagerAdapter must add its page to the container itself and return an object that
            // destroyItem gets back; here that object is the view.
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Tracks the banner title, then routes by linkType: 1 opens a web page by targetId, 2 opens an
     * external browser, 3 opens comic serials, 4 opens drama serials, 5 opens a reward detail, 6
     * opens a match detail with targetId parsed to an int, and 7 opens an H5 event url. Any other
     * value does nothing.
     */
    private void performBannerClick(Context context, Banner banner) {
        UmengTrackUtils.clickSquareBanner(banner.title);
        switch (banner.linkType) {
            case 1: {
                WebActivity.open2(context, banner.title, String.valueOf(banner.targetId));
                break;
            }
            case 2: {
                // Type 2 opens webUrl in an external app. The ACTION_VIEW intent is checked
                // against the package manager after its data is set. An empty url or a missing
                // handler is reported to CrashReport instead of launching anything.
                String url = banner.webUrl;
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        ToastUtil.makeToast("无可用系统浏览器");
                        CrashReport.postCatchedException(new IllegalStateException("No available web browser."));
                    }
                } else {
                    CrashReport.postCatchedException(new IllegalStateException("the given url is null"));
                }
                break;
            }
            case 3:
                ComicSerialsActivity.read(context, String.valueOf(banner.targetId));
                break;
            case 4:
                DramaSerialsActivity.openDetail(context, String.valueOf(banner.targetId));
                break;
            case 5:
                NewOfferRewardBaseDetailActivity.open(context, String.valueOf(banner.targetId));
                break;
            case 6:
                // Match banners make a second tracking call on top of the title track made above.
                UmengTrackUtils.clickSquareMatch();
                ComicMatchDetailActivity.open(context, banner.title, TypeParseUtil.parseInt(banner.targetId));
                break;
            case 7:
                H5EventActivity.open(context, banner.webUrl);
                break;
            default:

                break;
        }
    }

    /**
     * Sends the request, observes the result on the main thread and binds the subscription to this
     * view's lifecycle through RxUtil; the emitted value is discarded.
     */
    public void taskGameHouse(){
        RepositoryProvider.providerContactHomePage()
                .TaskGameHouse()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    /**
     * Converts using the display density and truncates toward zero; 1dp at density 2.75 gives
     * 2.75, which becomes 2 px.
     */
    private int dp2px(int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
