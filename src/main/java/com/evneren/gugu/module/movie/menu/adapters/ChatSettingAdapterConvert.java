/*
 * Binds string labels into the character-cell layout as round-bordered icon cells. The label picks
 * a settings icon or a message icon, and a top-anchored FOCUS_CROP is applied afterwards.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.graphics.PointF;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ChatSettingAdapterConvert extends AdapterConvert<String> {

    public ChatSettingAdapterConvert() {
        super(R.layout.movie_item_menu_character, String.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, String data, int position) {
        helper.setText(R.id.tv_name, data);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) helper.getView(R.id.sdv_img);
        // Only the exact literal "聊天设置" selects icon_shezhi; every other label, null included,
        // gets icon_massage. Both branches set the same circular bordered background.
        if ("聊天设置".equals(data)) {
            simpleDraweeView.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_999999);
            simpleDraweeView.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_shezhi));
        } else {
            simpleDraweeView.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_999999);
            simpleDraweeView.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_massage));
        }
        //裁剪时保留图片顶部，与CharacterAdapterConvert一致
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        // Focus (0.5, 0) is the horizontal centre of the top edge, so any crop trims from the
        // bottom.
        PointF focusPoint = new PointF(0.5f, 0f);
        simpleDraweeView.getHierarchy().setActualImageFocusPoint(focusPoint);
    }
}
