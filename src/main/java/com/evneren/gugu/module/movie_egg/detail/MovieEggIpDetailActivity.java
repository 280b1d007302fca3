/*
 * Shows one card pool as a single grid list: a header, then for each card package a title row
 * followed either by a four-column grid of its cards with a footer row, or by one row holding a
 * horizontal strip of those cards. onRequest loads the pool detail and flattens it into a list of
 * CardPoolDetailInfo, CardPackage and IPCardList items, where posType on each CardPackage picks
 * the row layout. It passes that list to adapterSetDataHelper, which diffs it against the current
 * contents in the background and applies only the newest result. Footer and strip buttons rebuild
 * the list locally to switch a package between grid and strip form, while buying a package or
 * getting a card reloads from the repository. A card tap writes mCurrentCard and mListCardShow
 * before opening the package dialog fragment, which reads them back through the provider
 * interface.
 */
package com.evneren.gugu.module.movie_egg.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.movie_egg.CardPackage;
import com.evneren.gugu.data.model.movie_egg.CardPoolDetail;
import com.evneren.gugu.data.model.movie_egg.CardPoolInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.dialog.ChuChuDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggCardsGetDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggIpDrawDialog;
import com.evneren.gugu.module.movie_egg.dialog.MovieEggIpPieceDialog;
import com.evneren.gugu.module.movie_egg.fragment.MovieEggPackageDialogFragment;
import com.evneren.gugu.module.movie_egg.ranklist.MovieEggRankActivity;
import com.evneren.gugu.module.movie_egg.view.MovieEggDetailProgress;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MovieEggIpDetailActivity extends BaseActivity implements MovieEggPackageDialogFragment.ICardPackageDataProvider {
    /**
     * Passed to the recharge screen when gems run short; onActivityResult matches on it to refresh
     * the diamond count.
     */
    public static final int REQUEST_CODE_GEM_CONVERT = 4803;

    /**
     * The pool id travels as the "extra_id" extra, and onCreate reads it into mPoolId.
     */
    public static void open(ContextProxy context, String id) {
        Intent intent = new Intent(context.getContext(), MovieEggIpDetailActivity.class);
        intent.putExtra("extra_id", id);
        context.startActivity(intent);
    }

    /**
     * Outer list adapter; every list rebuild reads its current contents and replaces them.
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    private String mPoolId;
    /**
     * Stored on each load and handed to every piece dialog opened from a card.
     */
    private String mPieceDesc;
    /**
     * Set by a tap on an owned card just before the package dialog opens, and returned by
     * getCurrentCard; null until such a tap.
     */
    private Card mCurrentCard;
    /**
     * The full card list of the package whose owned card was tapped, returned by
     * getCurrentPackageCardList.
     */
    private List<Card> mListCardShow;

    private ComicLoadingWidget loadingWidget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_egg_ip);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        // mPoolId must be set before onRequest runs, since the request and the draw dialog both
        // use it.
        mPoolId = getIntent().getStringExtra("extra_id");
        // Registers the three row renderers. CardPackage rows are split further by
        // MovieEggIpItemGroup according to posType.
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        mAdapter.register(new MovieEggIpItemGroup());
        mAdapter.register(new MovieEggIpTopItem());
        mAdapter.register(new MovieEggIpCardAll());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Card cells take one of the four columns so they flow four to a row; the header, title
        // rows, strips and footers each span the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.getItemData(position) instanceof IPCardList) {
                    return 1;
                }
                return 4;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Card cells get horizontal insets by their column, and every row of cards gets a
        // translucent band drawn behind it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            Paint dividerPaint = new Paint();
            {
                dividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                dividerPaint.setColor(Color.parseColor("#80ffffff"));
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Returns a negative value while the view is not bound to an adapter position, and
                // such views get no offsets.
                int childAdapterPosition = parent.getChildAdapterPosition(view);

                // itemWidth is the total inset a row of four cells spreads over its edges; for
                // example, 20dp is 60px at a density of 3.
                int itemWidth = DisplayUtils.dp2px(20);

                if (childAdapterPosition >= 0 && mAdapter.getItemData(childAdapterPosition) instanceof IPCardList) {
                    // Stays 0 when no card in the package has this cell's id, so such a cell is
                    // inset as if it were in the first column.
                    int curPosition = 0;
                    for (Card card : ((IPCardList) mAdapter.getItemData(childAdapterPosition)).list) {
                        if (TextUtils.equals(card.id, ((IPCardList) mAdapter.getItemData(childAdapterPosition)).card.id)) {
                            curPosition = ((IPCardList) mAdapter.getItemData(childAdapterPosition)).list.indexOf(card);
                            break;
                        }
                    }
                    // The 1-based place in the package gives the column, because the full-width
                    // title row above always starts the cards at column one. With 6 cards, index 4
                    // gives 5 % 4 = 1, so that card starts the second row and gets the left inset.
                    curPosition = curPosition + 1;
                    int spanNum = 4;
                    switch (curPosition % spanNum) {
                        // First column: the whole inset goes on the left, against the row's outer
                        // edge.
                        case 1: {
                            outRect.set(itemWidth, 0, 0, 0);
                            break;
                        }
                        // Fourth column (remainder 0): the whole inset goes on the right edge.
                        case 0: {
                            outRect.set(0, 0, itemWidth, 0);
                            break;
                        }
                        case 2: {
                            // Second column: two thirds of the inset on the left and one third on
                            // the right, so 60px becomes 40 and 20.
                            int leftWidth = itemWidth * 2 / 3;
                            int rightWidth = itemWidth / 3;
                            outRect.set(leftWidth, 0, rightWidth, 0);
                            break;
                        }

                        case 3: {
                            // Third column mirrors the second: 20px on the left and 40px on the
                            // right for a 60px inset.
                            int leftWidth = itemWidth / 3;
                            int rightWidth = itemWidth * 2 / 3;
                            outRect.set(leftWidth, 0, rightWidth, 0);
                            break;
                        }
                    }
                }
            }

            // Reused for every child in each onDraw pass, so no Rect is allocated while drawing.
            private final Rect mBounds = new Rect();
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // save and restore bracket the clip below so it does not leak into later drawing
                // on this canvas.
                c.save();
                final int left;
                final int right;
                //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right,
                            parent.getHeight() - parent.getPaddingBottom());
                } else {
                    left = 0;
                    right = parent.getWidth();
                }

                // Only attached children are walked, so bands are drawn only for rows that are
                // visible now.
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    int childAdapterPosition = parent.getChildAdapterPosition(child);
                    if (childAdapterPosition < 0) {
                        continue;
                    }
                    if (mAdapter.getItemData(childAdapterPosition) instanceof IPCardList) {
                        // Starts at -1, unlike getItemOffsets, so a card missing from its own
                        // package is skipped here.
                        int curPosition = -1;
                        for (Card card : ((IPCardList) mAdapter.getItemData(childAdapterPosition)).list) {
                            if (TextUtils.equals(card.id, ((IPCardList) mAdapter.getItemData(childAdapterPosition)).card.id)) {
                                curPosition = ((IPCardList) mAdapter.getItemData(childAdapterPosition)).list.indexOf(card);
                                break;
                            }
                        }
                        // no matching card in the package: nothing to draw
                        if (curPosition < 0) {
                            continue;
                        }
                        curPosition = curPosition + 1;
                        // Only the first cell of each row of four draws, so each row gets one
                        // band. The band runs from the cell's decorated bottom, shifted by its
                        // translationY, up by its measured height, starting 14dp in from the left
                        // edge.
                        if (curPosition % 4 == 1) {
                            parent.getDecoratedBoundsWithMargins(child, mBounds);
                            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                            final int top = bottom - child.getMeasuredHeight();
                            c.drawRect(left + DisplayUtils.dp2px(14), top, right - left - DisplayUtils.dp2px(14), bottom, dividerPaint);
                        }

                    }
                }
                c.restore();
            }
        });


        // The loading view covers the list until the first response; its retry click runs the same
        // request again.
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setOnLoadingAgainClickListener(v -> onRequest());

        onRequest();
    }

    /**
     * Loads the pool detail for mPoolId and rebuilds the whole list from it; it is called at
     * start, after a purchase and from piece dialogs. bindToLifecycle ties the subscription to
     * this activity, and results are delivered on the main thread because they touch views.
     */
    private void onRequest() {
        RepositoryProvider.providerMovieEgg()
                .getCardPoolDetail(mPoolId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardPoolDetail -> {
                    List<Object> list = new ArrayList<>();

                    // With no info the list is left as it was, but the loading view is still
                    // hidden below.
                    if (cardPoolDetail.info != null) {
                        // Pushes the pool's chip count to the shared data source and keeps the
                        // chip text for the piece dialogs.
                        MovieEggDataSource.newInstance().updatePiece(cardPoolDetail.info.chipNum);
                        mPieceDesc = cardPoolDetail.info.chipDesc;
                        // The header always comes first in the list.
                        list.add(cardPoolDetail.info);

                        if (cardPoolDetail.info.list != null && cardPoolDetail.info.list.size() > 0) {
                            for (int i = 0; i < cardPoolDetail.info.list.size(); i++) {
                                CardPackage cardPackage = cardPoolDetail.info.list.get(i);

                                // Title rows alternate by package index: even indexes get posType
                                // 1 (MovieEggIpTitleRight) and odd ones posType 0
                                // (MovieEggIpTitleLeft). pos keeps the index for the background
                                // cycle in the title renderers.
                                cardPackage.posType = i % 2 == 0 ? 1 : 0;
                                cardPackage.pos = i;

                                list.add(cardPackage);

                                // The second entry for the same package, built by
                                // CardPoolInfo.cloneTo, carries the package's cards as a grid with
                                // footer (posType 2) or as a strip (posType 3).
                                CardPackage cardPackage1 = CardPoolInfo.cloneTo(cardPackage);
                                // One to four cards are laid out as one grid row of IPCardList
                                // cells followed by a footer. A package with 0 cards, 5 or more
                                // cards, or a null list gets a strip row instead. For example,
                                // packages with 3 and 7 cards give header, title, 3 cells, footer,
                                // title, strip: 8 items.
                                if (cardPackage1.list != null && cardPackage1.list.size() > 0 && cardPackage1.list.size() <= 4) {
                                    for (Card card1 : cardPackage1.list) {
                                        IPCardList ipCardList = new IPCardList();
                                        ipCardList.id = cardPackage1.id;
                                        ipCardList.card = card1;
                                        // Each cell keeps the package's whole card list, which the
                                        // decoration uses to find the cell's column and which a
                                        // card tap hands to the package dialog.
                                        ipCardList.list = cardPackage1.list;
                                        list.add(ipCardList);
                                    }
                                    cardPackage1.posType = 2;
                                    list.add(cardPackage1);
                                } else {
                                    cardPackage1.posType = 3;
                                    list.add(cardPackage1);
                                }
                            }
                        }
                        adapterSetDataHelper(list);
                    }
                    loadingWidget.setVisibility(View.GONE);
                }, e -> {
                    // On failure the loading view is shown again in the state given by its first
                    // argument, with its retry button still wired to onRequest.
                    loadingWidget.setVisibility(View.VISIBLE);
                    loadingWidget.setComicLoading(1, 0, 0);
                    LogUtils.e(e);
                });
    }

    /**
     * Counts calls to adapterSetDataHelper, so a background diff can tell whether a newer list
     * arrived while it ran.
     */
    private int dataVersion;

    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterSetDataHelper(final List<Object> newItems) {

        dataVersion++;
        // With nothing shown yet there is nothing to diff, so the items are added and the whole
        // list is refreshed at once.
        if (mAdapter.getContents().isEmpty()) {
            if (CollectionUtils.isEmpty(newItems)) {
                return;
            }
            mAdapter.getContents().addAll(newItems);
            mAdapter.notifyDataSetChanged();
            return;
        }
        // An empty or null new list clears every row and reports the removal as one range.
        if (CollectionUtils.isEmpty(newItems)) {
            int itemCount = mAdapter.getContents().size();
            mAdapter.getContents().clear();
            mAdapter.notifyItemRangeRemoved(0, itemCount);
            return;
        }

        final int startVersion = dataVersion;
        // oldItems is the adapter's own contents list, which the diff callback reads while the
        // task runs.
        final AdapterData.DataList oldItems = mAdapter.getContents();
        new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
            @Override
            @MainThread
            protected DiffUtil.DiffResult doInBackground(Void... voids) {
                // Items are matched and compared by isDataItemTheSame and
                // isDataItemContentsTheSame; positions beyond either list yield null, which those
                // methods never match.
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
            protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                // A newer call has already bumped dataVersion, so this older diff is dropped and
                // only the latest list is applied.
                if (startVersion != dataVersion) {
                    return;
                }
                // Contents are swapped in before the diff is dispatched, so the adapter already
                // holds the new items when the change notifications rebind rows.
                mAdapter.getContents().clear();
                mAdapter.getContents().addAll(newItems);
                diffResult.dispatchUpdatesTo(mAdapter);
            }
        }.execute();
    }

    /**
     * Items match by id for the header and for card cells. A CardPackage matches any other CardPackage
     * with the same posType. Mixed or other types never match.
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        //noinspection SimplifiableIfStatement
        if (oldItem instanceof CardPoolDetail.CardPoolDetailInfo && newItem instanceof CardPoolDetail.CardPoolDetailInfo) {
            // The header matches only the header with the same id, and both ids being null also
            // counts as a match under TextUtils.equals.
            return TextUtils.equals(((CardPoolDetail.CardPoolDetailInfo) oldItem).id, ((CardPoolDetail.CardPoolDetailInfo) newItem).id);
        } else if (oldItem instanceof CardPackage && newItem instanceof CardPackage) {
            return ((CardPackage) oldItem).posType == ((CardPackage) newItem).posType;
        } else if (oldItem instanceof IPCardList && newItem instanceof IPCardList) {
            // A card cell matches another only when both the package id and the card id are equal.
            return TextUtils.equals(((IPCardList) oldItem).id, ((IPCardList) newItem).id) && TextUtils.equals(((IPCardList) oldItem).card.id, ((IPCardList) newItem).card.id);
        }
        return false;
    }

    /**
     * Decides whether a matched row must be rebound. The header compares id, banner, desc, ownNum,
     * allNum and movieId; a package row compares posType, pos, owned and its card list; a card
     * cell compares card id, isNew, owned and the package list. Any other pairing returns false.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolDetail.CardPoolDetailInfo && newItem instanceof CardPoolDetail.CardPoolDetailInfo) {
            return TextUtils.equals(((CardPoolDetail.CardPoolDetailInfo) oldItem).id, ((CardPoolDetail.CardPoolDetailInfo) newItem).id) && TextUtils.equals(((CardPoolDetail.CardPoolDetailInfo) oldItem).banner, ((CardPoolDetail.CardPoolDetailInfo) newItem).banner) && TextUtils.equals(((CardPoolDetail.CardPoolDetailInfo) oldItem).desc, ((CardPoolDetail.CardPoolDetailInfo) newItem).desc) && (((CardPoolDetail.CardPoolDetailInfo) oldItem).ownNum == ((CardPoolDetail.CardPoolDetailInfo) newItem).ownNum) && (((CardPoolDetail.CardPoolDetailInfo) oldItem).allNum == ((CardPoolDetail.CardPoolDetailInfo) newItem).allNum) && TextUtils.equals(((CardPoolDetail.CardPoolDetailInfo) oldItem).movieId, ((CardPoolDetail.CardPoolDetailInfo) newItem).movieId);
        } else if (oldItem instanceof CardPackage && newItem instanceof CardPackage) {
            return ((CardPackage) oldItem).posType == ((CardPackage) newItem).posType && ((CardPackage) oldItem).pos == ((CardPackage) newItem).pos && ((CardPackage) oldItem).owned == ((CardPackage) newItem).owned && equalList(((CardPackage) oldItem).list, ((CardPackage) newItem).list);
        } else if (oldItem instanceof IPCardList && newItem instanceof IPCardList) {
            return TextUtils.equals(((IPCardList) oldItem).card.id, ((IPCardList) newItem).card.id) && ((IPCardList) oldItem).card.isNew == ((IPCardList) newItem).card.isNew && ((IPCardList) oldItem).card.owned == ((IPCardList) newItem).card.owned && equalList(((IPCardList) oldItem).list, ((IPCardList) newItem).list);
        }
        return false;
    }


    /**
     * Two null lists are equal, and a null list never equals a non-null one. Otherwise the sizes
     * must match and each element of list1 must be found in list2 through contains, so order is
     * ignored; [a, b] equals [b, a], and [a, a] also equals [a, b].
     */
    public boolean equalList(List<?> list1, List<?> list2) {
        if (list1 == null || list2 == null) {
            return list1 == list2;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        for (Object o: list1) {
            if (!list2.contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the recharge screen opened with REQUEST_CODE_GEM_CONVERT
        // refreshes the diamond count, reading the new balance from Wallet.
        if (requestCode == REQUEST_CODE_GEM_CONVERT && resultCode == RESULT_OK) {
            MovieEggDataSource.newInstance().updateDiamond(Wallet.get().getGems());
        }
    }
    /**
     * Buys a whole card package after a dialog. When the wallet holds fewer gems than the price it
     * offers recharge instead; otherwise it asks for confirmation, then sends the purchase.
     */
    private void onBuyCardPage(final CardPackage cardPackage) {
        // The analytics event is sent only when the package has a name.
        if (!TextUtils.isEmpty(cardPackage.name)) {
            AnalyticsUtil.trackEvent("ryy322", "name", cardPackage.name);
        }
        // A price equal to the balance is allowed; for example, 50 gems covers a price of 50,
        // while 49 leads to the recharge dialog.
        if (Wallet.get().getGems() < cardPackage.price) {
            new ChuChuDialog.Builder(this)
                    .setDesc("\u94bb\u77f3\u4e0d\u8db3\u5462\uff0c\u5feb\u53bb\u5145\u503c\u5427\uff5e")
                    .setLeftBtn("\u4ee5\u540e\u518d\u8bf4")
                    .setRightBtn("\u53bb\u5145\u503c")
                    .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                        @Override
                        public void onClickLeft() {
                        }

                        @Override
                        public void onClickRight() {
                            // Opened for a result so that onActivityResult can refresh the diamond
                            // count after recharging.
                            WealthRechargeActivity.open(new ContextProxy(MovieEggIpDetailActivity.this), REQUEST_CODE_GEM_CONVERT, 2);
                        }
                    })
                    .build();
        } else {
            new ChuChuDialog.Builder(this)
                    .setChuchuType(1)
                    .setDesc("\u786e\u8ba4\u8d2d\u4e70\u8be5\u5361\u5305\uff1f")
                    .setLeftBtn("\u53d6\u6d88")
                    .setRightBtn("\u786e\u8ba4")
                    .setCallback(new ChuChuDialog.IChuChuDialogCallback() {
                        @Override
                        public void onClickLeft() {
                        }

                        @Override
                        public void onClickRight() {
                            // bindLoadingAndLife shows a loading state during the purchase and
                            // ties the request to this activity.
                            RepositoryProvider.providerMovieEgg()
                                    .buyCardPackage(1, cardPackage.price, cardPackage.id)
                                    .compose(bindLoadingAndLife("", false))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(oBJ -> {
                                        // After a successful purchase the bought cards are shown,
                                        // the price is taken off the local wallet and the new
                                        // balance is pushed to the data source. The pool is then
                                        // reloaded so owned flags and counts come from the server.
                                        MovieEggCardsGetDialog.setView(getSupportFragmentManager(), cardPackage);
                                        Wallet.get().payGems(cardPackage.price);
                                        MovieEggDataSource.newInstance().updateDiamond(Wallet.get().getGems());
                                        onRequest();
                                    }, e -> ToastUtils.show(ExceptionUtils.getDescription(e)));
                        }
                    })
                    .build();
        }
    }


    /**
     * Expands one package from a strip into a grid. The list is rebuilt from the current adapter
     * rows, and the strip row (posType 3) whose id is packageId is replaced by one cell per card
     * plus a footer (posType 2). All other rows are copied as they are. For example, a 7-card
     * strip becomes 7 cells, which fill two grid rows, and a footer.
     */
    private void onClickLookAll(String packageId) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Only the strip row of the tapped package is expanded; its title row shares the id
            // but has posType 0 or 1 and is copied unchanged.
            if (mAdapter.getItemData(i) instanceof CardPackage && ((CardPackage) mAdapter.getItemData(i)).posType == 3 && TextUtils.equals(packageId, ((CardPackage) mAdapter.getItemData(i)).id)) {
                CardPackage cardPackage1 = (CardPackage) CardPoolInfo.cloneTo(mAdapter.getItemData(i));
                if (cardPackage1.list != null && cardPackage1.list.size() > 0) {
                    for (Card card : cardPackage1.list) {
                        IPCardList ipCardList = new IPCardList();
                        ipCardList.id = cardPackage1.id;
                        ipCardList.card = card;
                        ipCardList.list = cardPackage1.list;
                        list.add(ipCardList);
                    }
                }
                // Even when the package has no cards, the strip row still becomes a footer.
                cardPackage1.posType = 2;
                list.add(cardPackage1);
            } else {
                list.add(mAdapter.getItemData(i));
            }
        }
        adapterSetDataHelper(list);
    }


    /**
     * Collapses one package from a grid back into a strip. Its footer (posType 2) becomes a strip
     * row (posType 3), and every card cell whose package id is packageId is removed. Everything
     * else, including other packages' cells, is kept.
     */
    private void onClickLookHorizontal(String packageId) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItemData(i) instanceof CardPackage && ((CardPackage) mAdapter.getItemData(i)).posType == 2 && TextUtils.equals(packageId, ((CardPackage) mAdapter.getItemData(i)).id)) {
                CardPackage cardPackage1 = (CardPackage) CardPoolInfo.cloneTo(mAdapter.getItemData(i));
                cardPackage1.posType = 3;
                list.add(cardPackage1);
            } else if (mAdapter.getItemData(i) instanceof IPCardList) {
                if (!TextUtils.equals(packageId, ((IPCardList) mAdapter.getItemData(i)).id)) {
                    list.add(mAdapter.getItemData(i));
                }
            } else {
                list.add(mAdapter.getItemData(i));
            }
        }
        adapterSetDataHelper(list);
    }

    /**
     * Renders a strip row: the package's cards in a nested horizontal list, a button that expands
     * the package into the grid, and a buy button.
     */
    private class MovieEggIpItem extends AdapterItem<CardPackage> {

        /**
         * Set to a new adapter from MultipleTypeRecyclerAdapter.create on each bind, and the
         * nested adapterSetDataHelper works on whatever convert set last.
         */
        private MultipleTypeRecyclerAdapter adapter;
        /**
         * Plays the part dataVersion plays for the outer list, but for the nested card list of
         * this renderer.
         */
        private int cardDataVersion;

        @Override
        protected int getLayoutResId(@NonNull CardPackage cardPackage) {
            return R.layout.view_movie_egg_ip_detail_item;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPackage cardPackage, int position) {
            adapter = MultipleTypeRecyclerAdapter.create(helper.getContext());
            adapter.register(new MovieEggIpCard());

            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler_view);
            // Strip cards scroll sideways in one row instead of wrapping into the four-column
            // grid.
            recyclerView.setLayoutManager(new LinearLayoutManager(helper.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

            if (cardPackage.list != null && cardPackage.list.size() > 0) {
                ArrayList<Object> list = new ArrayList<>();
                for (Card card : cardPackage.list) {
                    IPCardList ipCardList = new IPCardList();
                    ipCardList.id = cardPackage.id;
                    ipCardList.card = card;
                    ipCardList.list = cardPackage.list;
                    list.add(ipCardList);
                }
                // This calls the nested adapterSetDataHelper of this inner class, not the
                // activity's, so only the strip's own list is updated.
                adapterSetDataHelper(list);
            }


            helper.getView(R.id.btn_all).setOnClickListener(v -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                AnalyticsUtil.trackEvent("ryy323");
                MovieEggIpDetailActivity.this.onClickLookAll(cardPackage.id);
            });

            // The expand button shows only for five or more cards, which matches onRequest, where
            // such packages always start as strips.
            helper.setVisible(R.id.btn_all, cardPackage.list != null && cardPackage.list.size() >= 5);

            final TextView btnBuy = (TextView) helper.getView(R.id.btn_buy);
            // The buy button shows only for packages with type 1. An owned package (owned 1) gets
            // a disabled button with fixed text and no click listener; otherwise the button shows
            // a label, a diamond icon and the price.
            btnBuy.setVisibility(cardPackage.type == 1 ? View.VISIBLE : View.GONE);
            if (cardPackage.owned == 1) {
                btnBuy.setEnabled(false);
                btnBuy.setText("已拥有");
            } else {
                btnBuy.setEnabled(true);
                HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
                stringBuilder.appendStr("全部拥有")
                        .appendDrawable(R.drawable.icon_diamond_30_old)
                        .appendStr(String.valueOf(cardPackage.price));
                btnBuy.setText(stringBuilder.build());

                // TPUtil.isFastClick drops a tap that follows another too quickly, so one buy flow
                // starts per tap.
                btnBuy.setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    MovieEggIpDetailActivity.this.onBuyCardPage(cardPackage);
                });
            }

        }

        /**
         * Same logic as the activity's adapterSetDataHelper, but applied to this row's nested
         * adapter and versioned by cardDataVersion. Items are still matched by the activity's
         * isDataItemTheSame and isDataItemContentsTheSame.
         */
        @SuppressLint("StaticFieldLeak")
        @MainThread
        private void adapterSetDataHelper(final List<Object> newItems) {

            // Bumped on every call, so a running nested diff is discarded once a newer list
            // arrives.
            cardDataVersion++;
            if (adapter.getContents().isEmpty()) {
                if (CollectionUtils.isEmpty(newItems)) {
                    return;
                }
                adapter.getContents().addAll(newItems);
                adapter.notifyDataSetChanged();
                return;
            }
            if (CollectionUtils.isEmpty(newItems)) {
                int itemCount = adapter.getContents().size();
                adapter.getContents().clear();
                adapter.notifyItemRangeRemoved(0, itemCount);
                return;
            }

            final int startVersion = cardDataVersion;
            final AdapterData.DataList oldItems = adapter.getContents();
            new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                @Override
                @MainThread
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
                protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                    // A result older than the latest call is dropped, the same way as in the outer
                    // list.
                    if (startVersion != cardDataVersion) {
                        return;
                    }
                    adapter.getContents().clear();
                    adapter.getContents().addAll(newItems);
                    diffResult.dispatchUpdatesTo(adapter);
                }
            }.execute();
        }
    }


    /**
     * Renders the title row for packages with posType 0, which onRequest gives to odd package
     * indexes.
     */
    private class MovieEggIpTitleLeft extends AdapterItem<CardPackage> {

        @Override
        protected int getLayoutResId(@NonNull CardPackage cardPackage) {
            return R.layout.view_movie_egg_ip_detail_item_left;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPackage cardPackage, int position) {
            int bgPic = 0;
            int bgPic2 = 0;
            // Backgrounds cycle through three sets by package index: pos 4 gives 4 % 3 = 1 and
            // uses the second set. A negative pos would match no case and leave both resource ids
            // at 0.
            switch (cardPackage.pos % 3) {
                case 0:
                    bgPic = R.drawable.card_pool_item_bg_1_right;
                    bgPic2 = R.drawable.pic_1_name;
                    break;
                case 1:
                    bgPic = R.drawable.card_pool_item_bg_2_right;
                    bgPic2 = R.drawable.pic_2_name;
                    break;
                case 2:
                    bgPic = R.drawable.card_pool_item_bg_3_right;
                    bgPic2 = R.drawable.pic_3_name;
                    break;
            }
            helper.getView(R.id.bg).setBackgroundResource(bgPic);
            helper.setText(R.id.tv_desc, cardPackage.desc);

            final ImageView ivIp = (ImageView) helper.getView(R.id.sdv_idol);
            // The idol image is requested sized 100 by 120 through QiniuUtil, with the same
            // placeholder shown while loading and on error.
            GlideApp
                    .with(MovieEggIpDetailActivity.this)
                    .load(QiniuUtil.fixQiniuServerUrl(cardPackage.idol, 100, 120))
                    .placeholder(R.drawable.img5)
                    .error(R.drawable.img5)
                    .dontAnimate()
                    .into(ivIp);

            TextView tvName = (TextView) helper.getView(R.id.tv_name);
            tvName.setBackgroundResource(bgPic2);
            tvName.setText(cardPackage.name);
        }
    }

    /**
     * Renders the title row for posType 1 (even package indexes). It differs from
     * MovieEggIpTitleLeft only in its layout and its background drawables.
     */
    private class MovieEggIpTitleRight extends AdapterItem<CardPackage> {

        @Override
        protected int getLayoutResId(@NonNull CardPackage cardPackage) {
            return R.layout.view_movie_egg_ip_detail_item_right;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPackage cardPackage, int position) {
            int bgPic = 0;
            int bgPic2 = 0;
            switch (cardPackage.pos % 3) {
                case 0:
                    bgPic = R.drawable.card_pool_item_bg_1_left;
                    bgPic2 = R.drawable.pic_1_name;
                    break;
                case 1:
                    bgPic = R.drawable.card_pool_item_bg_2_left;
                    bgPic2 = R.drawable.pic_2_name;
                    break;
                case 2:
                    bgPic = R.drawable.card_pool_item_bg_3_left;
                    bgPic2 = R.drawable.pic_3_name;
                    break;
            }
            helper.getView(R.id.bg).setBackgroundResource(bgPic);
            helper.setText(R.id.tv_desc, cardPackage.desc);

            final ImageView ivIp = (ImageView) helper.getView(R.id.sdv_idol);
            GlideApp
                    .with(MovieEggIpDetailActivity.this)
                    .load(QiniuUtil.fixQiniuServerUrl(cardPackage.idol, 100, 120))
                    .placeholder(R.drawable.img5)
                    .error(R.drawable.img5)
                    .dontAnimate()
                    .into(ivIp);

            TextView tvName = (TextView) helper.getView(R.id.tv_name);
            tvName.setBackgroundResource(bgPic2);
            tvName.setText(cardPackage.name);
        }
    }

    /**
     * Picks the CardPackage renderer by posType: 0 and 1 are title rows, 2 is the grid footer, and
     * 3 or any other value is the strip row.
     */
    private class MovieEggIpItemGroup extends AdapterItemGroup<CardPackage> {
        @Override
        protected int getSubType(@NonNull CardPackage cardPackage) {
            return cardPackage.posType;
        }

        @NonNull
        @Override
        protected AdapterItem<CardPackage> onCreateSubItem(int subViewType) {
            switch (subViewType) {
                case 0:
                    return new MovieEggIpTitleLeft();
                case 1:
                    return new MovieEggIpTitleRight();
                case 2:
                    return new MovieEggIpItemAll();
                default:
                    return new MovieEggIpItem();
            }
        }
    }

    /**
     * Renders the footer under a package's card grid, with a collapse button and the same buy
     * button as the strip row.
     */
    private class MovieEggIpItemAll extends AdapterItem<CardPackage> {

        @Override
        protected int getLayoutResId(@NonNull CardPackage cardPackage) {
            return R.layout.view_movie_egg_ip_detail_item_all;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPackage cardPackage, int position) {
            helper.getView(R.id.btn_close).setOnClickListener(v -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                MovieEggIpDetailActivity.this.onClickLookHorizontal(cardPackage.id);
            });

            // Collapse controls show only above four cards, so packages that onRequest lays out as
            // a grid (four cards or fewer) can never be turned into strips.
            helper.setVisible(R.id.btn_close, cardPackage.list != null && cardPackage.list.size() > 4);
            helper.setVisible(R.id.tv_close, cardPackage.list != null && cardPackage.list.size() > 4);

            final TextView btnBuy = (TextView) helper.getView(R.id.btn_buy);
            btnBuy.setVisibility(cardPackage.type == 1 ? View.VISIBLE : View.GONE);
            if (cardPackage.owned == 1) {
                btnBuy.setEnabled(false);
                btnBuy.setText("已拥有");
            } else {
                btnBuy.setEnabled(true);
                HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
                stringBuilder.appendStr("全部拥有")
                        .appendDrawable(R.drawable.icon_diamond_30_old)
                        .appendStr(String.valueOf(cardPackage.price));
                btnBuy.setText(stringBuilder.build());

                btnBuy.setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    MovieEggIpDetailActivity.this.onBuyCardPage(cardPackage);
                });
            }
        }
    }

    /**
     * Renders the header: banner, name, description, progress, plus buttons to draw cards, open
     * the collection rank, read the linked movie, and close the screen.
     */
    private class MovieEggIpTopItem extends AdapterItem<CardPoolDetail.CardPoolDetailInfo> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolDetail.CardPoolDetailInfo info) {
            return R.layout.view_movie_egg_ip_detail_top;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final CardPoolDetail.CardPoolDetailInfo info, int position) {
            ImageView sdvBg = (ImageView) helper.getView(R.id.sdv_bg);
            GlideApp
                    .with(MovieEggIpDetailActivity.this)
                    .load(QiniuUtil.fixQiniuServerUrl(info.banner, 375, 235))
                    .placeholder(R.drawable.img5)
                    .error(R.drawable.img5)
                    .dontAnimate()
                    .into(sdvBg);
            helper.setText(R.id.tv_title, info.name);
            helper.setText(R.id.tv_desc, info.desc);
            // Shows ownership as text; for example, 3 owned of 12 reads "3/12".
            helper.setText(R.id.tv_progress, info.ownNum + "/" + info.allNum);

            MovieEggDetailProgress progress = (MovieEggDetailProgress) helper.getView(R.id.progress);
            // The progress bar is set only when allNum is above zero, so a pool with no cards
            // leaves the bar untouched.
            if (info.allNum > 0) {
                progress.setProgress(info.ownNum, info.allNum);
            }

            helper.setOnClickListener(R.id.btn_draw, v -> {
                AnalyticsUtil.trackEvent("ryy320");
                MovieEggActivity.openById(getContextProxy(), info.id);
            });

            helper.setOnClickListener(R.id.btn_back, v -> MovieEggIpDetailActivity.this.finish());

            helper.setOnClickListener(R.id.bg_crown, v -> {
                AnalyticsUtil.trackEvent("ryy321");
                MovieEggRankActivity.openCollectionRank(getContextProxy(), info.id);
            });

            helper.setOnClickListener(R.id.btn_read, v -> {
                AnalyticsUtil.trackEvent("ryy319");
                MoviePresenter.readMovieSerials(getContextProxy(), info.movieId);
            });

        }
    }

    /**
     * One grid or strip cell: the package id, the card it shows, and the package's whole card
     * list. Cells of the same package share that list, and the column lookup and the package
     * dialog depend on it.
     */
    private class IPCardList {
        public String id;
        public Card card;
        public List<Card> list;
    }

    /**
     * Grid cell renderer for the outer list; it shares binding with MovieEggIpCard and differs
     * only in layout.
     */
    private class MovieEggIpCardAll extends AdapterItem<IPCardList> {

        @Override
        protected int getLayoutResId(@NonNull IPCardList cardPackage) {
            return R.layout.view_movie_egg_ip_detail_card_all_item;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final IPCardList cardPackage, int position) {

            MovieEggIpDetailActivity.this.setCardInfo(helper, cardPackage);
        }

    }

    /**
     * Cell renderer for the nested horizontal list inside a strip row.
     */
    private class MovieEggIpCard extends AdapterItem<IPCardList> {

        @Override
        protected int getLayoutResId(@NonNull IPCardList cardPackage) {
            return R.layout.view_movie_egg_ip_detail_card_item;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final IPCardList cardPackage, int position) {

            MovieEggIpDetailActivity.this.setCardInfo(helper, cardPackage);
        }

    }


    /**
     * Binds one card cell and its tap action. Levels 1 to 5 each set a badge icon and a matching
     * border. An owned card (owned 1) shows a clear image and opens the package dialog. Any other
     * value shows a blurred image and, by extract, opens a piece dialog or the draw dialog.
     */
    private void setCardInfo(@NonNull ViewHolderHelper helper, @NonNull final IPCardList cardPackage) {
        helper.setText(R.id.tv_name, cardPackage.card.name);
        View container = helper.getView(R.id.round);
        ImageView ivLevel = (ImageView) helper.getView(R.id.level);
        // A level outside 1 to 5 sets neither badge nor border, so both keep whatever they showed
        // before.
        switch (cardPackage.card.level) {
            case 2:
                ivLevel.setImageResource(R.drawable.icon_r);
                container.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                break;
            case 3:
                ivLevel.setImageResource(R.drawable.icon_sr);
                container.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                break;
            case 4:
                ivLevel.setImageResource(R.drawable.icon_ssr);
                container.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                break;
            case 5:
                ivLevel.setImageResource(R.drawable.icon_sp);
                container.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                break;
            case 1:
                ivLevel.setImageResource(R.drawable.icon_n);
                container.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                break;
        }
        helper.setVisible(R.id.icon_new, cardPackage.card.isNew == 1);
        TextView tvDesc = (TextView) helper.getView(R.id.tv_desc);
        // The overlay with the description shows only for owned 0; another value other than 1
        // hides the overlay but still takes the not-owned branch below.
        helper.setVisible(R.id.layout, cardPackage.card.owned == 0);
        Uri url;
        if (cardPackage.card.owned == 1) {
            // Owned cards load at 35 by 63; unowned ones get a blurred image through
            // getBlurImageUrl at 70 by 126.
            url = QiniuUtil.fixQiniuServerUrl(cardPackage.card.image, 35, 63);
            helper.getContentView().setOnClickListener(v -> {
                if (TPUtil.isFastClick()) {
                    return;
                }
                AnalyticsUtil.trackEvent("ryy324");
                // Both fields must be set before the dialog fragment opens, because it reads them
                // back through getCurrentCard and getCurrentPackageCardList.
                mCurrentCard = cardPackage.card;
                mListCardShow = cardPackage.list;
                MovieEggPackageDialogFragment.setView(getSupportFragmentManager());
            });
        } else {
            url = QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(cardPackage.card.image), 70, 126);
            // extract 0 and any value other than 1 both open the piece dialog with onRequest as
            // its callback, so a card gained there reloads the pool; they differ only in the
            // description text.
            if (cardPackage.card.extract == 0) {
                tvDesc.setText("尚未获得");
                MovieEggIpDetailActivity finalUItem = MovieEggIpDetailActivity.this;
                helper.getContentView().setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy324");
                    new MovieEggIpPieceDialog.Builder(helper.getContext(), cardPackage.card, mPieceDesc, finalUItem::onRequest).build();
                });
            } else if (cardPackage.card.extract == 1) {
                tvDesc.setText("仅抽卡可得");
                helper.getContentView().setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy324");
                    // Cards with extract 1 open the draw dialog, which gets the pool id instead of
                    // a reload callback.
                    new MovieEggIpDrawDialog.Builder(helper.getContext(), cardPackage.card, mPoolId).build();
                });
            } else {
                tvDesc.setText("仅兑换可得");
                MovieEggIpDetailActivity finalUItem = MovieEggIpDetailActivity.this;
                helper.getContentView().setOnClickListener(v -> {
                    if (TPUtil.isFastClick()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy324");
                    new MovieEggIpPieceDialog.Builder(helper.getContext(), cardPackage.card, mPieceDesc, finalUItem::onRequest).build();
                });
            }
        }

        ImageView ivCard = (ImageView) helper.getView(R.id.sdv_card);
        GlideApp.with(MovieEggIpDetailActivity.this)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.pic_500_726)
                .error(R.drawable.pic_500_726)
                .dontAnimate()
                .into(ivCard);
    }

    @Override
    public List<Card> getCurrentPackageCardList() {
        return mListCardShow;
    }

    @Override
    public Card getCurrentCard() {
        return mCurrentCard;
    }

    @Override
    public void onClickCardBuy(Card card) {
        if (card.extract == 0) {
            if (TPUtil.isFastClick()) {
                return;
            }
            new MovieEggIpPieceDialog.Builder(this, card, mPieceDesc, this::onRequest).build();
        } else if (card.extract == 1) {
            if (TPUtil.isFastClick()) {
                return;
            }
            new MovieEggIpDrawDialog.Builder(this, card, mPoolId).build();
        } else {
            if (TPUtil.isFastClick()) {
                return;
            }
            new MovieEggIpPieceDialog.Builder(this, card, mPieceDesc, this::onRequest).build();
        }
    }
}
