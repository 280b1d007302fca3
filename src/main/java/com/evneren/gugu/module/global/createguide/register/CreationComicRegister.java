/*
 * Binds ComicGroupData items in the creation list to one of two layouts. Type 4 entries get the
 * single-comic container with a cover and a count. Every other type gets the serial container,
 * whose root view is the cover image itself. Each holder opens its own screen on tap, and
 * TPUtil.isFastClick filters out rapid repeat taps.
 */
package com.evneren.gugu.module.global.createguide.register;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.ComicGroupData;
import com.evneren.gugu.module.comic.another.ComicSingleListActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

public class CreationComicRegister extends AbsRecyclerRegister<ComicGroupData> {

    public CreationComicRegister() {
        super(R.layout.item_creation_comic_container, R.layout.item_creation_comic_single_container);
    }

    @Override
    public Class<? extends ComicGroupData> getDataClass() {
        return ComicGroupData.class;
    }

    @Override
    public int getLayoutRes(ComicGroupData itemData) {
        // type 4 is the single-comic entry
        if (itemData.getType() != 4) {
            return R.layout.item_creation_comic_container;
        }
        return R.layout.item_creation_comic_single_container;
    }

    @Override
    public BaseRecyclerHolder<ComicGroupData> onCreateHolder(View itemView, int viewType) {
        return new ComicHolder(itemView, viewType);
    }

    private class ComicHolder extends BaseRecyclerHolder<ComicGroupData> {

        public ComicHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final ComicGroupData itemData) {
            super.setData(itemData);
            // This branch relies on getLayoutRes having inflated the single container for type 4,
            // since that is the layout these ids are looked up in.
            if (itemData.getType() == 4) {
                final SimpleDraweeView sdvCover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
                sdvCover.setImageURI(TPUtil.parseImg(itemData.getTitleImg(), 158, 100));
                // Counts above 99 are capped: a count of 150 shows "99+", while 42 shows "42".
                final String count = itemData.getCount() > 99 ? "99+" : String.valueOf(itemData.getCount());
                final TextView tvCount = (TextView) itemView.findViewById(R.id.tv_my_comic_count);
                tvCount.setText(ResourcesUtils.getString(R.string.pencil_creation_single_count, count));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TPUtil.isFastClick()) return;
                        ComicSingleListActivity.open(itemView.getContext());
                    }
                });
            } else {
                // In the serial layout, the item view itself is the image. If it is not a
                // SimpleDraweeView, no image or click handler is bound here.
                if (itemView instanceof SimpleDraweeView) {
                    ((SimpleDraweeView) itemView).setImageURI(QiniuUtil.fixQiniuServerUrl(itemData.getTitleImg(), 158, 100));
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (TPUtil.isFastClick()) return;
                            AnalyticsUtil.trackEvent("xqb2");
                            // Opens the serial editor for this group, wrapping the item's context
                            // in a ContextProxy.
                            ComicSerialsActivity.edit(new ContextProxy(itemView.getContext()), itemData.getGroupId());
                        }
                    });
                }
            }
        }
    }
}
