/*
 * Row binder for the single header row of the works list: it draws PlaceHolderData items with the
 * head layout and sets the describe text to the create-movie string.
 */
package com.evneren.gugu.module.works.manage.movie;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class HeadAdapterConvert extends AdapterConvert<PlaceHolderData> {

    HeadAdapterConvert() {
        super(R.layout.item_select_serials_head, PlaceHolderData.class);
    }

    @Override
    public void convert(ViewHolderHelper helper, PlaceHolderData item, int position) {
        helper.setText(R.id.tv_describe, R.string.movie_create_movie);
    }
}
