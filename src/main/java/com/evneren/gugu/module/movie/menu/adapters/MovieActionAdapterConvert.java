/*
 * Binds string labels into package-flag cells. Each cell always shows the same bundled
 * movie_ic_action_dismiss image, with an image scale type chosen by the owner.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class MovieActionAdapterConvert extends AdapterConvert<String> {

    private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;

    public MovieActionAdapterConvert() {
        super(R.layout.item_creation_menu_resource_package_flag, String.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, String item, int position) {
        SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
        // The scale type is applied on every bind, so a change made through scaleType() affects
        // only cells bound after it.
        sdvCover.getHierarchy().setActualImageScaleType(scaleType);
        helper.setImageURI(R.id.sdv_cover, UriUtil.getUriForResourceId(R.drawable.movie_ic_action_dismiss));
        helper.setText(R.id.tv_name, item);
    }

    /**
     * Fluent setter that returns this for chaining. Without it, cells use CENTER_CROP.
     */
    public MovieActionAdapterConvert scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }
}
