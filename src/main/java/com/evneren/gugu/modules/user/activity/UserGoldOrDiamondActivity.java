/*
 * Hosts a gold or diamond balance screen whose behaviour comes from a controller class named in
 * the launching Intent. The static open helper packs the controller class and a type code into the
 * Intent. onCreate rebuilds the controller from that Intent and gives it a view handler. The
 * handler wraps the layout's views and sends title-bar, help-text and bottom-view clicks back to
 * the controller. The controller drives the screen through the handler's setters, and getType
 * hands it the type code from the Intent.
 */
package com.evneren.gugu.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.modules.user.view.UserGoldOrDiamondBottomView;
import com.evneren.gugu.modules.user.view.UserGoldOrDiamondHeadView;

public class UserGoldOrDiamondActivity extends BaseActivity {
    private IUserGoldOrDiamondViewController mController;
    private UserGoldOrDiamondViewHandler mViewHandler;
    
    /**
     * Base for controllers passed to open. It keeps the handler given by
     * setIUserGoldOrDiamondViewHandler and derives the carry-button rule from the handler's type.
     */
    public static abstract class AbsUserGoldOrDiamondController extends AbsActivityLife implements IUserGoldOrDiamondViewController {
        public static final String KEY_TYPE = "key_type";
        public final static int TYPE_DIAMOND = 1;
        public final static int TYPE_GOLD = 2;

        /**
         * Null until the activity calls setIUserGoldOrDiamondViewHandler in onCreate, so
         * subclasses must not use it in their constructor.
         */
        protected IUserGoldOrDiamondViewHandler mViewHandler;

        /**
         * The controller class travels in the Intent and is built by ControllerBuilder in
         * onCreate. The type should be TYPE_DIAMOND or TYPE_GOLD, and the result comes back to the
         * caller's onActivityResult under the given request code.
         */
        public static void open(Activity activity, int code, int type, Class<? extends IUserGoldOrDiamondViewController> controller) {
            Intent intent = new Intent(activity, UserGoldOrDiamondActivity.class);
            ControllerBuilder.attachControllerToIntent(intent, controller);
            intent.putExtra(KEY_TYPE, type);
            activity.startActivityForResult(intent, code);
        }

        public AbsUserGoldOrDiamondController() {

        }

        @Override
        public void setIUserGoldOrDiamondViewHandler(IUserGoldOrDiamondViewHandler handler) {
            mViewHandler = handler;
        }

        /**
         * True only for diamond screens. Gold, or a missing type extra that reads as 0, gives
         * false, and the handler must already be set.
         */
        @Override
        public boolean isShowCarryBtn() {
            return mViewHandler.getType() == TYPE_DIAMOND;
        }
    }

    public interface IUserGoldOrDiamondViewController extends IActivityLife {
        void setIUserGoldOrDiamondViewHandler(IUserGoldOrDiamondViewHandler handler);
        void onClickRechargeBtn();
        void onClickWebHelp();
        void onClickCarryBtn();
        void onClickDetailBtn();
        boolean isShowMoneyValue();
        boolean isShowCarryBtn();
    }

    /**
     * The view side the controller draws on; the inner UserGoldOrDiamondViewHandler is what the
     * activity hands over.
     */
    public interface IUserGoldOrDiamondViewHandler{
        void setMarqueeInfo(String info);
        void setTitleText(String text);
        void setHeaderView(int type,long value);
        void setFooterView(int type,int diamond,int gold);
        void setTextHelp();
        void showRedDot(boolean isShow);
        Activity getActivity();
        int getType();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the handler is built, because its constructor looks up
        // views with findViewById.
        setContentView(R.layout.activity_user_gold_or_diamond);
        mController = (IUserGoldOrDiamondViewController) ControllerBuilder.create(getIntent()).build();
        mViewHandler = new UserGoldOrDiamondViewHandler();
        // The controller gets its handler before it is registered for lifecycle callbacks, so
        // those callbacks can already draw through it.
        mController.setIUserGoldOrDiamondViewHandler(mViewHandler);

