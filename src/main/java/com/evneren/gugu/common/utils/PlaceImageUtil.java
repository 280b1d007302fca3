package com.evneren.gugu.common.utils;

import com.evneren.gugu.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Placeholders of shop package covers.
 */
public class PlaceImageUtil {
    /**
     * Shop type of the character clothing packages; the others are creation resources.
     */
    private static final int SHOP_TYPE_CLOTHING = 1;

    /**
     * Shows the character placeholder for clothing packages and the creation placeholder for
     * resource packages, until the cover has loaded (or when it fails).
     */
    public static void setResPlaceHolder(SimpleDraweeView view, int shopType, int categoryId) {
        int res = shopType == SHOP_TYPE_CLOTHING ? R.drawable.default_character : R.drawable.create_comic_default;
        view.getHierarchy().setPlaceholderImage(res);
        view.getHierarchy().setFailureImage(res);
    }
}
