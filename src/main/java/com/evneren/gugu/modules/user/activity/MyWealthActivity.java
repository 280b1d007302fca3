/*
 * Shows the user's wealth page with four totals: gold gems, gems, coins and gifts. onCreate first
 * shows all four as 0. It then subscribes to the Wallet streams for live gem, gold-gem and coin
 * values, and finally requests the full wealth info, which also sets the gold red point; gifts
 * change only through that request. Each tap records an analytics event and opens a child screen,
 * most with request code 1005, and a successful return with that code reloads the full info.
 * getDiamondSpan draws both gem totals as an icon followed by a two-line label and number, built
 * in one shared SpannableStringBuilder.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;

/**
 * 我的财富页
 */
public class MyWealthActivity extends BaseActivity implements View.OnClickListener {
    private TextView textViewGoldDiamond;
    private TextView textViewDiamond;
    private TextView tvCoins;
    private TextView tvGifts;
    private View btnCoin;
    private View btnGift;
    private DecimalFormat decimalFormat;
    private ImageView ivRedPoint;//金钻红点
    /**
     * Picks the gold colour, icon and income label in getDiamondSpan, which treats every value
     * other than TYPE_DIAMOND the same way.
     */
    private final int TYPE_DIAMOND_GOLD = 0;
    private final int TYPE_DIAMOND = 1;

