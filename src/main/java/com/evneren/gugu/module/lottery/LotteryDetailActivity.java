/*
 * Shows a daily fortune screen and lets the user open a matched user's page. On creation a request
 * loads the fortune, which sets a zodiac title image, a five-star summary row, text fields and a
 * two-column grid of four rated categories. The match cached in Settings is the state shared by
 * onCreate and the button. onCreate uses it to choose the initial avatar area, and the button uses
 * it to pick between opening the cached match now or fetching one first. Every star row lights its
 * first N images, where N is the parsed rating.
 */
package com.evneren.gugu.module.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.lottery.data.DestinyData;
import com.evneren.gugu.module.lottery.data.LuckData;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LotteryDetailActivity extends BaseActivity{

    /**
     * Static entry point; it adds no extras because the screen loads all its data by request after
     * it starts.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LotteryDetailActivity.class);
        context.startActivity(intent);
    }

    private SimpleDraweeView sdvTitle;
    private TextView tvDesc;
    private TextView tvSuitable;
    private TextView tvUnSuitable;
    /**
     * The five large summary stars are kept in lstStar, in order, so getUserLuck can light them by
     * index.
     */
    private ImageView bigStar1, bigStar2, bigStar3, bigStar4, bigStar5;
    private List<ImageView> lstStar;
    /**
     * Backs the category grid; getUserLuck replaces its contents, and LotteryStarRegister binds
     * each LotteryVal row.
     */
    private EmptyRecyclerAdapter adapter;
    private TextView tvBtn;
    private UserAvatar userAvatar;
    private ImageView imgScope;
    private TextView tvMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_new_detail);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        sdvTitle = (SimpleDraweeView) findViewById(R.id.sdv_title);
        // throttleFirst passes only the first tap in each one-second window, so quick repeated
        // taps close the screen once. bindToLifecycle from the base activity is composed in.
        RxView.clicks(findViewById(R.id.btn_close)).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                finish();
            }
        });
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvSuitable = (TextView) findViewById(R.id.tv_suitable);
        tvUnSuitable = (TextView) findViewById(R.id.tv_unsuitable);
        bigStar1 = (ImageView) findViewById(R.id.star_big_1);
        bigStar2 = (ImageView) findViewById(R.id.star_big_2);
        bigStar3 = (ImageView) findViewById(R.id.star_big_3);
        bigStar4 = (ImageView) findViewById(R.id.star_big_4);
        bigStar5 = (ImageView) findViewById(R.id.star_big_5);
        // Order matters: index 0 must be the leftmost star, since star i is lit when i is below
        // the summary rating.
        lstStar = new ArrayList<>();
        lstStar.add(bigStar1);
        lstStar.add(bigStar2);
        lstStar.add(bigStar3);
        lstStar.add(bigStar4);
        lstStar.add(bigStar5);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new LotteryStarRegister());
        recyclerView.setAdapter(adapter);
        // Two columns, so the four category rows getUserLuck adds form a two-by-two grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        tvBtn = (TextView) findViewById(R.id.btn);
        // Also throttled to one tap per second. With no cached match, this stops a burst of taps
        // from sending several match requests at once.
        RxView.clicks(tvBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // A cached match opens that user's page at once. Otherwise getDestine fetches one,
                // caches it and opens the page itself, so a later tap takes the first branch.
                if (Settings.getDestinyData() != null) {
                    AnalyticsUtil.trackEvent("gc47");
                    AnotherNewActivity.open(LotteryDetailActivity.this, Settings.getDestinyData().getDestine_id());
                } else {
                    AnalyticsUtil.trackEvent("gc46");
                    getDestine();
                }
            }
        });

        userAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        imgScope = (ImageView) findViewById(R.id.scope);
        tvMatch = (TextView) findViewById(R.id.tv_match);

        // The fortune request runs on every creation, before the avatar area is filled from the
        // cache. The two do not depend on each other.
        getUserLuck();

        // Restores the matched-user view from the cache, so returning to the screen shows the same
        // match without a request. These steps mirror what getDestine does after a fresh fetch,
        // except that nothing is opened automatically.
        if (Settings.getDestinyData() != null) {
            userAvatar.setVisibility(View.VISIBLE);
            userAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(Settings.getDestinyData().getDestine_avatar()));
            userAvatar.setIdentity(Settings.getDestinyData().getIdentityLevel());
            tvMatch.setText(Settings.getDestinyData().getDestine_nickname());
            tvBtn.setText("去看看");
            imgScope.setImageResource(R.drawable.hs_scope);
        } else {
            userAvatar.setVisibility(View.GONE);
            tvMatch.setText("与Ta匹配指数100%");
            tvBtn.setText("看看是谁");
            imgScope.setImageResource(R.drawable.hs_scope_base);
        }
    }

    /**
     * Posts the current user id and handles the reply on the main thread, because the callback
     * writes directly to views. The result is parsed as LuckData, and the constellation is stored
     * in user settings under KeyConstellation before any view is touched.
     */
    private void getUserLuck() {
        Request.build("?m=Api&c=User&a=user_luck")
                .setMethod(1)
                .addBodyParams("user_id", SettingsManagement.getUserId())
                .rx()
                .compose(this.<ApiResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) {
                        LuckData data = result.getSuccess(LuckData.class);
                        String constellation = data.getConstellation();
                        SettingsManagement.user().put("KeyConstellation", constellation);
                        // The constellation comes either as its name or as its number
                        switch (constellation) {
                            // Each sign has a name case and a number case that fall through to one
                            // image. The numbers run from "1" for the Capricorn image up to "12"
                            // for Sagittarius, so "4" selects Aries. A value matching no case
                            // leaves the title image unchanged.
                            case "白羊座":
                            case "4":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_aries));
                                break;
                            case "金牛座":
                            case "5":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_taurus));
                                break;
                            case "双子座":
                            case "6":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_gemini));
                                break;
                            case "巨蟹座":
                            case "7":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_cancer));
                                break;
                            case "狮子座":
                            case "8":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_leo));
                                break;
                            case "处女座":
                            case "9":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_virgo));
                                break;
                            case "天秤座":
                            case "10":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_libra));
                                break;
                            case "天蝎座":
                            case "11":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_scorpio));
                                break;
                            case "射手座":
                            case "12":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_sagittarius));
                                break;
                            case "摩羯座":
                            case "1":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_capricorn));
                                break;
                            case "水瓶座":
                            case "2":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_aquarius));
                                break;
                            case "双鱼座":
                            case "3":
                                sdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.hs_pisces));
                                break;
                        }

                        // Builds exactly four rows in a fixed order, each taking its label from a
                        // literal and its star count from one LuckData getter: love, health,
                        // treasure, then cause. Grid positions follow this order.
                        List<LotteryVal> vals = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            LotteryVal val = new LotteryVal();
                            if (i == 0) {
                                val.name = "爱情";
                                val.star = TypeParseUtil.parseInt(data.getLove());
                            } else if (i == 1) {
                                val.name = "健康";
                                val.star = TypeParseUtil.parseInt(data.getHealth());
                            } else if (i == 2) {
                                val.name = "财富";
                                val.star = TypeParseUtil.parseInt(data.getTreasure());
                            } else if (i == 3) {
                                val.name = "事业";
                                val.star = TypeParseUtil.parseInt(data.getCause());
                            }
                            vals.add(val);
                        }

                        // Clearing before adding keeps the grid at four rows even if this callback
                        // runs more than once.
                        adapter.clearData();
                        adapter.addDataList(vals);
                        adapter.notifyDataSetChanged();

                        tvDesc.setText(data.getNarrate());
                        tvSuitable.setText("宜：" + data.getSuitable());
                        tvUnSuitable.setText("忌：" + data.getUnsuitable());
                        // For example, a summary of "3" lights stars 0, 1 and 2 and turns off 3
                        // and 4. A value of 5 or more lights all five, and 0 or less lights none.
                        for (int i = 0; i < lstStar.size(); i++) {
                            if (i < TypeParseUtil.parseInt(data.getSummary())) {
                                lstStar.get(i).setImageResource(R.drawable.hs_star_on_big);
                            } else {
                                lstStar.get(i).setImageResource(R.drawable.hs_star_off_big);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches a matched user for the current user and caches the result in Settings before
     * updating views. From then on the button and onCreate take their cached-match branches.
     */
    private void getDestine() {
        Request.build("?m=Api&c=User&a=user_destine")
                .setMethod(1)
                .addBodyParams("user_id", SettingsManagement.getUserId())
                .rx()
                .compose(this.<ApiResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) {
                        DestinyData data = result.getSuccess(DestinyData.class);
                        Settings.setDestinyData(data);
                        userAvatar.setVisibility(View.VISIBLE);
                        userAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(data.getDestine_avatar()));
                        userAvatar.setIdentity(data.getIdentityLevel());
                        tvMatch.setText(data.getDestine_nickname());
                        tvBtn.setText("去看看");
                        // The page opens after a one-second delay, so the updated avatar and
                        // nickname are visible briefly first. The scope image is set right after
                        // this call, because goAnother only schedules the open.
                        goAnother(data.getDestine_id());
                        imgScope.setImageResource(R.drawable.hs_scope);
                    }
                });
    }

    /**
     * Emits the id once after one second and opens the page on the main thread. Composing
     * bindToLifecycle before observeOn ties the delayed open to the activity's lifecycle.
     */
    private void goAnother(String user_id) {
        Observable.just(user_id).delay(1, TimeUnit.SECONDS).compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        AnotherNewActivity.open(LotteryDetailActivity.this, s);
                    }
                });
    }

    /**
     * One grid row: a label and a star rating compared against the five small star indexes.
     */
    class LotteryVal {
        private String name;
        private int star;
    }

    /**
     * Binds LotteryVal items to the small-star layout. getDataClass reports which item class this
     * register handles.
     */
    class LotteryStarRegister extends AbsSingleRecyclerRegister<LotteryVal> {

        LotteryStarRegister() {
            super(R.layout.view_lottery_small_star);
        }

        @Override
        public Class<? extends LotteryVal> getDataClass() {
            return LotteryVal.class;
        }

        @Override
        public BaseRecyclerHolder<LotteryVal> onCreateHolder(View view, int type) {
            return new LotteryStarHolder(view, type);
        }


        class LotteryStarHolder extends BaseRecyclerHolder<LotteryVal> {
            private TextView tvTitle;
            private ImageView star1, star2, star3, star4, star5;
            /**
             * A per-row list, separate from the activity's large-star list, holding this row's
             * five small stars in left-to-right order.
             */
            private List<ImageView> lstStar;

            LotteryStarHolder(View itemView, int viewType) {
                super(itemView, viewType);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                star1 = (ImageView) itemView.findViewById(R.id.star_1);
                star2 = (ImageView) itemView.findViewById(R.id.star_2);
                star3 = (ImageView) itemView.findViewById(R.id.star_3);
                star4 = (ImageView) itemView.findViewById(R.id.star_4);
                star5 = (ImageView) itemView.findViewById(R.id.star_5);
                lstStar = new ArrayList<>();
                lstStar.add(star1);
                lstStar.add(star2);
                lstStar.add(star3);
                lstStar.add(star4);
                lstStar.add(star5);
            }

            /**
             * Every star is set on or off on each bind, so a reused holder shows no stars left
             * over from an earlier row. For example, a rating of 2 lights stars 0 and 1 only.
             */
            @Override
            public void setData(LotteryVal lotteryVal) {
                super.setData(lotteryVal);
                tvTitle.setText(lotteryVal.name);
                for (int i = 0; i < lstStar.size(); i++) {
                    if (i < lotteryVal.star) {
                        lstStar.get(i).setImageResource(R.drawable.hs_star_on_small);
                    } else {
                        lstStar.get(i).setImageResource(R.drawable.hs_star_off_small);
                    }
                }
            }
        }
    }

}
