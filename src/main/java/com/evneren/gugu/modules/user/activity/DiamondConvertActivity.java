package com.evneren.gugu.modules.user.activity;

import com.evneren.lib.app.ContextProxy;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.api.GetChargeInfoApi;
import com.evneren.gugu.modules.user.api.GetMyWealthApi;
import com.evneren.gugu.modules.user.dialog.DiamondConvertSucceedDialog;
import com.evneren.gugu.modules.user.dialog.MyBanksDialog;
import com.evneren.gugu.modules.user.domain.BankCardInfoBean;
import com.evneren.gugu.modules.user.domain.ChargeInfo;
import com.evneren.gugu.modules.user.domain.MyWealthBean;
import com.evneren.gugu.modules.user.event.GoldDiamondCountEvent;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for converting the gold-diamond balance into money paid to a bank card. The charge scale,
 * the card and the balance are all fetched again on every resume.
 */
public class DiamondConvertActivity extends BaseActivity implements View.OnClickListener {

    private TextActionTitleBarView mTitleBarView;
    private View mLayoutBankCard;
    private TextView mTextViewBankCardName, mTextViewBankCardNum, mTextViewWarning, mTextViewDiamondInfo, mTextViewDiamondConvertNum, mTextViewConvert, tvHint;
    private boolean isBind;
    private EditText mEditTextDiamondNum;
    private String mBankId;
    private DiamondConvertSucceedDialog mDiamondConvertSucceedDialog;
    /**
     * Fallback charge scale, used until the charge info arrives. It has to agree with the
     * hard-coded setHintText("138", "10") call in setView.
     */
    private double mDoubleChargeScales = 138;
    private int mDiamondNum;
    /**
     * Money paid per mDoubleChargeScales diamonds. With the defaults, 138 diamonds give 10.
     */
    private int mMoney = 10;

