/*
 * Runs a clothing store screen in which a two-level category menu drives a child list fragment,
 * and a preview panel shows the tapped item and offers to buy it. Data comes back from the
 * presenter through the View callbacks: loadTabs leads to showTabs, a top tab click calls
 * loadSubTabs, and showSubTabs picks a sub tab and binds the list through refreshContentData. A
 * list tap calls loadPreviewData, whose results arrive in the showPreview methods; buy clicks pass
 * through the presenter's "before" checks to confirm dialogs that call the matching doBuy method.
 * A slide drawer's offset drives the menu margins and fades, wallet streams keep the balance
 * labels current until the view is destroyed, and EventBus events from other screens report
 * purchases.
 */
package com.evneren.gugu.module.store.clothing.sp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchActivity;
import com.evneren.gugu.module.store.clothing.widget.ClothingFilterDialog;
import com.evneren.gugu.module.store.clothing.widget.SlideDrawerLayout;
import com.evneren.gugu.modules.shop_package.ShopPackageFragment;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageBuyDialog;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.ClothingBuyAllDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.GiftAgreementInfoDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuyAllShopEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuySuccessEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ShopDismissEvent;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's View and as the click and filter-dialog callback, so the presenter, the
 * views and the filter dialog all call back into this one object.
 */
public class SpStoreFragment extends MvpFragment<SpStorePresenter> implements SpStorePresenter.View, View.OnClickListener,
        ClothingFilterDialog.ClothingFilterCallback {

    /**
     * The arguments are read later: "gender" as a string, "from_type" as an int and
     * "location_preview_data" as a parcelable item to preview once.
     */
    public static SpStoreFragment newInstance(Bundle arguments) {
        SpStoreFragment fragment = new SpStoreFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    protected SpStorePresenter createPresenter() {
        // The presenter keeps this fragment as its View, so every show method below is called from
        // presenter results.
        return new SpStorePresenter(this);
    }

    /**
     * Converted to pixels once at class load; it is the collapse threshold for the drawer and the
     * base offset for the sub menu below the top menu.
     */
    public static final int MENU_CLASSIFY_HEIGHT = DisplayUtils.dp2px(35);

    /**
     * Receives true after a purchase updates status, and before finishing when the screen was
     * opened from the creation or edit flows.
     */
    private OnResultCallback<Boolean> callback;

    private View ivBack;

    private View ivDrawerClose;

    private TextView tvCoins;

    private TextView tvTicket;

    private TextView tvGems;

    private SpStorePreviewView previewView;
    private View slideCoverView;
    private SlideDrawerLayout slideDrawerLayout;
    private ViewGroup layoutDrawerTitle;
    private ViewGroup layoutSubclassify;
    private TextView tvFilter;
    private BuyAllSpView basvBuy;
    private RecyclerView rvClassify;
    private RecyclerView rvSubClassify;
    private MenuAdapterItem menuAdapterItem;
    private MultipleTypeRecyclerAdapter adapterClassify;
    private MultipleTypeRecyclerAdapter adapterSubClassify;
    private MenuAdapterItem subMenuAdapterItem;
    /**
     * Reused from the child fragment manager by tag when the view is rebuilt, so it is not added
     * twice.
     */
    private SpClothingListFragment contentFragment;
    /**
     * Defaults to 2 until onActivityCreated parses the "gender" argument; passed to the list, the
     * filter dialog and search.
     */
    private int sex = 2;
    /**
     * Maps a top tab id to the sub tab id last shown for it, so showSubTabs can restore that sub
     * tab when the user comes back to the top tab.
     */
    private final Map<String, String> cacheSelectedSubClassify = new HashMap<>();

    /**
     * 44dp in pixels; the drawer title's full height, scaled by the slide ratio into the menu top
     * margin.
     */
    private static final int drawerTitleHeight = DisplayUtils.dp2px(44);

    private View ivSearch;
    private View ivDrawerSearch;
    /**
     * Set only when a search recommendation forces a switch to the first tab; the next
     * refreshContentData hands it to the list and clears it.
     */
    @Nullable
    private ClothingGoodsItemData needShowRecommend;
    /**
     * Created lazily once and reused for every later buy-all prompt.
     */
    private ClothingBuyAllDialog clothingBuyAllDialog;
    private ComicLoadingWidget loadingWidget;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clothing_store_sp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBack = view.findViewById(R.id.iv_back);
        ivSearch = view.findViewById(R.id.iv_search);
        ivDrawerClose = view.findViewById(R.id.iv_drawer_close);
        ivDrawerSearch = view.findViewById(R.id.iv_drawer_search);
        tvCoins = (TextView) view.findViewById(R.id.tv_coins);
        tvTicket = (TextView) view.findViewById(R.id.ticket);
        tvGems = (TextView) view.findViewById(R.id.tv_gems);
        previewView = (SpStorePreviewView) view.findViewById(R.id.preview_view);
        // The preview starts hidden and disabled until the presenter delivers preview data for an
        // item.
        shoPreviewFail();
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivDrawerClose.setOnClickListener(this);
        ivDrawerSearch.setOnClickListener(this);
        tvCoins.setOnClickListener(this);
        tvTicket.setOnClickListener(this);
        tvGems.setOnClickListener(this);

        // Each wallet subscription is bound to DESTROY_VIEW so its lambda stops touching the label
        // once the view is gone, and it hops to the main thread because setText must run there.
        Wallet.get().subjectCoins()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> tvCoins.setText(StringUtil.format9999Plus(integer)));

        Wallet.get().subjectGems()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> tvGems.setText(StringUtil.format9999Plus(integer)));

        Wallet.get().subjectTickets()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> tvTicket.setText(StringUtil.format9999Plus(integer)));

        loadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_widget);
        basvBuy = (BuyAllSpView) view.findViewById(R.id.basv_buy_all);
        rvClassify = (RecyclerView) view.findViewById(R.id.rv_classify);
        layoutSubclassify = (ViewGroup) view.findViewById(R.id.layout_subclassify);
        tvFilter = (TextView) view.findViewById(R.id.tv_filter);
        rvSubClassify = (RecyclerView) view.findViewById(R.id.rv_subclassify);
        layoutDrawerTitle = (ViewGroup) view.findViewById(R.id.layout_drawer_title);
        slideDrawerLayout = (SlideDrawerLayout) view.findViewById(R.id.slide_drawer_layout);
        slideCoverView = view.findViewById(R.id.slide_cover_view);

        // Routes preview actions to the presenter, whose checks lead to a confirm or agreement
        // dialog rather than buying at once.
        previewView.setListener(new SpStorePreviewView.Listener() {

            @Override
            public void gotoUseResource() {
                SpStoreFragment.this.gotoUseResource();
            }

            @Override
            public void onClickBuy(BuyType buyType, String packageId, ClothingSpPackage clothingSpPackage) {
                getPresenter().buySpBefore(buyType, packageId, clothingSpPackage);
            }

            @Override
            public void onClickBuy(BuyType buyType, ClothingGoodsItemData setData) {
                // Any type other than 3 or 2 matches no case, so the click does nothing.
                switch (setData.type) {
                    case 3:
                        //礼包
                        getPresenter().buyGiftpackBefore(buyType, setData);
                        break;
                    case 2:
                        //套装
                        getPresenter().buySetBefore(buyType, setData);
                        break;
                }
            }

            @Override
            public void openGiftpackInfo(String id) {
                ShopPackageFragment.open(getChildFragmentManager(), id, 100);
            }
        });

        // Top tab click: store the position, redraw every item so the old and new selection both
        // repaint, then request sub tabs; the presenter replies through showSubTabs.
        adapterClassify = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(menuAdapterItem = new MenuAdapterItem((position, classify) -> {
                    menuAdapterItem.setSelectedPosition(position);
                    adapterClassify.notifyDataSetChanged();

                    getPresenter().loadSubTabs(classify);
                }) {
                    @Override
                    public void convert(@NonNull ViewHolderHelper holder, @NonNull MenuClassify item, int position) {
                        super.convert(holder, item, position);
                        final TextView view = holder.getView(R.id.tv_name);
                        final boolean isSelectedPosition = getSelectedPosition() == position;
                        if (isSelectedPosition) {
                            view.setTextSize(14); //设置字体大小为14sp
                        } else {
                            view.setTextSize(13);
                        }
                    }
                });
        rvClassify.setAdapter(adapterClassify);
        rvClassify.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(9)));
        rvClassify.setHasFixedSize(true);

        adapterSubClassify = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(subMenuAdapterItem = new MenuAdapterItem((position, classify) -> {
                    subMenuAdapterItem.setSelectedPosition(position);
                    adapterSubClassify.notifyDataSetChanged();

                    MenuClassify menuClassify = (MenuClassify) adapterClassify.getItemData(menuAdapterItem.getSelectedPosition());

                    refreshContentData(menuClassify.id, classify.id);
                }) {
                    @Override
                    public void convert(@NonNull ViewHolderHelper holder, @NonNull MenuClassify item, int position) {
                        super.convert(holder, item, position);
                        final TextView view = holder.getView(R.id.tv_name);
                        view.setTextSize(13);

                    }
                });
        rvSubClassify.setAdapter(adapterSubClassify);
        rvSubClassify.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(9)));
        rvSubClassify.setHasFixedSize(true);

        // Needs the list fragment for the current filter JSON; the dialog gets the selected top
        // and sub ids, sex and that JSON, and answers through onFilterCallback.
        tvFilter.setOnClickListener((view1) -> {
            if (contentFragment == null) return;
            final ClothingFilterDialog dialog = ClothingFilterDialog.newStoreInstance(((MenuClassify) adapterClassify.getItemData(menuAdapterItem.getSelectedPosition())).id,
                    ((MenuClassify) adapterSubClassify.getItemData(subMenuAdapterItem.getSelectedPosition())).id,
                    sex, contentFragment.getFilterJson(), this);
            dialog.show(getChildFragmentManager(), ClothingFilterDialog.class.getName());
        });

        // Sliding stays off until the first showSubTabs enables it, and the drawer starts
        // expanded.
        slideDrawerLayout.setEnableSlide(false);
        slideDrawerLayout.setExpanded(true);
        slideDrawerLayout.setOnSlideChangedListener((offset) -> {
            // Height is the space left above the drawer content; the branch below picks the
            // collapsed layout once it is no taller than the top menu.
            int height = slideDrawerLayout.getSlideMaxHeight() - offset;
            // Collapsed: the title and the tab indicator are hidden, the top menu sits at the top
            // and the sub menu follows the shrinking height directly.
            if (height <= MENU_CLASSIFY_HEIGHT) {
                slideCoverView.setAlpha(0f);
                layoutDrawerTitle.setAlpha(0f);
                layoutDrawerTitle.setVisibility(View.GONE);
                menuAdapterItem.setShowClassifyIndicator(false);
                adapterClassify.notifyDataSetChanged();

                ((ViewGroup.MarginLayoutParams) rvClassify.getLayoutParams()).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutSubclassify.getLayoutParams()).topMargin = height;
                slideDrawerLayout.setOffsetY(offset);
            } else {
                // Ratio of the open height to the room above title and menu, capped at 1. Example:
                // max 400px, title 132px, menu 105px leaves 163px; offset 250 gives height 150,
                // ratio about 0.92, cover alpha 0.736, top margin 121, sub menu margin 226, drawer
                // offset 129.
                float per = Math.min(1f, (height * 1f) / (slideDrawerLayout.getSlideMaxHeight() - drawerTitleHeight - MENU_CLASSIFY_HEIGHT));
                slideCoverView.setAlpha(per * 0.8f);
                layoutDrawerTitle.setAlpha(per);
                layoutDrawerTitle.setVisibility(View.VISIBLE);
                menuAdapterItem.setShowClassifyIndicator(true);
                adapterClassify.notifyDataSetChanged();

                int paddingTop = (int) (drawerTitleHeight * per);

                ((ViewGroup.MarginLayoutParams) rvClassify.getLayoutParams()).topMargin = paddingTop;
                ((ViewGroup.MarginLayoutParams) layoutSubclassify.getLayoutParams()).topMargin = paddingTop + MENU_CLASSIFY_HEIGHT;
                // The title's margin is taken out of the drawer offset, floored at 0 so the drawer
                // is never pushed above its start.
                slideDrawerLayout.setOffsetY(Math.max(offset - paddingTop, 0));

                // Whenever the expanded branch runs, the list is told the drawer is in the DOWN
                // state.
                contentFragment.setSlideStatus(SpClothingListFragment.Direction.DOWN);
            }
        });

        // After a state restore the child fragment manager may already hold the list under its
        // class-name tag.
        if (contentFragment == null) {
            contentFragment = (SpClothingListFragment) getChildFragmentManager().findFragmentByTag(SpClothingListFragment.class.getName());
        }
        if (contentFragment == null) {
            // Only built when no tagged instance exists; its listener closes over this fragment's
            // views.
            contentFragment = SpClothingListFragment.newInstance(new SpClothingListFragment.Listener() {
                @Override
                public void onSlide(SpClothingListFragment.Direction direction) {
                    if (slideDrawerLayout != null) {
                        // Scroll direction changes the sub menu only while the drawer is
                        // collapsed.
                        if (slideDrawerLayout.isExpand()) {
                            return;
                        }
                        // DOWN leaves room for both title and top menu; any other direction keeps
                        // only the title height.
                        if (direction == SpClothingListFragment.Direction.DOWN) {
                            ((ViewGroup.MarginLayoutParams) layoutSubclassify.getLayoutParams()).topMargin = MENU_CLASSIFY_HEIGHT + drawerTitleHeight;
                            contentFragment.setSlideStatus(direction);
                        } else {
                            ((ViewGroup.MarginLayoutParams) layoutSubclassify.getLayoutParams()).topMargin = drawerTitleHeight;
                            contentFragment.setSlideStatus(direction);
                        }
                        // The margin is changed in place on the existing LayoutParams, so a layout
                        // pass must be asked for explicitly.
                        layoutSubclassify.requestLayout();
                    }
                }

                @Override
                public void onClickExpanded() {
                    if (slideDrawerLayout != null) {
                        slideDrawerLayout.setExpanded(true);
                    }
                }

                @Override
                public void onClickItem(ClothingGoodsItemData clothingGoodsItemData) {
                    // Tapping the item already previewed (same id and same type) does not reload
                    // it.
                    if (previewView != null && TextUtils.equals(previewView.getClothingItemId(), clothingGoodsItemData.id)
                            && (previewView.getClothingItemType() == clothingGoodsItemData.type)) {
                        return;
                    }
                    getPresenter().loadPreviewData(clothingGoodsItemData);
                }
            });
            // Added under its class-name tag so the findFragmentByTag lookup above finds it after
            // recreation.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_content, contentFragment, SpClothingListFragment.class.getName()).show(contentFragment).commit();
        }

        contentFragment.setUserVisibleHint(true);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The full-frame loading state shows first; with no arguments the screen goes straight to
        // the fail state, whose retry calls loadTabs.
        showFrameLoading();
        if (getArguments() == null) {
            showFrameLoadFail();
            return;
        }
        // Gender is stored as a string argument and parsed, with "2" used when the key is absent.
        sex = TypeParseUtil.parseInt(getArguments().getString("gender", "2"));
        // The buy-all click is wired here, after the arguments check, so it stays unwired when
        // there are no arguments.
        basvBuy.setOnClickListener(this);
        getPresenter().loadTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the search result: a recommendation expands the drawer and loads its preview at
        // once, whichever tab is open.
        ClothingSearchActivity.onHandleResult(requestCode, resultCode, data, new ClothingSearchActivity.Callback() {
            @Override
            public void onClickRecommend(ClothingGoodsItemData recommend) {

                slideDrawerLayout.setExpanded(true);
                getPresenter().loadPreviewData(recommend);
                // On the first tab the list can show the recommendation directly; otherwise the
                // screen switches to tab 0 and parks it in needShowRecommend until the sub tabs
                // arrive and refreshContentData binds the list.
                if (menuAdapterItem.getSelectedPosition() == 0) {
                    if (contentFragment != null) contentFragment.showRecommend(recommend);
                } else {
                    menuAdapterItem.setSelectedPosition(0);
                    adapterClassify.notifyDataSetChanged();
                    showFrameLoadSuccess();
                    needShowRecommend = recommend;
                    getPresenter().loadSubTabs((MenuClassify) adapterClassify.getItemData(menuAdapterItem.getSelectedPosition()));
                }
            }

            @Override
            public void onClickUse() {
                gotoUseResource();
            }
        });
    }

    /**
     * Returns 0 when there are no arguments or no "from_type"; values 1 and 2 pick the creation
     * and edit flows that gotoUseResource treats specially.
     */
    private int getFromType() {
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return 0;
        }
        return arguments.getInt("from_type", 0);
    }

    private boolean isFromCreation() {
        return getFromType() == 1;
    }

    private boolean isFromEditSpCharacter() {
        return getFromType() == 2;
    }

    @Override
    public void onDestroyView() {
        // The buy-all countdown is stopped while its view still exists.
        basvBuy.stopTimer();
        super.onDestroyView();
    }

    public SpStoreFragment setCallback(OnResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times, so the check prevents a second registration; unregistering
        // only in onDestroy keeps events arriving while the screen is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Without a threadMode, EventBus delivers this on the posting thread.
     */
    @Subscribe
    public void onDismissEvent(ShopDismissEvent event) {
        gotoUseResource();
    }

    //跳转前往使用
    @Subscribe
    public void onGotoUseResource(GotoUseResourceEvent e) {
        gotoUseResource();
    }

    /**
     * Runs on the main thread: hides the buy-all bar, forces a list refresh, then offers to go
     * straight to using the purchase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyShopSuccess(BuyAllShopEvent event) {
        if (basvBuy != null) {
            basvBuy.setVisibility(View.GONE);
        }
        if (contentFragment != null) {
            contentFragment.refreshData(true);
        }
        new CommandDialog.Builder(getActivity())
                .setMessage(R.string.buy_succeed)
                .setPositiveButton(R.string.spcloud_goto_spdiy, (dialog, which) -> {
                    dialog.dismiss();
                    gotoUseResource();
                }).show();
    }

    /**
     * Marks the product bought in the list, and in the preview only when the preview shows that
     * same id.
     */
    @Override
    public void updateBuyStatus(@NonNull String productId) {
        if (callback != null) {
            callback.onResult(true);
        }
        if (contentFragment != null) {
            contentFragment.updateBuyStatus(productId, true);
        }
        if (previewView != null && TextUtils.equals(previewView.getClothingItemId(), productId)) {
            previewView.updateBuyStatus(true);
        }
    }

    @Subscribe
    public void onBuySuccessEvent(BuySuccessEvent event) {
        // The toast shows even when the fragment is detached; the status update does not.
        ToastUtils.show(R.string.buy_succeed);
        if (!isDetached()) {
            updateBuyStatus(event.getPackageID());
        }
    }

    @Override
    public void onClick(View v) {
        // Both search icons open the same search with the current sex and from type; the drawer
        // close icon re-expands the drawer.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.basv_buy_all:
                // The analytics event is logged before the presenter decides whether a buy-all
                // dialog is due.
                AnalyticsUtil.trackEvent("xqb180");
                getPresenter().checkShouldShowBuyAllDialog();
                break;
            case R.id.iv_drawer_search:
            case R.id.iv_search:
                ClothingSearchActivity.open(getContextProxy(), sex, getFromType());
                break;
            case R.id.iv_drawer_close:
                slideDrawerLayout.setExpanded(true);
                break;
            case R.id.tv_coins:
                WealthRechargeActivity.open(getContextProxy(), 1);
                break;
            case R.id.tv_gems:
                WealthRechargeActivity.open(getContextProxy(), 2);
                break;
        }
    }

    @Override
    public void onFilterCallback(String json) {
        // The filter dialog can outlive the list fragment, so it is checked again here.
        if (contentFragment != null) {
            contentFragment.setFilterJson(json);
        }
    }

    @Override
    public View getBuyShopButton() {
        // Lets the presenter reach the preview's buy button.
        return previewView.getBuyShopButton();
    }

    @Override
    public void showBuyAllDialog(@NonNull ClothingAllPackageInfo allPackageInfo) {
        // The dialog is always refreshed with the latest package info, but shown only when not
        // already added, which avoids adding the same fragment twice.
        if (clothingBuyAllDialog == null) {
            clothingBuyAllDialog = ClothingBuyAllDialog.newInstance();
        }
        if (getDialogManager() != null) {
            clothingBuyAllDialog.setDialogManager(getDialogManager());
        }
        clothingBuyAllDialog.setBuyAllInfo(allPackageInfo);
        if (!clothingBuyAllDialog.isAdded()) {
            clothingBuyAllDialog.show(getChildFragmentManager(), "buyAll");
            // Showing it once marks the buy-all guide as done, which stops showBuyAllInfo from
            // popping it up again.
            BeginnerSettings.notShouldGuide("HL_CLOTHING_BUY_ALL");
        }
    }

    @Override
    public void showBuySpConfirmDialog(@NonNull String packageId, @NonNull ClothingSpPackage clothingSpPackage) {
        // The three buy confirms share showConfirmDialog; the lambda runs only when the user
        // accepts, and it calls the matching doBuy method.
        showConfirmDialog(clothingSpPackage.priceType, clothingSpPackage.discountCost, clothingSpPackage.title, () -> getPresenter().doBuySp(packageId, clothingSpPackage));
    }

    @Override
    public void showBuySetConfirmDialog(@NonNull ClothingGoodsItemData setData) {
        showConfirmDialog(setData.priceType, setData.discountCost, setData.title, () -> getPresenter().doBuySet(setData));
    }

    @Override
    public void showBuyGiftpackConfirmDialog(@NonNull ClothingGoodsItemData data) {
        showConfirmDialog(data.priceType, data.discountCost, data.title, () -> getPresenter().doBuyGiftpack(data));
    }

    /**
     * Builds the price prompt: a diamond icon and one color when priceType is 1, a coin icon and
     * another color otherwise, then "×cost" and the title. Example: priceType 1 and discountCost
     * 60 give the diamond icon followed by " ×60".
     */
    private void showConfirmDialog(int priceType, int discountCost, String title, Runnable doBuyGiftpack) {
        final HtmlStringBuilder str = new HtmlStringBuilder();
        final int iconLayout = priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        str.appendStr("将花费")
                .appendSpace()
                .appendDrawable(iconLayout)
                .appendColorStr(priceType == 1 ? "#4EA5FF" : "#FF9600", " ×" + discountCost)
                .appendSpace()
                .appendStr("购买")
                .appendStr(title)
        ;
        ShopPackageBuyDialog.show(getActivity(), str, "再考虑一下", "好的", CurrencyType.valueOf(priceType), doBuyGiftpack::run);
    }

    @Override
    public void showBuyGiftpackAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo agreementInfo) {
        // Builds the same prompt as showConfirmDialog, but this variant also passes price and
        // agreement info to the dialog before the gift pack purchase.
        final HtmlStringBuilder str = new HtmlStringBuilder();
        final int iconLayout = data.priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        str.appendStr("将花费")
                .appendSpace()
                .appendDrawable(iconLayout)
                .appendColorStr(data.priceType == 1 ? "#4EA5FF" : "#FF9600", " ×" + data.discountCost)
                .appendSpace()
                .appendStr("购买")
                .appendStr(data.title)
        ;
        ShopPackageBuyDialog.showAgreement(getActivity(), str, "再考虑一下", "好的",
                CurrencyType.valueOf(data.priceType),
                data.priceType, data.discountCost, agreementInfo,
                () -> getPresenter().doBuyGiftpack(data));
    }

    @Override
    public void showAgreementDialog(@NonNull ClothingGoodsItemData data, @NonNull GiftAgreementInfo agreementInfo) {
        // Shows the agreement details alone; its buy button runs the same gift pack purchase as
        // the confirm dialogs.
        new GiftAgreementInfoDialog(getActivity())
                .bindData(agreementInfo, data.priceType, data.discountCost)
                .bindOnClickBuyGiftListener(() -> getPresenter().doBuyGiftpack(data))
                .show();
    }

    //前往使用
    private void gotoUseResource() {
        // Opened from the creation or edit flows, the screen reports success and closes so the
        // caller can use the item; opened anywhere else, it opens the character gallery.
        if (isFromCreation() || isFromEditSpCharacter()) {
            if (callback != null) {
                callback.onResult(true);
            }
            finish();
        } else {
            SpCharacterGalleryActivity.open(getContextProxy());
        }
    }

    @Override
    public void showBuyAllInfo(@Nullable BuyAllInfo gift) {
        // When buy-all is not allowed the bar is left unbound and only its timer is stopped.
        if (Settings.canBuyAllClothingShop()) {
            basvBuy.setData(gift);
            // The dialog pops up on its own only for a gift with time left, an unfinished guide,
            // and a flag set by an earlier visit.
            if (gift != null && gift.remainingTime > 0 && BeginnerSettings.isShouldGuide("HL_CLOTHING_BUY_ALL")) {
                if(SettingsManagement.user().getBoolean("HAVE_OPEN_CLOTHING_STORE")) {
                    getPresenter().checkShouldShowBuyAllDialog();
                }
            }
            // Written after the check, so the first visit sets the flag and never auto-shows the
            // dialog.
            SettingsManagement.user().put("HAVE_OPEN_CLOTHING_STORE", true);
        } else {
            basvBuy.stopTimer();
        }
    }

    @Override
    public void showTabs(@NonNull List<MenuClassify> menuItems, int defaultSelectedPosition) {
        // The selection is set before the contents are replaced, so the rebind draws the right tab
        // as selected.
        menuAdapterItem.setSelectedPosition(defaultSelectedPosition);
        adapterClassify.getContents().clear();
        adapterClassify.getContents().addAll(menuItems);
        adapterClassify.notifyDataSetChanged();
    }

    @Override
    public void showSubTabs(@NonNull MenuClassify menuClassify, @NonNull List<MenuClassify> subMenuItems, int defaultSelectedPosition) {
        // A cached sub tab for this top tab overrides the presenter's default if it is still in
        // the list. Example: cache "A"→"s3" with sub tabs [s1, s2, s3] selects position 2; if it
        // is not found, the default stays.
        String cacheId = cacheSelectedSubClassify.get(menuClassify.id);
        if (!TextUtils.isEmpty(cacheId) && !CollectionUtils.isEmpty(subMenuItems)) {
            for (int i = 0; i < subMenuItems.size(); i++) {
                if (TextUtils.equals(subMenuItems.get(i).id, cacheId)) {
                    defaultSelectedPosition = i;
                    break;
                }
            }
        }

        // The filter entry shows only for a top tab whose hasFilter is 1.
        tvFilter.setVisibility(menuClassify.hasFilter == 1 ? View.VISIBLE : View.GONE);
        subMenuAdapterItem.setSelectedPosition(defaultSelectedPosition);
        adapterSubClassify.getContents().clear();
        adapterSubClassify.getContents().addAll(subMenuItems);
        adapterSubClassify.notifyDataSetChanged();

        // Sliding turns on once sub tabs exist; the list below needs a non-empty list and a valid
        // default position.
        slideDrawerLayout.setEnableSlide(true);
        refreshContentData(menuClassify.id, subMenuItems.get(defaultSelectedPosition).id);
    }

    /**
     * Binds the list to a top and sub tab pair and records that pair in the cache.
     */
    private void refreshContentData(String classifyId, String subClassifyId) {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // The preview item passed in the arguments is loaded once, the list is told not to act
            // on its first item that time, and the key is removed so later refreshes skip it.
            final ClothingGoodsItemData locationPreviewData = arguments.getParcelable("location_preview_data");
            if (locationPreviewData != null) {
                getPresenter().loadPreviewData(locationPreviewData);
                contentFragment.setNotShowFirstOnce();
                arguments.remove("location_preview_data");
            }
        }

        // needShowRecommend is handed over once and cleared, so only the first refresh after a
        // search switch shows it.
        contentFragment.bindData(classifyId, subClassifyId, sex, needShowRecommend);
        needShowRecommend = null;
        cacheSelectedSubClassify.put(classifyId, subClassifyId);
        // When collapsed, the sub menu is placed below both title and top menu, as in the DOWN
        // slide case.
        if (!slideDrawerLayout.isExpand()) {
            ((ViewGroup.MarginLayoutParams) layoutSubclassify.getLayoutParams()).topMargin = MENU_CLASSIFY_HEIGHT + drawerTitleHeight;
            layoutSubclassify.requestLayout();
        }
    }

    @Override
    public void showFrameLoading() {
        basvBuy.setVisibility(View.GONE);
        slideDrawerLayout.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void showFrameLoadSuccess() {
        basvBuy.setVisibility(View.VISIBLE);
        slideDrawerLayout.setVisibility(View.VISIBLE);
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showFrameLoadFail() {
        basvBuy.setVisibility(View.GONE);
        slideDrawerLayout.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setBgViewColor(R.color.color_e9f4fb);
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setOnLoadingAgainClickListener(view -> getPresenter().loadTabs());
    }

    @Override
    public void showContentLoading() {
        contentFragment.showLoading();
    }

    @Override
    public void showContentLoadFail() {
        contentFragment.showLoadFail();
    }

    @Override
    public void showPreviewSp(@NonNull String spPackageId, @NonNull ClothingSpPackage clothingSpPackage) {
        // Each preview variant makes the panel visible and enabled again after shoPreviewFail.
        previewView.setVisibility(View.VISIBLE);
        previewView.setEnabled(true);
        previewView.setPreviewSp(spPackageId, clothingSpPackage);
    }

    @Override
    public void showPreviewSet(@NonNull ClothingGoodsItemData setData, @NonNull ClothingSetInfo setInfo) {
        previewView.setVisibility(View.VISIBLE);
        previewView.setEnabled(true);
        previewView.setPreviewSet(setData, setInfo);
    }

    @Override
    public void setPreviewGiftpack(@NonNull ClothingGoodsItemData clothingGoodsItemData) {
        previewView.setVisibility(View.VISIBLE);
        previewView.setEnabled(true);
        previewView.setPreviewGiftpack(clothingGoodsItemData);
    }

    @Override
    public void shoPreviewFail() {
        // INVISIBLE rather than GONE keeps the panel's space so the layout does not shift.
        previewView.setVisibility(View.INVISIBLE);
        previewView.setEnabled(false);
    }

    @Override
    public void showErrorTips(Throwable throwable) {
        // Purchase and loading errors are passed to DiamondLackUtils with the activity to show its
        // dialog.
        DiamondLackUtils.onShowDialog(getActivity(), throwable);
    }

}
