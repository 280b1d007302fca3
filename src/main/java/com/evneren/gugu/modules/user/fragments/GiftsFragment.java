/*
 * Shows one page of gifts in a four-column grid, loads it lazily from the gift repository, and
 * lets the user pick one. onCreateView sets isPrepare and calls lazyLoad. initData fetches only
 * when isPrepare and isVisible are both true and no list is cached. The cursor for the request is
 * a gift id kept in Settings, updated to the last item of each loaded page. Picking a gift stores
 * its id in Settings and posts a GivingGiftEvent; every started GiftsFragment, the sender
 * included, receives it on the main thread and re-marks its selected item, so the border moves
 * consistently across pages.
 */
package com.evneren.gugu.modules.user.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.event.GivingGiftEvent;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftsFragment extends BaseFragment {

    private boolean isPrepare;
    private RecyclerView recyclerView;
    private List<GiftItem> mDatas;
    private TextView tvGiftMessage;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_page, container, false);
        tvGiftMessage = (TextView) view.findViewById(R.id.tv_gift_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.girdView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Spacing is 12dp plus a value derived from screen width: width / 26.5 * 1.5 truncated,
        // e.g. 1080 px gives 1080 / 26.5 * 1.5 = 61.1, so 61.
        final SpaceItemDecoration decoration = new SpaceItemDecoration(true, DisplayUtils.dp2px(12.0F), (int) (DisplayUtils.getWidthPixels() / (float) 26.5 * 1.5f));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        isPrepare = true;
        // Called right after preparing so a page that is already visible loads at once; if it is
        // not visible, lazyLoad returns without loading.
        lazyLoad();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so selection events posted while this
        // fragment is stopped do not update its borders.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (!isPrepare || !isVisible) {
            return;
        }
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyListEvent(GivingGiftEvent event) {
        // Before the first successful load there is no list or adapter, and the event is ignored.
        if (mDatas != null && giftsAdapter != null) {
            sortSelectGiftData();
            giftsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets _isSelect true for items whose id equals the stored selected id and false for all
     * others, so the previously chosen gift loses its highlight.
     */
    private void sortSelectGiftData(){
        String selectedGiftId = Settings.getSelectGiftId();
        for (int i = 0; i < this.mDatas.size(); i++) {
            this.mDatas.get(i)._isSelect = (TextUtils.equals(selectedGiftId, this.mDatas.get(i).id));
        }
    }
    private void initData() {
        // A cached, non-empty list is reattached to the current RecyclerView instead of being
        // fetched again, e.g. when the view is recreated.
        if (mDatas != null && mDatas.size() > 0) {
            recyclerView.setAdapter(giftsAdapter);
            return;
        }
        // The gift_page argument 0 requests from "0". Any other index, or no arguments at all,
        // continues from the last id saved by a previous load.
        String id = "0";
        if (getArguments() != null) {
            int indexInt = getArguments().getInt("gift_page");
            if (indexInt == 0) {
                id = "0";
            } else {
                id = Settings.getLastGiftId();
            }
        } else {
            id = Settings.getLastGiftId();
        }
        // Results are delivered on the main thread, and the subscription ends at the fragment's
        // DESTROY event.
        RepositoryProvider
                .providerGift()
                .getGiftList(id, null)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    GiftsFragment.this.mDatas = response.list;
                    // A null or empty response leaves no adapter set, so the grid stays empty.
                    if (GiftsFragment.this.mDatas != null && GiftsFragment.this.mDatas.size() > 0) {
                        // Saving the last item's id makes it the cursor for the next page that
                        // loads with a nonzero index.
                        String lastGiftSaveId = GiftsFragment.this.mDatas.get(GiftsFragment.this.mDatas.size() - 1).id;
                        Settings.setLastGiftId(lastGiftSaveId);
                        // A new adapter is built on each successful load; selection flags are
                        // computed before addAll so the first bind already shows the right border.
                        giftsAdapter = new GiftsAdapter(getActivity());
                        recyclerView.setAdapter(giftsAdapter);
                        sortSelectGiftData();
                        giftsAdapter.addAll(GiftsFragment.this.mDatas);
                    }
                });

    }

    private GiftsAdapter giftsAdapter;

    /**
     * Inner, non-static class: it uses the fragment's getActivity and routes clicks to the
     * fragment's selectGift.
     */
    public class GiftsAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, GiftItem> {
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_gift_item, parent, false);
            return new GiftsHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderR, int position) {
            GiftsHolder holder = (GiftsHolder) holderR;
            GiftItem item = getList().get(position);
            // The item is kept in the tag so the click listener, set once per holder, acts on
            // whichever item the recycled view currently shows.
            holder.itemView.setTag(item);
            GenericDraweeHierarchy hierarchy = holder.sdvIcon.getHierarchy();
            // The border is only recoloured when the view's hierarchy already has rounding params:
            // color_fc6970 when selected, color_f2f2f2 otherwise.
            if (hierarchy != null) {
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if (roundingParams != null) {
                    if (item._isSelect) {
                        roundingParams.setBorderColor(ResourcesUtils.getColor(R.color.color_fc6970));
                    } else {
                        roundingParams.setBorderColor(ResourcesUtils.getColor(R.color.color_f2f2f2));
                    }
                    hierarchy.setRoundingParams(roundingParams);
                }
                holder.sdvIcon.setHierarchy(hierarchy);
            }
            // The image URL is passed through QiniuUtil with 75 by 75 as crop arguments.
            holder.sdvIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(item.imgUrl, 75, 75));
            // The label is the title, a line break, a diamond icon for Gems or a coin icon for
            // Coins (no icon for other types), then the price in grey #666666.
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.appendStr(item.title).appendNewLine();
            if (item.currencyType == CurrencyType.Gems) {
                builder.appendDrawable(R.drawable.icon_diamond_24).appendSpace();
            } else if (item.currencyType == CurrencyType.Coins) {
                builder.appendDrawable(R.drawable.icon_coin_24).appendSpace();
            }
            builder.appendColorStr("#666666", String.valueOf(item.price));
            holder.nameAndPrice.setText(builder.build());
        }


        class GiftsHolder extends RecyclerView.ViewHolder {
            View itemView;
            View selectBg;
            SimpleDraweeView sdvIcon;
            TextView nameAndPrice;

            GiftsHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                selectBg = itemView.findViewById(R.id.select_bg);
                sdvIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                nameAndPrice = (TextView) itemView.findViewById(R.id.name_and_price);
                itemView.setOnClickListener(view -> {
                    GiftItem item1 = (GiftItem) view.getTag();
                    selectGift(item1);
                });
            }

        }

        GiftsAdapter(Context context) {
            super(context);
        }
    }

    /**
     * The stored id drives the highlight: the posted event makes each subscribed page, this one
     * included, re-run sortSelectGiftData and refresh.
     */
    private void selectGift(GiftItem item) {
        Settings.setSelectGiftId(item.id);
        EventBus.getDefault().post(new GivingGiftEvent(item));
        if (tvGiftMessage != null ) {
            if (!TextUtils.isEmpty(item.message)) {
                tvGiftMessage.setText(item.message);
                tvGiftMessage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the message's space in the layout, so the grid
                // does not shift between gifts with and without a message.
                tvGiftMessage.setVisibility(View.INVISIBLE);
            }
        }

    }
}
