/*
 * Binds the screen's mixed list to rows and picks the row view by the runtime type of each
 * element: HomeMoreSpecialVal gets the special item view and anything else gets the normal one.
 * The list is held by reference, so items the activity appends show up after its
 * notifyDataSetChanged.
 */
package com.evneren.gugu.modules.home_more.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.home_more.item.HomeMoreNormalItem;
import com.evneren.gugu.modules.home_more.item.HomeMoreSpecialItem;
import com.evneren.gugu.modules.home_more.val.HomeMoreSpecialVal;

import java.util.ArrayList;

public class HomeMoreAdapter extends RecyclerView.Adapter{

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int NORMAL_ITEM=0x000;
    private static final int SPECIAL_ITEM=0x001;

    private ArrayList mList;

    public HomeMoreAdapter(ArrayList list) {

        this.mList=list;
    }

    @Override
    public int getItemViewType(int position) {

        // Example: a reply from the web list yields special rows, and replies from the other three
        // lists yield normal rows.
        if(mList.get(position) instanceof HomeMoreSpecialVal){
            return SPECIAL_ITEM;
        }
        return NORMAL_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==NORMAL_ITEM){
            return new HomeMoreNormalHolder(new HomeMoreNormalItem(parent.getContext()));
        }
        if(viewType==SPECIAL_ITEM){
            return new HomeMoreSpecialHolder(new HomeMoreSpecialItem(parent.getContext()));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the element, so the cast matches the holder that
        // onCreateViewHolder built for this view type.
        if(getItemViewType(position)==NORMAL_ITEM){
            ((HomeMoreNormalHolder)holder).bind(mList.get(position));
        }else{
            ((HomeMoreSpecialHolder)holder).bind(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    private class HomeMoreNormalHolder extends RecyclerView.ViewHolder{

        private HomeMoreNormalItem mItem;

        /**
         * The constructor casts its view to the item class, so it must be given a view of that
         * class, as onCreateViewHolder does.
         */
        HomeMoreNormalHolder(View itemView) {

            super(itemView);
            mItem= (HomeMoreNormalItem) itemView;
        }

        public void bind(Object data){
            mItem.setData(data);
        }
    }

    private class HomeMoreSpecialHolder extends RecyclerView.ViewHolder{

        private HomeMoreSpecialItem mItem;

        HomeMoreSpecialHolder(View itemView) {
            super(itemView);
            mItem= (HomeMoreSpecialItem) itemView;
        }

        public void bind(Object data){
            mItem.setData(data);
        }
    }
}
