/*
 * Shows the user's card-level page: a header with the current level, badge and experience
 * progress, followed by a list of level prizes that can be claimed. onCreate sets up a multi-type
 * RecyclerView adapter and the loading widget, then onRequest fetches LevelInfo and rebuilds the
 * adapter's contents as one LevelInfo entry plus, when prizes exist, a header prize row and the
 * server's prize rows. LevelTopItem binds the header and records skinId. LevelItem binds each
 * prize row, and its claim button requests the prize, shows MovieEggLevelGetDialog, marks matching
 * rows received, may raise skinId and reports the award state to MovieEggDataSource.
 */
package com.evneren.gugu.module.movie_egg.level;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.movie_egg.LevelInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.ranklist.MovieEggRankActivity;
import com.evneren.gugu.module.movie_egg.view.MovieEggDrawProgress;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

public class MovieEggLevelActivity extends BaseActivity {

    /**
     * Starts this screen through the given ContextProxy with a plain explicit Intent; no extras
     * are passed, so every value shown comes from onRequest.
     */
    public static void open(ContextProxy contextProxy) {
        contextProxy.startActivity(new Intent(contextProxy.getContext(), MovieEggLevelActivity.class));
    }

    private ComicLoadingWidget comicLoadingWidget;
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Skin level shared between the two binders: set from userInfo.skinId when the header binds
     * and raised by successful prize claims, which compare against it so that a type 4 or type 2
     * claim never lowers a skin already above it.
     */
    private int skinId;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        setContentView(R.layout.activity_movie_egg_level);

        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        // Both binders are registered before any data arrives, because the contents mix one
        // LevelInfo entry with LevelPrizes rows.
        mAdapter.register(new LevelTopItem());
        mAdapter.register(new LevelItem());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        comicLoadingWidget.setComicLoading(0, 0, 0);
        // A retry tap re-runs the same request; the direct call below makes the page load as soon
        // as it opens.
        comicLoadingWidget.setOnLoadingAgainClickListener(view -> onRequest());
        onRequest();
    }

    /**
     * Fetches the level info and replaces the whole list on success. Levels are sorted by
     * ascending level number before binding because LevelTopItem reads the first two entries as
     * the current and next thresholds. Contents are cleared first, so a retry or repeat call never
     * duplicates rows. On failure the loading widget is shown again in its retry state and the
     * error is logged.
     */
    private void onRequest() {
        RepositoryProvider.providerMovieEgg().getUserCardLevelInfo()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(levelInfo -> {
                    comicLoadingWidget.setVisibility(View.GONE);
                    if (levelInfo.levels != null && levelInfo.levels.size() > 0) {
                        // Subtraction comparator on level numbers; for example, levels 10, 1, 5
                        // end up ordered 1, 5, 10.
                        Collections.sort(levelInfo.levels, (o1, o2) -> o1.level - o2.level);
                    }
                    mAdapter.getContents().clear();
                    // The LevelInfo entry sits at position 0, so it renders as the header above
                    // every prize row.
                    mAdapter.getContents().add(levelInfo);
                    if (levelInfo.levelPrizes != null && levelInfo.levelPrizes.size() > 0) {
                        // Header entry shown above the prize list; status 2 hides its button
                        LevelInfo.LevelPrizes levelPrizes = new LevelInfo.LevelPrizes();
                        levelPrizes.name = "点亮等级标签";
                        levelPrizes.status = 2;
                        // Level 1 places this row in the lowest colour band in LevelItem.
                        levelPrizes.level = 1;
                        mAdapter.getContents().add(levelPrizes);
                        mAdapter.getContents().addAll(levelInfo.levelPrizes);
                    }
                    // A full refresh fits here because the list was rebuilt wholesale rather than
                    // edited row by row.
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    comicLoadingWidget.setVisibility(View.VISIBLE);
                    comicLoadingWidget.setComicLoading(1, 0, 0);
                    LogUtils.e(throwable);
                });
    }

    private class LevelTopItem extends AdapterItem<LevelInfo> {

        /**
         * Binds the header. When userInfo is null it returns before setting anything, so the level
         * views keep their layout defaults and the crown and back buttons get no click listeners.
         */
        @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull LevelInfo item, int position) {
            SimpleDraweeView level = (SimpleDraweeView) helper.getView(R.id.sdv_level);
            TextView levelTv = (TextView) helper.getView(R.id.level);
            if (item.userInfo == null) return;
            skinId = item.userInfo.skinId;
            int lv = item.userInfo.level;
            // Levels are bucketed in steps of five from 10 upward; for example, Lv17 falls in 15
            // to 19 and gets the lv15 icon and that band's text colour. The final branch catches
            // every level not matched above, 40 and up included.
            if (lv >= 0 && lv < 10) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv1));
                levelTv.setTextColor(Color.parseColor("#999999"));
            } else if (lv >= 10 && lv < 15) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv10));
                levelTv.setTextColor(Color.parseColor("#ffc000"));
            } else if (lv >= 15 && lv < 20) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv15));
                levelTv.setTextColor(Color.parseColor("#ff9625"));
            } else if (lv >= 20 && lv < 25) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv20));
                levelTv.setTextColor(Color.parseColor("#40c87a"));
            } else if (lv >= 25 && lv < 30) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv25));
                levelTv.setTextColor(Color.parseColor("#ff57a2"));
            } else if (lv >= 30 && lv < 35) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv30));
                levelTv.setTextColor(Color.parseColor("#1cc4ff"));
            } else if (lv >= 35 && lv < 40) {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv35));
                levelTv.setTextColor(Color.parseColor("#5b6aff"));
            } else {
                level.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_lv40));
                levelTv.setTextColor(Color.parseColor("#ff2f4c"));
            }
            levelTv.setText("Lv" + lv);
            helper.setText(R.id.tv_desc, item.levelTitle);
            MovieEggDrawProgress progressBar = (MovieEggDrawProgress) helper.getView(R.id.progress);
            progressBar.setShowText(false);
            // Needs at least two sorted levels. Progress is measured from the first level's exp to
            // the second's. For example, with a first exp of 100, a second exp of 300 and a user
            // exp of 150, the text reads 150/300 and the bar shows 50 of a maximum of 200.
            if (item.levels != null && item.levels.size() > 1) {
                helper.setText(R.id.tv_level, "Lv" + item.levels.get(0).level);
                helper.setText(R.id.tv_next_level, "Lv" + item.levels.get(1).level);
                helper.setText(R.id.tv_progress, item.userInfo.exp + "/" + item.levels.get(1).exp);
                progressBar.setProgress(item.userInfo.exp - item.levels.get(0).exp);
                progressBar.setMaxProgress(item.levels.get(1).exp - item.levels.get(0).exp);
            }
            // The crown logs an analytics event and opens the level rank list; the back button
            // closes this activity.
            helper.setOnClickListener(R.id.btn_crown, view -> {
                AnalyticsUtil.trackEvent("ryy369");
                MovieEggRankActivity.openLevelRank(getContextProxy());
            });
            helper.setOnClickListener(R.id.btn_back, view -> {
                finish();
            });
        }

        @Override protected int getLayoutResId(@NonNull LevelInfo item) {
            return R.layout.view_movie_egg_level_top;
        }
    }

    private class LevelItem extends AdapterItem<LevelInfo.LevelPrizes> {

        /**
         * Binds one prize row. The level label uses the same five-step bands as the header, with a
         * matching rounded background drawable for each band.
         */
        @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull LevelInfo.LevelPrizes item, int position) {
            TextView levelTv = (TextView) helper.getView(R.id.tv_level);
            levelTv.setText("Lv" + item.level);
            int lv = item.level;
            if (lv >= 0 && lv < 10) {
                levelTv.setTextColor(Color.parseColor("#999999"));
                levelTv.setBackgroundResource(R.drawable.bg_eaedf7_corner_7);
            } else if (lv >= 10 && lv < 15) {
                levelTv.setTextColor(Color.parseColor("#ffc000"));
                levelTv.setBackgroundResource(R.drawable.bg_fff5dc_corner_7);
            } else if (lv >= 15 && lv < 20) {
                levelTv.setTextColor(Color.parseColor("#ff9625"));
                levelTv.setBackgroundResource(R.drawable.bg_fff4e9_corner_7);
            } else if (lv >= 20 && lv < 25) {
                levelTv.setTextColor(Color.parseColor("#40c87a"));
                levelTv.setBackgroundResource(R.drawable.bg_f3f9f1_corner_7);
            } else if (lv >= 25 && lv < 30) {
                levelTv.setTextColor(Color.parseColor("#ff57a2"));
                levelTv.setBackgroundResource(R.drawable.bg_ffe8f2_corner_7);
            } else if (lv >= 30 && lv < 35) {
                levelTv.setTextColor(Color.parseColor("#1cc4ff"));
                levelTv.setBackgroundResource(R.drawable.bg_f0fcff_corner_7);
            } else if (lv >= 35 && lv < 40) {
                levelTv.setTextColor(Color.parseColor("#5b6aff"));
                levelTv.setBackgroundResource(R.drawable.bg_e5edff_corner_7);
            } else {
                levelTv.setTextColor(Color.parseColor("#ff2f4c"));
                levelTv.setBackgroundResource(R.drawable.bg_ffe5eb_corner_7);
            }
            helper.setText(R.id.tv_name, item.name);
            // The prize type chooses the row icon. Types 1, 3, 5 and 7 share one picture, and any
            // type not listed falls through to the default honour icon.
            switch (item.type) {
                case 1:
                case 3:
                case 5:
                case 7:
                    helper.setImageURI(R.id.icon, UriUtil.getUriForResourceId(R.drawable.pic_card_40));
                    break;
                case 2:
                    helper.setImageURI(R.id.icon, UriUtil.getUriForResourceId(R.drawable.pic_nddr_20));
                    break;
                case 6:
                    helper.setImageURI(R.id.icon, UriUtil.getUriForResourceId(R.drawable.pic_ndwz_20));
                    break;
                case 4:
                    helper.setImageURI(R.id.icon, UriUtil.getUriForResourceId(R.drawable.pic_ndzj_20));
                    break;

                default:
                    helper.setImageURI(R.id.icon, UriUtil.getUriForResourceId(R.drawable.icon_honor_24));
                    break;
            }
            View btn = helper.getView(R.id.btn);
            // Status 0 is claimable and gets an enabled button. Any other status shows a disabled
            // button, and status 2 hides the button entirely.
            btn.setEnabled(item.status == 0);
            btn.setVisibility(item.status == 2 ? View.GONE : View.VISIBLE);
            btn.setOnClickListener(view -> {
                // Drops rapid repeat taps so the same claim request is not sent twice.
                if (TPUtil.isFastClick()) return;
                AnalyticsUtil.trackEvent("ryy368", "type", item.name);
                // Claims this row's prize type. The request is bound to a loading indicator and
                // the activity lifecycle. A failure only shows a toast with the error's
                // description and leaves every status unchanged.
                RepositoryProvider.providerMovieEgg().getLevelPrize(item.type)
                        .compose(bindLoadingAndLife("", false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            MovieEggLevelGetDialog.Builder builder = new MovieEggLevelGetDialog.Builder(getContextProxy().getContext(), item.type, item.num);
                            builder.build();
                            // Becomes 1 if any prize row of another type is still claimable after
                            // this claim.
                            int hasUnreceived = 0;
                            // Walks every adapter row. Rows with the claimed type are marked
                            // received and redrawn, which turns their button disabled. The
                            // LevelInfo header is skipped by the instanceof check.
                            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                                if (mAdapter.getItemData(i) instanceof LevelInfo.LevelPrizes) {
                                    if (((LevelInfo.LevelPrizes) mAdapter.getItemData(i)).type == item.type) {
                                        ((LevelInfo.LevelPrizes) mAdapter.getItemData(i)).status = 1;
                                        mAdapter.notifyItemChanged(i);
                                        // The skin only moves upward: type 6 sets skin 3, type 4
                                        // sets 2 only while skin is below 3, and type 2 sets 1
                                        // only from 0. For example, skinId 2 with a type 2 claim
                                        // stays at 2.
                                        if (item.type == 6) {
                                            MovieEggDataSource.newInstance().updateSkin(3);
                                            skinId = 3;
                                        } else if (item.type == 4 && skinId < 3) {
                                            MovieEggDataSource.newInstance().updateSkin(2);
                                            skinId = 2;
                                        } else if (item.type == 2 && skinId == 0) {
                                            MovieEggDataSource.newInstance().updateSkin(1);
                                            skinId = 1;
                                        }
                                    } else if (((LevelInfo.LevelPrizes) mAdapter.getItemData(i)).status == 0) {
                                        hasUnreceived = 1;
                                    }
                                }
                            }
                            // Once no claimable row of another type is left, the data source is
                            // told with the value 0.
                            if (hasUnreceived == 0) {
                                MovieEggDataSource.newInstance().updateAwardStatus(hasUnreceived);
                            }
                        }, e -> {
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            });
        }

        @Override protected int getLayoutResId(@NonNull LevelInfo.LevelPrizes item) {
            return R.layout.view_movie_egg_level_item;
        }
    }
}
