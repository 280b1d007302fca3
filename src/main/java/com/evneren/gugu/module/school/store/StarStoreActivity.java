/*
 * Star store screen that only logged-in users can open. It loads store data through
 * StarStorePresenter and shows the user's star balances and a list of goods. Both onCreate and
 * pull-to-refresh call getStoreData, and the presenter answers with setStoreData, which rebuilds
 * the adapter each time. Tapping a buy button stores the row position in clickIndex and opens
 * StarStoreDialog. Confirming the dialog calls buyStarGoods, and afterBuyStarGoods then updates
 * the balance in info and marks the stored row as sold. The title bar action opens
 * StarLogActivity.
 */
package com.evneren.gugu.module.school.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.starstore.StarStoreDataEntity;
import com.evneren.gugu.data.model.starstore.StoreItemEntity;
import com.evneren.gugu.data.model.starstore.UserStarInfoEntity;
import com.evneren.gugu.module.school.store.view.StarStoreDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

public class StarStoreActivity extends MvpActivity<StarStorePresenter> implements StarStoreView {
    private RecyclerView rv_store_list;
    private ChuManRefreshLayout refresh_layout;
    private TextActionTitleBar title_bar;
    private TextView tv_total_star_num;
    private TextView tv_star_num;
    private LinearLayoutManager mLinearLayoutManager;
    private BaseRecyclerAdapter mAdapter;
    /**
     * One rich-text builder is reused for the total-stars line, so it must be cleared after each
     * build.
     */
    private HtmlStringBuilder builder;
    /**
     * Holds the star balances from the last store load. It is null until setStoreData runs, and
     * afterBuyStarGoods changes its star count in place.
     */
    private UserStarInfoEntity info;

    /**
     * Layout position of the row whose buy button was last tapped; afterBuyStarGoods reads it to
     * find the row to mark as sold.
     */
    private int clickIndex;

