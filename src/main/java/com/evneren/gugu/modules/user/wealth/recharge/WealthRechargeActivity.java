/*
 * Hosts the coins or diamond recharge screen and puts into effect the view interface its presenter
 * drives. An Intent extra picks the presenter: type 2 gives the diamond presenter, and anything
 * else gives the coins one. onCreate builds a three-column grid whose adapter shows a full-width
 * header, package cells and a full-width footer. Pay taps, title bar actions and activity results
 * are forwarded to the presenter. The presenter calls back in to fill the adapter, set labels and
 * show the lottery and confirm dialogs.
 */
package com.evneren.gugu.modules.user.wealth.recharge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.wealth.WealthLotteryNumInfo;
import com.evneren.gugu.modules.user.wealth.recharge.data.RechargeHeaderData;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.BasicViewHolder;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class WealthRechargeActivity extends MvpActivity<AbsWealthRechargePresenter> implements AbsWealthRechargePresenter.IWealthView {
    private final static String EXTRA_TYPE = "extra_type";

    /**
     * Starts the screen without expecting a result; type chooses coins or diamonds as in
     * createPresenter.
     */
    public static void open(ContextProxy contextProxy, int type) {
        Intent intent = new Intent(contextProxy.getContext(), WealthRechargeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        contextProxy.startActivity(intent);
    }

    /**
     * Same as the other open method, but started for a result, so the caller receives the
     * RESULT_OK that the presenter sets after a payment.
     */
    public static void open(ContextProxy contextProxy, int requestCode, int type) {
        Intent intent = new Intent(contextProxy.getContext(), WealthRechargeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    /**
     * Created on the first showConfirmDialog call and reused after that.
     */
    private CommandDialog commandDialog;

    /**
     * Header row holder; tapping the lottery text opens its jump URL in the web screen.
     */
    class RechargeHeaderHolder extends BasicViewHolder<RechargeHeaderData> implements View.OnClickListener {

        RechargeHeaderHolder(@NonNull View itemView) {
            super(itemView);
            getView(R.id.tv_wealth_lottery).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Does nothing until bound data has lottery info with a non-empty jump URL.
            if (data != null && data.getWealthLotteryInfo() != null && !TextUtils.isEmpty(data.getWealthLotteryInfo().getJumpUrl())) {
                GuguWebActivity.open(new ContextProxy(WealthRechargeActivity.this), data.getWealthLotteryInfo().getJumpUrl());
            }
        }
    }

    class RechargeHeaderAdapterItem extends AdapterItem<RechargeHeaderData> {

        @NonNull
        @Override
        protected RechargeHeaderHolder onCreateViewHolder(@NonNull View itemView) {
            return new RechargeHeaderHolder(itemView);
        }

        @Override
        protected int getLayoutResId(@NonNull RechargeHeaderData rechargeHeaderData) {
            return R.layout.view_wealth_recharge_header;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull RechargeHeaderData rechargeHeaderData, int position) {
            holder.setImageResource(R.id.iv_type_icon, rechargeHeaderData.getIconDrawableRes());
            holder.setText(R.id.tv_wealth_count, String.valueOf(rechargeHeaderData.getWealthCount()));
            // The lottery line is shown only when the info exists and its description is
            // non-empty; otherwise it is hidden, so an older text never stays visible.
            if (rechargeHeaderData.getWealthLotteryInfo() != null && !TextUtils.isEmpty(rechargeHeaderData.getWealthLotteryInfo().getDesc())) {
                holder.setText(R.id.tv_wealth_lottery, rechargeHeaderData.getWealthLotteryInfo().getDesc());
                holder.setVisible(R.id.tv_wealth_lottery, true);
            } else {
                holder.setVisible(R.id.tv_wealth_lottery, false);
            }
            holder.setText(R.id.tv_recharge_title, rechargeHeaderData.getRechargeTitle());
        }
    }

    /**
     * Footer row showing the description string the presenter puts in the footer list.
     */
    class RechargeFooterAdapterItem extends AdapterItem<String> {

        @Override
        protected int getLayoutResId(@NonNull String s) {
            return R.layout.view_wealth_recharge_footer;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull String s, int position) {
            holder.setText(R.id.tv_desc, s);
        }
    }

    @NonNull
    @Override
    protected AbsWealthRechargePresenter createPresenter() {
        // Defaults to the coins presenter when no Intent is involved.
        return new CoinsWealthRechargePresenter(this);
    }

    @Nullable
    @Override
    protected AbsWealthRechargePresenter createPresenter(Intent intent, Bundle bundle) {
        // A missing extra counts as 1 (coins). With type 2 a new diamond presenter is returned
        // each time. Otherwise a coins presenter is made only when the current one is not already
        // a coins presenter; if it is, the base class decides.
        int type = intent.getIntExtra(EXTRA_TYPE, 1);
        if (type == 2) {
            return new DiamondWealthRechargePresenter(this);
        } else if ((!(getPresenter() instanceof CoinsWealthRechargePresenter))) {
            return new CoinsWealthRechargePresenter(this);
        }
        return super.createPresenter(intent, bundle);
    }

    private TextActionTitleBar vTitleBar;
    private LinearLayout llActivityDesc;
    private TextView tvActivityDesc;
    private RecyclerView rvContent;
    private TextView tvPayTotalCount;
    private TextView tvPay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_recharge);
        vTitleBar = findViewById(R.id.titleBarView);
        llActivityDesc = findViewById(R.id.ll_activity_desc);
        tvActivityDesc = findViewById(R.id.tv_activity_desc);
        rvContent = findViewById(R.id.rv_content);
        tvPayTotalCount = findViewById(R.id.tv_pay_total_count);
        tvPay = findViewById(R.id.tv_pay);

        // The action click hides the red dot before the presenter handles it.
        vTitleBar.setOnBackClickListener(v -> onBackPressed());
        vTitleBar.setActionLabel(R.string.activity_gold_or_diamond_title_right);
        vTitleBar.setOnActionClickListener(v -> {
            setTitleBarActionRedPointVisible(false);
            getPresenter().onClickTitleBarAction();
        });

        // throttleFirst passes on the first tap and drops further taps for one second, so a double
        // tap starts only one payment.
        RxView.clicks(tvPay).subscribeOn(AndroidSchedulers.mainThread())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> getPresenter().onClickPayBtn());

        // The empty, header and footer items are registered here; the presenter registers its
        // package item later through registerAdapterItem. The empty item's retry reloads through
        // the presenter.
        adapter = MultipleTypeRecyclerAdapter.create(this);
        adapter.register(new EmptyAdapterItem().onLoadingAgain(view -> getPresenter().refresh()));
        adapter.register(new RechargeHeaderAdapterItem());
        adapter.register(new RechargeFooterAdapterItem());
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Package cells take one of the three spans; headers, footers and any other rows
                // take all three and fill the full width.
                return adapter.isContent(position) ? 1 : 3;
            }
        });
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int dp10 = DisplayUtils.dp2px(10);
            private final int dp8 = DisplayUtils.dp2px(8);
            private final int dp5 = DisplayUtils.dp2px(5);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition != RecyclerView.NO_POSITION && adapter.isContent(childAdapterPosition)) {
                    // The column is counted from the first content row. With one header, adapter
                    // position 4 is content index 3, so 3 % 3 gives column 0.
                    int column = (childAdapterPosition - adapter.getHeaders().size()) % 3;

                    switch (column) {
                        case 0:
                            // Left cells get 10dp on the outer left, middle cells 8dp on both
                            // sides and right cells 10dp on the outer right; every cell has 5dp
                            // above and 10dp below.
                            outRect.set(dp10, dp5, 0, dp10);
                            break;
                        case 1:
                            outRect.set(dp8, dp5, dp8, dp10);
                            break;
                        case 2:
                            outRect.set(0, dp5, dp10, dp10);
                            break;
                    }
                } else {
                    // Rows outside the content list, and views with no adapter position, keep the
                    // default offsets.
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result after the base class; the presenter itself filters for the payment
        // request.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    // IWealthView bridge
    private MultipleTypeRecyclerAdapter adapter;

    @Override
    public MultipleTypeRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void registerAdapterItem(AdapterItem adapterItem) {
        adapter.register(adapterItem);
    }

    @Override
    public void setTitleBarText(String title) {
        vTitleBar.setTitle(title);
    }

    @Override
    public void setTitleBarActionRedPointVisible(boolean visible) {
        vTitleBar.showActionDot(visible);
    }

    @Override
    public void setActivityDesc(String desc) {
        // An empty or null description hides the whole block rather than showing an empty line.
        if (TextUtils.isEmpty(desc)) {
            llActivityDesc.setVisibility(View.GONE);
        } else {
            llActivityDesc.setVisibility(View.VISIBLE);
            tvActivityDesc.setText(desc);
        }
    }

    @Override
    public void setPayTotalCountText(CharSequence text) {
        tvPayTotalCount.setText(text);
    }

    @Override
    public void setPayButtonText(String text) {
        tvPay.setText(text);
    }

    @Override
    public void setPayEnable(boolean enable) {
        tvPay.setEnabled(enable);
    }

    @Override
    public void showWealthLotteryChanceDialog(final WealthLotteryNumInfo wealthLotteryNumInfo) {
        // Status 1 or 2 with a positive number shows the matching RechargeDialog. Status 3 shows
        // an accept-only dialog, whatever the number. Any other case, including a number of 0 with
        // status 1 or 2, shows nothing.
        if (wealthLotteryNumInfo == null) {
            return;
        } else if (wealthLotteryNumInfo.getStatus() == 1 && wealthLotteryNumInfo.getNumber() > 0) {
            // For example status 1 with number 2 shows the get-chance dialog with 2 in its
            // message; its button opens the info's URL.
            RechargeDialog.showGetChance(this, wealthLotteryNumInfo.getImgUrl(), wealthLotteryNumInfo.getNumber(), () ->
                    GuguWebActivity.open(new ContextProxy(WealthRechargeActivity.this), wealthLotteryNumInfo.getUrl()));
        } else if (wealthLotteryNumInfo.getStatus() == 2 && wealthLotteryNumInfo.getNumber() > 0) {
            RechargeDialog.showFullChance(this, wealthLotteryNumInfo.getImgUrl(), wealthLotteryNumInfo.getNumber(), () ->
                    GuguWebActivity.open(new ContextProxy(WealthRechargeActivity.this), wealthLotteryNumInfo.getUrl()));
        } else if (wealthLotteryNumInfo.getStatus() == 3) {
            CommandDialog dialog = new CommandDialog(WealthRechargeActivity.this);
            ConfirmCommand command = new ConfirmCommand();
            command.title = ResourcesUtils.getString(R.string.recharge_success_title);
            command.msg = ResourcesUtils.getString(R.string.recharge_success_message_to_get_reward);
            // A null reject text leaves the dialog with only the accept action, which opens the
            // reward URL.
            command.reject = null;
            command.accept = ResourcesUtils.getString(R.string.recharge_go_to_receive);
            dialog.setCommand(command);
            dialog.setOnCommandListener(new OnCommandListener() {
                @Override
                public void onAcceptConfirmCommand(ConfirmCommand command) {
                    GuguWebActivity.open(new ContextProxy(WealthRechargeActivity.this), wealthLotteryNumInfo.getUrl());
                }

                @Override
                public void onRejectConfirmCommand(ConfirmCommand command) {
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showConfirmDialog(ConfirmCommand command) {
        // The presenter is set as listener only once, when the dialog is created; later calls just
        // swap the command and show it again.
        if (commandDialog == null) {
            commandDialog = new CommandDialog(this);
            commandDialog.setOnCommandListener(getPresenter());
        }
        commandDialog.setCommand(command);
        commandDialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
