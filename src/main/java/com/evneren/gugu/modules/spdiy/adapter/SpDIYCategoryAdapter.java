/*
 * Builds the character editor's bottom menu as a RecyclerView list. The list holds six fixed
 * entries made at construction (a shop entry at index 0, then five category entries), plus an
 * optional ad entry that updateInfo appends at the end. getItemViewType picks a holder kind from
 * each item's type: 0 gives the shop holder, -1 the ad holder, and anything else the category
 * holder. Tapping a category moves the selection to it and passes a category number, together with
 * the sex stored by setSex, to the presenter. The ad holder counts down once a second against
 * mAdDueTimestamp and drops the ad entry when that time is reached.
 */
package com.evneren.gugu.modules.spdiy.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.CreateNextGuidePage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.OneKeyBuyEnvelope;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.NewTag;
import com.evneren.gugu.modules.spdiy.models.SpDIYPartItem;
import com.evneren.gugu.modules.spdiy.presenter.ISpDIYMenuPresenter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SpDIYCategoryAdapter extends RecyclerView.Adapter<SpDIYCategoryAdapter.SpDIYMenuHolder> {
    /**
     * Category number from the last mapped category tap, and 0 until the first one.
     */
    private int mCategory;
    /**
     * Stored by setSex; it is sent with the new-tag request, passed to the presenter on category
     * taps, and given as a string to the clothing store.
     */
    private int mSex;
    private ISpDIYMenuPresenter mISpDIYMenuPresenter;
    /**
     * Parallel to BOTTOM_MENU_TITLE: index i of both arrays gives entry i's icon and title, and
     * setListData stores i as the item type, which makes index 0 the shop entry.
     */
    private final int[] BOTTOM_MENU_DRAWABLE = new int[] {R.drawable.spdiy_shop, R.drawable.spdiy_clothes,
            R.drawable.spdiy_hair, R.drawable.spdiy_face, R.drawable.spdiy_outline, R.drawable.spdiy_suit};
    private final int[] BOTTOM_MENU_TITLE = new int[] {R.string.spdiy_menu_shop, R.string.spdiy_menu_clothes,
            R.string.spdiy_menu_hair, R.string.spdiy_menu_face, R.string.spdiy_menu_outline, R.string.spdiy_menu_suit};
    private List<SpDIYPartItem> mListData;

    /**
     * View type codes returned by getItemViewType; they are separate from the item type values (0,
     * -1, others) they are chosen from.
     */
    private final int TYPE_SHOP = 1;
    private final int TYPE_OTHER = 2;
    private final int TYPE_AD = 3;

    /**
     * Offer shown by the ad holder; only updateInfo sets it, and only for info with a non-empty
     * image URL.
     */
    @Nullable
    private OneKeyBuyEnvelope.Info mOneKeyBuyInfo;
    /**
     * Wall-clock time in milliseconds at which the offer ends; the ad countdown reads it.
     */
    private long mAdDueTimestamp;

    /**
     * Selects the smaller size preset in every holder's setData; it is read at bind time, and the
     * setter does not notify the adapter.
     */
    private boolean useMinSizeIcon = false;

    @Nullable
    private View.OnClickListener adClickListener;

    public SpDIYCategoryAdapter(View.OnClickListener adClickListener) {
        this.mListData = new ArrayList<>();
        setListData();
        this.adClickListener = adClickListener;
    }

    public void setSpDIYMenuPresenter(ISpDIYMenuPresenter ISpDIYMenuPresenter) {
        this.mISpDIYMenuPresenter = ISpDIYMenuPresenter;
    }

    public void setUseMinSizeIcon(boolean useMinSizeIcon) {
        this.useMinSizeIcon = useMinSizeIcon;
    }

    /**
     * Index 1 (clothes) starts selected; indexes 0 and 5 have their new tag set off here, while
     * indexes 1 to 4 get theirs from the setSex response.
     */
    private void setListData() {
        for (int i = 0; i < BOTTOM_MENU_DRAWABLE.length; i++) {
            SpDIYPartItem item = new SpDIYPartItem();
            item.setName(BOTTOM_MENU_TITLE[i]);
            item.setResId(BOTTOM_MENU_DRAWABLE[i]);
            item.setType(i);
            switch (i) {
                case 0:
                    item.setNewTag(false);
                    break;
                case 1:
                    item.setSelect(true);
                    break;
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                    item.setNewTag(false);
                    break;
            }
            mListData.add(item);
        }
    }

    /**
     * Removes any current ad entry (type -1), then appends one new ad entry at the end if the info
     * has an image URL. It does not notify the adapter; the countdown callback calls
     * notifyDataSetChanged itself after calling this.
     */
    public void updateInfo(@Nullable OneKeyBuyEnvelope.Info info) {
        //清除原有数据
        if (mListData != null) {
            for (SpDIYPartItem partItem : mListData) {
                if (partItem.getType() == -1) {
                    // Breaking right after the remove stops the for-each loop from advancing its
                    // iterator over a list that has just changed; since each call removes before
                    // it adds, at most one ad entry exists.
                    mListData.remove(partItem);
                    break;
                }
            }
        }
        //新添加的数据
        if (info == null || TextUtils.isEmpty(info.imageUrl) || mListData == null) {
            return;
        }
        mOneKeyBuyInfo = info;
        // remainingTime is counted in seconds, and the long literal keeps the multiplication in
        // long arithmetic.
        mAdDueTimestamp = System.currentTimeMillis() + info.remainingTime * 1000L;
        final SpDIYPartItem partItem = new SpDIYPartItem();
        partItem.setType(-1);
        mListData.add(partItem);
    }


    /**
     * Stores the sex, then asks the server which menus have new content. A success sets the tags
     * of positions 1 to 4 (cloth, hair, phiz, face) and redraws; a failure leaves the tags
     * unchanged. These fixed positions hold because the ad entry is only ever appended after them.
     */
    public void setSex(int sex) {
        this.mSex = sex;
        SpCharacterApi.getSpCharacterMenuNewTag(sex, new SingleTypeCallback<NewTag>(null) {
            @Override
            public void onSuccess(NewTag data) {
                mListData.get(1).setNewTag(data.getCloth() == 1);
                mListData.get(2).setNewTag(data.getHair() == 1);
                mListData.get(3).setNewTag(data.getPhiz() == 1);
                mListData.get(4).setNewTag(data.getFace() == 1);
                notifyDataSetChanged();
            }

            @Override
            public void onFail(@Nullable String message) {
            }
        });
    }


    @Override public int getItemCount() {
        return mListData.size();
    }

    /**
     * Type 0 is the shop entry and -1 is the ad entry; every other type is a category entry.
     */
    @Override public int getItemViewType(int position) {
        final SpDIYPartItem item = mListData.get(position);
        if (item.getType() == 0) {
            return TYPE_SHOP;
        } else if (item.getType() == -1) {
            return TYPE_AD;
        } else {
            return TYPE_OTHER;
        }
    }

    @NonNull
    @Override public SpDIYMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SHOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spdiy_menu_shop, parent, false);
            return new SpDIYMenuHolder(view);
        } else if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spdiy_menu_ad, parent, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_spdiy_menu_item, parent, false);
            return new SpDIYPartItemViewHolder(view);
        }
    }

    /**
     * AdHolder's setData takes the stored offer rather than the list item; that is an overload, so
     * the instanceof check is what routes it there.
     */
    @Override public void onBindViewHolder(@NonNull SpDIYMenuHolder holder, int position) {
        final SpDIYPartItem item = mListData.get(position);
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).setData(mOneKeyBuyInfo);
        } else {
            holder.setData(item);
        }
    }


    /**
     * Base holder, used as-is for the shop entry. Its onClick holds the shop behavior, which the
     * other two holders override.
     */
    class SpDIYMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 所有holder的约束布局
        ViewGroup container;

        //是否有新内容 icon
        ImageView mImageViewNew;

        @Nullable
        private ImageView imageViewIcon;
        @Nullable
        private TextView tvName;

        public SpDIYMenuHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            mImageViewNew = itemView.findViewById(R.id.imageViewNew);
            // These two views may be missing from an inflated layout, so they are nullable and
            // setData checks them before use.
            imageViewIcon = itemView.findViewById(R.id.imageViewIcon);
            tvName = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        /**
         * A user who is not logged in goes to the welcome screen and nothing else happens.
         * Otherwise it logs the event, posts the guide update event and opens the clothing store
         * with mSex as a string.
         */
        @Override public void onClick(View v) {
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(itemView.getContext(), false);
                return;
            }
            AnalyticsUtil.trackEvent("ryy509");
            EventBus.getDefault().post(CreateNextGuidePage.OperationEvent.HasUpdate);
            ClothingStoreActivity.openByFromType(new ContextProxy(itemView.getContext()),
                    String.valueOf(mSex), 0, 2);
        }

        /**
         * Writes one of two dp size presets into the existing layout params. The new badge follows
         * the item's new tag.
         */
        void setData(SpDIYPartItem item) {
            if (useMinSizeIcon) {
                container.getLayoutParams().width = DisplayUtils.dp2px(50);
                container.getLayoutParams().height = DisplayUtils.dp2px(60);
                if (imageViewIcon != null) {
                    imageViewIcon.getLayoutParams().width = DisplayUtils.dp2px(43.6619f);
                    imageViewIcon.getLayoutParams().height = DisplayUtils.dp2px(37.9859f);
                }
                if (tvName != null) {
                    tvName.setTextSize(9);
                }
            } else {
                container.getLayoutParams().width = DisplayUtils.dp2px(62);
                container.getLayoutParams().height = DisplayUtils.dp2px(71);
                if (imageViewIcon != null) {
                    imageViewIcon.getLayoutParams().width = DisplayUtils.dp2px(50);
                    imageViewIcon.getLayoutParams().height = DisplayUtils.dp2px(43.5f);
                }
                if (tvName != null) {
                    tvName.setTextSize(12);
                }
            }
            mImageViewNew.setVisibility(item.isNewTag() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holder for the five category entries. setData calls the base version first and then
     * overwrites the container size with its own presets (50×50 or 62×61 dp), so these values win.
     */
    private class SpDIYPartItemViewHolder extends SpDIYMenuHolder {
        TextView mTextViewName;
        ImageView mImageViewIcon;

        public SpDIYPartItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            mTextViewName = itemView.findViewById(R.id.textViewName);
            mImageViewIcon = itemView.findViewById(R.id.imageViewIcon);
        }

        @Override void setData(SpDIYPartItem item) {
            super.setData(item);
            if (useMinSizeIcon) {
                container.getLayoutParams().width = DisplayUtils.dp2px(50);
                container.getLayoutParams().height = DisplayUtils.dp2px(50);
                mImageViewIcon.getLayoutParams().width = DisplayUtils.dp2px(32);
                mImageViewIcon.getLayoutParams().height = DisplayUtils.dp2px(32);
                mTextViewName.setTextSize(10);
            } else {
                container.getLayoutParams().width = DisplayUtils.dp2px(62);
                container.getLayoutParams().height = DisplayUtils.dp2px(61);
                mImageViewIcon.getLayoutParams().width = DisplayUtils.dp2px(35);
                mImageViewIcon.getLayoutParams().height = DisplayUtils.dp2px(35);
                mTextViewName.setTextSize(12);
            }
            itemView.setSelected(item.isSelect());
            mTextViewName.setSelected(item.isSelect());
            mTextViewName.setText(ResourcesUtils.getString(item.getName()));
            mImageViewIcon.setImageResource(item.getResId());
            // A selected entry hides its new badge even when its new tag is set.
            if (item.isSelect()) {
                mImageViewNew.setVisibility(View.GONE);
            }
        }

        /**
         * Maps the tapped position to a category number, so tapping hair (position 2) sends 1. It
         * then selects only the tapped position, tells the presenter, clears that entry's new tag
         * and redraws. Any exception is only logged.
         */
        public void onClick(View v) {
            try {
                int position = getLayoutPosition();
                // 菜单位置映射到分类编号
                switch (position) {
                    case 1:
                        mCategory = 4;
                        break;
                    case 2:
                        mCategory = 1;
                        break;
                    case 3:
                        mCategory = 3;
                        break;
                    case 4:
                        mCategory = 2;
                        break;
                    case 5:
                        mCategory = 5;
                        break;
                    default:
                        break;
                }
                // Zero means no mapped tap has happened yet, and then nothing changes.
                if (mCategory != 0) {
                    for (int i = 0; i < mListData.size(); i++) {
                        mListData.get(i).setSelect(position == i);
                    }
                    mISpDIYMenuPresenter.onCategoryItemClick(mCategory, mSex);
                    mListData.get(position).setNewTag(false);
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Holder for the trailing offer entry; it owns the per-second countdown subscription.
     */
    class AdHolder extends SpDIYMenuHolder {
        SimpleDraweeView adImage;
        TextView tvTimer;
        private Disposable disposableTimer;

        public AdHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.sdv_image);
            tvTimer = itemView.findViewById(R.id.tv_timer);
        }

        /**
         * Hides both views and disposes of any earlier countdown first, so a rebound or recycled
         * holder never runs two timers. A null info leaves the entry blank.
         */
        void setData(@Nullable OneKeyBuyEnvelope.Info info) {
            if (useMinSizeIcon) {
                adImage.getLayoutParams().width = DisplayUtils.dp2px(50);
                adImage.getLayoutParams().height = DisplayUtils.dp2px(55.645f);
                tvTimer.setTextSize(8);
            } else {
                adImage.getLayoutParams().width = DisplayUtils.dp2px(62);
                adImage.getLayoutParams().height = DisplayUtils.dp2px(69);
                tvTimer.setTextSize(10);
            }
            tvTimer.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);

            if (disposableTimer != null && !disposableTimer.isDisposed()) {
                disposableTimer.dispose();
            }
            if (info == null) {
                return;
            }
            // remainingTime is in seconds and is counted from when updateInfo stored the info. For
            // example, a remainingTime of 90 gives a due time of then + 90000 ms, and each rebind
            // keeps that same due time.
            final long dueTimestamp = mAdDueTimestamp;
            final String imageUrl = info.imageUrl;
            adImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imageUrl)) {
                adImage.setImageURI(QiniuUtil.fixQiniuServerUrl(imageUrl, 62, 62));
            } else {
                // The bundled drawable is used for an empty URL, though updateInfo only stores
                // info whose URL is non-empty.
                adImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_yjqg_ad));
            }

            // Emits at once and then every second, is tied to tvTimer's lifecycle through RxUtil,
            // and delivers on the main thread so the callback can touch views.
            disposableTimer = Observable
                    .interval(0, 1, TimeUnit.SECONDS)
                    .compose(RxUtil.bindToLifecycle(tvTimer))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override public void accept(Long aLong) throws Exception {
                            // Integer division drops partial seconds, so 1999 ms left gives 1.
                            long timing = (dueTimestamp - System.currentTimeMillis()) / 1000;
                            if (timing <= 0) {
                                // Once time runs out, updateInfo(null) removes the ad entry and
                                // returns at its null check, and the notify call redraws the list
                                // without it.
                                updateInfo(null);
                                notifyDataSetChanged();
                            } else if (timing > 259200) { //超过三天的事件不展示
                                tvTimer.setVisibility(View.GONE);
                            } else {
                                // Example: timing 3725 gives minutes 62, so h 1, m 2 and s 5,
                                // shown as 01:02:05.
                                long minutes = timing / 60;
                                long h = minutes / 60;
                                long m = minutes % 60;
                                long s = timing % 60;
                                tvTimer.setVisibility(View.VISIBLE);
                                tvTimer.setText(formatTimeText(h) + ":" + formatTimeText(m) + ":" + formatTimeText(s));
                            }
                        }
                    });
        }

        /**
         * Pads values under 10 with a leading zero; values of 10 or more are unchanged, so 5
         * becomes 05 and 71 stays 71.
         */
        private String formatTimeText(long time) {
            if (time < 10) {
                return "0" + time;
            } else {
                return String.valueOf(time);
            }
        }

        /**
         * Replaces the shop behavior with no login check: it logs the event and forwards the click
         * only when a listener was passed in.
         */
        public void onClick(View v) {
            AnalyticsUtil.trackEvent("ryy510");
            if (adClickListener != null) {
                adClickListener.onClick(v);
            }
        }
    }

}
