/*
 * Chooses the movie or the comic renderer for each SelectArt by its obj_type and keeps one
 * selection across both. It passes every click on to the activity. Each renderer is an anonymous
 * subclass whose click handler calls changeSelectWork after the default handling.
 */
package com.evneren.gugu.module.post.publish.choose.serials;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.OnItemClickListener;

class SerialsAdapterItemGroup extends AdapterItemGroup<SelectArt> {
    /**
     * Created once in the constructor, so onCreateSubItem always hands back these same instances.
     */
    private MovieAdapterItem movieAdapterItem;
    private ComicAdapterItem comicAdapterItem;
    @NonNull
    private OnItemClickListener<SelectArt> itemClickListener;

    SerialsAdapterItemGroup(@NonNull OnItemClickListener<SelectArt> itemClickListener) {
        this.movieAdapterItem = new MovieAdapterItem() {
            @Override
            protected void onItemClick(@NonNull SelectArt selectArt, int position) {
                super.onItemClick(selectArt, position);
                changeSelectWork(selectArt, position);
            }
        };
        this.comicAdapterItem = new ComicAdapterItem() {
            @Override
            protected void onItemClick(@NonNull SelectArt selectArt, int position) {
                super.onItemClick(selectArt, position);
                changeSelectWork(selectArt, position);
            }
        };
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getSubType(@NonNull SelectArt data) {
        // obj_type is the key the base class passes on to onCreateSubItem.
        return data.obj_type;
    }

    @NonNull
    @Override
    protected AdapterItem<SelectArt> onCreateSubItem(int itemType) {
        // Only type 21 gets the movie layout; any other value, including unexpected ones, falls
        // through to the comic layout.
        switch (itemType) {
            case 21 :
                return movieAdapterItem;
        }
        return comicAdapterItem;
    }

    /**
     * Both renderers are updated, so picking a movie row also clears a checkmark shown on a comic
     * row. The listener is called last so that the activity's redraw already sees the new
     * selection.
     */
    private void changeSelectWork(@Nullable SelectArt selectArt, int position) {
        if (movieAdapterItem != null) {
            movieAdapterItem.setSelectArt(selectArt);
        }
        if (comicAdapterItem != null) {
            comicAdapterItem.setSelectArt(selectArt);
        }
        itemClickListener.onItemClick(selectArt, position);
    }
}
