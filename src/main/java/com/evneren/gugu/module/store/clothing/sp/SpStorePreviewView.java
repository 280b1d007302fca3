/*
 * A store preview panel that shows a horizontally paged, snapping list of clothing images for one
 * item, arrow buttons to step between pages, and a buy button whose icon and label reflect
 * ownership, ticket balance and price type. Each of setPreviewSp, setPreviewSet and
 * setPreviewGiftpack flattens its model into PreviewItemData, records the item id, type and source
 * object, then calls setPreview. setPreview refreshes the buy state and rebuilds the list. Page
 * tracking is shared between the scroll listener and the arrow clicks through mCurrentItemOffset
 * and currentPage. Buy taps and image taps are reported through Listener or open an image preview
 * dialog.
 */
package com.evneren.gugu.module.store.clothing.sp;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.component.photo.ImagePreviewDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.ClothingAction;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.SetAction;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom layout inflated from view_sp_store_preview. It acts as its own click handler for both
 * arrows and, once a preview is set, for the buy area.
 */
public class SpStorePreviewView extends RelativeLayout implements View.OnClickListener {

    /**
     * Item kinds reported by getClothingItemType. PreviewHolder also compares each item's type
     * against CLOTHING_ITEM_TYPE_GIFT.
     */
    private static final int CLOTHING_ITEM_TYPE_SP = 1;
    private static final int CLOTHING_ITEM_TYPE_SET = 2;
    private static final int CLOTHING_ITEM_TYPE_GIFT = 3;

    private TextView tvTitle;
    private TextView tvPage;
    private RecyclerView rvPreview;
    private ImageView btnLeft;
    private ImageView btnRight;
    private View layoutBuy;
    private TextView tvBuy;

    /**
     * Horizontal scroll distance in pixels from the first item, summed from onScrolled dx values
     * and from arrow steps. It is divided by the item width (the list's measured height) to get
     * the page index.
     */
    private float mCurrentItemOffset;
    private MultipleTypeRecyclerAdapter previewAdapter;
    /**
     * Zero-based index of the page shown, kept in step by both the scroll listener and the arrow
     * handlers.
     */
    private int currentPage;
    /**
     * False while the user is dragging the list, so arrow taps are ignored until scrolling settles
     * back to idle.
     */
    private boolean canClickNext = true;
    private @Nullable String clothingItemId;
    private int clothingItemType;
    /**
     * Decided in updateBuyStatus and read on buy clicks to choose between opening the item and
     * starting a purchase.
     */
    private BuyType buyType = null;
    private int ticketPrice;
    private int discountCost;
    private int priceType;
    private ObjectAnimator leftAnim;
    private ObjectAnimator rightAnim;

    /**
     * The model passed to the last setPreview call. Its runtime class picks which
     * Listener.onClickBuy overload a buy tap calls.
     */
    private @Nullable Object previewData;
    private boolean previewImageLightTheme = false;

