/*
 * Picks a layout resource for each featured item from its numeric type, then uses that layout id
 * as the sub-type key to build the matching row item. getSubType maps several types onto a shared
 * layout, and onCreateSubItem maps each layout back to one item class. The two switches must stay
 * in step, because a layout that getSubType returns but onCreateSubItem does not list falls
 * through to the grid item.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

public class FeaturedItemAdapterItemGroup extends AdapterItemGroup<FeaturedItem> {

    @Override
    protected int getSubType(@NonNull FeaturedItem item) {
        // Types that are not listed, such as 7, get the grid layout, just like types 0 and 6.
        switch (item.type) {
            case 0:
            case 6:
                return R.layout.component_home_featured_item_grid;
            case 13:
            case 16:
                return R.layout.component_home_featured_channel;
            case 9:
            case 11:
                return R.layout.component_home_featured_item_gallery;
            case 12:
            case 14:
                return R.layout.item_home_choiceness_comic_plays;
            case 10:
            case 15:
            case 18:
            case 19:
                return R.layout.recyclerview_home_choiceness_img_item;
            case 17:
                return R.layout.item_home_recommand_movie;
            default:
                return R.layout.component_home_featured_item_grid;
        }
    }

    @NonNull
    @Override
    protected AdapterItem<FeaturedItem> onCreateSubItem(int subType) {
        // The sub-type here is the layout id from getSubType, so each case label must be one of
        // the layouts returned above.
        switch (subType) {
            case R.layout.component_home_featured_item_gallery:
                return new FeaturedGalleryItemAdapterItem();

            case R.layout.recyclerview_home_choiceness_img_item:
                return new FeaturedTopicItemAdapterItem();
            case R.layout.item_home_choiceness_comic_plays:
                return new FeaturedDramaItemAdapterItem();
            case R.layout.component_home_featured_channel:
                return new FeaturedChannelItemAdapterItem();
            case R.layout.item_home_recommand_movie:
                return new FeaturedMovieItemAdapterItem();
            // The explicit grid layout and any unknown id both produce the grid item, so every
            // sub-type yields an item.
            case R.layout.component_home_featured_item_grid:
            default:
                return new FeaturedGridItemAdapterItem();
        }
    }
}
