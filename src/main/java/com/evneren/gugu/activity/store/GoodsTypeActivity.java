/*
 * Lists store goods of one type. open passes the type id as an int extra, and onCreate reads it,
 * finds the gold bar and grid, puts the bar in select mode and asks ShopItemApi for the first page
 * using that id and a can-buy flag. Results and errors come back through the ShopItemCallback
 * methods, which only log them.
 */
package com.evneren.gugu.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.ShopItemApi;
import com.evneren.gugu.model.store.Goods;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.store.StoreGoldBarView;

import java.util.List;

public class GoodsTypeActivity extends LeiLeiBaseActivity implements ShopItemApi.ShopItemCallback {

    private static final String TAG = "GoodsTypeActivity";
    private static final String KEY_TYPE = "goods_type";
    private int mTypeId;
    private StoreGoldBarView mGoldBarView;
    private PullToRefreshGridView mPullRefreshView;
    private ShopItemApi mShopItemApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without this extra leaves the id at 0.
        mTypeId = getIntent().getIntExtra(KEY_TYPE, 0);
        setContentView(R.layout.activity_goods_type);

        initChildView();

        setChildViewData();
    }

    private void initChildView() {
        mGoldBarView = (StoreGoldBarView) findViewById(R.id.gold_bar);
        mPullRefreshView = (PullToRefreshGridView) findViewById(R.id.goods_list_view);
    }

    private void setChildViewData() {
        mGoldBarView.setModeSelect();
        mShopItemApi = new ShopItemApi(this);
        // The flag is read from the bar at this moment, so it reflects the check state left by
        // setModeSelect.
        mShopItemApi.onRefreshData(mTypeId, getCanBuy(), this);
    }

    private String getCanBuy() {
        // Turns the bar's check state into the string "1" when checked and "0" otherwise, in the
        // form sent to the API.
        return mGoldBarView.getCheckState() ? "1" : "0";
    }


    public static void open(Context cxt, int typeId) {

        Intent it = new Intent(cxt, GoodsTypeActivity.class);
        it.putExtra(KEY_TYPE, typeId);

        TPUtil.startActivity(cxt, it);
    }

    @Override
    public void onRefreshDataSuccess(List<Goods> goodsList) {
        Log.i(TAG, "goods list" + goodsList);
    }

    @Override
    public void onLoadMoreData(List<Goods> goodsList) {
        Log.i(TAG, "goods list" + goodsList);
    }

    @Override
    public void onNetWorkError() {
        Log.i(TAG, "on net work error");
    }

    @Override
    public void onServiceError() {
        Log.i(TAG, "on service error");
    }
}