        addActivityLife(mController);
    }

    /**
     * Inner class so it can reach the activity's views, Intent, finish and mController. It serves
     * as the help-text click listener and as the bottom view's callback.
     */
    private class UserGoldOrDiamondViewHandler implements IUserGoldOrDiamondViewHandler, View.OnClickListener,UserGoldOrDiamondBottomView.UserGoldOrDiamondBottomViewCallBack {
        private View vActivityDesc;
        private TextView tvActivityDesc;
        private TextView textViewHelp;
        private UserGoldOrDiamondHeadView mUserGoldOrDiamondHeadView;
        private UserGoldOrDiamondBottomView mUserGoldOrDiamondBottomView;
        private TextActionTitleBarView titleBarView;

        public UserGoldOrDiamondViewHandler() {
            initView();
        }

        /**
         * An empty or null text hides the whole activity description row rather than showing a
         * blank one.
         */
        @Override
        public void setMarqueeInfo(String text) {
            if(TextUtils.isEmpty(text)){
                vActivityDesc.setVisibility(View.GONE);
            }else{
                vActivityDesc.setVisibility(View.VISIBLE);
                tvActivityDesc.setText(text);
            }
        }

        @Override
        public void setTitleText(String text) {
            if(titleBarView!=null) {
                titleBarView.setTitle(text);
            }
        }

        @Override
        public void setHeaderView(int type,long value) {
            mUserGoldOrDiamondHeadView.setData(type,value);
        }

        @Override
        public void setFooterView(int type,int diamond,int gold) {
            mUserGoldOrDiamondBottomView.setData(type,diamond,gold);
        }

        @Override
        public void showRedDot(boolean isShow){
            // Unlike setTitleText, this does not check titleBarView for null.
            titleBarView.showActionDot(isShow);
        }

        /**
         * Shows the help link, underlined across its full length, and makes it clickable. It reads
         * the activity through the outer mViewHandler, which is only set once the constructor has
         * returned.
         */
        @Override
        public void setTextHelp(){
            textViewHelp.setVisibility(View.VISIBLE);
            textViewHelp.setOnClickListener(this);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(mViewHandler.getActivity().getString(R.string.activity_my_income_help));
            spannableString.setSpan(new UnderlineSpan(),0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewHelp.setText(spannableString);
        }

        @Override
        public Activity getActivity() {
            return UserGoldOrDiamondActivity.this;
        }

        @Override
        public int getType() {
            // Read fresh from the launching Intent on every call. It gives 0 when open did not
            // supply a type.
            return getIntent().getIntExtra(AbsUserGoldOrDiamondController.KEY_TYPE,0);
        }

        private void initView() {
            vActivityDesc = findViewById(R.id.ll_activity_desc);
            tvActivityDesc = (TextView) findViewById(R.id.tv_activity_desc);
            textViewHelp = (TextView) findViewById(R.id.textViewHelp);
            mUserGoldOrDiamondHeadView =(UserGoldOrDiamondHeadView) findViewById(R.id.userGoldOrDiamondHeadView);
            mUserGoldOrDiamondBottomView =(UserGoldOrDiamondBottomView) findViewById(R.id.userGoldOrDiamondBottomView);
            titleBarView = ((TextActionTitleBarView) findViewById(R.id.title_bar));

            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            titleBarView.setActionLabel(R.string.activity_gold_or_diamond_title_right);
            // Tapping the title-bar action clears its red dot before the controller handles the
            // detail request.
            titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View view) {
                    showRedDot(false);
                    mController.onClickDetailBtn();
                }
            });
            mUserGoldOrDiamondBottomView.setCallBack(this);
        }

        /**
         * Only the help text is registered with this listener, so other view ids are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textViewHelp:
                    mController.onClickWebHelp();
                    break;
            }
        }

        @Override
        public void onRechargeClick() {
            mController.onClickRechargeBtn();
        }

        @Override
        public void onCarryClick() {
            mController.onClickCarryBtn();
        }
    }
}