    public static void open(Context context) {
        IntentUtil.startActivity(context, MyWealthActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1005 together with RESULT_OK reloads. Cancelled child screens and
        // other codes leave the shown totals as they are.
        switch (requestCode) {
            case 1005:
                if (resultCode == RESULT_OK) {
                    initMyWealth();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wealth);
        initUI();
        // The builder and the formatter must exist before setData(0,0,0,0) below, which uses both.
        // initUI must also come first, because setData writes to the views it finds.
        spannableStringBuilder = new SpannableStringBuilder();
        // Groups digits in threes with no decimals: 1234567 shows as 1,234,567 where the default
        // locale uses commas.
        decimalFormat = new DecimalFormat("###,###");
        // Fills in formatted placeholder totals so the page shows something before any stream or
        // request delivers.
        setData(0,0,0,0);
        //绑定实时数据
        Wallet.get().subjectGems()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Each Wallet stream delivery redraws only its own total, on the main
                        // thread.
                        setDiamondCount(getDiamondSpan(integer, TYPE_DIAMOND));
                    }
                });
        Wallet.get().subjectGoldGems()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        setGoldDiamondCount(getDiamondSpan(integer, TYPE_DIAMOND_GOLD));
                    }
                });
        Wallet.get().subjectCoins()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Coins use the plain grouped formatter, without the icon span used for
                        // the gem totals.
                        setCoinsCount(decimalFormat.format(integer));
                    }
                });
        // Requested after the subscriptions, so stream values and this response can arrive in
        // either order; whichever arrives last sets the text.
        initMyWealth();
    }

    private void initUI() {
        textViewDiamond = (TextView) findViewById(R.id.textViewDiamond);
        textViewGoldDiamond = (TextView) findViewById(R.id.textViewGoldDiamond);
        tvCoins = (TextView) findViewById(R.id.coin_num);
        tvGifts = (TextView) findViewById(R.id.gift_num);
        btnCoin = findViewById(R.id.btn_coin);
        btnGift = findViewById(R.id.btn_gift);
        ivRedPoint = (ImageView) findViewById(R.id.iv_red_point);
        // Hidden until initMyWealth reports a positive hasGoldNew.
        setGoldDiamondRedPoint(false);
        ImageActionTitleBar titleBar = (ImageActionTitleBar) findViewById(R.id.titleBar);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Image button that records an analytics event and opens the user setup screen.
        titleBar.addImageButton(R.drawable.icon_tb_light_setting, ContextCompat.getColor(this, R.color.color_222222), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("w21");
                UserSetupActivity.open(MyWealthActivity.this);
            }
        });
        textViewDiamond.setOnClickListener(this);
        textViewGoldDiamond.setOnClickListener(this);
        btnCoin.setOnClickListener(this);
        btnGift.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four entries and dispatches on the clicked view's id; any other
        // id does nothing.
        switch (v.getId()) {
            case R.id.textViewDiamond:
                onDiamond();
                break;
            case R.id.textViewGoldDiamond:
                onGoldDiamond();
                break;
            case R.id.btn_coin:
                onCoin();
                break;
            case R.id.btn_gift:
                onGift();
                break;
            default:
                break;
        }
    }

    private void onGoldDiamond() {
        AnalyticsUtil.trackEvent("w26");
        // Hidden here before leaving. MyIncomeActivity.open takes no request code, so coming back
        // does not reach onActivityResult, and the point stays hidden until a later initMyWealth
        // sees hasGoldNew > 0.
        setGoldDiamondRedPoint(false);
        MyIncomeActivity.open(getContextProxy());
    }

    private void onDiamond() {
        AnalyticsUtil.trackEvent("w23");
        // Opens the same recharge screen as onCoin; only the last argument differs (2 here, 1
        // there). Both use request code 1005, so a successful return reloads.
        WealthRechargeActivity.open(new ContextProxy(this), 1005, 2);
    }

    private void onCoin() {
        AnalyticsUtil.trackEvent("w30");
        WealthRechargeActivity.open(new ContextProxy(this), 1005, 1);
    }

    private void onGift() {
        AnalyticsUtil.trackEvent("w33");
        GiftListActivity.open(this, 1005);
    }

    @Override
    public String getPageName() {
        return "5zh";
    }


    private void initMyWealth() {
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {
                    @Override
                    public void accept(MyWealthBean bean) {
                        // Overwrites all four totals at once, including the three that the Wallet
                        // streams also update.
                        setData(bean.getGoldGems(), bean.getGems(), bean.getCoins(), bean.getGifts());
                        // Any positive hasGoldNew shows the point; 0 or a negative value hides it.
                        setGoldDiamondRedPoint(bean.getHasGoldNew() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any load failure every total keeps the value already shown.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Gold gems and gems go through getDiamondSpan; coins and gifts are plain grouped numbers.
     */
    private void setData(int diamond, int gem, int coin, int gift) {
        setGoldDiamondCount(getDiamondSpan(diamond, TYPE_DIAMOND_GOLD));
        setDiamondCount(getDiamondSpan(gem, TYPE_DIAMOND));
        setCoinsCount(decimalFormat.format(coin));
        setGiftCount(decimalFormat.format(gift));
    }

    private void setGoldDiamondCount(CharSequence data) {
        textViewGoldDiamond.setText(data);
    }

    private void setDiamondCount(CharSequence data) {
        textViewDiamond.setText(data);
    }

    private void setCoinsCount(String data) {
        tvCoins.setText(data);
    }

    private void setGiftCount(String data) {
        tvGifts.setText(data);
    }

    private void setGoldDiamondRedPoint(boolean isShow) {
        ivRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * One builder is reused by every getDiamondSpan call, and each call clears it first. The
     * returned object therefore holds only the content of the latest call.
     */
    private SpannableStringBuilder spannableStringBuilder;

    /**
     * Builds " " + label + "\n" + grouped count; for 12345 the text ends in "\n12,345". The colour
     * span covers the whole text. The first three characters get 17dp, and everything after them
     * gets 25dp bold. Then one placeholder character is inserted at index 0 and covered by a
     * centred icon span, so the icon shows in front of the label.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private SpannableStringBuilder getDiamondSpan(int length, int type) {
        String content = " " + ResourcesUtils.getString(type == TYPE_DIAMOND ? R.string.activity_my_wealth_diamond : R.string.activity_my_wealth_income) + "\n" + decimalFormat.format(length);
        spannableStringBuilder.clear();
        spannableStringBuilder.append(content);
        // 当前颜色
        ForegroundColorSpan span = new ForegroundColorSpan(ResourcesUtils.getColor(type == TYPE_DIAMOND ? R.color.color_5bb4f3 : R.color.color_ff9600));
        spannableStringBuilder.setSpan(span, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 当前字体大小(单位为dp)为17
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);
        // Positions 0 to 3 are counted before the placeholder is inserted. They cover the leading
        // space and the start of the label, never the number.
        spannableStringBuilder.setSpan(sizeSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(25, true);
        spannableStringBuilder.setSpan(sizeSpan2, 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableStringBuilder.setSpan(styleSpan, 3, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The insert at index 0 moves the spans already set one place to the right, leaving index
        // 0 free for the image span alone.
        spannableStringBuilder.insert(0, "图"); // 作为image占位
        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(this, type == TYPE_DIAMOND ? R.drawable.icon_diamond_60 : R.drawable.icon_jz_60, 0); // 设置image跟水平中线对齐
        spannableStringBuilder.setSpan(centeredImageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
