/*
 * Binds string labels into the character-cell layout. It chooses one of two bundled drawables by
 * the label and applies the same top-anchored crop used for character avatars.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.graphics.PointF;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CharacterSpaceAdapterConvert extends AdapterConvert<String> {

    public CharacterSpaceAdapterConvert() {
        super(R.layout.movie_item_menu_character, String.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, String data, int position) {
        // Only an exact match of the literal "旁白" gets movie_menu_pangbai. Any other string, null
        // included, gets movie_menu_xiaoshi.
        if ("旁白".equals(data)) {
            helper.setImageURI(R.id.sdv_img, UriUtil.getUriForResourceId(R.drawable.movie_menu_pangbai));
        } else {
            helper.setImageURI(R.id.sdv_img, UriUtil.getUriForResourceId(R.drawable.movie_menu_xiaoshi));
        }
        helper.setText(R.id.tv_name, data);
        //裁剪时保留图片顶部，与CharacterAdapterConvert一致
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.getView(R.id.sdv_img);
        // Applied on every bind, so the hierarchy ends up with FOCUS_CROP at focus (0.5, 0)
        // whatever an earlier bind of this view set.
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        PointF focusPoint = new PointF(0.5f, 0f);
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(focusPoint);
    }
}
