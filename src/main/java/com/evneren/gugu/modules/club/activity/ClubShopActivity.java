/*
 * Club shop screen driven by a controller chosen through ControllerBuilder. open stores
 * ClubShopController as the controller class in the launch bundle, and onCreate builds the
 * controller from the intent. The activity gives the controller an inner view handler that owns
 * the title bar and the three balance labels. It also registers the controller for lifecycle
 * callbacks and takes the pager adapter from it. User actions go from the handler to the
 * controller, and balance updates come back through the handler's setters. handleChooseOnResult
 * lets the calling screen read a chosen background URL after the shop closes.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.club.controller.ClubShopController;

public class ClubShopActivity extends BaseActivity {
    /**
     * Shared by open and handleChooseOnResult. The caller's onActivityResult must pass the request
     * code through for the result to be recognized.
     */
    private static final int REQUEST_CODE = 103;
    private IClubShopController controller;

    /**
     * 打开漫团小店
     */
    public static void open(Context c, String comicClubId) {
        Bundle bundle = ControllerBuilder.attachControllerToArgument(new Bundle(), ClubShopController.class);
        bundle.putString("comicClubId", comicClubId);
        IntentUtil.startActivityForResult(c, ClubShopActivity.class, REQUEST_CODE, bundle);
    }

    /**
     * 处理选择回调
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        // With a null callback this always returns false. The URL is read from the user settings
        // key "keyClubBgUrl", and data is not read. Both the matching request code and RESULT_OK
        // are needed, and a non-empty URL must be stored. It returns true only after the callback
        // has run.
        if (callback != null) {
            String url = SettingsManagement.user().getString("keyClubBgUrl");
            boolean isSet = (requestCode == REQUEST_CODE && resultCode == RESULT_OK) && !TextUtils.isEmpty(url);
            if (isSet) {
                // The URL is only read here and is not cleared, so it stays in the user settings
                // after the callback.
                callback.onResult(url);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L38;
        setContentView(R.layout.activity_club_shop);
        // The controller class is read from the extras that open attached, so launches should go
        // through open.
        controller = (IClubShopController) ControllerBuilder.create(getIntent()).build();
        // The handler is set before addActivityLife and setViewPagerAdapter, so the controller
        // already has it when either of those runs.
        controller.setViewHandler(new ClubShopViewHandler());
        addActivityLife(controller);
        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Despite its name, setViewPagerAdapter returns the adapter. The tab strip is bound after
        // the adapter is set, so it sees the pages.
        viewPager.setAdapter(controller.setViewPagerAdapter());
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Inner, non-static class whose constructor calls the activity's findViewById, so it can only
     * be created after setContentView.
     */
    public class ClubShopViewHandler implements IClubShopViewHandler, View.OnClickListener{
        private TextActionTitleBarView titleBarView;
        private TextView tvActValue;
        private TextView tvDiamond;
        private TextView tvCoin;

        public ClubShopViewHandler() {
            titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
            titleBarView.setTitle(R.string.club_shop_title);
            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleBarView.setActionLabel(R.string.club_shop_buy_record);
            titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onBuyRecord();
                }
            });
            tvActValue = (TextView) findViewById(R.id.value);
            tvDiamond = (TextView) findViewById(R.id.gems);
            tvCoin = (TextView) findViewById(R.id.coin);
            tvCoin.setOnClickListener(this);
            tvDiamond.setOnClickListener(this);
        }

        @Override
        public FragmentActivity getActivity() {
            return ClubShopActivity.this;
        }

        @Override
        public String getClubId() {
            // The club id is read from the intent on every call rather than cached.
            return getIntent().getStringExtra("comicClubId");
        }

        @Override
        public void setValue(int activityValue) {
            // All three balance labels use the same club_shop_wealth format string, each filled
            // with one int.
            tvActValue.setText(String.format(getResources().getString(R.string.club_shop_wealth), activityValue));
        }

        @Override
        public void setDiamond(int gems) {
            tvDiamond.setText(String.format(getResources().getString(R.string.club_shop_wealth), gems));
        }

        @Override
        public void setCoin(int coin) {
            tvCoin.setText(String.format(getResources().getString(R.string.club_shop_wealth), coin));
        }

        /**
         * Only the diamond and coin labels are registered with this listener. The activity value
         * label has no click action.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gems:
                    controller.onDiamondAdd();
                    break;
                case R.id.coin:
                    controller.onCoinAdd();
                    break;
            }
        }
    }

    public interface IClubShopViewHandler {
        FragmentActivity getActivity();
        String getClubId();
        void setValue(int value);
        void setDiamond(int gems);
        void setCoin(int coin);
    }

    public interface IClubShopController extends IActivityLife {
        void setViewHandler(IClubShopViewHandler handler);
        void onBuyRecord();
        void onDiamondAdd();
        void onCoinAdd();
        FragmentStatePagerAdapter setViewPagerAdapter();
    }

    /**
     * Base class that keeps the handler in mViewHandler for subclasses. Lifecycle handling comes
     * from AbsActivityLife, and the remaining controller methods stay abstract.
     */
    public abstract static class AbsClubShopController extends AbsActivityLife implements IClubShopController {
        protected IClubShopViewHandler mViewHandler;

        @Override
        public void setViewHandler(IClubShopViewHandler viewHandler) {
            this.mViewHandler = viewHandler;
        }
    }
}
