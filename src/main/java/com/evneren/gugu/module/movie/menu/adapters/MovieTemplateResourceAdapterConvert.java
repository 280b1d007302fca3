/*
 * Binds a TemplateResource into the same menu-resource item layout that plain resources use. Each
 * row shows a cover thumbnail and a name and can optionally hide the name. The count badge is
 * always hidden. Options come from chained builder setters and are read on every bind. Selection
 * is mirrored onto the content layout and the name.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MovieTemplateResourceAdapterConvert extends AdapterConvert<TemplateResource> {
    /**
     * One fifth of the display width in dp, fixed at class load with integer division and used for
     * both thumbnail dimensions; a 360 dp screen gives 72.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 5;

    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private boolean showName = false;

    public MovieTemplateResourceAdapterConvert() {
        super(R.layout.item_creation_menu_resource, TemplateResource.class);
    }

    @Override
    public void convert(ViewHolderHelper holder, TemplateResource item, int position) {
        SimpleDraweeView ivCover = holder.getView(R.id.sdv_cover);
        // Reapplied on every bind because item views are recycled and may still carry a scale type
        // set for another row.
        ivCover.getHierarchy().setActualImageScaleType(scaleType);

        // 封面
        holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(item.thumbnail, IMAGE_WIDTH_DP, IMAGE_WIDTH_DP));
        // 名字
        holder.setText(R.id.tv_name, item.name);

        // 右上角信息标记
        // 不显示数字标记
        holder.setVisible(R.id.tv_flag_number, false);

        // 是否显示名字
        holder.setVisible(R.id.tv_name, showName);
    }

    @Override
    protected void setSelected(ViewHolderHelper holder, TemplateResource item, boolean isSelected) {
        super.setSelected(holder, item, isSelected);
        holder.setSelected(R.id.layout_content, isSelected);
        holder.setSelected(R.id.tv_name, isSelected);
    }

    /**
     * Builder-style setters return this for chaining; changes apply to rows bound after the call.
     */
    public MovieTemplateResourceAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public MovieTemplateResourceAdapterConvert showName(boolean show) {
        this.showName = show;
        return this;
    }
}
