/*
 * Shows a horizontally paged list of card pools, each with an auto-rotating poster banner, and a
 * two-column grid of draw buttons for the selected pool, then runs the paid or free draw a button
 * asks for. Pool data, the stored selected index and a free-draw countdown arrive as Rx streams
 * from MovieEggDataSource and are handled on the main thread. Selecting a page rebuilds the pool
 * list with new isSelect flags and refills the buttons with that pool's cost entries, ordered by
 * type and then pay type. mPoolInfo, isVip, isFreePay and drawEnable are shared by the fragment,
 * the button holders and the partial-rebind adapter, so every bind reads the current pool and user
 * state. A draw checks the local wallet, calls the repository, adjusts the wallet or free-draw
 * state, and shows the result dialog, whose card taps feed the package dialog through the provider
 * methods.
 */
package com.evneren.gugu.module.movie_egg.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.layoutmanager.ScrollZoomLayoutManager;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.local.db.CardPoolNewCardDao;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.movie_egg.CardPoolDrawInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolDrawType;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolRedPot;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.detail.MovieEggIpDetailActivity;
import com.evneren.gugu.module.movie_egg.dialog.ChuChuDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardDescDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardNewDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggDrawSvgaDialog;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rouchuan.customlayoutmanager.CenterScrollListener;
import rouchuan.customlayoutmanager.ViewPagerLayoutManager;

