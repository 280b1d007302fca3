/*
 * Renders a shop row on a user's home page: the shop name, a nested list of up to three items, and
 * a more icon. onViewCreated builds the nested list and its adapter once per inflated row, and
 * convert refills it on every bind. convert also stores the UserShopList as the more icon's tag,
 * so the single shared click listener can tell which shop was tapped. Item taps open the item's
 * jumpUrl and the more icon opens the shop's jumpUrl, both in the in-app web screen.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.model.user.home.UserShopItem;
import com.evneren.gugu.data.model.user.home.UserShopList;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

class ShopListAdapterItem extends AdapterItem<UserShopList> implements View.OnClickListener {

    @Override
    protected int getLayoutResId(@NonNull UserShopList data) {
        return R.layout.item_another_home_shoplist;
    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView rvContent = itemView.findViewById(R.id.rv_content);
        // Disabling focus and nested scrolling keeps the inner list from taking focus or scroll
        // gestures away from the outer list.
        rvContent.setFocusable(false);
        rvContent.setFocusableInTouchMode(false);
        rvContent.setHasFixedSize(true);
        rvContent.setNestedScrollingEnabled(false);
        rvContent.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5f)));
        // An item with an empty id is dropped before any event is recorded; otherwise the tap is
        // counted and the item's jumpUrl is opened.
        rvContent.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext())
                                                        .register(new ShopAdapterItem().itemClick((item, position) -> {
                                                            if (TextUtils.isEmpty(item.id)) {
                                                                return;
                                                            }
                                                            AnalyticsUtil.trackEvent("ryy583");
                                                            GuguWebActivity.open(new ContextProxy(itemView.getContext()), item.jumpUrl);
                                                        })));
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserShopList data, int position) {
        holder.setText(R.id.tv_shopname, data.name);
        // The tag carries the row data to onClick, because one listener instance serves every row
        // bound by this item.
        holder.setTag(R.id.iv_more, data);
        holder.setOnClickListener(R.id.iv_more, this);

        RecyclerView rvContent = holder.getView(R.id.rv_content);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) rvContent.getAdapter();
        // Clearing first removes items from the previous row bound to this recycled view. The cast
        // relies on the adapter set in onViewCreated.
        adapter.getContents().clear();
        if (!CollectionUtils.isEmpty(data.list)) {
            // Shows at most three items: a list of four gives subList(0, 3), a list of one gives
            // subList(0, 1), and a null or empty list shows nothing.
            adapter.getContents().addAll(data.list.subList(0, Math.min(3, data.list.size())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            // A null tag means no shop was bound to this view, so the click is ignored.
            UserShopList tag = (UserShopList) v.getTag();
            if (tag != null) {
                AnalyticsUtil.trackEvent("ryy584");
                GuguWebActivity.open(new ContextProxy(v.getContext()), tag.jumpUrl);
            }
        }
    }

    /**
     * Binds one shop item cell: a square cover, the name, and a price whose icon and colour follow
     * the currency.
     */
    private static class ShopAdapterItem extends AdapterItem<UserShopItem> {
        /**
         * One third of the screen width in dp; for example, a 360 dp wide screen gives 120. It is
         * passed as both width and height, so covers are requested square.
         */
        private static final int ITEM_WIDTH_DP = DisplayUtils.getWidthDp() / 3;

        @Override
        protected int getLayoutResId(@NonNull UserShopItem data) {
            return R.layout.item_another_home_shoplist_shop;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull UserShopItem data, int position) {
            holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(data.titleImageUrl, ITEM_WIDTH_DP, ITEM_WIDTH_DP));
            holder.setText(R.id.tv_title, data.name);
            // Gems select the diamond icon and one colour, and every other priceType selects the
            // coin icon and the other colour. Both lines test the same condition, so the icon and
            // the price colour always match.
            holder.setImageResource(R.id.iv_price_type, data.priceType == CurrencyType.Gems ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24);
            holder.setTextColor(R.id.tv_price, ResourcesUtils.getColor(data.priceType == CurrencyType.Gems ? R.color.color_4ea5ff : R.color.color_ffc71c));
            holder.setText(R.id.tv_price, String.valueOf(data.price));
        }
    }
}
