/*
 * Binds each TabContentData row to the item_pencil_tab layout: the left and right containers show
 * per the item's flags, then the row position picks the image pair and whether a badge overlays
 * either side. A badge shows only when BeginnerSettings.isFreshUser() is false and the matching
 * isShow...New() flag is true, and the right image's padding follows the right badge.
 */
package com.evneren.gugu.module.global.createguide.converts;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.module.global.createguide.TabContentData;

public class PencilTabConvert extends AdapterConvert<TabContentData> {


    public PencilTabConvert() {
        super(R.layout.item_pencil_tab, TabContentData.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, TabContentData item, int position) {
        helper.setVisible(R.id.fl_left, item.isShowLeft());
        helper.setVisible(R.id.fl_right, item.isShowRight());
        boolean showNewLeft;
        boolean showNewRight;
        int leftImageId;
        int leftPlayId;
        int rightImagId;
        int rightPlayId;
        // Position 0 uses the draw and animation images with a possible right badge; every other
        // position, e.g. 1 or 5, uses the other pair with a possible left badge.
        switch (position) {
            case 0:
                showNewLeft = false;
                showNewRight = !BeginnerSettings.isFreshUser() && BeginnerSettings.isShowDynamicComicNew();
                leftImageId = R.drawable.btn_draw_100;
                rightImagId = R.drawable.btn_animation_100;
                leftPlayId = R.drawable.pic_new;
                rightPlayId = R.drawable.pic_new;
                break;
            default:
                showNewLeft = !BeginnerSettings.isFreshUser() && BeginnerSettings.isShowMovieNew();
                showNewRight = false;
                leftImageId = R.drawable.btn_newd_300;
                rightImagId = R.drawable.btn_talk_300;
                leftPlayId = R.drawable.pic_play;
                rightPlayId = R.drawable.pic_new;
                break;
        }
        helper.setVisible(R.id.iv_create_new_left, showNewLeft);
        helper.setVisible(R.id.iv_create_new_right, showNewRight);
        // Images are set on every bind whatever their visibility, so a reused holder never keeps
        // the previous position's drawables.
        helper.setImageResource(R.id.iv_create_new_left, leftPlayId);
        helper.setImageResource(R.id.iv_create_new_right, rightPlayId);
        helper.setImageResource(R.id.iv_create_left, leftImageId);
        helper.setImageResource(R.id.iv_create_right, rightImagId);
        // With the right badge shown, left padding is 0 and right padding is 15dp; with it hidden,
        // the 15dp moves to the left side.
        helper.getView(R.id.iv_create_right).setPadding(showNewRight ? 0 : ScreenUtil.dpToPx(15f), 0,
                showNewRight ? ScreenUtil.dpToPx(15f) : 0, 0);
    }
}
