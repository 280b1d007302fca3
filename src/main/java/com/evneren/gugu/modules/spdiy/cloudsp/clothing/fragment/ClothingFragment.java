/*
 * Hosts a clothing store screen: a header that previews one package (image pager, title, price and
 * buy button) above a tab strip and a pager of category lists. The arguments choose the store kind
 * and whether the lists open at a location; getDataByApi loads the categories, builds a
 * ClothingTabAdapter and reveals the content. List pages report a chosen package through
 * SelectGoodsEvent, and this fragment turns it into a preview, fetching package details on demand
 * and keeping them in an ACache keyed by user, category and package id. The buy button picks one
 * of four purchase requests by package type; all four feed a shared success path that posts the
 * new wealth and the owned state. EventBus delivery only runs between onStart and onStop, and some
 * previews also start newcomer guide pages.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment;

import com.evneren.lib.app.ContextProxy;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.ACache;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CoutureCouponExchangePage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGetPage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGiftsGuidePage;
import com.evneren.gugu.common.widget.beginner.GiftPacksGuidePage;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.cloud.widget.BuyAllShopView;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.activity.DIYActivity;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.shop_package.ShopPackageFragment;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageBuyDialog;
import com.evneren.gugu.modules.shop_package.val.ShopPackageWealthVal;
import com.evneren.gugu.modules.spdiy.activity.EditSpCharacterActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.adapter.ClothingTabAdapter;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.ClothingApi;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.ClothingBuyGiftPackApi;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.OnClothingBuyPackageCallBack;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.ClothingBuyAllDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuyAllShopEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuySuccessEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingListHasBuyEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingWealthEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.SelectGoodsEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ShopDismissEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAction;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAsset;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingPackage;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingSetInfo;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingSetPackage;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.ClothingTab;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingTabResult;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener itself, so the arrows, both buy areas and the buy-all view share the
 * one switch in onClick.
 */
public class ClothingFragment extends BaseFragment implements View.OnClickListener {

    private ComicLoadingWidget comicLoadingWidget;
    private View llHeader;
    private TextView tvTitle;
    private TextView tvPage;
    private RecyclerView rvPreview;
    private ImageView btnLeft;
    private ImageView btnRight;
    private View btnLeftGary;
    private View btnRightGary;
    private TextView tvPrice;
    /**
     * buyBg and tvBuy carry the previewed ClothingPackage as their view tag, and onClick reads it
     * back, so the tag must be updated whenever the package's owned state changes.
     */
    private View buyBg;
    private TextView tvBuy;
    private BuyAllShopView basvBuy;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager vpList;
    private BaseRecyclerAdapter previewAdapter;
    /**
     * Enclosing dialog set through setParentDialog; when one is present, buyClick dismisses it
     * after an owned item is tapped.
     */
    private ClothingStoreDialog clothingStoreDialog;
    // shopType: 0：守护衣橱，1：云商城
    private int type;
    /**
     * Each Request is built on first use and reused on later calls.
     */
    private Request setInfoRequest;
    private Request spInfoRequest;
    private Request clearGiftRequest;
    private Request clearRecGiftRequest;
    // 定位功能
    private boolean isLocation;
    /**
     * When set, tapping an owned package or confirming a buy-all success reports true here instead
     * of navigating.
     */
    private OnResultCallback<Object> callback;
    private MessageDialog messageDialog;
    private Request buyQRequest;
    private Request buySpRequest;
    private Request buySetRequest;
    private ClothingBuyGiftPackApi buyGiftPackRequest;
    /**
     * Zero-based index of the preview image in view; setPreviewImg resets it to 0, the arrows move
     * it by one, and the scroll listener sets it from mCurrentItemOffset.
     */
    private int currentPage;
    /**
     * Rich-text builder shared by the gift purchase dialogs; it is cleared before each message is
     * built.
     */
    private HtmlStringBuilder builder;

    /**
     * Arrow nudge animations, created in onActivityCreated and started or cancelled by setPage.
     */
    private ObjectAnimator leftAnim;
    private ObjectAnimator rightAnim;

    private ClothingBuyAllDialog clothingBuyAllDialog;

    /**
     * Running horizontal scroll distance of the preview list in pixels, summed from onScrolled dx
     * plus one list height per arrow jump; dividing it by the list height gives the page index.
     */
    private float mCurrentItemOffset;

    /**
     * Package cache, opened in onActivityCreated and cleared in onDestroy; the methods that write
     * to it open a cache file themselves if it is still null.
     */
    private ACache clothingCache;

    /**
     * Holder for one preview image; the item view itself is the SimpleDraweeView.
     */
    private class PreviewHolder extends BaseRecyclerHolder<ClothingAction> implements View.OnClickListener {
        private SimpleDraweeView simpleDraweeView;

        public PreviewHolder(View itemView, int roldId) {
            super(itemView, roldId);

            simpleDraweeView = (SimpleDraweeView) itemView;
            simpleDraweeView.setOnClickListener(this);
        }

