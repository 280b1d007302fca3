/*
 * Runs the card-pool screen: a header with avatar, level, coin and diamond balances, a horizontal
 * strip of pool tabs whose first entry is a built-in "my card pack" row with id "-1", and a
 * two-page pager holding the pack and draw fragments. onRequest zips the pool list and the user's
 * cards from the repository, pushes the pieces into MovieEggDataSource through its update methods
 * and builds the tab list, while onCreate subscribes to the matching MovieEggDataSource streams
 * that redraw the header, strip and pager. Every way of choosing a pool (tab click, arrow buttons,
 * overview dialog, page swipe, initial load) calls updateSelectPool, and the selectPoolData
 * subscriber is the one place that moves currentPos, restyles the strip and switches the page. Tab
 * badges come from comparing server tags with records in three DAOs, which onSelectTab writes when
 * a pool is chosen. Strip updates go through adapterSetDataHelper, which diffs off the main thread
 * and drops stale results by a version counter.
 */
package com.evneren.gugu.module.movie_egg;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.local.db.CardMyRedPotDao;
import com.evneren.gugu.data.local.db.CardPoolRedPotDao;
import com.evneren.gugu.data.local.db.CardRedPotDao;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolRedPot;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardMainDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardsNewGetDialog;
import com.evneren.gugu.module.movie_egg.fragment.MovieEggDrawFragment;
import com.evneren.gugu.module.movie_egg.fragment.MovieEggMyFragment;
import com.evneren.gugu.module.movie_egg.level.MovieEggLevelActivity;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MovieEggActivity extends BaseActivity {

    /**
     * Request code for the coin recharge screen, opened with argument 1; a successful result makes
     * onActivityResult re-read coins from Wallet and push them to the coin stream.
     */
    public static final int REQUEST_CODE_GOLD_CONVERT = 4801;
    /**
     * Request code for the gem recharge screen, opened with argument 2; a successful result
     * re-reads gems from Wallet and pushes them to the diamond stream.
     */
    public static final int REQUEST_CODE_GEM_CONVERT = 4802;

    /**
     * Starts the screen only for a logged-in user and otherwise routes to the welcome screen.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities sitting above an existing instance of this
     * screen in the task instead of stacking them.
     */
    public static void open(ContextProxy proxy) {
        if (SettingsManagement.isLogin()) {
            Intent i = new Intent(proxy.getContext(), MovieEggActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            proxy.startActivity(i);
        } else {
            WelcomeActivity.openWelcome(proxy, false);
        }
    }

    /**
     * Same login gate as open, but carries a pool id under "extra_id"; onCreate prefers it over
     * the stored history, so that pool is the one preselected once the list loads.
     */
    public static void openById(ContextProxy proxy, String id) {
        if (SettingsManagement.isLogin()) {
            Intent i = new Intent(proxy.getContext(), MovieEggActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("extra_id", id);
            proxy.startActivity(i);
        } else {
            WelcomeActivity.openWelcome(proxy, false);
        }
    }

    private UserAvatar sdvAvatar;
    private TextView tvLevel;
    private TextView tvNickName;
    private TextView tvCoinNum;
    private TextView tvDiamondNum;
    private RecyclerView recyclerView;
    /**
     * Tab strip adapter; it only ever holds CardPoolInfo rows, with the card pack at index 0.
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    private ViewPagerStateFragmentAdapter pageAdapter;
    private ComicLoadingWidget mComicLoadingWidget;
    private ViewPager viewPager;
    /**
     * Strip index of the selected tab: 0 is the card pack and pool k of the server list sits at k
     * + 1. Starts at -1 so the first value from selectPoolData is never treated as a repeat.
     */
    private int currentPos = -1;
    private View btnLeft;
    private View btnRight;
    /**
     * Both arrow animators repeat without end, so onDestroy cancels them.
     */
    private ObjectAnimator animatorLeft;
    private ObjectAnimator animatorRight;
    private ImageView imgSkin;
    /**
     * Id of the pool to preselect when the list arrives, from the "extra_id" extra or else the
     * "card_pool_history" setting that onSelectTab writes on each new selection.
     */
    private String historyId;

    @Override
    protected void onDestroy() {
        MovieEggDataSource.clean();
        // The infinite animators keep running against their views until cancelled.
        if (animatorRight != null) {
            animatorRight.cancel();
        }
        if (animatorLeft != null) {
            animatorLeft.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_egg);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // An empty or missing extra falls back to the last pool chosen on an earlier visit.
        historyId = getIntent().getStringExtra("extra_id");
        if (TextUtils.isEmpty(historyId)) {
            historyId = SettingsManagement.global().getString("card_pool_history");
        }

        btnLeft = findViewById(R.id.btn_left);
        // Nudges the arrow from -6 to 6 and back to -6 pixels of translationX every 800 ms,
        // restarting each time; the right arrow uses the same motion.
        animatorLeft = ObjectAnimator.ofFloat(btnLeft, "translationX",-6, 6, -6);
        animatorLeft.setDuration(800);
        animatorLeft.setRepeatCount(ObjectAnimator.INFINITE);
        animatorLeft.setRepeatMode(ObjectAnimator.RESTART);
        animatorLeft.start();

        btnRight = findViewById(R.id.btn_right);
        animatorRight = ObjectAnimator.ofFloat(btnRight, "translationX",-6, 6, -6);
        animatorRight.setDuration(800);
        animatorRight.setRepeatCount(ObjectAnimator.INFINITE);
        animatorRight.setRepeatMode(ObjectAnimator.RESTART);
        animatorRight.start();
        // Arrow clicks step the selection by one through the data source rather than touching the
        // strip, so the selectPoolData subscriber makes the actual change. throttleFirst ignores
        // further clicks for one second after each accepted one, and that subscriber hides the
        // left arrow at index 0 and the right one at the last index.
        RxView.clicks(btnLeft)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MovieEggDataSource.newInstance().updateSelectPool(currentPos - 1);
                    }
                });
        RxView.clicks(btnRight)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        MovieEggDataSource.newInstance().updateSelectPool(currentPos + 1);
                    }
                });
        mComicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mComicLoadingWidget.setComicLoading(0, 0, 0);
        // Retry reruns the whole request, whose doOnSubscribe shows the loading state again.
        mComicLoadingWidget.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequest();
            }
        });

        RxView.clicks(findViewById(R.id.iv_back))
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        finish();
                    }
                });

        // The overview dialog's item index goes straight to updateSelectPool and is used as a
        // strip index, where 0 is the card pack; its add-gold and add-gem actions open the same
        // recharge screens as the balance labels.
        RxView.clicks(findViewById(R.id.btn_more))
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 总览页
                        AnalyticsUtil.trackEvent("ryy305");
                        MovieEggCardMainDialog.setView(getSupportFragmentManager(), new MovieEggCardMainDialog.ClickCallback() {
                            @Override
                            public void onClickItem(int index) {
                                MovieEggDataSource.newInstance().updateSelectPool(index);
                            }

                            @Override
                            public void onClickAddGold() {
                                // 充值蛋币
                                WealthRechargeActivity.open(getContextProxy(), REQUEST_CODE_GOLD_CONVERT, 1);
                            }

                            @Override
                            public void onClickAddGem() {
                                WealthRechargeActivity.open(getContextProxy(), REQUEST_CODE_GEM_CONVERT, 2);
                            }
                        });
                    }
                });


        // A tab click forwards its position to the data source instead of restyling itself, so the
        // selection follows the same path as every other source.
        mAdapter = MultipleTypeRecyclerAdapter.create(MovieEggActivity.this);
        mAdapter.register(new CardPoolItem() {
            @Override
            protected void onItemClick(@NonNull CardPoolInfo data, int position) {
                super.onItemClick(data, position);
                MovieEggDataSource.newInstance().updateSelectPool(position);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        tvCoinNum = (TextView) findViewById(R.id.tv_coins_num);
        // Tapping the coin balance opens the same recharge screen and request code as the dialog's
        // add-gold action, so the balance is refreshed on a successful return; the diamond label
        // below does the same for gems.
        RxView.clicks(tvCoinNum)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy307");
                        WealthRechargeActivity.open(getContextProxy(), REQUEST_CODE_GOLD_CONVERT, 1);
                    }
                });
        tvDiamondNum = (TextView) findViewById(R.id.tv_diamond_num);
        RxView.clicks(tvDiamondNum)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy308");
                        WealthRechargeActivity.open(getContextProxy(), REQUEST_CODE_GEM_CONVERT, 2);
                    }
                });
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        sdvAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        RxView.clicks(sdvAvatar)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 点击头像进等级页
                        AnalyticsUtil.trackEvent("ryy309");
                        MovieEggLevelActivity.open(getContextProxy());
                    }
                });
        imgSkin = (ImageView) findViewById(R.id.img_skin);

        // Fragment order matches getTitles and onClickCardPool: page 0 is the card pack, page 1
        // the draw page. An offscreen limit of 2 keeps both pages alive while swiping.
        pageAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragmentList(), this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 只在我的卡包或第一个卡池时随页面切换选中
                if (currentPos <= 1 || position == 0) {
                    MovieEggDataSource.newInstance().updateSelectPool(position);
                }
                if (position == 0) {
                    // 点击我的卡包事件
                    AnalyticsUtil.trackEvent("ryy303");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Results are posted to the main thread, so they are handled after onCreate returns and
        // the data source subscriptions below are already in place.
        onRequest();

        // Rebuilds the strip when the owned-card list changes. Only the card pack row (id "-1") is
        // replaced, by a clone, so the diff compares a changed object with the old one instead of
        // a row mutated in place; other CardPoolInfo rows are reused as they are.
        MovieEggDataSource.newInstance().myListData()
                .compose(this.<List<CardPoolMyInfo>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CardPoolMyInfo>>() {
                    @Override
                    public void accept(List<CardPoolMyInfo> cardPoolMyInfos) throws Exception {
                        if (mAdapter != null) {
                            List<Object> list = new ArrayList<>();
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                if (mAdapter.getItemData(i) instanceof CardPoolInfo) {// 防止移除存在的卡包
                                    if (TextUtils.equals("-1", ((CardPoolInfo) mAdapter.getItemData(i)).id)) {// 我的卡包
                                        CardPoolInfo info = CardPoolInfo.cloneTo((CardPoolInfo) mAdapter.getItemData(i));
                                        // Takes the reddot of the first owned item with a nonzero
                                        // reddot and an id whose CardMyRedPotDao record is missing
                                        // or holds a different tag; if none qualifies the clone
                                        // keeps its previous redDot. Example: items b (reddot 3,
                                        // stored tag "3") and c (reddot 5, no record) give redDot
                                        // 5.
                                        if (cardPoolMyInfos != null && cardPoolMyInfos.size() > 0) {
                                            for (CardPoolMyInfo f : cardPoolMyInfos) {
                                                if (f.reddot != 0 && !TextUtils.isEmpty(f.id)) {
                                                    CardPoolRedPot data = CardMyRedPotDao.findById(f.id);
                                                    if (data == null) {
                                                        info.redDot = f.reddot;
                                                        break;
                                                    } else {
                                                        if (!TextUtils.equals(String.valueOf(f.reddot), data.tag)) {
                                                            info.redDot = f.reddot;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        list.add(info);
                                    } else {
                                        list.add(mAdapter.getItemData(i));
                                    }
                                }
                            }
                            adapterSetDataHelper(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });

        // Balance values reach these streams from onRequest and from onActivityResult after a
        // recharge.
        MovieEggDataSource.newInstance().coinData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvCoinNum.setText(StringUtils.formatUnit2(integer));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
        MovieEggDataSource.newInstance().diamondData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvDiamondNum.setText(StringUtils.formatUnit2(integer));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
        MovieEggDataSource.newInstance().levelData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // For example, level 7 is shown as "LV.7".
                        tvLevel.setText("LV."+String.valueOf(integer));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });

        MovieEggDataSource.newInstance().skinData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        imgSkin.setVisibility(View.VISIBLE);
                        // Skin ids 1 to 3 each pick a badge image; any other value hides it with
                        // INVISIBLE, so the view keeps its layout space.
                        switch (integer) {
                            case 1:
                                imgSkin.setImageResource(R.drawable.pic_nddr_20);
                                break;
                            case 2:
                                imgSkin.setImageResource(R.drawable.pic_ndzj_20);
                                break;
                            case 3:
                                imgSkin.setImageResource(R.drawable.pic_ndwz_20);
                                break;
                            default:
                                imgSkin.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });


        MovieEggDataSource.newInstance().selectPoolData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Repeated indexes are ignored, which stops page-change callbacks that
                        // re-send the current index from redoing the work.
                        if (currentPos == integer) {
                            return;
                        }
                        currentPos = integer;

                        // The left arrow hides at the card pack and the right arrow at the last
                        // row; with four rows, index 3 hides the right one.
                        btnLeft.setVisibility(currentPos == 0 ? View.GONE : View.VISIBLE);
                        btnRight.setVisibility(currentPos == mAdapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);

                        // currentPos is set before these calls because onClickCardPool may trigger
                        // onPageSelected, which reads it to decide whether to re-select.
                        onSelectTab(integer);
                        onClickCardPool(integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);

                    }
                });
        // Each font URL from the data source is downloaded to the file path CreationUtil gives for
        // it, and the saved path is stored under "card_pool_font".
        MovieEggDataSource.newInstance().downFont()
                .compose(this.<String>bindToLifecycle())
                .flatMap(new Function<String, ObservableSource<File>>() {
                    @Override
                    public ObservableSource<File> apply(String s) throws Exception {
                        return RepositoryProvider.providerDownload().download(
                                QiniuUtil.fixQiniuPublicUrl(s),
                                CreationUtil.getFontFile(s)
                        );
                    }
                }).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // 下载成功
                SettingsManagement.global().put("card_pool_font", file.getPath());
            }
        });

        BubbleTextView red_dot = (BubbleTextView) findViewById(R.id.red_dot);
        red_dot.setMode(1);
        // The header badge shows only while the award status is 1.
        MovieEggDataSource.newInstance().awardStatus()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        red_dot.setVisibility(integer == 1 ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
        MovieEggDataSource.newInstance().vip()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a value of 1 marks the avatar as VIP.
                        sdvAvatar.setVip(integer == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });


        // 观察免费抽刷新
        MovieEggDataSource.newInstance().freeRedDot()
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Replaces each free-draw row (type 1) with a clone carrying the new flag and
                    // reuses the other rows; since freeRedDot is part of the content comparison,
                    // only rows whose flag changed are rebound.
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (mAdapter != null) {
                            List<Object> list = new ArrayList<>();
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                if (mAdapter.getItemData(i) instanceof CardPoolInfo) {

                                    if (((CardPoolInfo) mAdapter.getItemData(i)).type == 1) {// 免费抽
                                        CardPoolInfo info = CardPoolInfo.cloneTo((CardPoolInfo) mAdapter.getItemData(i));
                                        info.freeRedDot = aBoolean;
                                        list.add(info);
                                    } else {
                                        list.add(mAdapter.getItemData(i));
                                    }
                                }
                            }
                            adapterSetDataHelper(list);
                        }
                    }
                });
    }

    /**
     * Marks strip index integer as selected: a previously selected row becomes a deselected clone,
     * the target becomes a selected clone, and rows already in the right state are reused. Only a
     * row that was not yet selected gets analytics, is saved as the history pool and writes badge
     * records, so reselecting the current row writes nothing.
     */
    public void onSelectTab(int integer) {
        List<Object> adapterData = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItemData(i) instanceof CardPoolInfo) {// 防止移除存在的卡包
                CardPoolInfo item = (CardPoolInfo) mAdapter.getItemData(i);

                if (integer != i && item.isSelect) {// 其他卡包，取消选中效果
                    CardPoolInfo info = CardPoolInfo.cloneTo(item);
                    info.isSelect = false;
                    adapterData.add(info);
                } else {
                    if (integer == i && !((CardPoolInfo) mAdapter.getItemData(i)).isSelect) {// 选中卡包时
                        CardPoolInfo info = CardPoolInfo.cloneTo(item);
                        if (info.type == 1) {
                            // 点击进入免费抽卡池
                            AnalyticsUtil.trackEvent("ryy304");
                        } else {
                            if (info.type == 2) {
                                // 点击卡池名称
                                if (!TextUtils.isEmpty(info.name)) {
                                    AnalyticsUtil.trackEvent("ryy311", "type", info.name);
                                }
                            }
                        }
                        info.isSelect = true;
                        adapterData.add(info);
                        // Saved so a later launch without an extra preselects this pool.
                        SettingsManagement.global().put("card_pool_history", info.id);
                        // 选中时保存红点记录，显示红点时根据保存的记录判断
                        if (info.status == 1) {// 限时卡池
                            CardPoolRedPot data = CardPoolRedPotDao.findById(item.id);
                            if (data == null || !TextUtils.equals(data.tag, String.valueOf(item.redDot))) {
                                // 保存最新一套卡池
                                CardPoolRedPot cardPoolRedPot = new CardPoolRedPot();
                                cardPoolRedPot.id = item.id;
                                cardPoolRedPot.tag = String.valueOf(item.redDot);
                                CardPoolRedPotDao.saveOrUpdate(cardPoolRedPot);
                            } else {
                                if (info.cardNewStatus == 1) {
                                    // 保存最新新卡
                                    CardPoolRedPot cardRedPot = new CardPoolRedPot();
                                    cardRedPot.id = item.id;
                                    cardRedPot.tag = String.valueOf(item.cardNewTimeDot);
                                    CardRedPotDao.saveOrUpdate(cardRedPot);
                                }
                            }
                        } else {// 普精卡池
                            // Other pools save cardNewTimeDot when they have new cards; otherwise
                            // the card pack row saves its redDot under its own id "-1" in
                            // CardMyRedPotDao.
                            if (info.cardNewStatus == 1) {
                                // 保存最新新卡
                                CardPoolRedPot cardRedPot = new CardPoolRedPot();
                                cardRedPot.id = item.id;
                                cardRedPot.tag = String.valueOf(item.cardNewTimeDot);
                                CardRedPotDao.saveOrUpdate(cardRedPot);
                            } else {
                                if (TextUtils.equals(info.id, "-1")) {// 我的卡包
                                    // 保存我的卡包红点
                                    CardPoolRedPot cardRedPot = new CardPoolRedPot();
                                    cardRedPot.id = item.id;
                                    cardRedPot.tag = String.valueOf(item.redDot);
                                    CardMyRedPotDao.saveOrUpdate(cardRedPot);
                                }
                            }
                        }
                    } else {
                        adapterData.add(mAdapter.getItemData(i));
                    }
                }
            }
        }
        adapterSetDataHelper(adapterData);
        // Brings the selected tab into view in the strip.
        recyclerView.smoothScrollToPosition(integer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful recharge the balances are re-read from Wallet and pushed to the data
        // source, whose streams update the header labels.
        if (requestCode == REQUEST_CODE_GOLD_CONVERT && resultCode == Activity.RESULT_OK) {
            MovieEggDataSource.newInstance().updateCoin(Wallet.get().getCoins());
        }
        if (requestCode == REQUEST_CODE_GEM_CONVERT && resultCode == Activity.RESULT_OK) {
            MovieEggDataSource.newInstance().updateDiamond(Wallet.get().getGems());
        }
    }

    /**
     * Any strip index above 0 is a pool and maps to the draw page; index 0 maps to the card pack
     * page.
     */
    private void onClickCardPool(int i) {
        if (i > 0) {
            // 进入卡池tab
            viewPager.setCurrentItem(1);
        } else {
            // 进入我的卡包tab
            viewPager.setCurrentItem(0);
        }
    }

    private List<Fragment> fragmentList;

    /**
     * Built once and cached, so the pager adapter and later calls share the same two fragment
     * instances, in the same order as getTitles.
     */
    public List<Fragment> getFragmentList() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.add(Fragment.instantiate(this, MovieEggMyFragment.class.getName()));
            fragmentList.add(Fragment.instantiate(this, MovieEggDrawFragment.class.getName()));
        }
        return fragmentList;
    }

    public String[] getTitles() {
        return new String[]{"我的卡包", "卡池"};
    }

    /**
     * Loads the pool list and the user's cards together; zip emits one pair only after both calls
     * succeed, and an error from either goes to the error consumer, which logs it and keeps the
     * loading widget visible so its retry listener can call onRequest again.
     */
    private void onRequest() {
        Observable.zip(
                RepositoryProvider.providerMovieEgg().getCardPoolList(),
                RepositoryProvider.providerMovieEgg().getUserAllCard(),
                new BiFunction<CardPoolListInfo, List<CardPoolMyInfo>, Pair<CardPoolListInfo, List<CardPoolMyInfo>>>() {
                    @Override
                    public Pair<CardPoolListInfo, List<CardPoolMyInfo>> apply(
                            CardPoolListInfo result, List<CardPoolMyInfo> list) throws Exception {
                        return new Pair<>(result, list);
                    }
                })
                .compose(this.<Pair<CardPoolListInfo, List<CardPoolMyInfo>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mComicLoadingWidget.setVisibility(View.VISIBLE);
                        mComicLoadingWidget.setComicLoading(0, 0, 0);
                    }
                })
                .subscribe(new Consumer<Pair<CardPoolListInfo, List<CardPoolMyInfo>>>() {
                    @Override
                    public void accept(Pair<CardPoolListInfo, List<CardPoolMyInfo>> data) throws Exception {
                        CardPoolListInfo model = data.first;
                        // The model goes to the data source first; the following calls publish
                        // each header value and the free-draw time to their own streams.
                        MovieEggDataSource.newInstance().updateInfo(model);
                        if (model != null && model.userInfo != null) {
                            // Wallet is kept in step here because onActivityResult later reads
                            // balances from it.
                            Wallet.get().updateCoins(model.userInfo.coin);
                            Wallet.get().updateGems(model.userInfo.gems);
                            MovieEggDataSource.newInstance().updateCoin(model.userInfo.coin);
                            MovieEggDataSource.newInstance().updateDiamond(model.userInfo.gems);
                            MovieEggDataSource.newInstance().updateLevel(model.userInfo.level);
                            MovieEggDataSource.newInstance().updateSkin(model.userInfo.skinId);
                        }
                        if (model != null && model.drawTime != null) {
                            MovieEggDataSource.newInstance().updateFreeTime(model.drawTime.coinTime);
                        }

                        List<CardPoolMyInfo> myInfoList = data.second;
                        MovieEggDataSource.newInstance().updateMyList(myInfoList);
                        // A non-empty newCards list opens the new-cards dialog once for this load.
                        if (model != null && model.newCards != null && model.newCards.list != null && model.newCards.list.size() > 0) {
                            MovieEggCardsNewGetDialog.setView(getSupportFragmentManager());
                        }
                        if (model != null && model.font != null && !TextUtils.isEmpty(model.font.url)) {
                            MovieEggDataSource.newInstance().updateFontUrl(model.font.url);
                        }
                        if (model != null && model.userInfo != null) {
                            MovieEggDataSource.newInstance().updateAwardStatus(model.userInfo.awardStatus);
                            MovieEggDataSource.newInstance().updateVip(model.userInfo.isVip);
                        }
                        // The loading widget hides as soon as the pair arrives, even when the
                        // model is null.
                        mComicLoadingWidget.setVisibility(View.GONE);
                        List<Object> list = new ArrayList<>();

                        // 默认我的卡包
                        CardPoolInfo cardPoolInfo = new CardPoolInfo();
                        cardPoolInfo.id = "-1";// 我的卡包ID为-1
                        cardPoolInfo.name = "我的卡包";
                        // The card pack's redDot uses the same first-qualifying-item rule as the
                        // myListData subscriber.
                        if (myInfoList != null && myInfoList.size() > 0) {
                            for (CardPoolMyInfo f : myInfoList) {
                                if (f.reddot != 0 && !TextUtils.isEmpty(f.id)) {
                                    CardPoolRedPot info = CardMyRedPotDao.findById(f.id);
                                    if (info == null) {
                                        cardPoolInfo.redDot = f.reddot;
                                        break;
                                    } else {
                                        if (!TextUtils.equals(String.valueOf(f.reddot), info.tag)) {
                                            cardPoolInfo.redDot = f.reddot;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        list.add(cardPoolInfo);
                        if (model != null) {
                            if (model.userInfo != null) {
                                if (!TextUtils.isEmpty(model.userInfo.nickname)) {
                                    tvNickName.setText(model.userInfo.nickname);
                                }
                                if (!TextUtils.isEmpty(model.userInfo.avatar)) {
                                    sdvAvatar.setUserAvatar(
                                            model.userInfo.isVip == 1,
                                            QiniuUtil.fixQiniuServerUrl(model.userInfo.avatar, 44, 44)
                                    );
                                }
                            }
                            // Rows are applied only when the server sends pools; with an empty or
                            // missing list the strip and selection stay as they were.
                            if (model.list != null && model.list.size() > 0) {
                                int position = 0;
                                for (CardPoolInfo info : model.list) {
                                    // Each pool gets the free-draw flag when coinTime is 0;
                                    // CardPoolItem only shows it on type 1 rows.
                                    info.freeRedDot = model.drawTime != null && model.drawTime.coinTime == 0;
                                    if (TextUtils.isEmpty(historyId) && model.list.indexOf(info) == 0) {
                                        info.isSelect = true;
                                    } else {
                                        info.isSelect = TextUtils.equals(info.id, historyId);
                                    }

                                    // This block sets the final isSelect, overriding the value
                                    // just set above. Without a history id the first pool is
                                    // selected and position is 1; with one, the matching pool is
                                    // selected and position is its index plus 1, e.g. history "p2"
                                    // in [p1, p2, p3] gives 2. If no pool matches, none is marked
                                    // and position stays 0, the card pack.
                                    if (TextUtils.isEmpty(historyId)) {
                                        info.isSelect = model.list.indexOf(info) == 0;
                                        position = 1;
                                    } else {
                                        if (TextUtils.equals(info.id, historyId)) {
                                            position = model.list.indexOf(info) + 1;
                                            info.isSelect = true;
                                        } else {
                                            info.isSelect = false;
                                        }
                                    }
                                    list.add(info);
                                }
                                // On the first load the list is applied at once, so when position
                                // points at a marked pool, the later onSelectTab pass sees that
                                // row as already selected and writes no analytics, history or
                                // badge records for this automatic choice.
                                adapterSetDataHelper(list);
                                MovieEggDataSource.newInstance().updateSelectPool(position);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        mComicLoadingWidget.setVisibility(View.VISIBLE);
                        mComicLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * Binds one tab: its name and selected state, a badge image (new_tag) for limited-time and
     * new-card pools, and a bubble for the free-draw row and the card pack. Both are reset to
     * INVISIBLE first because views are reused, and all three DAO records are read on each bind.
     */
    private class CardPoolItem extends AdapterItem<CardPoolInfo> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolInfo data) {
            return R.layout.item_card_pool_tab;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull CardPoolInfo item, int position) {
            TextView textView = (TextView) helper.getView(R.id.tv_name);
            textView.setText(item.name);
            textView.setSelected(item.isSelect);

            ImageView new_tag = (ImageView) helper.getView(R.id.new_tag);
            new_tag.setVisibility(View.INVISIBLE);

            BubbleTextView bubbleTextView = (BubbleTextView) helper.getView(R.id.red_dot);
            bubbleTextView.setMode(1);
            bubbleTextView.setVisibility(View.INVISIBLE);

            CardPoolRedPot redDotInfo = CardPoolRedPotDao.findById(item.id);
            CardPoolRedPot cardRedInfo = CardRedPotDao.findById(item.id);
            CardPoolRedPot myInfo = CardMyRedPotDao.findById(item.id);

            if (item.type == 1) {
                // 免费抽
                bubbleTextView.setVisibility(item.freeRedDot ? View.VISIBLE : View.INVISIBLE);
            } else {
                // 卡池
                if (item.status == 1) {// 限时卡池
                    // The limited-time image shows while the CardPoolRedPotDao tag is missing or
                    // differs from redDot; once it matches, the new-card image takes over by the
                    // same rule with CardRedPotDao and cardNewTimeDot. Example: redDot 4 stored as
                    // "4", cardNewStatus 1, cardNewTimeDot 9 stored as "8" shows the new-card
                    // image.
                    new_tag.setImageResource(R.drawable.pic_card_pool_xsj);
                    if (redDotInfo == null) {
                        new_tag.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.equals(redDotInfo.tag, String.valueOf(item.redDot))) {
                            new_tag.setVisibility(View.VISIBLE);
                        } else {
                            if (item.cardNewStatus == 1) {
                                new_tag.setImageResource(R.drawable.pic_card_pool_new);
                                if (cardRedInfo == null) {
                                    new_tag.setVisibility(View.VISIBLE);
                                } else {
                                    if (!TextUtils.equals(cardRedInfo.tag, String.valueOf(item.cardNewTimeDot))) {
                                        new_tag.setVisibility(View.VISIBLE);
                                    } else {
                                        new_tag.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                new_tag.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {// 普精卡池
                    // Ordinary pools only show the new-card image, by the same tag rule as above.
                    if (item.cardNewStatus == 1) {
                        new_tag.setImageResource(R.drawable.pic_card_pool_new);
                        if (cardRedInfo == null) {
                            new_tag.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.equals(cardRedInfo.tag, String.valueOf(item.cardNewTimeDot))) {
                                new_tag.setVisibility(View.VISIBLE);
                            } else {
                                new_tag.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // The card pack uses the bubble instead: shown while redDot is nonzero and
                        // the CardMyRedPotDao record under "-1" is missing or holds a different
                        // tag, which onSelectTab updates when the pack is chosen.
                        if (TextUtils.equals(item.id, "-1")) {
                            new_tag.setVisibility(View.INVISIBLE);
                            // 当前是我的卡包
                            if (item.redDot != 0) {
                                // 空数据，或者卡包红点内容与上次进去的不相同时更新
                                if (myInfo == null) {
                                    bubbleTextView.setVisibility(View.VISIBLE);
                                } else if (!TextUtils.equals(myInfo.tag, String.valueOf(item.redDot))) {
                                    bubbleTextView.setVisibility(View.VISIBLE);
                                } else {
                                    bubbleTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
            }
            if (item.isSelect) {// 选中时，不进入里了，红点不重要
                bubbleTextView.setVisibility(View.INVISIBLE);
                new_tag.setVisibility(View.INVISIBLE);
            }


        }
    }

    /**
     * Applies a new row list to the strip. The first list into an empty adapter, or an empty list
     * over existing rows, is applied at once; otherwise DiffUtil runs on the AsyncTask worker
     * thread and only the newest call's result is used. dataVersion is bumped on every call, so if
     * call 5 is still diffing when call 6 starts, call 5's result is dropped and call 6 wins.
     */
    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterSetDataHelper(final List<Object> newItems) {
        dataVersion++;

        if (mAdapter.getContents().isEmpty()) { //First data coming
            if (CollectionUtils.isEmpty(newItems)) return;
            mAdapter.getContents().addAll(newItems);
            mAdapter.notifyDataSetChanged();
            return;
        }

        // The old size is read before clearing so one range-removed notice covers every old row.
        if (CollectionUtils.isEmpty(newItems)) { //Clear all old data
            final int oldSize = mAdapter.getContents().size();
            mAdapter.getContents().clear();
            mAdapter.notifyItemRangeRemoved(0, oldSize);
            return;
        }

        final int startVersion = dataVersion;
        final AdapterData.DataList oldItems = mAdapter.getContents();
        new AsyncTask<Void, Void, DiffUtil.DiffResult>() {

            @MainThread
            @Override
            protected DiffUtil.DiffResult doInBackground(Void... params) {
                return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldItems.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newItems.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // Positions past either list yield null, which the comparisons below treat
                        // as different.
                        Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                        Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;
                        return isDataItemTheSame(oldItem, newItem);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                        Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;
                        return isDataItemContentsTheSame(oldItem, newItem);
                    }
                });
            }

            @Override
            protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                // A newer call has started since this diff began, so its result is discarded in
                // favour of that call's.
                if (startVersion != dataVersion) {
                    return;
                }
                // Contents are swapped before dispatching so the adapter binds the new rows during
                // the notified updates.
                mAdapter.getContents().clear();
                mAdapter.getContents().addAll(newItems);
                diffResult.dispatchUpdatesTo(mAdapter);
            }
        }.execute();
    }

    /**
     * Changed only by adapterSetDataHelper and read in onPostExecute, both on the main thread.
     */
    private int dataVersion;

    /**
     * Two rows are the same row when both are CardPoolInfo with equal ids; the card pack matches
     * through its id "-1".
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            return TextUtils.equals(((CardPoolInfo) oldItem).id, ((CardPoolInfo) newItem).id);
        } else {
            return false;
        }
    }

    /**
     * Only isSelect, redDot, status and freeRedDot are compared, so a change confined to other
     * fields such as name or cardNewTimeDot does not rebind the row.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        boolean flag = false;
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            boolean f = ((CardPoolInfo) oldItem).isSelect == ((CardPoolInfo) newItem).isSelect;
            boolean p = ((CardPoolInfo) oldItem).redDot == ((CardPoolInfo) newItem).redDot;
            boolean pp = ((CardPoolInfo) oldItem).status == ((CardPoolInfo) newItem).status;
            boolean pass = ((CardPoolInfo) oldItem).freeRedDot == ((CardPoolInfo) newItem).freeRedDot;
            if (f && p && pp && pass) {
                flag = true;
            }
        }
        return flag;

    }

    /**
     * Fixed page name this screen returns to its base activity.
     */
    @Override
    public String getPageName() {
        return "1tjnd";
    }
}