    public static void open(Context context) {
        // Callers who are not logged in are sent to the welcome screen instead of the store.
        if (SettingsManagement.isLogin()) {
            Intent intent = new Intent(context, StarStoreActivity.class);
            context.startActivity(intent);
        } else {
            WelcomeActivity.openWelcome(context, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        setContentView(R.layout.activity_star_store);
        initView();
        // The first load comes after initView, because setStoreData writes into the views that
        // initView looks up.
        getPresenter().getStoreData();
    }

    private void initView() {
        title_bar = (TextActionTitleBar) findViewById(R.id.title_bar);
        title_bar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // 兑换记录
                IntentUtil.startActivity(StarStoreActivity.this, StarLogActivity.class);
            }
        });
        builder = new HtmlStringBuilder();
        tv_total_star_num = (TextView) findViewById(R.id.tv_total_star_num);
        tv_star_num = (TextView) findViewById(R.id.tv_star_num);
        refresh_layout = (ChuManRefreshLayout) findViewById(R.id.refresh_layout);
        rv_store_list = (RecyclerView) findViewById(R.id.rv_store_list);
        rv_store_list.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, DensityUtil.dp2px
                (this, 0.5f),R.color.color_f2f2f2));
        mLinearLayoutManager = new LinearLayoutManager(this);
        rv_store_list.setLayoutManager(mLinearLayoutManager);

        refresh_layout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().getStoreData();
                // The pull indicator is closed as soon as the request starts, and the presenter's
                // loading dialog shows progress instead.
                refresh_layout.finishRefreshing();
            }
        });
    }

    @NonNull
    @Override
    protected StarStorePresenter createPresenter() {
        return new StarStorePresenter(this);
    }

    @Override
    public void setStoreData(StarStoreDataEntity storeDataEntity) {
        // The star count kept here is also the balance later passed to the purchase dialog.
        info = storeDataEntity.getUserInfo();
        // Builds the total-stars label, a star icon, a space and the total formatted by
        // StringUtils.formatUnit2.
        builder.appendStrRes(R.string.star_store_total_star)
                .appendDrawable(R.drawable.icon_star_26)
                .appendSpace()
                .appendStr(StringUtils.formatUnit2(info.getTotalStarNum()));
        tv_total_star_num.setText(builder.build());
        // Cleared so the next refresh does not append to this text.
        builder.clear();
        tv_star_num.setText(StringUtils.formatUnit2(info.getStarNum()));

        // A new adapter is made on every load, so a refresh replaces all rows instead of adding to
        // them.
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addDataList(storeDataEntity.getShopList());
        mAdapter.addRegister(new StarStoreRegister(R.layout.item_star_store));
        rv_store_list.setAdapter(mAdapter);
    }

    @Override
    public void afterBuyStarGoods(String starNum) {
        // The new balance arrives as a string. It is parsed into info so later dialogs get the
        // updated number, and it is shown here without formatUnit2.
        info.setStarNum(TypeParseUtil.parseInt(starNum));
        tv_star_num.setText(starNum);

        // findViewByPosition returns null when the row is not laid out; in that case only the
        // balance is updated here.
        View itemView = mLinearLayoutManager.findViewByPosition(clickIndex);
        if (itemView != null) {
            StarStoreRegister.StoreItemHolder holder = ((StarStoreRegister.StoreItemHolder)rv_store_list.getChildViewHolder
                    (itemView));
            holder.btn_star_store.setVisibility(View.GONE);
            holder.tv_is_sold.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog gets the current balance as a string, and the purchase request is sent only when
     * its buy button is clicked.
     */
    private void onBuyStarGoods(final StoreItemEntity data, String starNum) {
        new StarStoreDialog(this, data, starNum, new StarStoreDialog.BuyResourceListener() {
            @Override
            public void onBuyBtnClick() {
                getPresenter().buyStarGoods(data.getGoodsId());
            }
        }).show();
    }

    /**
     * Maps StoreItemEntity data to item_star_store rows.
     */
    class StarStoreRegister extends AbsRecyclerRegister<StoreItemEntity> {

        public StarStoreRegister(int layoutRes) {
            super(layoutRes);
        }

        @Override
        public Class<StoreItemEntity> getDataClass() {
            return StoreItemEntity.class;
        }

        @Override
        public StoreItemHolder onCreateHolder(View view, int itemViewType) {
            return new StoreItemHolder(view, itemViewType);
        }

        @Override
        public int getLayoutRes(StoreItemEntity data) {
            return R.layout.item_star_store;
        }

        /**
         * btn_star_store and tv_is_sold are package-visible so afterBuyStarGoods can switch them
         * on the bought row.
         */
        class StoreItemHolder extends BaseRecyclerHolder<StoreItemEntity> {
            ImageView iv_resource_type;
            View btn_star_store;
            TextView tv_resource_num;
            TextView tv_star_num;
            TextView tv_is_sold;

            public StoreItemHolder(View itemView, int itemViewType) {
                super(itemView, itemViewType);
                iv_resource_type = (ImageView) getView(R.id.iv_resource_type);
                btn_star_store = getView(R.id.btn_star_store);
                tv_resource_num = (TextView) getView(R.id.tv_resource_num);
                tv_star_num = (TextView) getView(R.id.tv_star_num);
                tv_is_sold = (TextView) getView(R.id.tv_is_sold);
            }

            @Override
            public void setData(final StoreItemEntity data) {
                super.setData(data);
                // Types 1 to 3 select the 40-size diamond, coin or fzq icon. Any other value sets
                // no image, so the recycled one stays.
                if (data.getResourceType() == 1) {
                    iv_resource_type.setImageResource(R.drawable.icon_diamond_40);
                } else if (data.getResourceType() == 2) {
                    iv_resource_type.setImageResource(R.drawable.icon_coin_40);
                } else if (data.getResourceType() == 3) {
                    iv_resource_type.setImageResource(R.drawable.icon_fzq_40);
                }

                tv_resource_num.setText(String.valueOf(data.getResourceValue()));

                // Status 0 means the item can be bought: the button and cost are shown. Any other
                // status shows the sold label, and the cost text is left as it was.
                if (data.getStatus() == 0) {
                    btn_star_store.setVisibility(View.VISIBLE);
                    tv_star_num.setText(String.valueOf(data.getCostStarNum()));
                    tv_is_sold.setVisibility(View.GONE);
                } else {
                    tv_is_sold.setVisibility(View.VISIBLE);
                    btn_star_store.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so it captures this row's data.
                btn_star_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the button is clicked rather than when the row
                        // is bound, so it matches the row's current place.
                        clickIndex = getLayoutPosition();
                        // setStoreData sets info before it creates the adapter, so info is already
                        // set whenever a row can be clicked.
                        onBuyStarGoods(data, String.valueOf(info.getStarNum()));
                    }
                });
            }
        }
    }
}