    public SpStorePreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SpStorePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpStorePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        View.inflate(context, R.layout.view_sp_store_preview, this);
        tvTitle = findViewById(R.id.tv_title);
        tvPage = findViewById(R.id.tv_preview_page);
        rvPreview = findViewById(R.id.rv_preview);
        btnLeft = findViewById(R.id.iv_left);
        btnRight = findViewById(R.id.iv_right);
        layoutBuy = findViewById(R.id.layout_buy);
        tvBuy = findViewById(R.id.tv_buy);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    private @Nullable Listener listener;
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * With no actions, the package itself becomes the single page, so the list is never empty.
     * setPreviewImg relies on this when it reads item 0.
     */
    public void setPreviewSp(String clothingItemId, ClothingSpPackage clothingSpPackage) {
        List<PreviewItemData> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(clothingSpPackage.actionList)) {
            for (ClothingAction action : clothingSpPackage.actionList) {
                list.add(new PreviewItemData(action.id, action.title, action.titleImg, CLOTHING_ITEM_TYPE_SP));
            }
        } else {
            list.add(new PreviewItemData(clothingSpPackage.id, clothingSpPackage.title, clothingSpPackage.titleImg, CLOTHING_ITEM_TYPE_SP));
        }
        this.clothingItemId = clothingItemId;
        clothingItemType = CLOTHING_ITEM_TYPE_SP;
        this.previewData = clothingSpPackage;
        this.previewImageLightTheme = false;
        setPreview(clothingSpPackage.hasBuy, clothingSpPackage.priceType, clothingSpPackage.ticketPrice, clothingSpPackage.discountCost, list);
    }

    /**
     * Each set action is shown as its own page, with the goods item's type copied onto every page.
     * The set's ticket price comes from clothingSetInfo, not goodsItemData.
     */
    public void setPreviewSet(@NonNull ClothingGoodsItemData goodsItemData, @NonNull ClothingSetInfo clothingSetInfo) {
        List<PreviewItemData> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(clothingSetInfo.actions)) {
            for (SetAction action : clothingSetInfo.actions) {
                list.add(new PreviewItemData(action.packageId, action.title, action.titleImage, goodsItemData.type));
            }
        } else {
            list.add(new PreviewItemData(goodsItemData.id, goodsItemData.title, goodsItemData.titleImg, goodsItemData.type));
        }
        clothingItemId = goodsItemData.id;
        clothingItemType = CLOTHING_ITEM_TYPE_SET;
        this.previewData = goodsItemData;
        this.previewImageLightTheme = true;
        setPreview(goodsItemData.hasBuy, goodsItemData.priceType, clothingSetInfo.ticketPrice, goodsItemData.discountCost, list);
    }

    /**
     * A gift pack always has exactly one page and no ticket price, so updateBuyStatus falls back
     * to gems or coins.
     */
    public void setPreviewGiftpack(@NonNull ClothingGoodsItemData goodsItemData) {
        List<PreviewItemData> list = new ArrayList<>();
        list.add(new PreviewItemData(goodsItemData.id, goodsItemData.title, goodsItemData.titleImg, goodsItemData.type));
        clothingItemId = goodsItemData.id;
        clothingItemType = CLOTHING_ITEM_TYPE_GIFT;
        this.previewData = goodsItemData;
        this.previewImageLightTheme = false;
        setPreview(goodsItemData.hasBuy, goodsItemData.priceType, 0, goodsItemData.discountCost, list);
    }

    /**
     * Precedence is owned, then tickets, then gems or coins. Tickets apply only when the ticket
     * price is positive and the wallet holds at least that many. For example, a price of 3 with 5
     * tickets gives Ticket, and with 2 tickets it falls through. Any priceType other than 1 is
     * treated as coins, and discountCost is shown as the label.
     */
    public void updateBuyStatus(boolean hasBuy) {
        if (hasBuy) {
            buyType = BuyType.HasBuy;
            tvBuy.setCompoundDrawables(null, null, null, null);
            tvBuy.setText(R.string.spcloud_goto_spdiy);
        } else {
            if (ticketPrice > 0 && ticketPrice <= Wallet.get().getTickets()) {
                buyType = BuyType.Ticket;
                tvBuy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fzq_26, 0, 0, 0);
                tvBuy.setText(R.string.new_shop_ticket);
            } else {
                int icon;
                if (priceType == 1) {
                    buyType = BuyType.Gems;
                    icon = R.drawable.icon_diamond_26;
                } else {
                    buyType = BuyType.Coins;
                    icon = R.drawable.icon_coin_26;
                }
                tvBuy.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                tvBuy.setText(String.valueOf(discountCost));
            }
        }
    }

    /**
     * The arrows are hidden first. setPage shows them again only when there is more than one page.
     */
    private void setPreview(int hasBuy, int priceType, int ticketPrice, int discountCost, @Nullable List<PreviewItemData> list) {
        this.ticketPrice = ticketPrice;
        this.discountCost = discountCost;
        this.priceType = priceType;
        btnLeft.setVisibility(GONE);
        btnRight.setVisibility(GONE);
        layoutBuy.setOnClickListener(this);
        updateBuyStatus(hasBuy == 1);

        setPreviewImg(list);
    }

    /**
     * Every call restarts at page 0 with a zero offset. The adapter, snap helper and scroll
     * listener are created only once and are reused for later previews.
     */
    private void setPreviewImg(@Nullable List<PreviewItemData> list) {
        currentPage = 0;
        if (previewAdapter == null) {
            // The list is made as wide as it is tall, so one square item fills it. Page index
            // equals offset divided by height, e.g. an offset of 600 px with a height of 300 px
            // gives page 2. The width is taken from the measured height at the time of the first
            // call.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvPreview.getLayoutParams();
            params.width = rvPreview.getMeasuredHeight();
            rvPreview.setLayoutParams(params);
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(rvPreview);
            previewAdapter = MultipleTypeRecyclerAdapter.create(getContext()).register(new PreviewHolder());
            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Kept between idle events, so if the height is still 0 the previous page index is
                // reused.
                int mCurrentItemPos;
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mCurrentItemOffset += dx;
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取当前滑到第几个item
                        if(rvPreview.getMeasuredHeight() != 0)
                            mCurrentItemPos = (int) (mCurrentItemOffset /rvPreview.getMeasuredHeight());
                        currentPage = mCurrentItemPos;
                        setPage(mCurrentItemPos, previewAdapter.getItemCount());
                        canClickNext = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        canClickNext = false;
                    }
                }
            });
            rvPreview.setAdapter(previewAdapter);
        }
        mCurrentItemOffset = 0;
        previewAdapter.getContents().setAll(list);
        previewAdapter.notifyDataSetChanged();
        rvPreview.scrollToPosition(0);
        // Every public setter adds at least one item, so index 0 exists.
        PreviewItemData data = (PreviewItemData) previewAdapter.getItemData(0);
        tvTitle.setText(data.title);
        setPage(currentPage, CollectionUtils.isEmpty(list) ? 0 : list.size());
    }

    private void setPage(int page, int count) {
        // Both arrows swing 2 dp either side of rest, taking 900 ms per pass and reversing
        // forever. The animators are built once and then only started or cancelled.
        float dp = DisplayUtils.dp2px(2.0f);
        if (leftAnim == null) {
            leftAnim = ObjectAnimator.ofFloat(btnLeft, "translationX", -dp, dp, -dp);
            leftAnim.setDuration(900);
            leftAnim.setRepeatCount(ObjectAnimator.INFINITE);
            leftAnim.setRepeatMode(ObjectAnimator.REVERSE);
        }

        if (rightAnim == null) {
            rightAnim = ObjectAnimator.ofFloat(btnRight, "translationX", dp, -dp, dp);
            rightAnim.setDuration(900);
            rightAnim.setRepeatCount(ObjectAnimator.INFINITE);
            rightAnim.setRepeatMode(ObjectAnimator.REVERSE);
        }

        // Converted to a 1-based page number for display and for the first and last page checks.
        ++page;
        if (count > 1) {
            btnLeft.setVisibility(VISIBLE);
            btnLeft.setImageResource(R.drawable.icon_arrow_right_pre);
            btnLeft.setEnabled(true);
            btnRight.setVisibility(VISIBLE);
            btnRight.setImageResource(R.drawable.icon_arrow_left_pre);
            btnRight.setEnabled(true);
            if (!rightAnim.isStarted()) {
                rightAnim.start();
            }
            if (!leftAnim.isStarted()) {
                leftAnim.start();
            }
            tvPage.setText(ResourcesUtils.getString(R.string.text_count_with_max, page, count));

            // On the first page the left arrow is disabled and still; on the last page the right
            // one is. For example, index 0 of 3 shows page 1 and disables left, while index 1 of 2
            // shows page 2 and disables right.
            if (page == 1) {
                btnLeft.setImageResource(R.drawable.icon_arrow_right_dis);
                btnLeft.setEnabled(false);
                leftAnim.cancel();
            } else if (page == count) {
                btnRight.setImageResource(R.drawable.icon_arrow_left_dis);
                btnRight.setEnabled(false);
                rightAnim.cancel();
            }

            if (page > 0 && page <= count && previewAdapter != null) {
                // Page is 1-based here, so page - 1 is the adapter index of the shown item.
                PreviewItemData data = (PreviewItemData) previewAdapter.getItemData(page - 1);
                tvTitle.setText(data.title);
            }
        } else {
            // With zero or one page, the counter and both arrows are hidden and the animations
            // stopped.
            tvPage.setText("");
            btnLeft.setVisibility(GONE);
            btnRight.setVisibility(GONE);
            rightAnim.cancel();
            leftAnim.cancel();
        }
    }

    public View getBuyShopButton() {
        return layoutBuy;
    }

    public @Nullable String getClothingItemId() {
        return clothingItemId;
    }

    public int getClothingItemType() {
        return clothingItemType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                if (!canClickNext) {
                    return;
                }
                // The offset moves by one item width together with the page. This keeps the next
                // idle-state division in agreement with the page jumped to by scrollToPosition.
                --currentPage;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    mCurrentItemOffset -= rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;
            case R.id.iv_right:
                if (!canClickNext) {
                    return;
                }
                ++currentPage;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    mCurrentItemOffset += rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;
            case R.id.layout_buy:
                // Taps arriving too close together, or with no listener, are ignored.
                if (TPUtil.isFastClick500() || listener == null) {
                    return;
                }
                if (this.buyType == BuyType.HasBuy) {
                    listener.gotoUseResource();
                } else if (previewData instanceof ClothingSpPackage) {
                    // For a package, the caller's clothingItemId is passed alongside it, since the
                    // package's own id is not used for this.
                    listener.onClickBuy(this.buyType, clothingItemId, (ClothingSpPackage)previewData);
                } else if (previewData instanceof ClothingGoodsItemData) {
                    listener.onClickBuy(this.buyType, (ClothingGoodsItemData) previewData);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The arrow animators repeat forever, so they are cancelled when the view leaves the
        // window.
        if (leftAnim != null) {
            leftAnim.cancel();
        }
        if (rightAnim != null) {
            rightAnim.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Callbacks for the host. openGiftpackInfo is called by PreviewHolder when a gift-type page is
     * tapped.
     */
    public interface Listener {
        void onClickBuy(BuyType type, String packageID, ClothingSpPackage spPackage);
        void onClickBuy(BuyType buyType, ClothingGoodsItemData goodsItemData);
        void gotoUseResource();
        void openGiftpackInfo(String giftpackId);
    }

    /**
     * One page of the preview. The type is CLOTHING_ITEM_TYPE_SP for packages and the goods item's
     * own type for sets and gift packs.
     */
    private static class PreviewItemData {
        String id;
        String title;
        String imageUrl;
        int type;
        PreviewItemData(String id, String title, String imageUrl, int type) {
            this.id = id;
            this.title = title;
            this.imageUrl = imageUrl;
            this.type = type;
        }
    }

    private class PreviewHolder extends AdapterItem<PreviewItemData> {

        /**
         * Screen width in dp divided by three. It is passed as both the width and height when
         * requesting a resized image.
         */
        private final int WIDTH_DP;

        PreviewHolder() {
            this.WIDTH_DP = DisplayUtils.getWidthDp() / 3;
        }

        @Override
        protected int getLayoutResId(@NonNull PreviewItemData data) {
            return R.layout.adapter_item_clothing_preview;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull PreviewItemData data, int position) {
            SimpleDraweeView draweeView = helper.getView(R.id.draweeview);
            if (!TextUtils.isEmpty(data.imageUrl)) {
                draweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.imageUrl, WIDTH_DP, WIDTH_DP));
            } else {
                // Cleared explicitly because view holders are reused, and an old image would
                // otherwise stay visible.
                draweeView.setImageURI(Uri.EMPTY);
            }
        }

        @Override
        protected void onItemClick(@NonNull PreviewItemData data, int position) {
            super.onItemClick(data, position);
            // This depends on the page's stored type, which for sets and gift packs is the goods
            // item's type rather than clothingItemType.
            if (data.type == CLOTHING_ITEM_TYPE_GIFT) {
                if (listener != null) {
                    listener.openGiftpackInfo(data.id);
                }
            } else {
                // Every page's image is collected so the dialog can swipe through all of them,
                // starting at the tapped position. The view's context is cast to Activity to open
                // the dialog.
                ArrayList<Uri> list = new ArrayList<>();
                for (int i = 0; i < previewAdapter.getContents().size(); ++i) {
                    list.add(Uri.parse(QiniuUtil.fixQiniuPublicUrl(((PreviewItemData) previewAdapter.getContents().get(i)).imageUrl)));
                }
                ImagePreviewDialog.open((Activity) getContext(), list, position, previewImageLightTheme);
            }
        }
    }
}