public class MovieEggDrawFragment extends BaseFragment implements MovieEggPackageDialogFragment.ICardPackageDataProvider {
    /**
     * Pool whose buttons are shown. It is set from the first pool on load and on each page change,
     * and every button bind and click reads it, so it must be set before the button list holds
     * data.
     */
    private CardPoolInfo               mPoolInfo;
    /**
     * Outer pool pager adapter. Its contents are replaced only through adapterCardSetDataHelper,
     * so the diff results and the version check stay in step.
     */
    private MultipleTypeRecyclerAdapter mCardAdapter;
    private BtnAdapter                 mBtnAdapter;
    private SimpleDraweeView            sdvIdol;
    private View                       normalDesc;
    private View                       vipDesc;
    private View                       vipBg;
    private View                       vipIcon;
    private View                       vipBtn;
    private View                       btnDetail;
    private boolean isFreePay; // 是否可以免费金币单抽
    private View                      ivDesc;
    /**
     * Subscription to the free-draw countdown. onSetFreeTime starts a new one only when this is
     * null or disposed, and the countdown disposes it itself when it reaches zero.
     */
    private Disposable timeDisposable;
    private ScrollZoomLayoutManager   mLayoutManager;
    private RecyclerView              recyclerView;
    /**
     * Set from the pool list's user info and forced true by a VIP purchase event. It decides the
     * VIP free diamond single draw and whether the VIP promotion views show.
     */
    private boolean                   isVip;
    /**
     * Zero-based index of the selected pool page; the shared data source stores the same selection
     * one-based.
     */
    private int                       currentPos;
    private RecyclerView btnRV;
    /**
     * Stops overlapping draws. It is cleared when a draw click passes its guards and set again
     * when a balance dialog opens, the request fails, or the result dialog is dismissed.
     */
    private boolean drawEnable = true;
    /**
     * Card and list from the last tap in the result dialog, marked owned and handed to the package
     * dialog; both stay null until the first tap.
     */
    private Card                    mCurrentCard;
    private List<Card> mShowCardList;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyVip(VipPrice vipPrice) {
        // EventBus delivers this on the main thread. It marks the user VIP in the shared data
        // source and hides all four VIP promotion views, whatever the current pool type.
        MovieEggDataSource.newInstance().updateVip(1);
        isVip = true;
        vipBtn.setVisibility(View.GONE);
        vipIcon.setVisibility(View.GONE);
        vipDesc.setVisibility(View.GONE);
        vipBg.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_egg_draw, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens only here, not when the view is destroyed, which is why
        // onViewCreated checks isRegistered before registering again.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check stops a second register call when the view is created again for
        // the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        normalDesc = view.findViewById(R.id.tv_desc);
        ivDesc = view.findViewById(R.id.iv_desc);
        vipBg = view.findViewById(R.id.iv_bg);
        vipIcon = view.findViewById(R.id.iv_butterfly);
        vipDesc = view.findViewById(R.id.iv_free);
        vipBtn = view.findViewById(R.id.btn_vip);
        // Only the first click in each second gets through, and the subscription ends with the
        // matching lifecycle event.
        RxView.clicks(vipBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy316");
                    BuyVipDialogFragment.show(getChildFragmentManager());
                });
        btnDetail = view.findViewById(R.id.btn_detail);
        RxView.clicks(btnDetail)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy312");
                    // Uses the id of the currently selected pool, so the detail page follows
                    // whichever page was chosen last.
                    MovieEggIpDetailActivity.open(getContextProxy(), mPoolInfo.id);
                });
        sdvIdol = view.findViewById(R.id.sdv_idol);
        // Without a context the adapters, layout managers and data subscriptions below are never
        // set up, so the lists stay empty.
        if (getContext() == null) {
            return;
        }
        mCardAdapter = MultipleTypeRecyclerAdapter.create(getContext());
        mCardAdapter.register(new CaredPoolItem());
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new ScrollZoomLayoutManager(LinearLayoutManager.HORIZONTAL, 1.2f);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mCardAdapter);
        mLayoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A repeat of the current index is ignored, so a second report of the same page
                // does not rebuild the pool list and the buttons.
                if (currentPos == position) {
                    return;
                }
                currentPos = position;
                onSelectPool(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBtnAdapter = new BtnAdapter();
        mBtnAdapter.addRegister(new BtnRegister());
        btnRV = view.findViewById(R.id.btn_list);
        // Two columns, so positions 0 and 1 form the first row and positions 2 and up form the
        // rows below.
        btnRV.setLayoutManager(new GridLayoutManager(getContext(), 2));
        btnRV.setAdapter(mBtnAdapter);
        btnRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Once more than two buttons are laid out, each button past the first row gets a
                // negative 25dp top offset that pulls it up over the row above. With two buttons
                // or fewer no offset applies.
                if (parent.getChildCount() > 2
                    && parent.getChildLayoutPosition(view) > 1) {
                    outRect.top = -DisplayUtils.dp2px(25);
                } else {
                    outRect.top = 0;
                }
            }
        });
        // Pool list load. The subscription lasts until onDestroy, so any later emission rebuilds
        // the list and may reset the buttons from the first pool.
        MovieEggDataSource.newInstance().infoData()
                .compose(this.<CardPoolListInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CardPoolListInfo>() {
                    @Override
                    public void accept(CardPoolListInfo cardPoolListInfo) {
                        // isVip is set before any pool is bound, so the onSetCardIdol call below
                        // already uses it. A missing userInfo keeps the previous value.
                        if (cardPoolListInfo.userInfo != null) {
                            MovieEggDrawFragment.this.isVip = cardPoolListInfo.userInfo.isVip == 1;
                        }
                        if (cardPoolListInfo.list != null && cardPoolListInfo.list.size() > 0) {
                            List<Object> itemList = new ArrayList<>();
                            for (int i = 0; i < cardPoolListInfo.list.size(); i++) {
                                List<CardPoolDrawType> cardPoolDrawTypes = cardPoolListInfo.list.get(i).cost;
                                // Only index 0 can become the first selection, and only when it
                                // has cost entries, matching the default currentPos of 0.
                                // Otherwise no pool is marked selected, mPoolInfo keeps its old
                                // value and the buttons are not filled.
                                if (i == 0 && cardPoolDrawTypes != null && cardPoolDrawTypes.size() > 0) {
                                    cardPoolListInfo.list.get(i).isSelect = true;
                                    onSetCardIdol(cardPoolListInfo.list.get(i));
                                    MovieEggDrawFragment.this.mPoolInfo = cardPoolListInfo.list.get(i);
                                    List<CardPoolDrawType> typeList = new ArrayList<>(cardPoolDrawTypes);
                                    // Two stable sorts run in a row: the first orders by payType
                                    // and the second by type, so the result is ordered by type
                                    // with payType breaking ties. Example: (type 2, pay 1), (type
                                    // 1, pay 2), (type 1, pay 1) ends as (1,1), (1,2), (2,1).
                                    Collections.sort(typeList, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            if (o1 instanceof CardPoolDrawType && o2 instanceof CardPoolDrawType) {
                                                return ((CardPoolDrawType) o1).payType > ((CardPoolDrawType) o2).payType ? 1 : (((CardPoolDrawType) o1).payType < ((CardPoolDrawType) o2).payType ? -1 : 0);
                                            }
                                            return 0;
                                        }
                                    } );
                                    Collections.sort(typeList, new Comparator() {
                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            if (o1 instanceof CardPoolDrawType && o2 instanceof CardPoolDrawType) {
                                                return ((CardPoolDrawType) o1).type > ((CardPoolDrawType) o2).type ? 1 : (((CardPoolDrawType) o1).type < ((CardPoolDrawType) o2).type ? -1 : 0);
                                            }
                                            return 0;
                                        }
                                    } );
                                    // The button list is replaced outright and redrawn in full
                                    // rather than diffed.
                                    mBtnAdapter.getData().clear();
                                    mBtnAdapter.getData().addAll(typeList);
                                    mBtnAdapter.notifyDataSetChanged();
                                }
                                // Every pool is added whether selected or not; the isSelect change
                                // above was made on this same object.
                                itemList.add(cardPoolListInfo.list.get(i));
                            }
                            // On the first load the adapter is empty, so the helper adds the list
                            // directly with a full refresh.
                            adapterCardSetDataHelper(itemList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });

        // The shared store holds the selection one-based, and zero or less is ignored. Example: a
        // stored 3 sets currentPos to 2, jumps there without animation and rebinds that pool. A
        // value equal to currentPos + 1 is skipped, so the value onSelectPool writes back, if
        // emitted again, does nothing.
        MovieEggDataSource.newInstance().selectPoolData()
                .compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (integer > 0 && currentPos != integer - 1) {
                            currentPos = integer - 1;
                            recyclerView.scrollToPosition(currentPos);
                            onSelectPool(currentPos);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                    }
                });

        // Runs after the button adapter exists, because the countdown handler edits that adapter's
        // data.
        onSetFreeTime();
    }

    private void onSelectPool(int position) {
        // Writes currentPos rather than position; both callers set currentPos to position first,
        // so the two agree.
        MovieEggDataSource.newInstance().updateSelectPool(currentPos + 1);
        // The cast holds because only CardPoolInfo items are ever added to the outer adapter.
        mPoolInfo = (CardPoolInfo) mCardAdapter.getItemData(position);
        onSetCardIdol(mPoolInfo);
        List<Object> itemList = new ArrayList<>();
        // Builds a replacement list in which only the pools whose isSelect must flip become
        // CardPoolInfo.cloneTo results carrying the new flag. The adapter's own items are not
        // written, so the diff still sees the old flag and rebinds just the pages that changed.
        // Example: moving from index 0 to 2 replaces item 0 (now false) and item 2 (now true) and
        // keeps the rest.
        for (int i = 0; i < mCardAdapter.getItemCount(); i++) {
            if (mCardAdapter.getItemData(i) instanceof CardPoolInfo) {
                if (position != i && ((CardPoolInfo) mCardAdapter.getItemData(i)).isSelect) {
                    CardPoolInfo cardPoolInfo = (CardPoolInfo) CardPoolInfo.cloneTo(mCardAdapter.getItemData(i));
                    cardPoolInfo.isSelect = false;
                    itemList.add(cardPoolInfo);
                } else if (position == i && !((CardPoolInfo) mCardAdapter.getItemData(i)).isSelect) {
                    CardPoolInfo cardPoolInfo = (CardPoolInfo) CardPoolInfo.cloneTo(mCardAdapter.getItemData(i));
                    cardPoolInfo.isSelect = true;
                    itemList.add(cardPoolInfo);
                } else {
                    itemList.add(mCardAdapter.getItemData(i));
                }
            }
        }
        adapterCardSetDataHelper(itemList);
        // Buttons are refilled only when the new pool has cost entries. An empty or missing cost
        // leaves the button list as it was, while mPoolInfo already points to the new pool.
        if (mCardAdapter.getItemData(position) instanceof CardPoolInfo &&
                ((CardPoolInfo) mCardAdapter.getItemData(position)).cost != null &&
                ((CardPoolInfo) mCardAdapter.getItemData(position)).cost.size() > 0) {
            List<CardPoolDrawType> typeList = new ArrayList<>(((CardPoolInfo) mCardAdapter.getItemData(position)).cost);
            // The same pair of stable sorts as on load, giving type order with payType as the
            // tie-break.
            Collections.sort(typeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof CardPoolDrawType && o2 instanceof CardPoolDrawType) {
                        return ((CardPoolDrawType) o1).payType > ((CardPoolDrawType) o2).payType ? 1 : (((CardPoolDrawType) o1).payType < ((CardPoolDrawType) o2).payType ? -1 : 0);
                    }
                    return 0;
                }
            } );
            Collections.sort(typeList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof CardPoolDrawType && o2 instanceof CardPoolDrawType) {
                        return ((CardPoolDrawType) o1).type > ((CardPoolDrawType) o2).type ? 1 : (((CardPoolDrawType) o1).type < ((CardPoolDrawType) o2).type ? -1 : 0);
                    }
                    return 0;
                }
            } );
            mBtnAdapter.getData().clear();
            mBtnAdapter.getData().addAll(typeList);
            mBtnAdapter.notifyDataSetChanged();
        }
    }

    private void onSetFreeTime() {
        // Subscribes only when no countdown is running, so repeated calls, such as the restart
        // after each free draw, never stack subscribers.
        if (timeDisposable == null || timeDisposable.isDisposed()) {
            timeDisposable = MovieEggDataSource.newInstance().freeTimeData()
                    .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            // A value of zero or below means the free coin single draw is open.
                            // The flag is set, this subscription ends, the shared red dot is
                            // turned on and the countdown text is cleared.
                            if (aLong <= 0) {
                                isFreePay = true;
                                timeDisposable.dispose();
                                MovieEggDataSource.newInstance().updateFreeRedDot(true);
                                // Only the first button with type 1 and payType 2 is touched. The
                                // payload true sends it down BtnAdapter's partial path, which
                                // refreshes just the time, price and animation views.
                                for (int i = 0; i < mBtnAdapter.getItemCount(); i++) {
                                    if (mBtnAdapter.getData().get(i) instanceof CardPoolDrawType &&
                                            ((CardPoolDrawType) mBtnAdapter.getData().get(i)).type == 1 &&
                                            ((CardPoolDrawType) mBtnAdapter.getData().get(i)).payType == 2) {
                                        ((CardPoolDrawType) mBtnAdapter.getData().get(i)).timeStr = "";
                                        mBtnAdapter.notifyItemChanged(i, true);
                                        break;
                                    }
                                }
                                return;
                            }
                            // While counting down, the same button gets the remaining time as
                            // text. The stream's value is multiplied by 1000 because timerStr
                            // takes milliseconds.
                            isFreePay = false;
                            if (mBtnAdapter != null) {
                                for (int i = 0; i < mBtnAdapter.getItemCount(); i++) {
                                    if (mBtnAdapter.getData().get(i) instanceof CardPoolDrawType &&
                                            ((CardPoolDrawType) mBtnAdapter.getData().get(i)).type == 1 &&
                                            ((CardPoolDrawType) mBtnAdapter.getData().get(i)).payType == 2) {
                                        ((CardPoolDrawType) mBtnAdapter.getData().get(i)).timeStr = timerStr(aLong * 1000);
                                        mBtnAdapter.notifyItemChanged(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void updateWealth(CardPoolDrawInfo node, CardPoolDrawType cardPoolDrawType) {
        // Works out the local charge. The price counts as diamonds for payType 1 and as coins for
        // payType 2, less any gift of the matching type in the response. Example: a diamond draw
        // priced 100 with a type 1 gift of 10 pays 90 gems and 0 coins. If two gifts share a type,
        // the later one replaces the earlier rather than adding to it.
        int src_diamond = cardPoolDrawType.payType == 1 ? cardPoolDrawType.price : 0;
        int src_coin = cardPoolDrawType.payType == 2 ? cardPoolDrawType.price : 0;
        int gift_diamond = 0;
        int gift_coin = 0;
        if (node.giftList != null && node.giftList.size() > 0) {
            for (CardPoolDrawInfo.DrawGift drawGift : node.giftList) {
                if (drawGift.type == 1) {
                    gift_diamond = drawGift.num;
                } else if (drawGift.type == 2) {
                    gift_coin = drawGift.num;
                }
            }
        }
        // The charge is applied to the local wallet, then the new totals are pushed to the shared
        // data source so other views can show them.
        Wallet.get().payGems(src_diamond - gift_diamond);
        Wallet.get().payCoins(src_coin - gift_coin);
        MovieEggDataSource.newInstance().updateDiamond(Wallet.get().getGems());
        MovieEggDataSource.newInstance().updateCoin(Wallet.get().getCoins());
    }

    private void onSetCardIdol(CardPoolInfo cardPoolInfo) {
        // Pool type 1 shows the text description and hides the idol avatar, the detail button and
        // all VIP promotion views. Any other type shows the avatar and the detail button, and
        // shows the VIP promotion only to non-VIP users.
        if (cardPoolInfo.type == 1) {
            btnDetail.setVisibility(View.GONE);
            sdvIdol.setVisibility(View.GONE);
            normalDesc.setVisibility(View.VISIBLE);
            ivDesc.setVisibility(View.VISIBLE);
            vipBtn.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            vipDesc.setVisibility(View.GONE);
            vipBg.setVisibility(View.GONE);
        } else {
            normalDesc.setVisibility(View.INVISIBLE);
            ivDesc.setVisibility(View.INVISIBLE);
            vipBtn.setVisibility(isVip ? View.GONE : View.VISIBLE);
            vipIcon.setVisibility(isVip ? View.GONE: View.VISIBLE);
            vipDesc.setVisibility(isVip ? View.GONE : View.VISIBLE);
            vipBg.setVisibility(isVip ? View.GONE : View.VISIBLE);
            btnDetail.setVisibility(View.VISIBLE);
            sdvIdol.setVisibility(View.VISIBLE);
            sdvIdol.setImageURI(QiniuUtil.fixQiniuServerUrl(cardPoolInfo.roleAvatar, 20, 20));
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, pads each to two digits and appends the
     * suffix. Example: 3,725,000 ms gives h = 1, m = 62 - 60 = 2 and s = 3725 - 3600 - 120 = 5, so
     * the text starts 01:02:05. Hours are not capped, so 100 hours prints as 100.
     */
    private String timerStr(long times){
        StringBuilder sb = new StringBuilder();
        long h = times / 60 / 60 / 1000;
        long m = times / 60 / 1000 - h * 60;
        long s = times / 1000 - h * 60 * 60 - m * 60;
        sb.append(h < 10 ? "0" + h : h).append(":").append(m < 10 ? "0" + m : m).append(":").append(s < 10 ? "0" + s : s).append("");
        sb.append(" 后免费");
        return sb.toString();
    }

    /**
     * Binds one draw button per CardPoolDrawType. The holder reads the fragment's mPoolInfo, isVip
     * and isFreePay at bind time, so the buttons must be rebound whenever those change.
     */
    class BtnRegister extends AbsSingleRecyclerRegister<CardPoolDrawType> {

        BtnRegister() {
            super(R.layout.view_movie_egg_draw_btn);
        }

        @Override
        public Class<? extends CardPoolDrawType> getDataClass() {
            return CardPoolDrawType.class;
        }

        @Override
        public BaseRecyclerHolder<CardPoolDrawType> onCreateHolder(View itemView, int viewType) {
            return new BtnHolder(itemView, viewType);
        }

        class BtnHolder extends BaseRecyclerHolder<CardPoolDrawType> {
            private final ImageView bg;
            private final TextView tvNum;
            private final TextView tvPrice;
            private final TextView tvDesc;
            private final View     tagSR;
            private final TextView tvTime;
            private final ImageView animation;

            BtnHolder(View itemView, int viewType) {
                super(itemView, viewType);
                bg = itemView.findViewById(R.id.btn_bg);
                tvNum = itemView.findViewById(R.id.tv_num);
                tvPrice = itemView.findViewById(R.id.tv_price);
                tvDesc = itemView.findViewById(R.id.tv_desc);
                tagSR = itemView.findViewById(R.id.tag_sr);
                tvTime = itemView.findViewById(R.id.tv_time);
                animation = itemView.findViewById(R.id.btn_animation);
            }

            @Override
            public void setData(final CardPoolDrawType cardPoolDrawType) {
                super.setData(cardPoolDrawType);
                // The free-draw GIF is loaded on every bind and hidden at once; the branches below
                // show it only when the price label reads free.
                GlideApp.with(getContext())
                        .asGif()
                        .load(Uri.parse("file:///android_asset/gifs/draw_free.gif"))
                        .into(animation);
                animation.setVisibility(View.GONE);
                // Only the coin single draw can show a countdown, and the checks below may hide it
                // again.
                if (cardPoolDrawType.payType == 2 && cardPoolDrawType.type == 1) {
                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.INVISIBLE);
                }
                // With no countdown text, the label reads free in two cases: a single diamond draw
                // in a pool with allowVip 1 and an unused VIP free draw (vipFreePlay 0) for a VIP
                // user, or a single coin draw in a type 1 pool with allowFree 1. Any other button
                // shows its price.
                if (TextUtils.isEmpty(cardPoolDrawType.timeStr)) {
                    tvTime.setVisibility(View.INVISIBLE);
                    if (
                            cardPoolDrawType.type == 1 &&
                                    ((mPoolInfo.vipFreePlay == 0 &&
                                            mPoolInfo.allowVip == 1 &&
                                            isVip &&
                                            cardPoolDrawType.payType == 1)
                                    ||
                                    (mPoolInfo.allowFree == 1 &&
                                    mPoolInfo.type == 1 &&
                                    cardPoolDrawType.payType == 2))) {
                        tvPrice.setText("免费");
                        animation.setVisibility(View.VISIBLE);
                    } else {
                        tvPrice.setText(String.valueOf(cardPoolDrawType.price));
                        animation.setVisibility(View.GONE);
                    }
                } else {
                    // When countdown text is present, isFreePay overrides it for the coin single
                    // draw, showing free and hiding the time. Other buttons show the countdown
                    // text and the price.
                    if (cardPoolDrawType.type == 1 && cardPoolDrawType.payType == 2 && isFreePay) {
                        tvPrice.setText("免费");
                        animation.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.INVISIBLE);
                    } else {
                        tvTime.setText(cardPoolDrawType.timeStr);
                        tvPrice.setText(String.valueOf(cardPoolDrawType.price));
                        animation.setVisibility(View.GONE);
                    }
                }
                // The award description shows only on the ten-draw diamond button of a type 1 pool
                // with a non-empty awardDesc. The SR tag shows only on the ten-draw diamond button
                // of a type 2 pool with isSR 1.
                tvDesc.setText(mPoolInfo.awardDesc);
                tvDesc.setVisibility(
                        !TextUtils.isEmpty(mPoolInfo.awardDesc) &&
                                cardPoolDrawType.type == 2 &&
                                cardPoolDrawType.payType == 1 &&
                                mPoolInfo.type == 1 ?  View.VISIBLE : View.INVISIBLE);
                tagSR.setVisibility(mPoolInfo.isSR == 1 &&
                        cardPoolDrawType.type == 2 &&
                        cardPoolDrawType.payType == 1 &&
                        mPoolInfo.type == 2 ? View.VISIBLE : View.INVISIBLE);
                // type 1 is the single draw and type 2 the ten draw. Any other value leaves the
                // label from the view's last bind.
                switch (cardPoolDrawType.type) {
                    case 1:tvNum.setText("抽一次");break;
                    case 2:tvNum.setText("抽十次");break;
                }
                // payType 1 is diamonds, with the red background and diamond icon; payType 2 is
                // coins, with the blue background and coin icon.
                switch (cardPoolDrawType.payType) {
                    case 1: {
                        bg.setImageResource(R.drawable.btn_red);
                        tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_movie_egg_diamond_30, 0, 0
                                , 0);
                        break;
                    }
                    case 2: {
                        bg.setImageResource(R.drawable.btn_blue);
                        tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_movie_egg_coin_30, 0, 0
                                , 0);
                        break;
                    }
                }


                // Each bind sets a new listener, so the captured cardPoolDrawType is always the
                // entry bound to this view. A click passes the fast-click and drawEnable guards,
                // records an analytics name, checks the wallet, which may open a recharge dialog,
                // and then sends the draw request.
                bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        if (!drawEnable) {
                            return;
                        }
                        // One of four labels is picked from pay type and draw count. The free
                        // condition below then overrides it, and here isFreePay on its own is also
                        // enough to count as free.
                        String btnName = "";
                        if (cardPoolDrawType.payType == 2 && cardPoolDrawType.type == 1) {
                            btnName = "金币抽一次";
                        } else if (cardPoolDrawType.payType == 2 && cardPoolDrawType.type == 2) {
                            btnName = "金币抽十次";
                        } else if (cardPoolDrawType.payType == 1 && cardPoolDrawType.type == 1) {
                            btnName = "钻石抽一次";
                        } else if (cardPoolDrawType.payType == 1 && cardPoolDrawType.type == 2) {
                            btnName = "钻石抽十次";
                        }
                        if (cardPoolDrawType.type == 1 && (
                                (mPoolInfo.vipFreePlay == 0 &&
                                        mPoolInfo.allowVip == 1 &&
                                        isVip &&
                                        cardPoolDrawType.payType == 1)
                                        ||
                                (mPoolInfo.allowFree == 1 &&
                                mPoolInfo.type == 1 &&
                                cardPoolDrawType.payType == 2) || isFreePay)) {
                            btnName = "免费";
                        }
                        // The analytics event id depends on whether the pool is type 1 or some
                        // other type.
                        if (mPoolInfo.type == 1) {
                            AnalyticsUtil.trackEvent("ryy310", "type", btnName);
                        } else {
                            AnalyticsUtil.trackEvent("ryy313", "type", btnName);
                        }
                        // The lock is taken before the balance checks, and each early return below
                        // releases it first so the button works again after the dialog.
                        drawEnable = false;
                        // A gem shortfall blocks the draw unless it is the unused VIP free single
                        // draw; in that case the request goes ahead with no gem check.
                        if (cardPoolDrawType.payType == 1 && Wallet.get().getGems() < cardPoolDrawType.price) {
                            if (mPoolInfo.allowVip == 1 && mPoolInfo.vipFreePlay == 0 && cardPoolDrawType.type == 1 && isVip) {
                                // vip 免费
                            } else {
                                drawEnable = true;
                                new ChuChuDialog.Builder(getContext())
                                        .setDesc("钻石不足呢，快去充值吧～")
                                        .setLeftBtn("以后再说")
                                        .setRightBtn("去充值")
                                        .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                                            @Override
                                            public void onClickLeft() {

                                            }

                                            @Override
                                            public void onClickRight() {
                                                if (getActivity() != null)
                                                    WealthRechargeActivity.open(new ContextProxy(getActivity()), 4802, 2);
                                            }
                                        })
                                        .build();
                                return;
                            }
                        }
                        // A coin shortfall on a ten draw, or in a pool with allowFree 0, always
                        // stops at the recharge dialog. A single draw in a pool with allowFree 1
                        // goes ahead only when isFreePay is set. A single draw with any other
                        // non-zero allowFree passes this check.
                        if (cardPoolDrawType.payType == 2 && Wallet.get().getCoins() < cardPoolDrawType.price) {
                            if (cardPoolDrawType.type != 2 && mPoolInfo.allowFree != 0) {
                                if (mPoolInfo.allowFree == 1) {
                                    if (isFreePay) {
                                        // 免费
                                    } else {
                                        drawEnable = true;
                                        new ChuChuDialog.Builder(getContext())
                                                .setDesc("金币不足呢，快去充值吧～")
                                                .setLeftBtn("以后再说")
                                                .setRightBtn("去充值")
                                                .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                                                    @Override
                                                    public void onClickLeft() {

                                                    }

                                                    @Override
                                                    public void onClickRight() {
                                                        if (getActivity() != null)
                                                            WealthRechargeActivity.open(new ContextProxy(getActivity()), 4801, 1);
                                                    }
                                                })
                                                .build();
                                        return;
                                    }
                                }
                            } else {
                                drawEnable = true;
                                new ChuChuDialog.Builder(getContext())
                                        .setDesc("金币不足呢，快去充值吧～")
                                        .setLeftBtn("以后再说")
                                        .setRightBtn("去充值")
                                        .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                                            @Override
                                            public void onClickLeft() {

                                            }

                                            @Override
                                            public void onClickRight() {
                                                if (getActivity() != null)
                                                    WealthRechargeActivity.open(new ContextProxy(getActivity()), 4801, 1);
                                            }
                                        })
                                        .build();
                                return;
                            }
                        }

                        // The last argument is 1 only when the pool has allowVip 1, the VIP free
                        // draw is unused and the user is VIP, whatever the draw's pay type or
                        // count. The response is handled on the main thread, and the lifecycle
                        // binding disposes the request when its matching event fires.
                        RepositoryProvider.providerMovieEgg()
                                .drawCard(mPoolInfo.id,
                                        mPoolInfo.type,
                                        cardPoolDrawType.type,
                                        cardPoolDrawType.payType,
                                        cardPoolDrawType.price,
                                        mPoolInfo.allowVip == 1 && mPoolInfo.vipFreePlay == 0 && isVip ? 1 :0)
                                .compose(MovieEggDrawFragment.this.<CardPoolDrawInfo>bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<CardPoolDrawInfo>() {
                                    @Override
                                    public void accept(CardPoolDrawInfo node) {
                                        // Coin draws are charged locally in the same cases the
                                        // shortfall check treated as paid, while a free single
                                        // draw is not charged. When the response's coinFree is 0,
                                        // the red dot is cleared, the new lastTime is stored and
                                        // the countdown restarts, which works because the earlier
                                        // countdown disposed itself at zero.
                                        if (cardPoolDrawType.payType == 2) {
                                            if (cardPoolDrawType.type == 2 ||
                                                    mPoolInfo.allowFree == 0 ||
                                                    (mPoolInfo.allowFree == 1 && !isFreePay)) {
                                                updateWealth(node, cardPoolDrawType);
                                            } else if (node.coinFree == 0) {
                                                MovieEggDataSource.newInstance().updateFreeRedDot(false);
                                                MovieEggDataSource.newInstance().updateFreeTime(node.lastTime);
                                                onSetFreeTime();
                                            }
                                        } else if (cardPoolDrawType.payType == 1) {
                                            // A VIP free single diamond draw spends the pool's
                                            // free draw. vipFreePlay becomes 1 on mPoolInfo and on
                                            // every pool in the outer adapter, and all buttons
                                            // rebind so the diamond price shows again.
                                            if (mPoolInfo.allowVip == 1 && mPoolInfo.vipFreePlay == 0
                                                    && cardPoolDrawType.type == 1 && isVip) {
                                                mPoolInfo.vipFreePlay = 1;
                                                for (int i = 0; i < mCardAdapter.getItemCount(); i++) {
                                                    if (mCardAdapter.getItemData(i) instanceof CardPoolInfo) {
                                                        ((CardPoolInfo)mCardAdapter.getItemData(i)).vipFreePlay = 1;
                                                    }
                                                }
                                                mBtnAdapter.notifyDataSetChanged();
                                            } else {
                                                updateWealth(node, cardPoolDrawType);
                                            }
                                        }
                                        // Levels are sorted ascending in place. With more than two
                                        // entries the second-highest is stored. Example: levels 1,
                                        // 3, 5 and 7 store 5, while one or two entries store
                                        // nothing.
                                        if (node.levels != null && node.levels.size() > 0) {
                                            Collections.sort(node.levels, new Comparator<CardPoolDrawInfo.Level>() {
                                                @Override
                                                public int compare(CardPoolDrawInfo.Level o1, CardPoolDrawInfo.Level o2) {
                                                    return o1.level - o2.level;
                                                }
                                            });
                                            if (node.levels.size() > 2) {
                                                int level = node.levels.get(node.levels.size() - 2).level;
                                                MovieEggDataSource.newInstance().updateLevel(level);
                                            }
                                        }
                                        // drawEnable stays false while the result dialog is open
                                        // and turns true only when it is dismissed, so a second
                                        // draw cannot start over it.
                                        MovieEggDrawSvgaDialog dialog = new MovieEggDrawSvgaDialog.Builder(getContext(),
                                                node,
                                                cardPoolDrawType.type,
                                                new MovieEggDrawSvgaDialog.CardClickCallback() {
                                                    @Override
                                                    public void onClickCard(Card card, List<Card> cardList) {
                                                        // The tapped card and every card in the shown list
                                                        // are marked owned before the package dialog opens;
                                                        // that dialog reads them back through getCurrentCard
                                                        // and getCurrentPackageCardList.
                                                        mCurrentCard = card;
                                                        mCurrentCard.owned = 1;
                                                        mShowCardList = cardList;
                                                        for (Card mc : mShowCardList) {
                                                            mc.owned = 1;
                                                        }
                                                        MovieEggPackageDialogFragment.setView(getChildFragmentManager());
                                                    }
                                                })
                                                .create();
                                        dialog.show();
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                drawEnable = true;
                                            }
                                        });
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        // On failure the lock is released and the error's
                                        // description is shown. The wallet is left alone, because
                                        // local charges happen only on success.
                                        LogUtils.e(throwable);
                                        drawEnable = true;
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
            }
        }
    }

    class BtnAdapter extends EmptyRecyclerAdapter {
        @Override
        public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind through the holder's setData. A payload, as
            // the countdown sends with notifyItemChanged(i, true), refreshes only the time text,
            // price and free animation, and leaves the background, labels and click listener from
            // the last full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                TextView tvTime = holder.itemView.findViewById(R.id.tv_time);
                TextView tvPrice = holder.itemView.findViewById(R.id.tv_price);
                ImageView animation = holder.itemView.findViewById(R.id.btn_animation);
                if (holder.getData() instanceof CardPoolDrawType) {
                    CardPoolDrawType drawType = (CardPoolDrawType) holder.getData();
                    if (drawType.payType == 2 && drawType.type == 1) {
                        tvTime.setVisibility(View.VISIBLE);
                    } else {
                        tvTime.setVisibility(View.INVISIBLE);
                    }
                    // Follows setData's no-countdown logic, except that the VIP free case here
                    // also needs a type 2 pool and isFreePay is not checked. With countdown text
                    // present, the time and price show and the animation is hidden.
                    if (TextUtils.isEmpty(drawType.timeStr)) {
                        tvTime.setVisibility(View.INVISIBLE);
                        if (
                                        drawType.type == 1 &&
                                                ((mPoolInfo.vipFreePlay == 0 &&
                                                        mPoolInfo.allowVip == 1 &&
                                                        mPoolInfo.type == 2 &&
                                                        isVip &&
                                                        drawType.payType == 1)
                                        ||
                                               (  mPoolInfo.allowFree == 1 &&
                                                mPoolInfo.type == 1 &&
                                                drawType.payType == 2))) {
                            tvPrice.setText("免费");
                            // The GIF is loaded only when the free label is shown.
                            GlideApp.with(getContext())
                                    .asGif()
                                    .load(Uri.parse("file:///android_asset/gifs/draw_free.gif"))
                                    .into(animation);
                            animation.setVisibility(View.VISIBLE);
                        } else {
                            tvPrice.setText(String.valueOf(drawType.price));
                            animation.setVisibility(View.GONE);
                        }
                    } else {
                        tvTime.setText(drawType.timeStr);
                        animation.setVisibility(View.GONE);
                        tvPrice.setText(String.valueOf(drawType.price));
                    }
                }
            }

        }
    }

    /**
     * A single instance renders every pool page, so cardListRV, adapter and linearLayoutManager
     * always refer to the page bound most recently. The one pagerSnapHelper is attached to each
     * new banner list in turn, which moves it off the previous list.
     */
    private class CaredPoolItem extends AdapterItem<CardPoolInfo> {
        private RecyclerView cardListRV;
        private PagerSnapHelper pagerSnapHelper;
        private MultipleTypeRecyclerAdapter adapter;
        private LinearLayoutManager linearLayoutManager;
        /**
         * Timer for the banner auto-scroll; setAutoScroll stops any running one before starting
         * another, so only one runs across all pages.
         */
        private Disposable autoDisposable;
        // The card list that the running banner timer scrolls.
        private RecyclerView autoScrollRV;

        public CaredPoolItem() {
            pagerSnapHelper = new PagerSnapHelper();
        }

        @Override
        protected int getLayoutResId(@NonNull CardPoolInfo data) {
            return R.layout.view_movie_egg_card_pool;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPoolInfo data, int position) {
            cardListRV = helper.getView(R.id.sdv_card);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cardListRV.getLayoutParams();
            // The banner is sized from the outer layout manager's height: 70% for the height and a
            // 500:786 width-to-height ratio. Example: a 1000 px tall pager gives 700 px high and
            // 700 * 500 / 786 = 445 px wide after integer division.
            layoutParams.height = recyclerView.getLayoutManager().getHeight() * 7 / 10;
            layoutParams.width = layoutParams.height * 500 / 786;
            cardListRV.setLayoutParams(layoutParams);
            // The smooth-scroll override sets the auto-scroll speed to 100 / densityDpi ms per
            // pixel. At 480 dpi that is about 0.21 ms per pixel, roughly 93 ms for a 445 px
            // poster.
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            float speed = 100f / (float) displayMetrics.densityDpi;
                            return speed;
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    startSmoothScroll(smoothScroller);
                }
            };
            cardListRV.setLayoutManager(linearLayoutManager);
            pagerSnapHelper.attachToRecyclerView(cardListRV);
            // When a context exists, a fresh banner adapter is made on each bind, so
            // adapterSetDataHelper below finds it empty and adds the posters with a full refresh.
            if (getContext() != null) {
                adapter = MultipleTypeRecyclerAdapter.create(getContext());
                adapter.register(new AdapterItem<CardPoolInfo.Poster>() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull CardPoolInfo.Poster poster, int position) {
                        SimpleDraweeView imageView = helper.getView(R.id.sdv_card);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.height = recyclerView.getLayoutManager().getHeight() * 7 / 10;
                        layoutParams.width = layoutParams.height * 500 / 786;
                        imageView.setLayoutParams(layoutParams);
                        // The poster image is requested at half the view's width and height.
                        imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(poster.poster, layoutParams.width / 2, layoutParams.height / 2));
                    }

                    @Override
                    protected int getLayoutResId(@NonNull CardPoolInfo.Poster poster) {
                        return R.layout.view_movie_egg_banner;
                    }

                    @Override
                    protected void onItemClick(@NonNull CardPoolInfo.Poster poster, int position) {
                        super.onItemClick(poster, position);
                        // Poster taps open the detail page only for type 2 pools.
                        if (data.type == 2) {
                            AnalyticsUtil.trackEvent("ryy314");
                            MovieEggIpDetailActivity.open(getContextProxy(), data.id);
                        }
                    }
                });
                cardListRV.setAdapter(adapter);
            }
            // A pool with fewer than two posters gives the banner adapter fewer than two items, so
            // setAutoScroll below does not start the timer for it.
            if (data.posters != null && data.posters.size() > 0) {
                adapterSetDataHelper(new ArrayList            <>(data.posters));
            }

            final ImageView tag = helper.getView(R.id.new_tag);
            tag.setVisibility(View.INVISIBLE);
            final View dot = helper.getView(R.id.new_dot);
            dot.setVisibility(View.INVISIBLE);
            // Only the selected page runs the banner timer and can show the new-card tag and red
            // dot; the tag image depends on the pool type.
            if (data.isSelect) {
                setAutoScroll();
                if (data.cards != null && data.cards.size() > 0) {
                    tag.setVisibility(View.VISIBLE);
                    if (data.type == 1) {
                        tag.setImageResource(R.drawable.pic_week_ssr);
                    } else {
                        tag.setImageResource(R.drawable.pic_week_new);
                    }
                }
                // The red dot shows when cardNewStatus is 1 and either no record is saved for this
                // pool id or the saved tag differs from the current cardNewTimeDot. Tapping the
                // tag saves the current value, so the dot stays hidden until cardNewTimeDot
                // changes.
                CardPoolRedPot cardPoolRedPot = CardPoolNewCardDao.findById(data.id);
                if (data.cardNewStatus == 1) {
                    if (cardPoolRedPot == null) {
                        dot.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.equals(cardPoolRedPot.tag, String.valueOf(data.cardNewTimeDot))) {
                        dot.setVisibility(View.VISIBLE);
                    }
                }
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        if (data.type == 2) {
                            AnalyticsUtil.trackEvent("ryy317");
                        }
                        dot.setVisibility(View.INVISIBLE);
                        CardPoolRedPot cardPoolRedPot = new CardPoolRedPot();
                        cardPoolRedPot.id = data.id;
                        cardPoolRedPot.tag = String.valueOf(data.cardNewTimeDot);
                        CardPoolNewCardDao.saveOrUpdate(cardPoolRedPot);
                        new MovieEggCardNewDialog.Builder(getContext(), data.cards, data.type)
                                .build();
                    }
                });
            } else {
                // An unselected bind stops the timer only if it is scrolling this same banner
                // list, so rebinding another page leaves the selected page's rotation running.
                if (autoScrollRV == cardListRV) {
                    stopAutoScroll();
                }
                tag.setVisibility(View.INVISIBLE);
                dot.setVisibility(View.INVISIBLE);
            }
            helper.getView(R.id.btn_question).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy315");
                    new MovieEggCardDescDialog.Builder(getContext())
                            .setDesc(data.desc)
                            .build();

                }
            });

        }

        private int bannerDataVersion;

        /**
         * Replaces the banner contents in one of four ways: if both lists are empty nothing
         * happens, an empty adapter takes the new list with a full refresh, an empty new list
         * clears with a range-removed notice, and otherwise a DiffUtil result is computed on
         * AsyncTask's worker thread and applied. bannerDataVersion goes up on every call, and a
         * diff that finishes after a newer call is dropped.
         */
        @SuppressLint("StaticFieldLeak")
        @MainThread
        private void adapterSetDataHelper(final List<Object> newItems) {
            bannerDataVersion += 1;
            final int startVersion = bannerDataVersion;
            if (adapter.getContents().isEmpty()) {
                if (CollectionUtils.isEmpty(newItems)) {
                    return;
                }
                adapter.getContents().addAll(newItems);
                adapter.notifyDataSetChanged();
            } else {
                if (CollectionUtils.isEmpty(newItems)) {
                    int size = adapter.getContents().size();
                    adapter.getContents().clear();
                    adapter.notifyItemRangeRemoved(0, size);
                } else {
                    final AdapterData.DataList oldItems = adapter.getContents();
                    new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                        @MainThread
                        @Override
                        protected DiffUtil.DiffResult doInBackground(Void... voids) {
                            // The callbacks read the adapter's live contents as the old list.
                            // Bounds checks return null for positions out of range, and the
                            // comparers treat null as a different item.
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
                        protected void onPostExecute(DiffUtil.DiffResult result) {
                            if (startVersion != bannerDataVersion) {
                                return;
                            }
                            // Contents are swapped just before dispatch, so the adapter already
                            // holds the new list when the change notices run.
                            adapter.getContents().clear();
                            adapter.getContents().addAll(newItems);
                            result.dispatchUpdatesTo(adapter);
                        }
                    }.execute();
                }
            }
        }

        private void stopAutoScroll() {
            if (autoDisposable != null && !autoDisposable.isDisposed()) {
                autoDisposable.dispose();
            }
        }

        private void setAutoScroll() {
            stopAutoScroll();
            // Starts the timer only for a banner with at least two posters. The list and layout
            // manager are copied into finals, so later binds that overwrite the fields do not
            // redirect the running timer.
            if (cardListRV.getAdapter().getItemCount() > 1) {
                final RecyclerView scrollRV = cardListRV;
                final LinearLayoutManager scrollLM = linearLayoutManager;
                autoScrollRV = scrollRV;
                // Every 3 seconds, on the main thread, the banner moves one poster forward unless
                // nothing is visible or a scroll is in progress, wrapping from the last poster to
                // the first. Example: with 4 posters and index 3 first visible, the next index 4
                // equals the count, so it scrolls to 0.
                autoDisposable = Observable.interval(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(MovieEggDrawFragment.this.<Long>bindToLifecycle())
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                int firstVisibleItem = scrollLM.findFirstVisibleItemPosition();
                                if (firstVisibleItem == -1) {
                                    return;
                                }
                                if (scrollRV.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                    return;
                                }
                                firstVisibleItem += 1;
                                if (firstVisibleItem == scrollRV.getAdapter().getItemCount()) {
                                    firstVisibleItem = 0;
                                }
                                scrollRV.smoothScrollToPosition(firstVisibleItem);
                            }
                        })
                        .subscribe();
            }
        }
    }

    private int dataVersion;

    /**
     * The same four-way replacement as the banner helper, here for the pool pager with dataVersion
     * as the staleness counter. Callers pass a freshly built list, and the adapter's live contents
     * serve as the old list until the result is applied.
     */
    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterCardSetDataHelper(final List<Object> newItems) {
        dataVersion += 1;
        final int startVersion = dataVersion;
        if (mCardAdapter.getContents().isEmpty()) {
            if (CollectionUtils.isEmpty(newItems)) {
                return;
            }
            mCardAdapter.getContents().addAll(newItems);
            mCardAdapter.notifyDataSetChanged();
        } else {
            if (CollectionUtils.isEmpty(newItems)) {
                int size = mCardAdapter.getContents().size();
                mCardAdapter.getContents().clear();
                mCardAdapter.notifyItemRangeRemoved(0, size);
            } else {
                final AdapterData.DataList oldItems = mCardAdapter.getContents();
                new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                    @MainThread
                    @Override
                    protected DiffUtil.DiffResult doInBackground(Void... voids) {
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
                    protected void onPostExecute(DiffUtil.DiffResult result) {
                        // A newer call, such as a quick second page change, makes this result
                        // stale, so it is dropped and cannot overwrite the newer selection flags.
                        if (startVersion != dataVersion) {
                            return;
                        }
                        mCardAdapter.getContents().clear();
                        mCardAdapter.getContents().addAll(newItems);
                        result.dispatchUpdatesTo(mCardAdapter);
                    }
                }.execute();
            }
        }
    }

    /**
     * Decides identity for DiffUtil: draw types match on type and payType, pools on id, and
     * posters on URL. Mixed kinds or a null side never count as the same item.
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolDrawType && newItem instanceof CardPoolDrawType) {
            return ((CardPoolDrawType) oldItem).type == ((CardPoolDrawType) newItem).type
                    && ((CardPoolDrawType) oldItem).payType == ((CardPoolDrawType) newItem).payType;
        }
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            return TextUtils.equals(((CardPoolInfo) oldItem).id, ((CardPoolInfo) newItem).id);
        }
        if (oldItem instanceof CardPoolInfo.Poster && newItem instanceof CardPoolInfo.Poster) {
            return TextUtils.equals(((CardPoolInfo.Poster) oldItem).poster, ((CardPoolInfo.Poster) newItem).poster);
        }
        return false;
    }

    /**
     * Content equality adds price for draw types and isSelect for pools. Any other pool field
     * change, such as new posters, is not seen as a content change, so the diff does not rebind
     * that page.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolDrawType && newItem instanceof CardPoolDrawType) {
            boolean type = ((CardPoolDrawType) oldItem).type == ((CardPoolDrawType) newItem).type;
            boolean payType = ((CardPoolDrawType) oldItem).payType == ((CardPoolDrawType) newItem).payType;
            boolean price = ((CardPoolDrawType) oldItem).price == ((CardPoolDrawType) newItem).price;
            return type && payType && price;
        }
        if (oldItem instanceof CardPoolInfo && newItem instanceof CardPoolInfo) {
            return TextUtils.equals(((CardPoolInfo) oldItem).id, ((CardPoolInfo) newItem).id)
                    && ((CardPoolInfo) oldItem).isSelect == ((CardPoolInfo) newItem).isSelect ;
        }
        if (oldItem instanceof CardPoolInfo.Poster && newItem instanceof CardPoolInfo.Poster) {
            return TextUtils.equals(((CardPoolInfo.Poster) oldItem).poster, ((CardPoolInfo.Poster) newItem).poster);
        }
        return false;
    }

    /**
     * Both provider methods return what the last card tap in the result dialog stored, and return
     * null before any tap.
     */
    @Override
    public List<Card> getCurrentPackageCardList() {
        return mShowCardList;
    }

    @Override
    public Card getCurrentCard() {
        return mCurrentCard;
    }

    @Override
    public void onClickCardBuy(Card card) {
    }
}
