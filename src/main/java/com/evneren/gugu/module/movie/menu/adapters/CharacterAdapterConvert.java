/*
 * Binds clothing Character entries into menu cells that show a cropped title thumbnail and the
 * character's name. convert builds the thumbnail URI and hands it to loadAvatarImage. That method
 * sets top-anchored cropping on the view, then loads the image through a Fresco request that
 * carries a CharacterAvatarPostprocessor built from the same URI.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.graphics.PointF;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.menu.processor.CharacterAvatarPostprocessor;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class CharacterAdapterConvert extends AdapterConvert<com.evneren.gugu.data.model.clothing.Character> {

    /**
     * Evaluated once when the class is loaded. A 360 dp screen gives 90, so convert requests crop
     * sizes 90 and 270.
     */
    private static final int IMAGE_WIDTH_DP = DisplayUtils.getWidthDp() / 4;

    public CharacterAdapterConvert() {
        super(R.layout.movie_item_menu_character, com.evneren.gugu.data.model.clothing.Character.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, com.evneren.gugu.data.model.clothing.Character data, int position) {
        loadAvatarImage((SimpleDraweeView) helper.getView(R.id.sdv_img), QiniuUtil.fixQiniuServerUrlAndCrop(data.getTitle_thumb(), IMAGE_WIDTH_DP, IMAGE_WIDTH_DP * 3));
        helper.setText(R.id.tv_name, data.getName());
    }

    /**
     * Scale type and focus point are set before the new controller is attached. The image is then
     * laid out with FOCUS_CROP at focus (0.5, 0), horizontally centred at the top edge, so
     * cropping trims from the bottom.
     */
    private static void loadAvatarImage(SimpleDraweeView view, Uri uri) {
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        PointF focusPoint = new PointF(0.5f, 0f);
        view.getHierarchy().setActualImageFocusPoint(focusPoint);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(new CharacterAvatarPostprocessor(uri))
                .build();
        // Passing the view's current controller lets Fresco reuse it when a recycled cell is
        // rebound.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
