/*
 * Binds template resources into pager pages. Each page shows the template thumbnail cropped to a
 * square of half the screen width in dp, plus its name. The name view is hidden when the name is
 * null or empty, since TextUtils.isEmpty treats null as empty.
 */
package com.evneren.gugu.module.movie.menu.adapters;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.ItemViewHelper;
import com.evneren.gugu.common.base.adapter.QuickPagerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.lib.core.app.DisplayUtils;

public class ActionTemplatePreviewAdapter extends QuickPagerAdapter<TemplateResource> {

    /**
     * Computed once when the class is loaded. A 360 dp wide screen gives 180, which is passed as
     * both crop sizes.
     */
    private final static int IMAGE_WIDTH = DisplayUtils.getWidthDp() / 2;

    public ActionTemplatePreviewAdapter() {
        super(R.layout.item_movie_menu_resource_preview_action);
    }

    @Override
    protected void convert(ItemViewHelper helper, TemplateResource item) {
        helper.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrlAndCrop(item.thumbnail, IMAGE_WIDTH, IMAGE_WIDTH));
        helper.setText(R.id.tv_name, item.name);
        helper.setVisible(R.id.tv_name, !TextUtils.isEmpty(item.name));
    }
}
