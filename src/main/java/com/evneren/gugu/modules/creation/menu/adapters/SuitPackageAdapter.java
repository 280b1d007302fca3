/*
 * Flattens a list of SuitPackageInfo into rows. Each package with items becomes a name row
 * followed by one row for each of its SuitInfo entries, and empty packages produce no rows.
 * getItem and getItemCount both walk the data in the same order, so positions stay consistent. An
 * item tap searches the packages for the one holding the tapped suit and reports it to the
 * listener as a pair of package id and suit.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.gugu.modules.creation.menu.adapters.converts.SuitItemAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.SuitNameAdapterConvert;
import com.evneren.lib.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SuitPackageAdapter extends MultipleRecyclerAdapter {

    public SuitPackageAdapter(@NonNull final OnItemClickListener<Pair<String, SuitInfo>> listener) {
        register(new SuitNameAdapterConvert());
        register(new SuitItemAdapterConvert().itemClick(new OnItemClickListener<SuitInfo>() {
            @Override
            public void onItemClick(SuitInfo item, int position) {
                // Stays empty when no package holds the tapped suit.
                String packId = "";
                for(Object obj : getData()){
                    SuitPackageInfo suitPackageInfo = (SuitPackageInfo) obj;
                    // contains uses equals, and the first package that matches supplies the id.
                    if(suitPackageInfo.list.contains(item)){
                        packId = suitPackageInfo.id;
                        break;
                    }
                }
                listener.onItemClick(new Pair<String, SuitInfo>(packId, item), position);
            }
        }));
    }

    @Override
    public Object getItem(int position) {
        // Worked example: for packages A with 2 suits, B empty, and C with 1 suit, position 0 is
        // A, 1 and 2 are A's suits, 3 is C and 4 is C's suit.
        int i = 0;
        for(Object obj : getData()){
            SuitPackageInfo packageInfo = (SuitPackageInfo) obj;
            if(packageInfo.list.isEmpty()){
                continue;
            }

            if(i == position){
                return obj;
            }
            i++;

            for(SuitInfo suitInfo : packageInfo.list){
                if(i == position){
                    return suitInfo;
                }
                i++;
            }
        }
        // Reached only when the position lies past every flattened row.
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SuitPackageInfo packageInfo : (List<SuitPackageInfo>) (List) getData()) {
            if(packageInfo.list.isEmpty()){
                continue;
            }
            // One extra row is counted for the package name row. For A(2), B(0) and C(1) this
            // gives 3 + 0 + 2 = 5.
            count += packageInfo.list.size() + 1;
        }
        return count;
    }

    public void setData(List<SuitPackageInfo> data) {
        // Copies the list into a new ArrayList of Object so it matches the parent's untyped
        // storage. Later changes to the caller's list are therefore not seen.
        super.setData(new ArrayList<Object>(data));
    }
}
