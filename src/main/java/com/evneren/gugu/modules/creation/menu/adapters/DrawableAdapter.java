/*
 * Shows local drawable resource ids as images by turning each id into a resource URI for the image
 * view. Taps on non-null items go to the listener passed to the constructor, together with their
 * position.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class DrawableAdapter extends QuickRecyclerAdapter<Integer>{

    private OnItemClickListener<Integer> listener;
    public DrawableAdapter(@NonNull Context context, @NonNull OnItemClickListener<Integer> listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void convert(int i, ViewHolderHelper viewHolderHelper, Integer resId, int i1) {
        viewHolderHelper.setImageURI(R.id.sdv_cover, UriUtil.getUriForResourceId(resId));
    }

    @Override
    protected void onItemClick(Integer item, int position) {
        if(listener == null){
            return;
        }
        // A null id is ignored, so the listener never receives a null item.
        if(item != null) {
            listener.onItemClick(item,position);
        }
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.item_creation_menu_resource;
    }
}
