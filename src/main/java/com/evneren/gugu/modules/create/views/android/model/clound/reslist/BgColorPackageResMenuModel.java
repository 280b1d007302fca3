/*
 * Offers a fixed palette of solid background colors, with no network access or paging. The
 * constructor fills resList from the colorBg resource ids and marks the model initialized, so
 * refresh and loadMore have nothing to do. Each cell is drawn from its color resource id instead
 * of an image URI. A tap resolves the color, converts it with ColorUtils.getRGB into a dummy
 * BgData and posts it in an EditorEvent on the EventBus.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ColorUtils;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;

import org.greenrobot.eventbus.EventBus;

public class BgColorPackageResMenuModel extends AbsPackageResMenuModel<Integer> {

    /**
     * Color resource ids, not color values; array order is display order, 31 entries at positions
     * 0 to 30.
     */
    private final static int[] colorBg = {
            R.color.white,
            R.color.color_FF000000,
            R.color.color_FF21d4d8,
            R.color.color_FF1292b3,
            R.color.color_FF00BEF2,
            R.color.color_FF69CEF5,
            R.color.color_FF4993C8,
            R.color.color_FF0062B8,
            R.color.color_FF6666FF,
            R.color.color_FF7749F5,
            R.color.color_FF9621C1,
            R.color.color_FFCC29B1,
            R.color.color_FFF41484,
            R.color.color_FFF074AC,
            R.color.color_FFF16C74,
            R.color.color_FFE01E36,
            R.color.color_FFFC532B,
            R.color.color_FFF97F2D,
            R.color.color_FFCC6D1F,
            R.color.color_FFDDB208,
            R.color.color_FFF7DF00,
            R.color.color_FFF4F47A,
            R.color.color_FFB7D989,
            R.color.color_FF7ED321,
            R.color.color_FF17A53C,
            R.color.color_FF0C9467,
            R.color.color_FF42C2B3,
            R.color.color_FF48E0C3,
            R.color.color_FFE3E4E5,
            R.color.color_FFA8A8A8,
            R.color.color_FF545454};

    public BgColorPackageResMenuModel() {
        for (int color : colorBg) {
            this.resList.add(color);
        }
        // All data exists after construction, so the model counts as initialized without any
        // request.
        isInit = true;
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_mycolor);
    }

    @Override
    public boolean needHandleEmpty() {
        return false;
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public Uri getPackageResImage(int index) {
        // No image URI; cells are drawn from getPackageResImageRes instead.
        return null;
    }

    @Override
    public int getPackageResPlaceImage(int index) {
        return 0;
    }

    @Override
    public int getPackageResImageRes(int index) {
        // Returns the color resource id stored at this position.
        return resList.get(index);
    }

    @Override
    public String getPackageResName(int index) {
        return null;
    }

    @Override
    public void onClickPackageRes(int position) {
        // The stored resource id is resolved to a color int through the application resources, and
        // getRGB converts that int before the dummy background is built.
        BgData bgData = ConversionModelManager.createDummyColorBgData(ColorUtils.getRGB(ContextUtil.getApplication().getResources().getColor(resList.get(position))));
        EventBus.getDefault().post(new EditorEvent(4, bgData));
    }

    @Override
    public boolean hasShop() {
        return false;
    }
}
