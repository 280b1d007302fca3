/*
 * One page of the gift picker: it shows the gifts from its arguments in a four-column grid and
 * tracks which one is selected on this page. Selection is shared across pages through EventBus.
 * Picking a gift, or the default pick of the first gift, posts a GiftSelectEvent, and any
 * registered page whose list lacks that gift drops its own highlight. The selected cell gets a
 * highlight background and a pulsing scale animation, kept in one AnimatorSet so only one cell per
 * page pulses. The fragment is registered from onCreateView until onDestroyView.
 */
package com.evneren.gugu.module.live.audience.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.gift.GiftItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GiftPageFragment extends BaseFragment {

    private static final String ARG_GIFT_LIST = "arg_gift_list";
    private static final String ARG_HAS_SELECTED = "arg_has_selected";

    /**
     * Both values go into the arguments Bundle so they survive fragment re-creation; the flag
     * decides whether this page picks its first gift when created.
     */
    public static GiftPageFragment newInstance(ArrayList<GiftItem> data, boolean hasSelected) {
        GiftPageFragment fragment = new GiftPageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_GIFT_LIST, data);
        bundle.putBoolean(ARG_HAS_SELECTED, hasSelected);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MyAdapter mAdapter;
    private AnimatorSet mSelectAnim;

    public GiftPageFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the list from the arguments on each call; with no arguments it returns an immutable
     * empty list, so callers must not add to it.
     */
    public List<GiftItem> getGiftList() {
        if (getArguments() != null) {
            return getArguments().getParcelableArrayList(ARG_GIFT_LIST);
        }
        return Collections.emptyList();
    }

    public boolean hasDefaultSelected() {
        if (getArguments() != null) {
            return getArguments().getBoolean(ARG_HAS_SELECTED);
        }
        return false;
    }

    /**
     * Gift highlighted on this page, or null when the selection is on another page. It is compared
     * with equals, so two equal GiftItem objects count as the same gift.
     */
    @Nullable
    private GiftItem selectGift = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here, before onActivityCreated posts the default selection, means this page
        // also gets its own event; onSelectEvent ignores it because the gift is in this page's
        // list.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_live_gift_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view == null) { return; }
        RecyclerView rv = view.findViewById(R.id.gift_list);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(new SpaceItemDecoration(false,
                DisplayUtils.dp2px(6), DisplayUtils.dp2px(10)));

        // 选中第一个礼物，并通知
        if (hasDefaultSelected()) {
            // The selection is set before the adapter exists, so the first bind already draws the
            // first cell highlighted and pulsing; an empty list leaves it null and posts nothing.
            selectGift = getGiftList().isEmpty() ? null : getGiftList().get(0);
            notifyGiftSelectEvent(selectGift);
        }

        mAdapter = new MyAdapter(getGiftList());
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering and cancelling the endless animation here stops later events and frames
        // from reaching the destroyed views.
        EventBus.getDefault().unregister(this);
        if (mSelectAnim != null) {
            mSelectAnim.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Example: a tap on a gift on page 2 while page 1 still holds its first gift makes page 1 find
     * its old gift at index 0, clear selectGift and stop the pulse. It then rebinds that cell,
     * which restores the transparent background and scale 1.
     */
    @Subscribe
    public void onSelectEvent(GiftSelectEvent event) {
        GiftItem item = event.item;
        if (item == null) { return; }
        List<GiftItem> giftList = getGiftList();
        // 当前选中的是本页次的列表则忽略
        if (giftList.contains(item)) { return; }
        // 不是当前页次的列表，取消当前页次的选中
        if (selectGift != null) {
            int oid = giftList.indexOf(selectGift);
            if (oid != -1) {
                selectGift = null;
                if (mSelectAnim != null) {
                    mSelectAnim.cancel();
                }
                mAdapter.notifyItemChanged(oid);
            }
        }
    }

    private void notifyGiftSelectEvent(GiftItem item) {
        if (item == null) { return;}
        EventBus.getDefault().post(new GiftSelectEvent(item));
    }

    /**
     * Each start replaces the shared AnimatorSet, so any earlier pulse stops. The target scales
     * from 1 to 1.1 over 700 ms and back, repeating until cancelled, so one full pulse takes 1400
     * ms.
     */
    private void startSelectAnimation(View target) {
        if (mSelectAnim != null && mSelectAnim.isRunning()) {
            mSelectAnim.cancel();
        }
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1, 1.1f);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXAnim.setDuration(700);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1, 1.1f);
        scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnim.setDuration(700);
        mSelectAnim = new AnimatorSet();
        mSelectAnim.playTogether(scaleXAnim, scaleYAnim);
        mSelectAnim.start();
    }

    /**
     * Positions in this adapter match indexes in getGiftList, which is what indexOf relies on when
     * the old selection's cell is rebound.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final List<GiftItem> giftItems;

        MyAdapter(List<GiftItem> giftItems) {
            this.giftItems = giftItems;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_gift, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bindData(giftItems.get(position));
        }

        @Override
        public int getItemCount() {
            return giftItems.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private View giftBorder;
        private ImageView giftImage;
        private ImageView giftTag;
        private TextView giftName;
        private TextView giftValue;
        ViewHolder(View itemView) {
            super(itemView);
            giftBorder = itemView.findViewById(R.id.gift_border);
            giftImage = itemView.findViewById(R.id.gift_image);
            giftTag = itemView.findViewById(R.id.gift_type);
            giftName = itemView.findViewById(R.id.gift_name);
            giftValue = itemView.findViewById(R.id.gift_value);
        }

        public void bindData(GiftItem item) {
            // The listener is set again on every bind so it captures the item this recycled holder
            // now shows.
            giftBorder.setOnClickListener(v -> {
                // 选择的是同一个礼物时忽略
                if (ObjectsCompat.equals(item, selectGift)) { return; }
                // 取消前一个选中
                if (selectGift != null) {
                    // notifyItemChanged only schedules a rebind. That rebind runs after selectGift
                    // has moved to the new item, so the old cell is drawn unselected with its
                    // scale reset.
                    int oid = getGiftList().indexOf(selectGift);
                    if (oid != -1) {
                        mAdapter.notifyItemChanged(oid);
                    }
                }
                // 开始选中新的礼物，并且开始播放动画
                giftBorder.setBackgroundResource(R.drawable.live_gift_select_bg);
                selectGift = item;
                notifyGiftSelectEvent(item);
                startSelectAnimation(giftImage);
            });
            // 是否是选中的礼物, 开启动画
            boolean isSelected = ObjectsCompat.equals(item, selectGift);
            // Both branches are needed because holders are recycled: a view that pulsed for
            // another gift keeps its background and scale until they are reset here.
            if (isSelected) {
                giftBorder.setBackgroundResource(R.drawable.live_gift_select_bg);
                startSelectAnimation(giftImage);
            } else {
                giftBorder.setBackgroundColor(Color.TRANSPARENT);
                giftImage.setScaleX(1f);
                giftImage.setScaleY(1f);
            }

            GlideApp.with(requireContext())
                    .load(QiniuUtil.fixQiniuServerUrl(item.imgUrl, 80, 80))
                    .into(giftImage);
            // Types 2 and 3 each get their own corner tag image; any other type hides the tag.
            switch (item.type) {
                case 2:
                    giftTag.setVisibility(View.VISIBLE);
                    giftTag.setImageResource(R.drawable.biaoqian_lj);
                    break;
                case 3:
                    giftTag.setVisibility(View.VISIBLE);
                    giftTag.setImageResource(R.drawable.biaoqian_tx);
                    break;
                default:
                    giftTag.setVisibility(View.GONE);
            }

            // This check comes after the type switch so it overrides that tag, and it makes the
            // tag visible even for types that hid it.
            if (item.isFansGiftInt == 1) {
                // 1=臻爱礼物
                giftTag.setVisibility(View.VISIBLE);
                giftTag.setImageResource(R.drawable.pic_fans);
            }

            giftName.setText(item.title);
            // currencyType 1 shows the diamond icon and 2 the coin icon, each with its own text
            // colour; any other value shows no icon and white text.
            if (item.currencyType == 1) {
                giftValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
                giftValue.setTextColor(Color.parseColor("#49adf3"));
            } else if (item.currencyType == 2) {
                giftValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
                giftValue.setTextColor(Color.parseColor("#ffb11b"));
            } else {
                giftValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                giftValue.setTextColor(Color.parseColor("#ffffff"));
            }
            giftValue.setText(String.valueOf(item.price));
        }
    }
}