    private HtmlStringBuilder mHtmlStringBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_convert);
        initView();
        setView();
        // The result is set before anything happens, so the caller gets RESULT_OK whenever this
        // screen closes, whether or not a conversion was made.
        setResult(Activity.RESULT_OK);
    }

    private void setView() {

        setHintText("138", "10");

        mTitleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTitleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                UserBankCardActivity.open(new ContextProxy(view.getContext()));
            }
        });
        mLayoutBankCard.setOnClickListener(this);
        mTextViewConvert.setOnClickListener(this);
        mEditTextDiamondNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int begin, int end) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int begin, int end) {
                // Runs on every edit. If the entry is above the loaded balance, the warning is
                // shown and the converted amount keeps its last value.
                CreateUtils.trace(DiamondConvertActivity.this, "aterTextChanged()"+mEditTextDiamondNum.getText().toString());
                if (!TPUtil.isStrEmpty(mEditTextDiamondNum.getText().toString())) {
                    // The larger size is for a typed value. The smaller size at the else branch is
                    // for the empty-field hint.
                    mEditTextDiamondNum.setTextSize(15);
                    if (Double.parseDouble(mEditTextDiamondNum.getText().toString()) > mDiamondNum) {
                        mTextViewWarning.setVisibility(View.VISIBLE);
                    } else {
                        mTextViewWarning.setVisibility(View.GONE);
                        mTextViewDiamondConvertNum.setTextSize(14);
                        mTextViewDiamondConvertNum.setText("￥" + getConvertNum(mEditTextDiamondNum.getText().toString()));
                    }
                } else {
                    mEditTextDiamondNum.setTextSize(12);
                    mTextViewWarning.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume picks up a card bound on BindNewBankCardActivity or
        // UserBankCardActivity once the user returns here.
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setData() {
        new GetChargeInfoApi(this, new SingleTypeCallback<ChargeInfo>(this) {
            @Override
            public void onSuccess(ChargeInfo data) {
                // The id is kept as text for the request. switchBindFunction parses it back to an
                // int.
                mBankId = data.getBankInfo().getId() + "";
                mDoubleChargeScales = data.getChargeScales().getGems();
                mMoney = data.getChargeScales().getMoney();
                updateDiamondInfo();
                // String.valueOf(double) yields "138.0" rather than "138", so the hint shows the
                // decimal form once server data is in.
                setHintText(String.valueOf(mDoubleChargeScales), String.valueOf(mMoney));
                if (data.isBind()) {
                    isBind = true;
                    mTextViewBankCardName.setVisibility(View.VISIBLE);
                    mTextViewBankCardName.setText(data.getBankInfo().getAc_bank());
                    // Only the last four characters of the account number are shown. The number
                    // must be at least four characters long.
                    mTextViewBankCardNum.setText("(" + data.getBankInfo().getAc_num().
                            substring(data.getBankInfo().getAc_num().length() - 4) + ")");
                } else {
                    isBind = false;
                    mTextViewBankCardName.setVisibility(View.GONE);
                    mTextViewBankCardNum.setText(getString(R.string.activity_diamond_convert_item_hint));
                }
            }

            @Override
            public void onFail(String message) {

            }
        });

        getDiamondNum();
    }

    /**
     * Receives the card picked in MyBanksDialog on the main thread. It expects that dialog to have
     * been created by switchBindFunction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectBankCard(BankCardInfoBean bean) {
        mMyBanksDialog.dismiss();
        mTextViewBankCardName.setVisibility(View.VISIBLE);
        mBankId = bean.getId() + "";
        mTextViewBankCardName.setText(bean.getAc_bank());
        mTextViewBankCardNum.setText("(" + bean.getAc_num().substring(bean.getAc_num().length() - 4) + ")");
    }

    private void initView() {
        // Registered here and unregistered in onDestroy. The two calls must stay paired across the
        // activity's lifetime.
        EventBus.getDefault().register(this);
        mTitleBarView = findViewById(R.id.titleBarView);
        mLayoutBankCard = findViewById(R.id.layoutBankCard);
        mTextViewBankCardName = findViewById(R.id.textViewBankCardName);
        mTextViewBankCardNum = findViewById(R.id.textViewBankCardNum);
        mTextViewWarning = findViewById(R.id.textViewWarning);
        mTextViewDiamondInfo = findViewById(R.id.textViewDiamondInfo);
        mTextViewDiamondConvertNum = findViewById(R.id.textViewDiamondConvertNum);
        mTextViewConvert = findViewById(R.id.textViewConvert);
        mEditTextDiamondNum = findViewById(R.id.editTextDiamondNum);
        tvHint = findViewById(R.id.tv_hint);

        mHtmlStringBuilder = new HtmlStringBuilder(getResources());
    }

    public static void open(Activity activity, int requestCode) {
        Intent it = new Intent(activity, DiamondConvertActivity.class);
        activity.startActivityForResult(it, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutBankCard:
                switchBindFunction();
                break;
            case R.id.textViewConvert:
                getDiamondConvert(mBankId);
                break;
            default:
                break;
        }
    }

    private MyBanksDialog mMyBanksDialog;

    /**
     * With no card bound this opens the bind screen; otherwise it opens the card picker. One
     * picker instance is reused, and the current card id is passed in so it can be preselected.
     */
    private void switchBindFunction() {
        if (!isBind) {
            BindNewBankCardActivity.open(this);
        } else {
            if (mMyBanksDialog == null) {
                mMyBanksDialog = new MyBanksDialog();
            }
            Bundle args = new Bundle();
            try {
                // If mBankId is not numeric, the id is left out and the picker opens with no
                // preselection.
                args.putInt("KEY_BANK_CARD_ID", Integer.parseInt(mBankId));
            }catch (Exception e){}
            mMyBanksDialog.setArguments(args);
            mMyBanksDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * The string resource is a template whose literal "138" and "10" are swapped for live values.
     * Every occurrence of both literals is swapped, and inserted values are left untouched.
     */
    private void setHintText(String mDoubleChargeScales, String mMoney){
        String value = getString(R.string.activity_diamond_convert_btn_bottom);
        String target = value.replace("138", "\u0000").replace("10", mMoney).replace("\u0000", mDoubleChargeScales);
        SpannableStringBuilder formattedText = new SpannableStringBuilder(target);
        // Only the first occurrence is covered. The span replaces exactly the two characters of
        // that word with the diamond icon, hence the +2.
        int startIndex = target.indexOf("金钻") ;
        if (startIndex >= 0) {
            int endIndex = startIndex + 2;
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(this, R.drawable.icon_jz_24, ScreenUtil.dpToPx(0.0f));
            formattedText.setSpan(centeredImageSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvHint.setText(formattedText);
    }

    private Request myGemsRequest;

    private void getDiamondConvert(String bankId) {
        // The amount is sent as the raw field text, not as the parsed value checked in
        // onTextChanged.
        myGemsRequest = Request.build("?m=Api&c=UserRes&a=gold_gem_withdraw_proc")
                .setMethod(0)
                .addUrlParams("bank_id", bankId)
                .addUrlParams("gems", mEditTextDiamondNum.getText().toString())
                .setRequestCallback(new RequestCallback(this) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Only a success result is tracked and leads to the success dialog. A
                        // failure result is only traced.
                        if (result.isSuccess()) {
                            CreateUtils.trace(DiamondConvertActivity.this, "getDiamondConvert()"+result.getMessage().getMessage());
                            UmengTrackUtils.track(UMActionId.UM_20171026_61);
                            openSucceedDialog(result.getMessage().getMessage());
                        } else {
                            CreateUtils.trace(DiamondConvertActivity.this, "getDiamondConvert()", result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        Toast.makeText(DiamondConvertActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
        myGemsRequest.sendRequest();
    }

    /**
     * Confirming the success dialog closes this screen, which returns the RESULT_OK set in
     * onCreate.
     */
    private void openSucceedDialog(String msg) {
        mDiamondConvertSucceedDialog = new DiamondConvertSucceedDialog(this, msg);
        mDiamondConvertSucceedDialog.setCallBack(new DiamondConvertSucceedDialog.IDiamondConvertSucceedDialogCallBack() {
            @Override
            public void onDiamondConvertSucceedDialogEnterClick() {
                DiamondConvertActivity.this.finish();
            }
        });
    }

    public void getDiamondNum() {
        new GetMyWealthApi(this, new SingleTypeCallback<MyWealthBean>(this) {
            @Override
            public void onSuccess(MyWealthBean data) {
                if (data != null) {
                    // The balance is posted sticky, so subscribers that register later still
                    // receive the latest count.
                    EventBus.getDefault().postSticky(new GoldDiamondCountEvent(data.getGold_gems()));
                    // mDiamondNum is the upper bound that onTextChanged checks the entry against.
                    mDiamondNum = data.getGold_gems();
                    updateDiamondInfo();
                }
            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    private void updateDiamondInfo(){
        // Both network callbacks call this, so it guards against the view not being bound.
        if (mTextViewDiamondInfo != null){
            mHtmlStringBuilder.clear();
            mTextViewDiamondInfo.setText(mHtmlStringBuilder.appendDrawable(R.drawable.icon_tips).appendSpace()
                    .appendStr(getString(R.string.view_user_gold_or_diamond_bottom_text_value1)).appendSpace()
                    .appendDrawable(R.drawable.icon_jz_24).appendSpace()
                    .appendStr(mDiamondNum + String.format(getString(R.string.activity_diamond_convert_item2_hint_diamond_info), Integer.parseInt(getConvertNum(mDiamondNum+""))))
                    .build());
        }
    }

    // Money amount for the given diamond count, rounded down, using the current charge scale.
    private String getConvertNum(String diamondCount){
        // Example: 300 diamonds at 138 per 10 gives 300 / 138 * 10 = 21.74, which floors to 21.
        return  ((int)Math.floor(TypeParseUtil.parseInt(diamondCount) / mDoubleChargeScales * mMoney))+"";
    }
}
