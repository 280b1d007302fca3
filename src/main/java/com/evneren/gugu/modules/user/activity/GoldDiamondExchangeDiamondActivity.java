/*
 * Converts gold diamonds into diamonds, either the whole balance or an amount chosen in a dialog.
 * The balance starts from the launch extra. The exchange-info request replaces it and also sets
 * the rate, and the wallet's gold-gem stream then keeps it current. Each of these paths redraws
 * both numbers through setGoldDiamondNum. The exchange-all text asks for confirmation before
 * calling exchangeGems with the full balance. The custom text reuses one dialog, which calls back
 * into exchangeGems. The stream subscription is kept in goldGemsDisposable and disposed in
 * onDestroy.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.wealth.WealthChargeScale;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.dialog.GoldDiamondExchangeDiamondDialog;
import com.evneren.gugu.modules.user.model.ExchangeDiamondSuccessDialogModel;
import com.evneren.gugu.modules.user.model.GoldDiamondExchangeDiamondDialogModel;
import com.evneren.gugu.modules.user.presenter.TextSpannableDialogPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;

public class GoldDiamondExchangeDiamondActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Last known balance. Both exchange paths read it at tap time.
     */
    private int goldDiamondTotal = 0;
    private TextView tvGoldDiamondValue;
    private TextView tvDiamondValue;
    private TextView tvExchange;
    private TextView tvExchangeCustom;
    private DecimalFormat decimalFormat;
    private GoldDiamondExchangeDiamondDialog exchangeDiamondDialog;
    private Disposable goldGemsDisposable;

    /**
     * Diamonds per gold diamond. It stays 1 until the info request succeeds, so earlier draws show
     * equal numbers.
     */
    private float exchangeScale = 1;

    /**
     * The balance travels as the "goldDiamondTotal" extra and is read back in onCreate.
     */
    public static void open(ContextProxy contextProxy, int goldDiamondTotal, int requestCode) {
        Intent intent = new Intent(contextProxy.getContext(), GoldDiamondExchangeDiamondActivity.class);
        intent.putExtra("goldDiamondTotal", goldDiamondTotal);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_diamond_exchange_diamond);
        tvGoldDiamondValue = findViewById(R.id.tv_gold_diamond_value);
        tvDiamondValue = findViewById(R.id.tv_diamond_value);
        tvExchange = findViewById(R.id.tv_exchange);
        tvExchangeCustom = findViewById(R.id.tv_exchang_custom);

        // The underline spans the whole text taken from the layout.
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvExchangeCustom.getText().toString());
        ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvExchangeCustom.setText(ssb);

        tvExchange.setOnClickListener(this);
        tvExchangeCustom.setOnClickListener(this);
        // Groups thousands, so 1234567 shows as "1,234,567".
        decimalFormat = new DecimalFormat("###,###");
        // The extra is only a starting value, and defaults to 0.
        if (getIntent() != null) {
            goldDiamondTotal = getIntent().getIntExtra("goldDiamondTotal", 0);
        }
        RepositoryProvider.providerWealth()
                .getExchangeGemsInfo()
                .compose(bindLoadingAndLife(null, false))
                .subscribe(exchangeGemsInfo -> {
                    WealthChargeScale scale = exchangeGemsInfo.getExgScale();
                    // Multiplying by 1f forces float division. For example, gems 1 and goldGems 10
                    // give 0.1 rather than 0.
                    exchangeScale = scale.getGems() * 1f / scale.getGoldGems();
                    // The server value overrides the launch extra.
                    goldDiamondTotal = exchangeGemsInfo.getGoldGems();
                    setGoldDiamondNum(goldDiamondTotal);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
        // Values are moved to the main thread because setGoldDiamondNum updates views.
        goldGemsDisposable = Wallet.get().subjectGoldGems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(num -> {
                    goldDiamondTotal = num;
                    setGoldDiamondNum(num);
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the stream from writing to views after the activity is gone.
        if (goldGemsDisposable != null) {
            goldGemsDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchang_custom:
                // The dialog and its listener are created once. Later taps reuse them with a fresh
                // model holding the current balance and rate.
                if (exchangeDiamondDialog == null) {
                    exchangeDiamondDialog = new GoldDiamondExchangeDiamondDialog(this);
                    exchangeDiamondDialog.setOnExchangeGemsListener(this::exchangeGems);
                }
                exchangeDiamondDialog.showDialog(new GoldDiamondExchangeDiamondDialogModel(this, goldDiamondTotal, exchangeScale));
                break;
            case R.id.tv_exchange:
                new CommandDialog.Builder(this)
                        .setTitle("确定要兑换全部钻石？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the balance when the button is pressed, so a stream update
                                // made while the dialog was open is included.
                                exchangeGems(goldDiamondTotal);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sends the requested amount to the wealth repository. Failures are logged and shown as a
     * toast.
     */
    private void exchangeGems(int gems) {
        RepositoryProvider.providerWealth()
                .exchangeGems(gems)
                .compose(bindLoadingAndLife(null, false))
                .subscribe(result -> {
                    // The custom dialog closes only on success, so after a failure it stays open.
                    // The exchange-all path can run while the dialog was never created or is
                    // hidden, which is why both checks are needed.
                    if (exchangeDiamondDialog != null && exchangeDiamondDialog.isShowing()) {
                        exchangeDiamondDialog.dismiss();
                    }
                    // The balance labels are not touched here. They change only when the info
                    // request or the wallet stream delivers a value.
                    ExchangeDiamondSuccessDialogModel model = new ExchangeDiamondSuccessDialogModel(this);
                    model.setPresenter(new TextSpannableDialogPresenter(this, model));
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Both labels are drawn from the same balance, so they always match the current rate.
     */
    private void setGoldDiamondNum(int num) {
        tvGoldDiamondValue.setText(String.valueOf(decimalFormat.format(num)));
        // Rounds down. For example, 25 gold diamonds at 0.1 give 2.5, shown as 2.
        tvDiamondValue.setText(String.valueOf(decimalFormat.format((int) Math.floor(num * exchangeScale))));
    }
}
