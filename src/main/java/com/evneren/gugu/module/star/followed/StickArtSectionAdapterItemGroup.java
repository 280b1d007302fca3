/*
 * Binds a row of one to three art items. getSubType uses the size of data.artItems as the
 * sub-type, and onCreateSubItem creates the holder whose layout has that many slots. Every slot
 * follows the same steps: size the cover to a shared width, load the cover, date and title, route
 * taps to openMovieSingle with the item's id, and show at most one of an unlocked icon, a VIP icon
 * or a lock mask from the item's purchase flags. The width is computed once and kept in a static
 * field, so all holders and slots share it.
 */
package com.evneren.gugu.module.star.followed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class StickArtSectionAdapterItemGroup extends AdapterItemGroup<FollowedUpdateForMenTeamFragment.StickData> {

    /**
     * Implemented by the host; openMovieSingle receives the id of the ArtInfo whose cover was
     * tapped.
     */
    interface Listener {
        void openMovieSingle(@NonNull String id);
    }

    /**
     * The inner holders are non-static classes, so they reach this field through the enclosing
     * instance.
     */
    private @NonNull
    Listener listener;

    /**
     * The screen width minus three dp2px(12) gaps, divided into three columns with integer
     * division. For example, a 1080 px wide screen with dp2px(12) returning 36 gives (1080 - 108)
     * / 3 = 324. Being static, it is fixed when the class initialises and does not follow later
     * changes in screen width.
     */
    private static final int itemWidth = (DisplayUtils.getWidthPixels() - (DisplayUtils.dp2px(12) * 3)) / 3;

    StickArtSectionAdapterItemGroup(@NonNull Listener listener) {
        // Holders are created later by onCreateSubItem, and each one reads this listener through
        // the outer instance.
        this.listener = listener;
    }

    @Override
    protected int getSubType(@NonNull FollowedUpdateForMenTeamFragment.StickData data) {
        // The item count becomes the sub-type that is handed to onCreateSubItem.
        return data.artItems.size();
    }

    @NonNull
    @Override
    protected AdapterItem<FollowedUpdateForMenTeamFragment.StickData> onCreateSubItem(int subType) {
        // Each case number matches the number of slots in that holder's layout, and the holder
        // reads exactly that many items by index from artItems.
        switch (subType) {
            case 1:
                return new OneItemHolder();
            case 2:
                return new TwoItemHolder();
            case 3:
                return new ThreeItemHolder();
            default:
                return null;
        }
    }

    /**
     * Single-slot holder; its layout carries one cover, date, title and the three purchase-state
     * views.
     */
    private class OneItemHolder extends AdapterItem<FollowedUpdateForMenTeamFragment.StickData> {

        @Override
        protected int getLayoutResId(@NonNull FollowedUpdateForMenTeamFragment.StickData data) {
            return R.layout.item_follow_update_movie_art_one_for_men_team;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowedUpdateForMenTeamFragment.StickData data, int position) {
            ImageView coverImage = helper.getView(R.id.sdv_one_cover);
            TextView dateString = helper.getView(R.id.tv_one_date_string);
            TextView title = helper.getView(R.id.tv_one_title);
            View unlockIcon = helper.getView(R.id.iv_one_pay_unlocked);
            View lockMask = helper.getView(R.id.iv_one_pay_mask);
            View vipIcon = helper.getView(R.id.icon_vip_unlocked);

            // With sub-type 1 the list holds one item, so index 0 is the only one read.
            final ArtInfo info = data.artItems.get(0);

            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            // Resizes only when the cover's width differs from itemWidth, so a recycled view that
            // is already sized skips a new layout request. Height is width / 0.691 truncated to
            // int: with itemWidth 324 that is (int) 468.88 = 468.
            if (layoutParams.width != itemWidth) {
                layoutParams.width = itemWidth;
                layoutParams.height = (int) (itemWidth / 0.691);
                coverImage.setLayoutParams(layoutParams);
                // The mask gets a new FrameLayout.LayoutParams copied from the cover's width and
                // height, so it covers the same area as the cover.
                lockMask.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
            }

            // The URL goes to fixQiniuServerUrl with a requested size of 112 by 162; the resizing
            // above sets the view's size separately.
            coverImage.setImageURI(QiniuUtil.fixQiniuServerUrl(info.coverUrl, 112, 162));
            dateString.setText(info.updateTime);
            title.setText(info.title);

            // info is final and captured by the listener, so a tap opens the item bound at that
            // time; a later bind replaces the listener.
            coverImage.setOnClickListener(v -> {
                listener.openMovieSingle(info.id);
            });

            // Items that need no purchase hide all three state views. For paid items, hasBuy is
            // checked before isVipBUy, so an item that is both bought and VIP-unlocked shows the
            // unlocked icon; with neither flag set, the lock mask covers the cover.
            if (info.shouldPurchase()) {
                if (info.hasBuy()) {
                    unlockIcon.setVisibility(View.VISIBLE);
                    lockMask.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.GONE);
                } else if (info.isVipBUy()) {
                    unlockIcon.setVisibility(View.GONE);
                    lockMask.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon.setVisibility(View.GONE);
                    lockMask.setVisibility(View.VISIBLE);
                    vipIcon.setVisibility(View.GONE);
                }
            } else {
                // All three views are set in every branch because the same views are reused across
                // bindings and would otherwise keep a previous item's state.
                unlockIcon.setVisibility(View.GONE);
                lockMask.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Two-slot holder; each slot runs the same steps as the single-slot holder on its own set of
     * views.
     */
    private class TwoItemHolder extends AdapterItem<FollowedUpdateForMenTeamFragment.StickData> {

        @Override
        protected int getLayoutResId(@NonNull FollowedUpdateForMenTeamFragment.StickData data) {
            return R.layout.item_follow_update_movie_art_two_for_men_team;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowedUpdateForMenTeamFragment.StickData data, int position) {
            ImageView coverImage = helper.getView(R.id.sdv_two_cover);
            TextView dateString = helper.getView(R.id.tv_two_date_string);
            TextView title = helper.getView(R.id.tv_two_title);
            View unlockIcon = helper.getView(R.id.iv_two_pay_unlocked1);
            View lockMask = helper.getView(R.id.view_two_pay_mask1);

            ImageView coverImage2 = helper.getView(R.id.sdv_two_image_2);
            TextView dateString2 = helper.getView(R.id.tv_two_date_string_2);
            TextView title2 = helper.getView(R.id.tv_two_title_2);
            View unlockIcon2 = helper.getView(R.id.iv_two_pay_unlocked2);
            View lockMask2 = helper.getView(R.id.view_two_pay_mask2);

            // These views are fetched after both slots' other views; vipIcon belongs to the first
            // slot and vipIcon2 to the second.
            View vipIcon = helper.getView(R.id.icon_vip_unlocked1);
            View vipIcon2 = helper.getView(R.id.icon_vip_unlocked2);

            //1
            final ArtInfo info = data.artItems.get(0);

            // Each slot checks and sizes its own cover independently, since the two covers carry
            // separate layout params.
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            if (layoutParams.width != itemWidth) {
                layoutParams.width = itemWidth;
                layoutParams.height = (int) (itemWidth / 0.691);
                coverImage.setLayoutParams(layoutParams);
                lockMask.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
            }

            coverImage.setImageURI(QiniuUtil.fixQiniuServerUrl(info.coverUrl, 112, 162));
            dateString.setText(info.updateTime);
            title.setText(info.title);

            coverImage.setOnClickListener(v -> {
                listener.openMovieSingle(info.id);
            });

            if (info.shouldPurchase()) {
                if (info.hasBuy()) {
                    unlockIcon.setVisibility(View.VISIBLE);
                    lockMask.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.GONE);
                } else if (info.isVipBUy()) {
                    unlockIcon.setVisibility(View.GONE);
                    lockMask.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon.setVisibility(View.GONE);
                    lockMask.setVisibility(View.VISIBLE);
                    vipIcon.setVisibility(View.GONE);
                }
            } else {
                unlockIcon.setVisibility(View.GONE);
                lockMask.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
            }

            //2
            final ArtInfo info1 = data.artItems.get(1);

            // The second cover is sized separately from the first, and lockMask2 takes a copy of
            // its params.
            ViewGroup.LayoutParams layoutParams1 = coverImage2.getLayoutParams();
            if (layoutParams1.width != itemWidth) {
                layoutParams1.width = itemWidth;
                layoutParams1.height = (int) (itemWidth / 0.691);
                coverImage2.setLayoutParams(layoutParams1);
                lockMask2.setLayoutParams(new FrameLayout.LayoutParams(layoutParams1));
            }

            coverImage2.setImageURI(QiniuUtil.fixQiniuServerUrl(info1.coverUrl, 112, 162));
            dateString2.setText(info1.updateTime);
            title2.setText(info1.title);

            // info1 is its own final local, so the second cover's listener captures the second
            // item rather than the first.
            coverImage2.setOnClickListener(v -> {
                listener.openMovieSingle(info1.id);
            });

            // The purchase-state rules from the first slot are applied to the second slot's
            // unlocked icon, mask and VIP icon.
            if (info1.shouldPurchase()) {
                if (info1.hasBuy()) {
                    unlockIcon2.setVisibility(View.VISIBLE);
                    lockMask2.setVisibility(View.GONE);
                    vipIcon2.setVisibility(View.GONE);
                } else if (info1.isVipBUy()) {
                    unlockIcon2.setVisibility(View.GONE);
                    lockMask2.setVisibility(View.GONE);
                    vipIcon2.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon2.setVisibility(View.GONE);
                    lockMask2.setVisibility(View.VISIBLE);
                    vipIcon2.setVisibility(View.GONE);
                }
            } else {
                unlockIcon2.setVisibility(View.GONE);
                lockMask2.setVisibility(View.GONE);
                vipIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Three-slot holder; it reads indices 0, 1 and 2 of artItems, one for each slot.
     */
    private class ThreeItemHolder extends AdapterItem<FollowedUpdateForMenTeamFragment.StickData> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowedUpdateForMenTeamFragment.StickData data, int position) {
            ImageView coverImage = helper.getView(R.id.image);
            TextView dateString = helper.getView(R.id.date_string);
            TextView title = helper.getView(R.id.title);

            // Cover, date and title views are numbered from zero (image, image_1, image_2), while
            // the state views below are numbered from one. Slot n therefore pairs the (n-1)th
            // cover with unlockIcon n, payMask n and vipIcon n.
            ImageView coverImage1 = helper.getView(R.id.image_1);
            TextView dateString1 = helper.getView(R.id.date_string_1);
            TextView title1 = helper.getView(R.id.title_1);
            ImageView coverImage2 = helper.getView(R.id.image_2);
            TextView dateString2 = helper.getView(R.id.date_string_2);
            TextView title2 = helper.getView(R.id.title_2);

            View unlockIcon1 = helper.getView(R.id.icon_pay_unlocked1);
            View unlockIcon2 = helper.getView(R.id.icon_pay_unlocked2);
            View unlockIcon3 = helper.getView(R.id.icon_pay_unlocked3);
            View payMask1 = helper.getView(R.id.icon_pay_mask1);
            View payMask2 = helper.getView(R.id.icon_pay_mask2);
            View payMask3 = helper.getView(R.id.icon_pay_mask3);
            View vipIcon1 = helper.getView(R.id.icon_vip_unlocked1);
            View vipIcon2 = helper.getView(R.id.icon_vip_unlocked2);
            View vipIcon3 = helper.getView(R.id.icon_vip_unlocked3);

            //1
            final ArtInfo info = data.artItems.get(0);

            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            if (layoutParams.width != itemWidth) {
                layoutParams.width = itemWidth;
                layoutParams.height = (int) (itemWidth / 0.691);
                coverImage.setLayoutParams(layoutParams);
                // payMask1 takes the first cover's size; masks follow the slot numbering, not the
                // cover ids.
                payMask1.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
            }

            coverImage.setImageURI(QiniuUtil.fixQiniuServerUrl(info.coverUrl, 112, 162));
            dateString.setText(info.updateTime);
            title.setText(info.title);

            coverImage.setOnClickListener(v -> {
                listener.openMovieSingle(info.id);
            });

            if (info.shouldPurchase()) {
                if (info.hasBuy()) {
                    unlockIcon1.setVisibility(View.VISIBLE);
                    payMask1.setVisibility(View.GONE);
                    vipIcon1.setVisibility(View.GONE);
                } else if (info.isVipBUy()) {
                    unlockIcon1.setVisibility(View.GONE);
                    payMask1.setVisibility(View.GONE);
                    vipIcon1.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon1.setVisibility(View.GONE);
                    payMask1.setVisibility(View.VISIBLE);
                    vipIcon1.setVisibility(View.GONE);
                }
            } else {
                unlockIcon1.setVisibility(View.GONE);
                payMask1.setVisibility(View.GONE);
                vipIcon1.setVisibility(View.GONE);
            }

            //2
            ArtInfo info1 = data.artItems.get(1);

            ViewGroup.LayoutParams layoutParams1 = coverImage1.getLayoutParams();
            if (layoutParams1.width != itemWidth) {
                layoutParams1.width = itemWidth;
                layoutParams1.height = (int) (itemWidth / 0.691);
                coverImage1.setLayoutParams(layoutParams1);
                // The second cover, coverImage1, passes its size to payMask2.
                payMask2.setLayoutParams(new FrameLayout.LayoutParams(layoutParams1));
            }

            coverImage1.setImageURI(QiniuUtil.fixQiniuServerUrl(info1.coverUrl, 112, 162));
            dateString1.setText(info1.updateTime);
            title1.setText(info1.title);

            // info1 and info2 are effectively final locals, so each lambda captures its own slot's
            // item.
            coverImage1.setOnClickListener(v -> {
                listener.openMovieSingle(info1.id);
            });

            // The second slot's flags drive unlockIcon2, payMask2 and vipIcon2.
            if (info1.shouldPurchase()) {
                if (info1.hasBuy()) {
                    unlockIcon2.setVisibility(View.VISIBLE);
                    payMask2.setVisibility(View.GONE);
                    vipIcon2.setVisibility(View.GONE);
                } else if (info1.isVipBUy()) {
                    unlockIcon2.setVisibility(View.GONE);
                    payMask2.setVisibility(View.GONE);
                    vipIcon2.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon2.setVisibility(View.GONE);
                    payMask2.setVisibility(View.VISIBLE);
                    vipIcon2.setVisibility(View.GONE);
                }
            } else {
                unlockIcon2.setVisibility(View.GONE);
                payMask2.setVisibility(View.GONE);
                vipIcon2.setVisibility(View.GONE);
            }

            //3
            ArtInfo info2 = data.artItems.get(2);

            ViewGroup.LayoutParams layoutParams2 = coverImage2.getLayoutParams();
            if (layoutParams2.width != itemWidth) {
                layoutParams2.width = itemWidth;
                layoutParams2.height = (int) (itemWidth / 0.691);
                coverImage2.setLayoutParams(layoutParams2);
                // The third cover, coverImage2, passes its size to payMask3.
                payMask3.setLayoutParams(new FrameLayout.LayoutParams(layoutParams2));
            }

            coverImage2.setImageURI(QiniuUtil.fixQiniuServerUrl(info2.coverUrl, 112, 162));
            dateString2.setText(info2.updateTime);
            title2.setText(info2.title);

            coverImage2.setOnClickListener(v -> {
                listener.openMovieSingle(info2.id);
            });

            // The third slot's flags drive unlockIcon3, payMask3 and vipIcon3, with hasBuy again
            // taking priority over isVipBUy.
            if (info2.shouldPurchase()) {
                if (info2.hasBuy()) {
                    unlockIcon3.setVisibility(View.VISIBLE);
                    payMask3.setVisibility(View.GONE);
                    vipIcon3.setVisibility(View.GONE);
                } else if (info2.isVipBUy()) {
                    unlockIcon3.setVisibility(View.GONE);
                    payMask3.setVisibility(View.GONE);
                    vipIcon3.setVisibility(View.VISIBLE);
                } else {
                    unlockIcon3.setVisibility(View.GONE);
                    payMask3.setVisibility(View.VISIBLE);
                    vipIcon3.setVisibility(View.GONE);
                }
            } else {
                unlockIcon3.setVisibility(View.GONE);
                payMask3.setVisibility(View.GONE);
                vipIcon3.setVisibility(View.GONE);
            }
        }

        @Override
        protected int getLayoutResId(@NonNull FollowedUpdateForMenTeamFragment.StickData data) {
            // Returns the same layout for every StickData; only the sub-type chosen from the item
            // count decides which holder, and so which layout, is used.
            return R.layout.item_follow_update_movie_art_three_for_men_team;
        }
    }
}
