/*
 * RecyclerView adapter that inflates one home_add_item view for each HomeAddVal in a list passed
 * in by the caller. The list is stored as given, not copied, so getList returns the same object
 * the constructor received.
 */
package com.evneren.gugu.modules.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.val.HomeAddVal;

import java.util.ArrayList;

@Deprecated
public class HomeActivitiesAdapter extends RecyclerView.Adapter{

    /**
     * May be null. getItemCount then reports zero, so onBindViewHolder is never reached with a
     * null list.
     */
    private ArrayList<HomeAddVal> mList;

    public HomeActivitiesAdapter(ArrayList<HomeAddVal> list) {
        mList = list;
    }
    public ArrayList<HomeAddVal> getList(){
        return mList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds item views itself. Passing the
        // parent still lets the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_add_item,parent,false);
        return new HomeAddItemHolder(view) ;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HomeAddItemHolder)holder).bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private class HomeAddItemHolder extends RecyclerView.ViewHolder{

        private SimpleDraweeView img;
        HomeAddItemHolder(View itemView) {
            super(itemView);
            // The root view of home_add_item must itself be a SimpleDraweeView, or this cast
            // throws ClassCastException.
            img = (SimpleDraweeView) itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeAddVal homeAddVal = (HomeAddVal) v.getTag();

                }
            });
        }
        public void bind(HomeAddVal val){
        }
    }
}
