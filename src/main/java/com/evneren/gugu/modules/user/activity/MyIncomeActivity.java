/*
 * Shows the user's income screen. It fetches the wealth summary when the screen is created and
 * fills in the gold-gem total, the works-income total and a "new" marker. It fetches the summary
 * again when a child screen opened with request code 1005 returns. initView must run before
 * initData, because the success callback writes into views that initView looks up at its very end.
 * The loaded gold-gem total is kept in a field so that the exchange button can pass it on to the
 * next screen.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.controllers.GoldDiamondDetailActivityController;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 我的收益页
 */
public class MyIncomeActivity extends BaseActivity {

    private TextView mDiamondCount;
    private TextView mWorksIncomeCount;
    private ImageView mNewFlag;
    /**
     * Last gold-gem count from getMyGems. It stays 0 until a load succeeds, and it is the value
     * the exchange button passes on.
     */
    private int totalDiamond;

    public static void open(ContextProxy contextProxy){
        contextProxy.startActivity(new Intent(contextProxy.getContext(),MyIncomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        initView();
        initData();
    }

    /**
     * Switches to the main thread before touching any view, and ties the subscription to the
     * activity lifecycle through bindToLifecycle.
     */
    private void initData() {
        RepositoryProvider.providerWealth()
                .getMyGems()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {

                    @Override
                    public void accept(MyWealthBean myWealthBean) throws Exception {
                        totalDiamond = myWealthBean.getGoldGems();
                        mDiamondCount.setText(String.valueOf(totalDiamond));
                        mWorksIncomeCount.setText(String.valueOf(myWealthBean.getContributionFeeIncome()));
                        // Only the exact value 1 shows the marker. 0 or any other value hides it
                        // with GONE, so it takes up no space.
                        mNewFlag.setVisibility(myWealthBean.getHasIncomeNew() == 1 ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the views keep their current text, and the error's
                        // description appears as a toast.
                        throwable.printStackTrace();
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void initView() {
        // Right-hand title-bar text action; a tap records an analytics event and opens the
        // gold/diamond detail screen.
        TextAction actionText = new TextAction("action_text",this);
        actionText.setText(ResourcesUtils.getString(R.string.activity_gold_or_diamond_title_right));
        actionText.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        actionText.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("w29");
                GoldDiamondDetailActivityController.open(MyIncomeActivity.this);
            }
        });
        ((TitleBar)findViewById(R.id.title_bar)).addRightAction(actionText);

        final View bottomBgView = findViewById(R.id.v_income_bottom_bg);
        final View diamondCountView = findViewById(R.id.fl_diamond_count);
        diamondCountView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps the bottom background's top margin at half the count box's height, so the
                // background starts at the box's vertical middle: a 240px box gives a 120px
                // margin. The inequality check matters because requestLayout causes another layout
                // pass and another call here; without it every pass would request a new layout.
                // The listener is never removed, so it checks again after each layout.
                if(((RelativeLayout.LayoutParams)bottomBgView.getLayoutParams()).topMargin != diamondCountView.getHeight()/2){
                    ((RelativeLayout.LayoutParams)bottomBgView.getLayoutParams()).topMargin = diamondCountView.getHeight()/2;
                    bottomBgView.requestLayout();
                }
            }
        });

        // throttleFirst lets the first click through and ignores further clicks for one second, so
        // a quick double tap opens one screen, not two.
        RxView.clicks(findViewById(R.id.rl_works_income))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Opened for result with 1005, so onActivityResult reloads the totals when
                        // this screen closes.
                        MyWorksIncomeActivity.open(getContextProxy(),1005);
                    }
                });

        RxView.clicks(findViewById(R.id.btn_convert_money))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("w28");
                        GoldGemConvertActivity.open(getContextProxy(), 1005);
                    }
                });

        RxView.clicks(findViewById(R.id.btn_convert_diamond))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("w27");
                        // Passes whatever totalDiamond holds at click time, which is 0 if no load
                        // has succeeded yet.
                        GoldDiamondExchangeDiamondActivity.open(getContextProxy(), totalDiamond, 1005);
                    }
                });
        // These three lookups must happen before initData subscribes, since its callback calls
        // setText and setVisibility on them.
        mDiamondCount = (TextView) findViewById(R.id.tv_diamond_count);
        mWorksIncomeCount = (TextView) findViewById(R.id.tv_works_income);
        mNewFlag = (ImageView) findViewById(R.id.iv_income_new_flag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return with request code 1005 reloads, whatever the result code, even when the child
        // screen was cancelled.
        if(requestCode == 1005){
            initData();
        }
    }
}