        @Override
        public void setData(ClothingAction data) {
            super.setData(data);
            // An empty thumb skips setImageURI, so the view keeps whatever image it last showed.
            if (!TextUtils.isEmpty(data.getTitle_thumb())) {
                simpleDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.getTitle_thumb()));
            }
        }

        @Override
        public void onClick(View v) {
            // Only gift actions (type id 3) respond to taps, which open the gift pack detail.
            if (getData() != null && getData().getTypeID() == 3) {
                onClickGift(getData());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and wires the header touch forwarding; listeners and animators wait for
        // onActivityCreated, which needs the arguments.
        View view = inflater.inflate(R.layout.fragment_clothing_store, container, false);
        comicLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.clw_loading);
        llHeader = view.findViewById(R.id.clothing_head);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvPage = (TextView) view.findViewById(R.id.tv_preview_page);
        rvPreview = (RecyclerView) view.findViewById(R.id.rv_preview);
        btnLeft = (ImageView) view.findViewById(R.id.iv_left);
        btnRight = (ImageView) view.findViewById(R.id.iv_right);
        btnLeftGary = view.findViewById(R.id.iv_left_gary);
        btnRightGary = view.findViewById(R.id.iv_right_gary);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        buyBg = view.findViewById(R.id.bg_buy);
        tvBuy = (TextView) view.findViewById(R.id.btn_buy);
        basvBuy = (BuyAllShopView) view.findViewById(R.id.basv_buy_all);
        tabStrip = (MPagerSlidingTabStrip) view.findViewById(R.id.tab_strip);
        vpList = (ViewPager) view.findViewById(R.id.vp_content);
        comicLoadingWidget.setBgViewColor(R.color.trans);
        builder = new HtmlStringBuilder();
        llHeader.setLongClickable(false);
        // forward header touches to the preview list so it can be swiped from the header
        llHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rvPreview.onTouchEvent(event);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state shows first; without arguments the fragment goes straight to the empty
        // state and sets up no cache, listeners or animators.
        showLoading();
        if (getArguments() == null) {
            showEmpty();
        } else {
            clothingCache = ACache.get(Constants.CLOTHING_CACHE_FILE_NAME);
            type = getArguments().getInt("type", 0);

            isLocation = getArguments().getBoolean("location", false);

            getDataByApi();

            btnLeft.setOnClickListener(this);
            btnRight.setOnClickListener(this);
            basvBuy.setOnClickListener(this);

            // Both arrows sway 2 dp each way over a 900 ms cycle that repeats forever in reverse
            // mode; the left one starts at -2 dp and the right one at +2 dp, so they move as
            // mirror images.
            float value = ScreenUtil.dpToPx(2);

            leftAnim = ObjectAnimator.ofFloat(btnLeft, "translationX", -value, value, -value);
            leftAnim.setDuration(900);
            leftAnim.setRepeatCount(ObjectAnimator.INFINITE);
            leftAnim.setRepeatMode(ObjectAnimator.REVERSE);
            rightAnim = ObjectAnimator.ofFloat(btnRight, "translationX", value, -value, value);
            rightAnim.setDuration(900);
            rightAnim.setRepeatCount(ObjectAnimator.INFINITE);
            rightAnim.setRepeatMode(ObjectAnimator.REVERSE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the buy-all timer and the endless arrow animations when the views are torn down.
        basvBuy.stopTimer();
        leftAnim.cancel();
        rightAnim.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the cache this fragment opened, so package details fetched here are fetched again
        // the next time the store opens.
        super.onDestroy();
        if (clothingCache != null) {
            clothingCache.clear();
        }
    }

    @Override
    public void onStart() {
        // Registration follows onStart and onStop, so events posted while the fragment is stopped
        // are not received.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts to a completed buy-all purchase only in store type 0: it reloads the categories and
     * shows a success dialog. Confirming passes true to callback when one is set; otherwise an
     * editor host is asked to close the store through ShopDismissEvent, and any other host opens
     * the character gallery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyShopSuccess(BuyAllShopEvent event) {
        if (type == 0) {
            getDataByApi();
            // The dialog is created once and reconfigured on every event.
            if (messageDialog == null) {
                messageDialog = new MessageDialog(getActivity());
            }
            messageDialog.setMessage(R.string.buy_succeed);
            messageDialog.setConfirmText(R.string.spcloud_goto_spdiy);
            messageDialog.setShowCancel(false);
            messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                                                   @Override
                                                   public void onConfirm(MessageDialog dialog) {
                                                       super.onConfirm(dialog);
                                                       if (callback != null) {
                                                           callback.onResult(true);
                                                       } else {
                                                           if (getActivity() instanceof EditSpCharacterActivity
                                                                   || getActivity() instanceof CreationActivity) {
                                                               EventBus.getDefault().post(new ShopDismissEvent(true));
                                                           } else {
                                                               UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A502);
                                                               SpCharacterGalleryActivity.open(new ContextProxy(getActivity()));
                                                           }
                                                       }
                                                   }
                                               }
            );
            messageDialog.show();
        }
    }

    /**
     * Turns a list selection into a preview. Each branch needs the event's type id to match this
     * fragment's store type, so a type 0 event is ignored by a type 1 store. The annotation sets
     * no thread mode, so this runs on the posting thread even though it updates views.
     */
    @Subscribe
    public void onGoodsDetailEvent(SelectGoodsEvent event) {
        // In store type 0 a cached copy wins. Otherwise the package type decides: 1 and 2 fetch
        // details first, 3 (gift) previews at once and caches itself, and any other type does
        // nothing.
        if (event.getTypeID() == 0 && type == event.getTypeID()) {
            ClothingPackage cp = event.getClothingPackage();
            Object cachePackage = null;
            if (clothingCache != null) {
                // Example key: user id 42, category 4 and package id 9 give "42_4_9".
                String key = cacheKeyPrefix(cp.getCategoryID()) + cp.getId();
                cachePackage = clothingCache.getAsObject(key);
            }
            // A cached package already holds the image list and ticket price from an earlier
            // fetch, so it can be previewed without a request.
            if (cachePackage != null && cachePackage instanceof ClothingPackage) {
                setPreview((ClothingPackage) cachePackage);
            } else {
                switch (cp.getTypeID()) {
                    case 1:
                        getSpPreviewDataByApi(cp);
                        break;
                    case 2:
                        getSetPreviewDataByApi(cp);
                        break;
                    case 3:
                        setPreview(cp);
                        String key = cacheKeyPrefix(cp.getCategoryID()) + cp.getId();
                        if (clothingCache == null) {
                            // The cache is still null here if onActivityCreated found no arguments
                            // and skipped opening it.
                            clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
                        }
                        clothingCache.put(key, cp, 86400);
                        // A new-tag flag of 1 is cleared on the server, by gift pack id or, when
                        // the package carries a recommend id, by that id.
                        if (cp.getHas_new() == 1) {
                            if (TextUtils.isEmpty(cp.getRecommend_id())) {
                                if (clearGiftRequest == null) {
                                    clearGiftRequest = Request.build("?m=Api&c=Giftpack&a=clear_giftpack_new_tag");
                                }
                                clearGiftRequest.setMethod(0).addUrlParams("giftpack_id",
                                        cp.getId()).sendRequest();
                            } else {
                                if (clearRecGiftRequest == null) {
                                    clearRecGiftRequest = Request.build("?m=Api&c=Giftpack&a=clear_featured_new_tag");
                                }
                                clearRecGiftRequest.setMethod(0).addUrlParams("recommend_id",
                                        cp.getRecommend_id()).sendRequest();

                            }
                        }
                        break;
                }
            }
        } else if (event.getTypeID() == 1 && type == event.getTypeID()) {
            ClothingPackage clothingPackage = event.getClothingPackage();
            setPreview(clothingPackage);
        }
    }

    /**
     * Applies a purchase completed elsewhere, mirroring buySuccess but taking the ids and assets
     * from the event; a detached fragment ignores it. No thread mode is set, so it runs on the
     * posting thread.
     */
    @Subscribe
    public void onBuySuccessEvent(BuySuccessEvent event) {
        if (!isDetached()) {
            // 购买成功回调
            String packageID = event.getPackageID();
            int categoryID = event.getCategoryID();
            Asset asset = event.getAsset();
            CreateUtils.trace(this, "onSuccess 购买成功", getString(R.string.buy_succeed));
            // Broadcasts the new wealth and the owned package so other views can update, then
            // stores the new balances.
            EventBus.getDefault().post(new ClothingWealthEvent(asset));
            EventBus.getDefault().post(new ClothingListHasBuyEvent(type, categoryID, packageID));
            updateCreateList(categoryID);
            SettingsManagement.user().put("key_buy", true);
            Settings.updateSettingWealth(asset.getCoins(), asset.getGems(), asset.getCloth_ticket());
            // 更新缓存Package has_buy的状态
            String key = cacheKeyPrefix(categoryID) + packageID;
            if(clothingCache == null){
                clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
            }
            Object asObject = clothingCache.getAsObject(key);
            if (asObject != null && asObject instanceof ClothingPackage) {
                ClothingPackage c = (ClothingPackage) asObject;
                c.setHas_buy(1);
                // The cached copy becomes the view tag, so a later tap on buy sees has_buy 1 and
                // takes the owned path in buyClick.
                buyBg.setTag(c);
                tvBuy.setTag(c);
                clothingCache.put(key, c, 86400);
                setPreviewHasBuy();
            }
        }
    }

    /**
     * Renders the header for one package: price and button by owned state and ticket balance, the
     * tags that onClick reads, the image pager, and a guide page for categories 100 and 4. The
     * arrows are hidden first; setPreviewImg calls setPage, which shows them again when there is
     * more than one image.
     */
    private void setPreview(ClothingPackage cp) {
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);

        // has_buy 0 shows a price and 1 shows the owned state; any other value leaves the price
        // and button text as they were.
        if (cp.getHas_buy() == 0) {
            user userProfile = Settings.getUserProfile();
            int ticket = 0;
            if (userProfile != null) {
                ticket = userProfile.getTicket();
            }
            // The ticket look is used only when the user holds tickets and the package has a
            // ticket price no higher than that balance. For example, a balance of 3 and a ticket
            // price of 2 qualify, while a ticket price of 0 never does. This branch shows the
            // discounted cost with the gold icon.
            if (ticket > 0  && cp.ticket_price > 0 && cp.ticket_price <= ticket) {
                buyBg.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_ffb61e);
                // setCompoundDrawables does not size drawables, unlike
                // setCompoundDrawablesWithIntrinsicBounds, so each one gets explicit bounds from
                // its minimum size first.
                Drawable yhjDrawable = ContextCompat.getDrawable(getContext(), R.drawable.yhj26);
                if (yhjDrawable != null) {
                    yhjDrawable.setBounds(0, 0, yhjDrawable.getMinimumWidth(), yhjDrawable.getMinimumHeight());
                    tvBuy.setCompoundDrawables(yhjDrawable, null, null, null);
                }
                Drawable gold = ContextCompat.getDrawable(getContext(), R.drawable.gold_26);
                if (gold != null) {
                    gold.setBounds(0, 0, gold.getMinimumWidth(), gold.getMinimumHeight());
                    tvPrice.setCompoundDrawables(gold, null, null, null);
                }
                tvPrice.setText(String.valueOf(cp.getDiscount_cost()));
                tvBuy.setText(R.string.new_shop_ticket);
            } else {
                // Normal price: currency 1 and currency 2 each get their own icon, and any other
                // currency keeps the previous price icon; the buy text's icon is always cleared.
                buyBg.setBackgroundResource(R.drawable.spcloud_buy_bg);
                Drawable drawableZs = null;
                if (cp.getCurrency() == 1) {
                    drawableZs = ContextCompat.getDrawable(getContext(), R.drawable.zs_26x26);
                } else if (cp.getCurrency() == 2) {
                    drawableZs = ContextCompat.getDrawable(getContext(), R.drawable.gold_26);
                }
                if (drawableZs != null) {
                    drawableZs.setBounds(0, 0, drawableZs.getMinimumWidth(), drawableZs.getMinimumHeight());
                    tvPrice.setCompoundDrawables(drawableZs, null, null, null);
                }
                tvPrice.setText(String.valueOf(cp.getDiscount_cost()));
                tvBuy.setText(R.string.spcloud_buy);
                tvBuy.setCompoundDrawables(null, null, null, null);
            }
        } else if (cp.getHas_buy() == 1) {
            setPreviewHasBuy();
        }
        // The tags are set after the price block, so both buy areas carry this package whichever
        // branch ran.
        buyBg.setTag(cp);
        buyBg.setOnClickListener(this);
        tvBuy.setTag(cp);
        tvBuy.setOnClickListener(this);
        // Without fetched image actions, a single action is built from the package itself, using
        // the poster image if there is one and the thumb otherwise.
        if (cp.getImgAction() != null && cp.getImgAction().size() > 0) {
            setPreviewImg(cp.getImgAction());
        } else {
            List<ClothingAction> list = new ArrayList<>();
            ClothingAction action = new ClothingAction();
            action.setTitle(cp.getTitle());
            action.setId(cp.getId());
            action.setTitle_thumb(TextUtils.isEmpty(cp.getImage_post()) ? cp.getImage_thumb() : cp.getImage_post());
            action.setTypeID(cp.getTypeID());
            list.add(action);
            setPreviewImg(list);
        }

        // Category 100 shows the gift pack guide; category 4 starts the ticket gift guide chain.
        if (cp.getCategoryID() == 100) {
            showGuideByGiftPacks();
        }else if (cp.getCategoryID() == 4){
            showGuideByCoutureCouponGifts();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The index moves first and the list only scrolls if the new index is inside the
                // adapter. For example, with 3 images on index 2, a right tap makes it 3 and
                // nothing scrolls.
                currentPage--;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    // The offset moves by one list height so that, after the jump, the scroll
                    // listener's offset divided by height still gives this page.
                    mCurrentItemOffset -= (float) rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;
            case R.id.iv_right:
                currentPage++;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    mCurrentItemOffset += (float) rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;
            case R.id.bg_buy:
            case R.id.btn_buy:
                // Both buy areas route through the package stored in their tag; a view with no
                // ClothingPackage tag does nothing.
                if (v.getTag() != null && v.getTag() instanceof ClothingPackage) {
                    ClothingPackage cp = (ClothingPackage) v.getTag();
                    buyClick(cp);
                }
                break;
            case R.id.basv_buy_all:
                // Buy-all works only when settings allow it. The package info is fetched first,
                // the dialog is created once and reused, and it is shown only if it is not already
                // added.
                if(Settings.canBuyAllClothingShop()){
                    UmengTrackUtils.clickBuyAllInClothingShop();
                    ClothingApi.getSpShopAllPackageInfo(
                            new SingleTypeCallback<ClothingAllPackageInfo>(getActivity()) {
                                @Override
                                protected void onStart() {
                                    showLoadingDialog();
                                }

                                @Override
                                public void onSuccess(ClothingAllPackageInfo data) {
                                    if (data != null) {
                                        if (clothingBuyAllDialog == null) {
                                            clothingBuyAllDialog = ClothingBuyAllDialog.newInstance();
                                        }
                                        if(getDialogManager() != null){
                                            clothingBuyAllDialog.setDialogManager(getDialogManager());
                                        }
                                        clothingBuyAllDialog.setBuyAllInfo(data);
                                        if (!clothingBuyAllDialog.isAdded()) {
                                            clothingBuyAllDialog.show(getChildFragmentManager(), "buyAll");
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    CreateUtils.trace(this, msg);
                                }

                                @Override
                                protected void onFinally() {
                                    dismissLoadingDialog();
                                }
                            }
                    );
                }
                break;
        }
    }

    /**
     * An owned package navigates instead of buying: callback first; then editor hosts (broadcast
     * 67 with the store type plus ShopDismissEvent); then, by store type, the gallery or the DIY
     * prepare screen, or just closing the parent dialog when the store was opened from creation.
     * An unowned package is bought through the request for its type id 0 to 3; any other type id
     * does nothing.
     */
    private void buyClick(ClothingPackage cp) {
        int hasBuy = cp.getHas_buy();
        if (hasBuy == 1) {
            if (callback != null) {
                if (clothingStoreDialog != null) {
                    clothingStoreDialog.dismiss();
                }
                callback.onResult(true);
            } else {
                boolean shopJump = false;
                if (getActivity() instanceof EditSpCharacterActivity
                        || getActivity() instanceof CreationActivity || getActivity() instanceof DIYActivity) {
                    shopJump = true;
                }
                if (!shopJump) {
                    switch (type) {
                        case 0://守护衣橱
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A502);
                            if (getArguments().getBoolean("from_creation", false)) {
                                if (clothingStoreDialog != null) {
                                    clothingStoreDialog.dismiss();
                                }
                            } else {
                                SpCharacterGalleryActivity.open(new ContextProxy(getActivity()));
                            }
                            break;
                        case 1://云商城
                            if (getArguments().getBoolean("from_creation", false)) {
                                if (clothingStoreDialog != null) {
                                    clothingStoreDialog.dismiss();
                                }
                            } else {
                                DIYPrepareActivity.open(getActivity());
                            }
                            break;
                    }
                } else {
                    // Editor hosts get broadcast 67 carrying the store type, followed by a
                    // ShopDismissEvent that asks for the store to close.
                    Bundle bundleNewTag = new Bundle();
                    bundleNewTag.putInt("key_type", type);
                    ReceiverUtils.sendReceiver(67, bundleNewTag);
                    EventBus.getDefault().post(new ShopDismissEvent(true));
                }
            }
        } else {
            switch (cp.getTypeID()) {
                case 0:
                    qBuy(cp);
                    break;
                case 1:
                    spBuy(cp);
                    break;
                case 2:
                    setBuy(cp);
                    break;
                case 3:
                    giftBuy(cp);
                    break;
            }
        }
    }

    /**
     * Lets the hosting dialog register itself so purchases of owned items can dismiss it.
     */
    public void setParentDialog(ClothingStoreDialog clothingStoreDialog) {
        this.clothingStoreDialog = clothingStoreDialog;
    }

    /**
     * Opens the gift pack detail as a child fragment, passing the action id and 100, the same
     * number setPreview uses for the gift category.
     */
    private void onClickGift(ClothingAction data) {
        ShopPackageFragment.open(getChildFragmentManager(), data.getId(), 100);
    }

    /**
     * Buys a clothing set by id. buySuccess handles a success; if the set is not in the cache, its
     * details are fetched again, and that handler caches the set and rebuilds the preview.
     */
    private void setBuy(final ClothingPackage cp) {
        if (buySetRequest == null) {
            buySetRequest = Request.build("?m=Api&c=Spdiy&a=buy_package_set");
        }

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
        buySetRequest.setMethod(0)
                .addUrlParams("set_id", cp.getId())
                .addUrlParams("version", "1")
                .sendRequest(new RequestCallback(getActivity()) {
                    // Turns off the callback's global handling of unknown error codes, so failures
                    // reach onFail and its DiamondLackUtils dialog.
                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The loading dialog closes first on both paths, before any result
                        // handling.
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        // A response that is not a success leaves the preview unchanged.
                        if (result.isSuccess()) {
                            ClothingAsset clothingAsset = result.getSuccess(ClothingAsset.class);
                            Asset asset = clothingAsset.getAsset();
                            if (!buySuccess(cp, asset)) {
                                getSetPreviewDataByApi(cp);
                            }
                        }

                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        DiamondLackUtils.onShowDialog(getActivity(), e);
                    }
                });
    }

    /**
     * Asks for confirmation before buying a gift pack. The message shows a diamond icon for
     * currency 1 and a coin icon otherwise, then "x" and the discounted cost; the balance passed
     * to the dialog is gems for currency 1 and coins otherwise.
     */
    private void giftBuy(final ClothingPackage clothingPackage) {
        builder.clear();

        int drawableRes = 0;
        int gems = 0;
        int coins = 0;

        if (clothingPackage.getCurrency() == 1) {
            drawableRes = R.drawable.icon_diamond_24;
        } else {
            drawableRes = R.drawable.icon_coin_24;
        }
        builder.appendStr("将花费").appendSpace().appendDrawable(drawableRes).appendStr("x" + clothingPackage.getDiscount_cost()).appendSpace().appendStr("购买礼包！");

        ShopPackageWealthVal wealthVal = new ShopPackageWealthVal();
        wealthVal.type = clothingPackage.getCurrency();
        user u = Settings.getUserProfile();

        gems = u == null ? 0 : u.getGems();
        coins = u == null ? 0 : u.getCoins();


        wealthVal.num = String.valueOf(clothingPackage.getCurrency() == 1 ? gems : coins);

        // Balances are read once, when the dialog opens, and the confirm check uses these snapshot
        // values.
        final int gemsCopy = gems;
        final int coinsCopy = coins;
        ShopPackageBuyDialog.show(
                getContext(),
                builder,
                "再考虑一下",
                "好的",
                CurrencyType.valueOf(wealthVal.type),
                new CommonDialog.ICommonDialogCallback() {
                    @Override
                    public void onClickConfirm() {
                        builder.clear();
                        // A balance below the cost offers a top-up screen instead of buying; for
                        // example, currency 1 with a cost of 50 and 30 gems. A currency other than
                        // 1 or 2 always passes this check.
                        if ((clothingPackage.getCurrency() == 1 && gemsCopy < clothingPackage.getDiscount_cost()) || (clothingPackage.getCurrency() == 2 && coinsCopy < clothingPackage.getDiscount_cost())) {
                            CommonDialog.setView(
                                    getContext(),
                                    builder.appendStr("余额不足"),
                                    "去充值",
                                    "知道了",
                                    new CommonDialog.ICommonDialogCallback() {
                                        @Override
                                        public void onClickConfirm() {
                                            GoldConvertController.open(getContext(), 2, GoldConvertController.class);
                                        }
                                    }
                            );
                        } else {
                            if (buyGiftPackRequest == null) {
                                buyGiftPackRequest = new ClothingBuyGiftPackApi(getActivity());
                            }
                            if (getActivity() instanceof BaseActivity) {
                                ((BaseActivity) getActivity()).showLoadingDialog();
                            }
                            buyGiftPackRequest.buyGiftPack(clothingPackage.getId(), new OnClothingBuyPackageCallBack() {
                                @Override
                                public void onSuccess(Asset asset) {
                                    if (getActivity() instanceof BaseActivity) {
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                    }
                                    // If buySuccess found no cached copy, only the owned look is
                                    // applied to the header.
                                    if (!buySuccess(clothingPackage, asset)) {
                                        setPreviewHasBuy();
                                    }
                                }

                                // A failure only closes the loading dialog; no message is shown
                                // here.
                                @Override
                                public void onFail(Exception e, String msg) {
                                    if (getActivity() instanceof BaseActivity) {
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Buys a single package by id, sending its parameters in the body; a success works like
     * setBuy, with a fresh detail fetch when no cached copy exists.
     */
    private void spBuy(final ClothingPackage clothingPackage) {
        if (buySpRequest == null) {
            buySpRequest = Request.build("?m=Api&c=Spdiy&a=package_buy");
        }

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
        buySpRequest.setMethod(1)
                .addBodyParams("package_id", clothingPackage.getId())
                .addBodyParams("version", "1")
                .sendRequest(new RequestCallback(getActivity()) {
                    // Turns off global handling of unknown error codes so onFail can show the
                    // DiamondLackUtils dialog.
                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return false;
                    }

                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        if (result.isSuccess()) {
                            ClothingAsset clothingAsset = result.getSuccess(ClothingAsset.class);
                            if (!buySuccess(clothingPackage, clothingAsset.getAsset())) {
                                getSpPreviewDataByApi(clothingPackage);
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        DiamondLackUtils.onShowDialog(getActivity(), e);
                    }
                });
    }

    /**
     * Buys a package with type id 0. When buySuccess finds no cached copy, this method marks the
     * given package as bought itself, retags both buy views and caches it.
     */
    private void qBuy(final ClothingPackage clothingPackage) {
        if (buyQRequest == null) {
            buyQRequest = Request.build("?m=Api&c=Qdiy&a=buy_res");
        }

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
        buyQRequest.setMethod(0)
                .addUrlParams("package_id", clothingPackage.getId())
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        if (result.isSuccess()) {
                            // A result that arrives after the fragment has left its activity is
                            // ignored.
                            if (isAdded()) {
                                if (result.isSuccess()) {
                                    ClothingAsset clothingAsset = result.getSuccess(ClothingAsset.class);
                                    if (!buySuccess(clothingPackage, clothingAsset.getAsset())) {
                                        String key = cacheKeyPrefix(clothingPackage.getCategoryID()) + clothingPackage.getId();
                                        clothingPackage.setHas_buy(1);
                                        tvBuy.setTag(clothingPackage);
                                        buyBg.setTag(clothingPackage);
                                        clothingCache.put(key, clothingPackage, 86400);
                                        setPreviewHasBuy();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * Shared success path: logs, posts the wealth and owned-state events, refreshes the editor
     * list, records that a purchase happened and stores the new balances. It then marks the cached
     * copy as bought and re-renders the owned state. It returns false only when no cached
     * ClothingPackage exists under the key, which tells the caller to update the preview itself.
     */
    private boolean buySuccess(ClothingPackage clothingPackage, Asset asset) {
        boolean success = true;
        CreateUtils.trace(this, "onSuccess 购买成功", getString(R.string.buy_succeed));
        EventBus.getDefault().post(new ClothingWealthEvent(asset));
        EventBus.getDefault().post(new ClothingListHasBuyEvent(type, clothingPackage.getCategoryID(),
                clothingPackage.getId()));
        updateCreateList(clothingPackage.getCategoryID());
        SettingsManagement.user().put("key_buy", true);
        Settings.updateSettingWealth(asset.getCoins(), asset.getGems(), asset.getCloth_ticket());
        String key = cacheKeyPrefix(clothingPackage.getCategoryID()) + clothingPackage.getId();
        if(clothingCache == null){
            clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
        }
        Object asObject = clothingCache.getAsObject(key);
        if (asObject != null && asObject instanceof ClothingPackage) {
            ClothingPackage c = (ClothingPackage) asObject;
            c.setHas_buy(1);
            tvBuy.setTag(c);
            buyBg.setTag(c);
            clothingCache.put(key, c, 86400);
            setPreviewHasBuy();
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Only store type 0 inside the creation or character-edit screens tells the editor to refresh
     * that category, through EditorEvent 20 with the category id.
     */
    private void updateCreateList(int categoryID) {
        if (type == 0 && (getActivity() instanceof CreationActivity || getActivity() instanceof EditSpCharacterActivity)) {
            EventBus.getDefault().post(new EditorEvent(20, categoryID));
        }
    }

    /**
     * Loads the images into the preview list and resets it to the first page. The list, its layout
     * manager, snap helper, adapter and scroll listener are set up once, on the first call, and
     * reused afterwards.
     */
    private void setPreviewImg(final List<ClothingAction> actionList) {
        currentPage = 0;
        final int size = actionList.size();
        if (previewAdapter == null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvPreview.getLayoutParams();
            // The list is made as wide as it is tall, which is why the scroll code divides
            // horizontal offsets by the measured height.
            layoutParams.width = rvPreview.getMeasuredHeight();
            rvPreview.setLayoutParams(layoutParams);
            previewAdapter = new BaseRecyclerAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // LinearSnapHelper settles each scroll on an item, so the stopping offset lines up
            // with an item.
            LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
            linearSnapHelper.attachToRecyclerView(rvPreview);
            previewAdapter.addRegister(new AbsSingleRecyclerRegister<ClothingAction>(R.layout.adapter_item_clothing_preview){
                @Override
                public Class getDataClass() {
                    return ClothingAction.class;
                }

                @Override
                public BaseRecyclerHolder<ClothingAction> onCreateHolder(View root, int layout) {
                    return new PreviewHolder(root, layout);
                }
            });
            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                int mCurrentItemPos;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Adds up horizontal movement only; dy is ignored in this horizontal list.
                    mCurrentItemOffset += dx;
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (rvPreview.getMeasuredHeight() != 0) {
                            // When scrolling stops, the index is the offset divided by the height,
                            // truncated; for example, a height of 300 px and an offset of 610 px
                            // give index 2. A zero height keeps the last index rather than
                            // dividing by zero.
                            mCurrentItemPos = (int) (mCurrentItemOffset / (float) rvPreview.getMeasuredHeight());
                        }
                        currentPage = mCurrentItemPos;
                        setPage(mCurrentItemPos, previewAdapter.getItemCount());
                    }
                }
            });
            rvPreview.setLayoutManager(linearLayoutManager);
            rvPreview.setAdapter(previewAdapter);
        }
        // Old items are removed and the offset reset, so the new list starts at page 0 with a
        // matching offset.
        previewAdapter.clearData();
        mCurrentItemOffset = 0;
        previewAdapter.addDataList(actionList);
        previewAdapter.notifyDataSetChanged();
        rvPreview.scrollToPosition(0);
        ClothingAction action = (ClothingAction) previewAdapter.getDataByPosition(0);
        tvTitle.setText(action.getTitle());
        setPage(currentPage, size);

    }

    /**
     * Shows the page label, arrow states and title for a zero-based index. A size of 1 or less
     * hides every arrow and stops the animations. With 3 images, index 0 shows "1" with a grey
     * left arrow, index 1 shows both active arrows, and index 2 greys the right one.
     */
    private void setPage(int currentPage, int size) {
        final int page = currentPage + 1;

        if (size == 1 || size <= 0) {
            tvPage.setText("");
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            btnLeftGary.setVisibility(View.GONE);
            btnRightGary.setVisibility(View.GONE);
            rightAnim.cancel();
            leftAnim.cancel();
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnLeftGary.setVisibility(View.GONE);
            btnRightGary.setVisibility(View.GONE);
            if (!rightAnim.isStarted()) {
                rightAnim.start();
            }

            if (!leftAnim.isStarted()) {
                leftAnim.start();
            }
            // The label counts pages from 1, with the total as its maximum.
            tvPage.setText(getString(R.string.text_count_with_max, page, size));

            if (page == 1) {
                btnLeft.setVisibility(View.GONE);
                btnLeftGary.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
            }

            if (page == size) {
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.GONE);
                btnRightGary.setVisibility(View.VISIBLE);
            }
            // The title follows the shown page whenever the index is in range.
            if (page > 0 && page <= size && previewAdapter != null) {
                ClothingAction action = (ClothingAction) previewAdapter.getDataByPosition(page - 1);
                tvTitle.setText(action.getTitle());
            }
        }

    }

    /**
     * Owned state: the price text becomes the owned label, both icons are removed and the normal
     * buy background returns.
     */
    private void setPreviewHasBuy() {
        setPreviewHasBuy(R.string.spcloud_goto_spdiy);
    }

    @Deprecated
    private void setPreviewHasBuy(int res) {
        tvPrice.setText(R.string.spcloud_has_buy);
        tvPrice.setCompoundDrawables(null, null, null, null);
        tvBuy.setText(res);
        buyBg.setBackgroundResource(R.drawable.spcloud_buy_bg);
        tvBuy.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Fetches a package's image actions and ticket price, stores them on the package, caches it
     * and previews it if the fragment is still added. featured is "1" for tab id 0 and "0"
     * otherwise; a failure clears the header through getInfoFail.
     */
    public void getSpPreviewDataByApi(final ClothingPackage clothingPackage) {
        if (spInfoRequest == null) {
            spInfoRequest = Request.build("?m=Api&c=Spdiy&a=package_info");
        }
        spInfoRequest.setMethod(0)
                .addUrlParams("version", "1")
                .addUrlParams("package_id", clothingPackage.getId())
                .addUrlParams("featured", clothingPackage.getTabID() == 0 ? "1" : "0")
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // The package object is updated in place, so the instance passed in also
                        // gains the images and ticket price.
                        ClothingSpPackage data = result.getSuccess(ClothingSpPackage.class);
                        List<ClothingAction> actionList = data.getActionList();
                        clothingPackage.setImgAction(actionList);
                        clothingPackage.ticket_price = data.getTicket_price();
                        String key = cacheKeyPrefix(clothingPackage.getCategoryID()) + clothingPackage.getId();
                        if(clothingCache == null){
                            clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
                        }
                        // Caching happens even when the fragment is no longer added, so a later
                        // selection can reuse the result.
                        clothingCache.put(key, clothingPackage, 86400);
                        if (isAdded()) {
                            setPreview(clothingPackage);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        getInfoFail();
                    }
                });
    }

    /**
     * Set version of the detail fetch: sends the set id and shop gender, turns the set actions
     * into preview actions, then caches and previews the set. An empty set list counts as a
     * failure; a response that is not a success leaves the header untouched.
     */
    private void getSetPreviewDataByApi(final ClothingPackage cp) {
        if (setInfoRequest == null) {
            setInfoRequest = Request.build("?m=Api&c=Spdiy&a=get_set_info_shop");
        }
        setInfoRequest.setMethod(0)
                .addUrlParams("version", "1")
                .addUrlParams("set_id", cp.getId())
                .addUrlParams("sex", Settings.getShopGender())
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            ClothingSetInfo success = result.getSuccess(ClothingSetInfo.class);
                            List<ClothingSetPackage.SetAction> list = success.getSet_package_list();
                            // The ticket price is stored even when the list later turns out empty.
                            cp.ticket_price = success.getTicket_price();
                            if (list != null && list.size() > 0) {
                                List<ClothingAction> actionList = ClothingPackage.conversionSetActionList(list);
                                cp.setImgAction(actionList);
                                String key = cacheKeyPrefix(cp.getCategoryID()) + cp.getId();
                                if (clothingCache == null) {
                                    clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
                                }
                                clothingCache.put(key, cp, 86400);
                                if (isAdded()) {
                                    setPreview(cp);
                                }
                            } else {
                                getInfoFail();
                            }

                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        getInfoFail();
                    }
                });
    }

    /**
     * Builds the per-user, per-category prefix "userId_tabId_" that package ids are appended to,
     * so cache entries of different users or categories never share a key.
     */
    private String cacheKeyPrefix(int tabId) {
        String key = SettingsManagement.getUserId() + "_" + tabId + "_";
        if ("official".equals("dev")) {
            key += Constants.KEY_SP_CLOUD_CACHE_DEBUG;
        }
        return key;
    }

    /**
     * Loads the store categories, picks the list for the store type and rebuilds the pager. Type 0
     * also feeds the buy-all banner when that is allowed; type 1 stops its timer. The assets are
     * posted to the wealth views before the pages are built.
     */
    private void getDataByApi() {
        showLoading();
        ClothingApi.getSpShopCategory(new SingleTypeCallback<ClothingTabResult>(getActivity()) {
            @Override
            public void onSuccess(ClothingTabResult data) {
                // Any other store type keeps this empty list.
                List<ClothingTab> list = new ArrayList<>();
                switch (type) {
                    case 0:
                        list = data.getSpdiy_category_list();
                        if(Settings.canBuyAllClothingShop()){
                            basvBuy.setData(data.getBuy_all_block());
                        }else{
                            basvBuy.stopTimer();
                        }
                        break;
                    case 1:
                        list = data.getCloud_category_list();
                        basvBuy.stopTimer();
                        break;
                }
                EventBus.getDefault().post(new ClothingWealthEvent(data.getAssets()));
                final ClothingTabAdapter adapter = new ClothingTabAdapter(ClothingFragment.this.getActivity(),
                        getChildFragmentManager(), list, isLocation);
                // Child list fragments kept from an earlier load are refreshed if visible, or
                // marked as not initiated otherwise, before the new adapter is set.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if(fragments != null && fragments.size() > 0){
                    for (Fragment fragment: fragments) {
                        if(fragment instanceof ClothingListFragment){
                            ClothingListFragment cacheFragment = (ClothingListFragment)fragment;
                            if(cacheFragment.getUserVisibleHint()){
                                cacheFragment.refreshData();
                            }else{
                                cacheFragment.setDataInitiated(false);
                            }
                        }
                    }
                }
                vpList.setAdapter(adapter);
                // The offscreen limit equals the page count, so every category page stays alive
                // once it has been built.
                vpList.setOffscreenPageLimit(adapter.getCount());
                tabStrip.setViewPager(vpList);
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The adapter tracks the selected tab; the starting selection is set right
                        // after the listener is attached.
                        adapter.setSelectPosition(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                adapter.setSelectPosition(vpList.getCurrentItem());
                showSuccess();
            }

            @Override
            public void onFail(String msg) {
                showEmpty();
            }
        });
    }

    /**
     * Content state: the loader is hidden and the header, tabs and pager are shown.
     */
    private void showSuccess() {
        comicLoadingWidget.setVisibility(View.GONE);
        llHeader.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.VISIBLE);
        vpList.setVisibility(View.VISIBLE);
    }

    /**
     * Error state: the content is hidden and the loader shows its retry form.
     */
    private void showEmpty() {
        llHeader.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        vpList.setVisibility(View.GONE);
        comicLoadingWidget.setVisibility(View.VISIBLE);
        comicLoadingWidget.setComicLoading(1, 0, 0);
        // Retrying reruns the whole category load, including showLoading.
        comicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getDataByApi();
            }
        });
    }

    /**
     * Loading state: the content is hidden while the loader animates.
     */
    private void showLoading() {
        llHeader.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        vpList.setVisibility(View.GONE);
        comicLoadingWidget.setVisibility(View.VISIBLE);
        comicLoadingWidget.setComicLoading(0, 0, 0);
    }

    /**
     * Clears the header after a failed detail fetch and removes the buy listeners, so taps on buy
     * do nothing until the next preview sets them again.
     */
    private void getInfoFail() {
        if (previewAdapter != null) {
            previewAdapter.clearData();
            previewAdapter.notifyDataSetChanged();
        }
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        btnLeftGary.setVisibility(View.GONE);
        btnRightGary.setVisibility(View.GONE);
        tvTitle.setText("");
        tvPage.setText("");
        tvPrice.setText("");
        tvBuy.setText("");
        tvBuy.setOnClickListener(null);
        buyBg.setOnClickListener(null);
    }

    /**
     * Registers the receiver for owned-item taps and buy-all confirmations; null restores the
     * navigation paths.
     */
    public void setCallback(OnResultCallback<Object> callback) {
        this.callback = callback;
    }

    /**
     * Stops the ticket gift guide from starting more than once per fragment instance, once
     * showGuide reports that it was shown.
     */
    private boolean isShowGuideByCoutureCouponGifts = false;

    /**
     * The gift pack guide is anchored to the preview list and appears only while
     * firstClothingGiftTip allows it.
     */
    private void showGuideByGiftPacks() {
        if (Settings.firstClothingGiftTip()) {
            showGuide(new GiftPacksGuidePage(rvPreview));
        }
    }

    /**
     * Asks the server for the ticket gift status and shows the gift guide only for status 0; its
     * next button moves on to the ticket claim page. Request failures are ignored.
     */
    private void showGuideByCoutureCouponGifts() {
        if (!isShowGuideByCoutureCouponGifts && BeginnerSettings.isShowCoutureCouponGifts()) {
            Request.build("?m=Api&c=Newbie&a=check_shop_get_cloth_ticket_status").sendRequest(new AbsRequestCallback() {
                @Override
                protected void onSuccess(ApiResult result) {
                    JsonObject jsonObject = result.getData().getAsJsonObject();
                    int status = jsonObject.get("status").getAsInt();
                    if (status == 0) {
                        boolean flag = showGuide(new CoutureCouponGiftsGuidePage(new CoutureCouponGiftsGuidePage.Listener() {
                            @Override
                            public void onClickNext() {
                                showGuideByCoutureCouponGet();
                            }
                        }));

                        if (flag) {
                            isShowGuideByCoutureCouponGifts = true;
                        }
                    }

                }

                @Override
                protected void onFail(Exception e, String msg) {

                }
            });
        }
    }

    /**
     * Ticket claim page. Its next button requests the ticket; on success the HL_39 and HL_40
     * guides are switched off, the new wealth is posted, the last cached package is previewed
     * again so its price can reflect the ticket, and the exchange guide follows.
     */
    private void showGuideByCoutureCouponGet() {
        if (BeginnerSettings.isShowCoutureCouponGet()) {
            showGuide(new CoutureCouponGetPage(new CoutureCouponGetPage.Listener() {
                @Override
                public void onClickNext() {
                    Request.build("?m=Api&c=Newbie&a=get_spdiy_shop_cloth_ticket").sendRequest(new AbsRequestCallback() {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            notShouldGuideCoupon();
                            ClothingAsset clothingAsset = result.getSuccess(ClothingAsset.class);
                            Asset asset = clothingAsset.getAsset();
                            EventBus.getDefault().post(new ClothingWealthEvent(asset));
                            Object lastAsObject = clothingCache.getLastAsObject();
                            if (lastAsObject != null && lastAsObject instanceof ClothingPackage) {
                                ClothingPackage clothingPackage = (ClothingPackage) lastAsObject;
                                setPreview(clothingPackage);
                            }
                            showGuideByCoutureCouponExchange();
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            // Only failures of type ApiAction switch the guides off; other
                            // failures leave them free to show again.
                            if (e instanceof ApiAction) {
                                LogUtils.e(msg);
                                notShouldGuideCoupon();
                            }
                        }

                        private void notShouldGuideCoupon() {
                            BeginnerSettings.notShouldGuide("HL_39");
                            BeginnerSettings.notShouldGuide("HL_40");
                        }
                    });
                }
            }));
        }
    }

    /**
     * The exchange guide highlights the buy area and is switched off once showGuide reports it was
     * shown.
     */
    private void showGuideByCoutureCouponExchange() {
        if (BeginnerSettings.isShowCoutureCouponExchange()) {
            if (showGuide(new CoutureCouponExchangePage(buyBg))) {
                BeginnerSettings.notShouldGuide("HL_41");
            }
        }
    }
}
