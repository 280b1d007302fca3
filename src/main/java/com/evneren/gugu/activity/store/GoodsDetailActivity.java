/*
 * Shows one store item: open packs a Goods into the launching intent under KEY_GOODS, and onCreate
 * reads it back into mGoods before the child views are set up.
 */
package com.evneren.gugu.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.model.store.Goods;

public class GoodsDetailActivity extends LeiLeiBaseActivity {

    private static final String TAG = "GoodsDetailActivity";
    private static final String KEY_GOODS = "goods";
    private Goods mGoods = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        mGoods = getIntent().getParcelableExtra(KEY_GOODS);

        initChildView();

        setChildViewData();
    }

    private void initChildView() {

    }

    private void setChildViewData() {

    }

    /**
     * Static entry point; the activity finds its goods only when launched through here or with an
     * extra under the same key.
     */
    public static void open(Context cxt, Goods goods) {
        Intent it = new Intent(cxt, GoodsDetailActivity.class);
        it.putExtra(KEY_GOODS, goods);
        cxt.startActivity(it);
    }
}
