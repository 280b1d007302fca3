/*
 * Fills a ResourceInfoAtom into the shared resource row in the AdapterItem form. It sets a cover
 * image, chosen from the thumbnail or else the file name, and a name that is visible only when
 * showName is on.
 */
package com.evneren.gugu.modules.creation.menu.adapters.items;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ResourceAtomAdapterItem extends AdapterItem<ResourceInfoAtom> {
    /**
     * Fixed when the class loads at one fifth of getWidthDp using integer division. It is passed
     * as both URL dimensions.
     */
    private static final int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 5;
    private boolean showName = false;

    @Override
    protected int getLayoutResId(@NonNull ResourceInfoAtom resourceInfoAtom) {
        return R.layout.item_creation_menu_resource;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourceInfoAtom item, int position) {
        String url = item.thumbnail;
        // TextUtils.isEmpty treats null and "" alike, so fileName becomes the image source in both
        // cases.
        if (TextUtils.isEmpty(url)) {
            url = item.fileName;
        }
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuPublicUrl(url, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        // The name text is always set, and showName controls only whether it is visible.
        helper.setVisible(R.id.tv_name, showName);
    }

    public ResourceAtomAdapterItem showName(boolean showName) {
        this.showName = showName;
        return this;
    }
}
