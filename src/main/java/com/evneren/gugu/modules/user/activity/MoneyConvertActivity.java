/*
 * Hosts a conversion screen whose behaviour comes from a controller class named in the launching
 * intent. onCreate builds that controller, creates the view handler, hands the handler to the
 * controller and adds the controller to the activity's lifecycle list. The controller drives the
 * screen only through IMoneyConvertViewHandler, and the handler sends title-action and grid-item
 * clicks back to the controller. The KEY_TYPE extra picks RMB (0), diamond (1) or gold
 * (AbsMoneyConvertController.TYPE_GOLD, 2), and the type decides which adapter, header and
 * pay-button label are used.
 */
package com.evneren.gugu.modules.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.modules.club.widget.recyclerview.SectionedSpanSizeLookup;
import com.evneren.gugu.modules.user.adapter.ConvertDiamondRecyclerViewAdapter;
import com.evneren.gugu.modules.user.adapter.ConvertGoldRecyclerViewAdapter;
import com.evneren.gugu.modules.user.domain.DiamondChargeScale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class MoneyConvertActivity extends BaseActivity {

    /**
     * RMB is also the type getType returns when the intent has no KEY_TYPE extra.
     */
    public static final int MONEY_TYPE_RMB = 0;
    public static final int MONEY_TYPE_DIAMOND = 1 ;

    /**
     * Has source retention and no members, so it marks which int values are meant without being
     * kept at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MoneyType {
    }
    private MoneyConvertViewHandler mViewHandler;
    private IMoneyConvertController mController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_convert);
        // The cast needs the intent to name a class implementing IMoneyConvertController. The open
        // helpers of AbsMoneyConvertController attach it with
        // ControllerBuilder.attachControllerToIntent.
        mController = (IMoneyConvertController) ControllerBuilder.create(getIntent()).build();
        // Must come after setContentView, because the handler's constructor looks up its views
        // with findViewById.
        mViewHandler = new MoneyConvertViewHandler();
        // The handler is set first, so the controller already holds it when it is added to the
        // activity's lifecycle list on the next line.
        mController.setIMoneyConvertViewHandler(mViewHandler);
        addActivityLife(mController);
    }

    /**
     * Callbacks the view handler forwards to the controller, on top of the lifecycle callbacks
     * from IActivityLife.
     */
    public interface IMoneyConvertController extends IActivityLife{
        void onClickDetailBtn();
        void onItemViewClick(View v);
        void setIMoneyConvertViewHandler(IMoneyConvertViewHandler viewHandler);
    }

    /**
     * Everything a controller may do to the screen. The controller reads the launch type back
     * through getType.
     */
    public interface IMoneyConvertViewHandler {
        Activity getActivity();
        void setTitleText(String title);
        void setActivityDesc(String desc);
        void setMoney(@MoneyType int type, int money);
        void setPayEnable(boolean isEnable);
        void setPayBtnListener(View.OnClickListener listener);
        void setHeaderViewHolder(int type, long moneyCount, long gemCount);
        void showRedDot(boolean isShow);
        void hideTitleRightBtn();
        void setPayCountBarVisibility(boolean isEnable);
        int getType();

    }

    /**
     * An inner class, so it uses the activity's findViewById, getResources, getString and
     * getIntent directly. It also acts as the item click listener for both grid adapters.
     */
    public class MoneyConvertViewHandler implements IMoneyConvertViewHandler,
            ConvertGoldRecyclerViewAdapter.ItemViewHolderClickListener ,
            ConvertDiamondRecyclerViewAdapter.ItemViewHolderClickListener{


        private TextActionTitleBarView mTitleBarView;
        private View vActivityDesc;
        private TextView tvActivityDesc;
        private RecyclerView mRecyclerView;
        private View vPayCount;
        private TextView tvCount;
        private TextView tvGoToPay;
        private ConvertGoldRecyclerViewAdapter mAdapter;
        private ConvertDiamondRecyclerViewAdapter mConvertDiamondRecyclerViewAdapter;
        private HtmlStringBuilder stringBuilder;
        public MoneyConvertViewHandler(){
            initView();
            setView();
            // One builder is shared by every setMoney call, which clears it before use.
            stringBuilder = new HtmlStringBuilder(getResources());
        }

        @Override
        public void setTitleText(String title) {
            mTitleBarView.setTitle(title);
        }

        @Override
        public void setActivityDesc(String desc) {
            // A null or empty description hides the whole description block rather than showing an
            // empty row.
            if (TextUtils.isEmpty(desc)) {
                vActivityDesc.setVisibility(View.GONE);
            } else {
                vActivityDesc.setVisibility(View.VISIBLE);
                tvActivityDesc.setText(desc);
            }
        }

        @Override
        public void setPayCountBarVisibility(boolean isEnable) {
            vPayCount.setVisibility(isEnable?View.VISIBLE:View.GONE);
        }

        @Override
        public void setMoney(@MoneyType int moneyType, int money) {
            // The shared builder is cleared first so text from the previous call is not appended
            // to.
            stringBuilder.clear();
            // Zero shows only the total label, with no icon or amount. For example,
            // setMoney(MONEY_TYPE_DIAMOND, 50) gives the label, the diamond icon, a space and
            // "50".
            if (money == 0){
                stringBuilder.appendStr(getString(R.string.spend_total_count));
            }else {
                String moneyStr = String.valueOf(money);
                int iconId = 0;
                if (moneyType == MONEY_TYPE_RMB){
                    iconId = R.drawable.rmb;
                }else {
                    iconId = R.drawable.zs_28x28;
                }

                stringBuilder.appendStr(getString(R.string.spend_total_count))
                        .appendDrawable(iconId).appendSpace()
                        .appendStr(moneyStr);
            }
            tvCount.setText(stringBuilder.build());
            // Only RMB gets the recharge label. Diamond and gold both get the convert label.
            tvGoToPay.setText(moneyType == MONEY_TYPE_RMB ? R.string.confirm_to_recharge : R.string.confirm_to_convert);
        }

        @Override
        public void setPayEnable(boolean isEnable) {
            tvGoToPay.setEnabled(isEnable);
        }

        @Override
        public void setPayBtnListener(View.OnClickListener listener) {
            tvGoToPay.setOnClickListener(listener);
        }

        @Override
        public Activity getActivity() {
            return MoneyConvertActivity.this;
        }

        @Override
        public void setHeaderViewHolder(int type, long goldCount, long gemCount) {
            // Diamond goes to the diamond adapter's header with the gem count only. Gold goes to
            // the gold adapter's header with both counts. RMB or any other type changes nothing.
            // The matching adapter must already exist, created by setDiamondData or setGoldData.
            switch (type) {
                case MONEY_TYPE_DIAMOND:
                    mConvertDiamondRecyclerViewAdapter.getHeaderViewHolder().setData(type, gemCount);
                    break;
                case AbsMoneyConvertController.TYPE_GOLD:
                    mAdapter.getHeaderViewHolder().setData(type, goldCount, gemCount);
                    break;
            }
        }

        @Override
        public int getType() {
            // Read from the intent each time, so it always matches the type the screen was opened
            // with.
            return getIntent().getIntExtra(AbsMoneyConvertController.KEY_TYPE, MONEY_TYPE_RMB);
        }

        @Override
        public void showRedDot(boolean isShow) {
            mTitleBarView.showActionDot(isShow);
        }

        @Override
        public void hideTitleRightBtn() {
            mTitleBarView.showTextButton(false);
        }

        private void initView(){
            mTitleBarView = findViewById(R.id.titleBarView);
            vActivityDesc = findViewById(R.id.ll_activity_desc);
            tvActivityDesc = findViewById(R.id.tv_activity_desc);
            mRecyclerView = findViewById(R.id.recyclerView);
            vPayCount = findViewById(R.id.ll_pay_count);
            // Both views sit inside the pay bar, so they are looked up from it and not from the
            // whole layout.
            tvCount = vPayCount.findViewById(R.id.tv_pay_total_count);
            tvGoToPay = vPayCount.findViewById(R.id.tv_action);
            // Starting label only. Each setMoney call replaces it according to the type.
            tvGoToPay.setText(R.string.confirm_to_recharge);
            ((View)tvCount.getParent()).setBackgroundResource(R.color.color_fafafa);
            tvCount.setGravity(Gravity.LEFT);
            tvCount.setPadding(ScreenUtil.dpToPx(3), 0,0,0);
        }

        private void setView(){
            mTitleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mTitleBarView.setActionLabel(R.string.activity_gold_or_diamond_title_right);
            mTitleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View view) {
                    // The red dot is cleared before the controller handles the click, so it hides
                    // even if the controller opens another screen.
                    showRedDot(false);
                    mController.onClickDetailBtn();
                }
            });
        }


        public void setDiamondData (List<DiamondChargeScale.DiamondChargeScaleInfo> moneyList){
            // The adapter is built on the first call only. Later calls keep that adapter and the
            // list it was built with.
            if(mConvertDiamondRecyclerViewAdapter == null){
                mConvertDiamondRecyclerViewAdapter = new ConvertDiamondRecyclerViewAdapter(mViewHandler.getActivity(),
                        moneyList,this);
            }
            mRecyclerView.setAdapter(mConvertDiamondRecyclerViewAdapter);
            // A fresh three-column grid is built on every call. The lookup, tied to the same
            // adapter and manager, sets each item's span within those columns.
            GridLayoutManager layoutManager = new GridLayoutManager(mViewHandler.getActivity(),3);
            final SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(mConvertDiamondRecyclerViewAdapter, layoutManager);
            layoutManager.setSpanSizeLookup(lookup);
            mRecyclerView.setLayoutManager(layoutManager);
        }

        public void setGoldData (List moneyList){
            if(mAdapter == null){
                // Unlike the diamond adapter, the gold adapter also receives the RecyclerView
                // itself.
                mAdapter = new ConvertGoldRecyclerViewAdapter(mViewHandler.getActivity(),moneyList,this,mRecyclerView);
            }
            mRecyclerView.setAdapter(mAdapter);
            GridLayoutManager layoutManager = new GridLayoutManager(mViewHandler.getActivity(),3);
            final SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(mAdapter, layoutManager);
            layoutManager.setSpanSizeLookup(lookup);
            mRecyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public void onItemViewClick(View view) {
           // Clicks from both the gold and diamond adapters end up here and go to the one
           // controller.
           mController. onItemViewClick(view);
        }

    }

    /**
     * Base for concrete controllers. It supplies the launch helpers and keeps the view handler the
     * activity passes in.
     */
    public static abstract class AbsMoneyConvertController extends AbsActivityLife implements IMoneyConvertController {
        public static final String KEY_TYPE = "key_type";
        public static final int TYPE_GOLD = 2;

        /**
         * Every helper attaches the controller class and the type extra. This one starts for a
         * result from an activity.
         */
        public static void open(Activity context, int requestCode, @MoneyType int type, Class<? extends IMoneyConvertController> controller) {
            Intent intent = new Intent(context, MoneyConvertActivity.class);
            ControllerBuilder.attachControllerToIntent(intent, controller);
            intent.putExtra(KEY_TYPE, type);
            context.startActivityForResult(intent, requestCode);
        }


        /**
         * Starts for a result from the fragment, so the result comes back to the fragment rather
         * than its activity.
         */
        public static void openInFragment(Fragment fragment, int requestCode, @MoneyType int type, Class<? extends IMoneyConvertController> controller) {
            Intent intent = new Intent(fragment.getActivity(), MoneyConvertActivity.class);
            ControllerBuilder.attachControllerToIntent(intent, controller);
            intent.putExtra(KEY_TYPE, type);
            fragment.startActivityForResult(intent, requestCode);
        }

        /**
         * Starts with no request code, so no result is delivered to the caller.
         */
        public static void open(Context context, @MoneyType int type, Class<? extends IMoneyConvertController> controller) {
            Intent intent = new Intent(context, MoneyConvertActivity.class);
            ControllerBuilder.attachControllerToIntent(intent, controller);
            intent.putExtra(KEY_TYPE, type);
            context.startActivity(intent);
        }

        /**
         * Null until the activity calls setIMoneyConvertViewHandler in its onCreate.
         */
        protected IMoneyConvertViewHandler mViewHandler;

        @Override
        public void setIMoneyConvertViewHandler(IMoneyConvertViewHandler viewHandler) {
            this.mViewHandler = viewHandler;
        }
    }

}
