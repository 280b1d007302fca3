/*
 * Renders one recommended package as a titled card with a price and a grid of at most four
 * resource previews. setData binds the package and an optional list adapter, then replaces the
 * grid adapter's contents with the first four resources. Tapping a grid cell or the more button
 * clears the package's new flag, refreshes the list adapter so the change shows, and posts on the
 * default EventBus. A cell tap posts a preview event for that resource; the more button posts a
 * detail event carrying the package id. Both handlers do nothing until setData has supplied a
 * package.
 */
package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.cloud.adapter.CloudRecommendItemAdapter;
import com.evneren.gugu.modules.cloud.event.CloudPackageDetailEvent;
import com.evneren.gugu.modules.cloud.event.CloudPreviewEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudRecommendItem extends LinearLayout {
    private TextView title, price, discount;
    private PackageList packageList;
    private int from = 0;
    private GridView gridView;
    private CloudRecommendItemAdapter gAdapter;
    /**
     * Size in pixels given by the creator; used as the grid's height and passed to the grid
     * adapter.
     */
    private int width;

    private BucketListAdapter pAdapter;

    public CloudRecommendItem(Context context, int size) {
        super(context);
        width = size;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.listview_cloud_recommend_item, this);
        setOrientation(VERTICAL);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        discount = (TextView) findViewById(R.id.discount);
        gridView = (GridView) findViewById(R.id.gridView);
        // The grid fills the parent's width and uses width as its height, so a size of 300 gives a
        // 300 px tall grid.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        gridView.setLayoutParams(params);
        gAdapter = new CloudRecommendItemAdapter(getContext(), new ArrayList<ResList>(), width);
        gAdapter.setListView(gridView);
        gridView.setAdapter(gAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (packageList != null) {
                    if (pAdapter != null) {
                        // Here the flag is cleared only when a list adapter exists; the more
                        // button clears it whenever it is 1, with or without one.
                        packageList.setHas_new(0);
                        pAdapter.notifyDataSetChanged();
                    }
                    // position indexes the full resource list directly. This matches because
                    // sortData keeps a prefix, so grid positions 0 to 3 equal list indices 0 to 3.
                    EventBus.getDefault().post(new CloudPreviewEvent(packageList, packageList.getRes_list().get(position)));
                }

            }
        });

        findViewById(R.id.more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageList != null) {
                    int id = packageList.getPackage_id();
                    CreateUtils.trace(CloudRecommendItem.this, "setOnClickMore() id = " + id);
                    if (packageList.getHas_new() == 1) {
                        packageList.setHas_new(0);
                        if (pAdapter != null) {
                            pAdapter.notifyDataSetChanged();
                        }
                    }
                    EventBus.getDefault().post(new CloudPackageDetailEvent(id));
                }


            }
        });
    }

    public View getView() {
        return this;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getPrice() {
        return price;
    }

    public TextView getDiscount() {
        return discount;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setPrice(int price) {
        // A price of 0 hides the field; any other value shows it as a plain integer at most 8 ems
        // wide.
        if (price == 0) {
            getPrice().setVisibility(GONE);
        } else {
            getPrice().setVisibility(VISIBLE);
            getPrice().setMaxEms(8);
            getPrice().setText(String.valueOf(price));
        }
    }

    public void setFrom(int from) {

        this.from = from;

    }

    /**
     * packageList1 must be non-null because its name is read at once; pAdapter may be null, and
     * taps then skip the refresh.
     */
    public void setData(PackageList packageList1, BucketListAdapter pAdapter) {
        this.packageList = packageList1;
        this.pAdapter = pAdapter;
        title.setText(packageList1.getName());
        List<ResList> sortList = sortData(packageList1.getRes_list());
        gAdapter.clear();
        gAdapter.addAll(sortList);
        gAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first four resources. A list of fewer than four is returned as is; a longer one is
     * copied up to index 3, so seven items give items 0 to 3.
     */
    private List<ResList> sortData(List<ResList> res_list) {
        if (res_list.size() < 4) {
            return res_list;
        } else {
            List<ResList> newList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                newList.add(res_list.get(i));
            }
            return newList;
        }
    }
}
