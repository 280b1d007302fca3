/*
 * Shows a gift pack's resources in a RecyclerView. Each row is a new ShopPackageMenuItem that is
 * given the resource at its position when the row is bound.
 */
package com.evneren.gugu.modules.shop_package.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evneren.gugu.modules.shop_package.item.ShopPackageMenuItem;
import com.evneren.gugu.modules.shop_package.val.ShopPackageInfoVal;

import java.util.ArrayList;

/**
 * The resources of a gift pack, one ShopPackageMenuItem each; the item itself reports taps.
 */
public class ShopPackageMenuAdapter extends RecyclerView.Adapter<ShopPackageMenuAdapter.MenuHolder> {

    /**
     * The caller's list is kept by reference. A null list gives zero rows instead of failing.
     */
    private final ArrayList<ShopPackageInfoVal.ShopPackageResVal> mList;

    public ShopPackageMenuAdapter(ArrayList<ShopPackageInfoVal.ShopPackageResVal> list) {
        this.mList = list;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder's itemView is a ShopPackageMenuItem, which is what lets onBindViewHolder
        // cast it without a check.
        return new MenuHolder(new ShopPackageMenuItem(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        ((ShopPackageMenuItem) holder.itemView).setData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Only wraps the item view; all row data lives in the item itself.
     */
    static class MenuHolder extends RecyclerView.ViewHolder {
        MenuHolder(ShopPackageMenuItem itemView) {
            super(itemView);
        }
    }
}
