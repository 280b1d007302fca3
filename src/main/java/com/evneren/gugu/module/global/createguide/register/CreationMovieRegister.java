/*
 * Binds MovieGroupData items to a single container layout whose root view is the cover image,
 * loaded at 100 by 145. A tap records an analytics event and opens the movie serial editor for the
 * item's group id.
 */
package com.evneren.gugu.module.global.createguide.register;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.MovieGroupData;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.lib.app.ContextProxy;

public class CreationMovieRegister extends AbsRecyclerRegister<MovieGroupData> {
    public CreationMovieRegister() {
        super(R.layout.item_creation_game_container);
    }

    @Override
    public Class<? extends MovieGroupData> getDataClass() {
        return MovieGroupData.class;
    }

    @Override
    public BaseRecyclerHolder<MovieGroupData> onCreateHolder(View itemView, int viewType) {
        return new MovieHolder(itemView, viewType);
    }

    @Override
    public int getLayoutRes(MovieGroupData itemData) {
        // Every item uses the one registered layout, so the item data is not inspected.
        return R.layout.item_creation_game_container;
    }

    private class MovieHolder extends BaseRecyclerHolder<MovieGroupData> {

        public MovieHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final MovieGroupData itemData) {
            super.setData(itemData);

            // Binding depends on the layout root being a SimpleDraweeView. Any other root gets
            // neither an image nor a click handler.
            if (itemView instanceof SimpleDraweeView) {
                ((SimpleDraweeView) itemView).setImageURI(QiniuUtil.fixQiniuServerUrl(itemData.getTitleImg(), 100, 145));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb60");
                        MovieSerialActivity.edit(new ContextProxy(itemView.getContext()), itemData.getGroupId());
                    }
                });
            }
        }
    }
}
