/*
 * Row binder for one movie group in the list, filling the cover image, title, episode count and
 * add-button text from a UserComicWorksGroup. Click behaviour is added by the activity, which
 * subclasses it.
 */
package com.evneren.gugu.module.works.manage.movie;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class ItemAdapterConvert extends AdapterConvert<UserComicWorksGroup> {


    ItemAdapterConvert() {
        super(R.layout.movie_item_my_movie, UserComicWorksGroup.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, UserComicWorksGroup item, int position) {
        helper.setText(R.id.tv_add, R.string.fragment_works_group_create_plays);

        // The cover URL is rewritten by QiniuUtil with a 112 by 162 crop before it is loaded.
        helper.setImageURI(R.id.sdv_img, QiniuUtil.fixQiniuServerUrlAndCrop(item.getTitle_image(), 112, 162));
        helper.setText(R.id.tv_name, item.getTitle());
        // The count label is a format string filled with the latest index as text, for example 5
        // becomes "5" inside the label.
        helper.setText(R.id.tv_count, ResourcesUtils.getString(R.string.movie_label_how_much, String.valueOf(item.getLatest_index())));
    }
}
