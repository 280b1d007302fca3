/*
 * Binds a Resource into the shared menu-resource item layout. Each row gets a cover thumbnail
 * requested at one fifth of the screen width, a name, an optional count badge and optional name
 * visibility. The display options are set through chained builder setters before the convert is
 * registered. convert reads those options on every bind, so a change affects only rows bound
 * afterwards. setSelected mirrors selection onto the content layout and the name.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MovieResourceAdapterConvert extends AdapterConvert<Resource> {
    /**
     * Computed once at class load from the display width in dp, using integer division by five,
     * and passed as both the width and the height of the thumbnail request; a 360 dp wide screen
     * gives 72.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;

    /**
     * Center crop is the default; convert reapplies the scale type to the cover view on every
     * bind, so a recycled view always ends up with this convert's setting.
     */
    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showNumberFlag = false;
    private boolean showNewFlag = false;
    private boolean showName = false;

    public MovieResourceAdapterConvert() {
        super(R.layout.item_creation_menu_resource, Resource.class);
    }

    @Override
    public void convert(ViewHolderHelper holder, Resource item, int position) {
        SimpleDraweeView ivCover = holder.getView(R.id.sdv_cover);
        ivCover.getHierarchy().setActualImageScaleType(scaleType);

        // 封面
        holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        // 名字
        holder.setText(R.id.tv_name, item.name);

        // 右上角信息标记
        if (showNumberFlag) {
            // 显示数字标记
            int number = CollectionUtils.isEmpty(item.atoms) ? 0 : item.atoms.size();
            holder.setText(R.id.tv_flag_number, String.valueOf(number));
            // The badge text is set even when the badge is hidden, and the badge shows only for
            // two or more atoms: a null or empty atom list (number 0) and a single atom both keep
            // it hidden.
            holder.setVisible(R.id.tv_flag_number, number > 1);
        } else {
            // 不显示数字标记
            holder.setVisible(R.id.tv_flag_number, false);
        }

        // 是否显示名字
        holder.setVisible(R.id.tv_name, showName);
    }

    @Override
    protected void setSelected(ViewHolderHelper holder, Resource item, boolean isSelected) {
        super.setSelected(holder, item, isSelected);
        // Besides the base selection handling, the selected flag is pushed onto the content layout
        // and the name view, so selector-based backgrounds and text colours on those views follow
        // the item's selection.
        holder.setSelected(R.id.layout_content, isSelected);
        holder.setSelected(R.id.tv_name, isSelected);
    }

    /**
     * Each setter stores its option and returns this, so options can be chained right after
     * construction; the values take effect on the next convert call.
     */
    public MovieResourceAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public MovieResourceAdapterConvert showFlagNew(boolean flagNew) {
        this.showNewFlag = flagNew;
        return this;
    }

    public MovieResourceAdapterConvert showFlagNumber(boolean flagNumber) {
        this.showNumberFlag = flagNumber;
        return this;
    }

    public MovieResourceAdapterConvert showName(boolean showName) {
        this.showName = showName;
        return this;
    }
}
