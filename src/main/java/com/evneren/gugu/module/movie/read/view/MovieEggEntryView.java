/*
 * Renders the entry card for a card pool. The card holds a horizontal list of cards, each with a
 * level icon and border colour, a title area, and a button. The constructor inflates the layout
 * and wires the adapter and the button. setData fills the list and the title area and stores the
 * pool id that the button later uses to open MovieEggActivity. setVisible switches the whole view
 * between VISIBLE and GONE on the main thread.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieCardPool;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class MovieEggEntryView extends ConstraintLayout {

    private MultipleTypeRecyclerAdapter mAdapter;
    private SimpleDraweeView mSdvTitle;
    private SimpleDraweeView mSdvIdol;
    private TextView         mTvTitle;
    /**
     * Set only by setData; a tap before setData opens the activity with a null id.
     */
    private String           mPoolId;

    public MovieEggEntryView(Context context) {
        this(context, null);
    }

    public MovieEggEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieEggEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A transparent background lets whatever is behind the entry show through.
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        inflate(context, R.layout.view_movie_egg_entry, this);
        onViewCreated();
    }

    private void onViewCreated() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        // A single item type, so every Card uses the same layout.
        mAdapter.register(new AdapterItem<Card>() {
            @Override
            protected int getLayoutResId(@NonNull Card card) {
                return R.layout.view_movie_egg_card;
            }

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull Card card, int position) {
                // The image URL is passed through QiniuUtil with a 90 by 160 size.
                helper.setImageURI(R.id.sdv_card, QiniuUtil.fixQiniuServerUrl(card.image, 90, 160));
                View viewRound = helper.getView(R.id.round);
                ImageView ivLevel = helper.getView(R.id.level);
                // 按卡牌等级（1~5）设置等级图标和边框
                switch (card.level) {
                    case 1:
                        ivLevel.setImageResource(R.drawable.icon_n);
                        viewRound.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                        break;
                    case 2:
                        ivLevel.setImageResource(R.drawable.icon_r);
                        viewRound.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                        break;
                    case 3:
                        ivLevel.setImageResource(R.drawable.icon_sr);
                        viewRound.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                        break;
                    case 4:
                        ivLevel.setImageResource(R.drawable.icon_ssr);
                        viewRound.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                        break;
                    case 5:
                        ivLevel.setImageResource(R.drawable.icon_sp);
                        viewRound.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                        break;
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        mSdvTitle = findViewById(R.id.sdv_title);
        mTvTitle = findViewById(R.id.tv_title);
        mSdvIdol = findViewById(R.id.sdv_idol);

        // The click stream is bound to this view's lifecycle, and throttleFirst keeps only the
        // first tap in each one-second window, so a double tap opens the activity once.
        RxView.clicks(findViewById(R.id.btn))
                .compose(RxUtil.bindToLifecycle(this))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    // The analytics event is sent before navigation on every accepted tap.
                    AnalyticsUtil.trackEvent("sy315");
                    MovieEggActivity.openById(new ContextProxy(getContext()), mPoolId);
                });
    }

    /**
     * A null pool changes nothing. Otherwise the pool id is always replaced, but the card list is
     * replaced only when the new list is non-empty. A null or empty list therefore leaves the
     * previous cards on screen.
     */
    public void setData(MovieCardPool cardPool) {
        if (cardPool != null) {
            mPoolId = cardPool.id;
            if (cardPool.list != null && cardPool.list.size() > 0) {
                // Clears and refills the adapter's own list, then redraws every item.
                mAdapter.getContents().clear();
                mAdapter.getContents().addAll(cardPool.list);
                mAdapter.notifyDataSetChanged();
            }
            // With a pool image, the idol picture at 98 by 184, one title drawable and the
            // description are shown. Without one, the idol and the description are hidden and the
            // other title drawable is used.
            if (!TextUtils.isEmpty(cardPool.img)) {
                mSdvIdol.setVisibility(View.VISIBLE);
                mSdvIdol.setImageURI(QiniuUtil.fixQiniuServerUrl(cardPool.img, 98, 184));
                mSdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_1_1_2));
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(cardPool.desc);
            } else {
                mSdvIdol.setVisibility(View.GONE);
                mSdvTitle.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_egg_title_1_1_1));
                mTvTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The visibility change is delivered on the main thread, so callers on other threads can use
     * it. The subscription is bound to the view's lifecycle, and errors are only logged.
     */
    public void setVisible(boolean isVisible) {
        Observable.just(isVisible)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> setVisibility(aBoolean ? View.VISIBLE : View.GONE), LogUtils::e);
    }
}
