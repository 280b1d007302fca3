/*
 * Turns MainListData for recommend and search lists into empty, title and package rows.
 * getItemViewType() chooses the kind, and newView() and bindView() both switch on it. Package rows
 * show a pack with a discount badge and a price taken from its PackageList, and each package row
 * also receives the from value set on the adapter. Unlike AllTypeAdapter, the title check runs
 * before the empty check here, and package rows are built with a 70 dp size argument.
 */
package com.evneren.gugu.modules.cloud.adapter;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.cloud.domain.MainListData;
import com.evneren.gugu.modules.cloud.widget.CloudMainListEmptyItem;
import com.evneren.gugu.modules.cloud.widget.CloudRecommendItem;
import com.evneren.gugu.modules.cloud.widget.CloudTitleTabItem;
import com.evneren.gugu.modules.create.views.android.adapter.BucketListAdapter;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

public class RecommendSearchAdapter extends BucketListAdapter<MainListData> {

    private static final int EMPTY = 0;
    private static final int TITLE_TAB = 3;
    private static final int PACKAGE = 1;
    /**
     * Marks the source page and is passed to each package row on bind; it stays 0 until setFrom()
     * is called.
     */
    private int from=0;

    public RecommendSearchAdapter(Context ctx, List<MainListData> list) {
        super(ctx, list);
    }

    @Override
    public int getViewTypeCount() {
        // Values 0, 1 and 3 are returned, so the count must be at least 4 for 3 to be a valid
        // type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        MainListData data = getItem(position);

        // A null package list takes priority over isEmpty(), so an empty item without a package
        // list is shown as a title row.
        if(data.getPackageList() == null){
            //没有礼包数据的项作为标题显示
            return TITLE_TAB;
        }else if(data.isEmpty()){
            return EMPTY;
        }else{
            return PACKAGE;
        }

    }

    @Override
    protected View newView(int position, MainListData entity) {
        int type = getItemViewType(position);
        View view =null;
        switch (type) {
            case TITLE_TAB:
                view = new CloudTitleTabItem(getmContext());
                break;
            case EMPTY:
                view = new CloudMainListEmptyItem(getmContext());
                break;
            case PACKAGE:
                view = new CloudRecommendItem(getmContext(), ScreenUtil.dpToPx(70));
                break;
        }
        return view;
    }

    @Override
    protected void bindView(View view, int position, MainListData data) {
        int type = getItemViewType(position);
        switch (type) {
            case TITLE_TAB:
                titleItem(view, position, data);
                break;
            case EMPTY:
                emptyItem(view, position, data);
                break;
            case PACKAGE:
                packageItem(view, position, data);
        }
    }

    /**
     * 来源页面标识
     * @return
     */
    public int getFrom() {
        return from;
    }

    /**
     * The new value takes effect as rows are bound, so rows already on screen keep the old value
     * until they are rebound.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * title 绘制
     * @param view
     * @param data
     */
    private void titleItem(View view, int position, MainListData data) {
        CloudTitleTabItem titleView = (CloudTitleTabItem) view;
        titleView.setTitleView(data.getTag());
        titleView.setDiverView(position);
    }

    /**
     * 礼包绘制
     * @param view
     * @param data
     */
    private void packageItem(View view, int position, MainListData data) {
        CloudRecommendItem menuView = (CloudRecommendItem) view;
        PackageList packageList=data.getPackageList();

        menuView.setData(packageList,this);
        menuView.setFrom(from);
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        if(packageList.getHas_buy() == 0){
            // The price is shown first for every unbought pack; discount type 0 may switch it to
            // INVISIBLE when the price is zero.
            menuView.getPrice().setVisibility(View.VISIBLE);
            int discountType = packageList.getDiscount_type();
            switch (discountType){
                case 0:
                    //显示新品or隐藏
                    if (packageList.getHas_new() == 1){
                        menuView.getDiscount().setVisibility(View.VISIBLE);
                        // The text is cleared because the same row view may have shown a discount
                        // or free label before.
                        menuView.getDiscount().setText("");
                        menuView.getDiscount().setBackgroundResource(R.drawable.spdiy_new);
                    }else{
                        menuView.getDiscount().setVisibility(View.GONE);
                    }
                    //显示空or价格
                    if (packageList.getPrice() == 0){
                        menuView.getPrice().setVisibility(View.INVISIBLE);
                    }else{
                        menuView.getPrice().setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    menuView.getDiscount().setVisibility(View.VISIBLE);
                    // For a discount of 7 the badge reads "7折" in #222222 on the sale background;
                    // type 2 shows the free label in #ffd61a instead.
                    htmlStringBuilder.appendColorStr("#222222",packageList.getDiscount() + "折");
                    menuView.getDiscount().setText(htmlStringBuilder.build());
                    menuView.getDiscount().setBackgroundResource(R.drawable.shop_icon_sale);
                    htmlStringBuilder.clear();
                    break;
                case 2:
                    menuView.getDiscount().setVisibility(View.VISIBLE);
                    htmlStringBuilder.appendColorStr("#ffd61a",getmContext().getString(R.string.new_shop_free));
                    menuView.getDiscount().setText(htmlStringBuilder.build());
                    menuView.getDiscount().setBackgroundResource(R.drawable.shop_icon_free);
                    htmlStringBuilder.clear();
                    break;
            }
            // Every unbought pack shows the discounted cost as its price text, whichever discount
            // type applied.
            menuView.getPrice().setText(String.valueOf(packageList.getDiscount_cost()));
        }else{
            // A bought pack hides both the price and the badge, so a recycled view shows neither.
            menuView.getPrice().setVisibility(View.GONE);
            menuView.getDiscount().setVisibility(View.GONE);
        }
    }


    /***************************************************
     * emptyItem
     ***************************************************/
    private void emptyItem(View view, int position, MainListData data) {
        // The placeholder shows no item data, so nothing is bound to it.
        CloudMainListEmptyItem emptyItem = (CloudMainListEmptyItem) view;

    }

}
