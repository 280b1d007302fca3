package com.evneren.gugu.modules.user.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.api.GetChargeInfoApi;
import com.evneren.gugu.modules.user.dialog.MyBanksDialog;
import com.evneren.gugu.modules.user.domain.BankCardInfoBean;
import com.evneren.gugu.modules.user.domain.ChargeInfo;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 金钻兑换现金页面
 */
public class GoldGemConvertActivity extends BaseActivity implements View.OnClickListener{
    private TextActionTitleBarView mTitleBarView;
    private View mLayoutBankCard;
    private TextView mTextViewBankCardName, mTextViewBankCardNum;
    private TextView mTextViewWarning;
    private TextView mTextViewDiamondInfo;
    private TextView mTextViewDiamondConvertNum,tvHint;
    private TextView mTextViewConvert;
    private EditText mEditTextDiamondNum;
    private int mDiamondNum;
    /**
     * Gems per mMoney yuan. These defaults (138 gems per 10) match the hint placeholders and hold
     * until the charge info arrives.
     */
    private double mDoubleChargeScales=138.0;
    private int mMoney=10;
    private boolean isBind;
    private MyBanksDialog mMyBanksDialog;
    private String mBankId;
    private HtmlStringBuilder mHtmlStringBuilder;
    private Request myGemsRequest;
    public static void open(ContextProxy contextProxy, int requestCode){
        Intent intent = new Intent(contextProxy.getContext(), GoldGemConvertActivity.class);
        contextProxy.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_convert);
        initView();
        setView();
        setResult(Activity.RESULT_OK);
    }
    private void setView(){
        // setHintText swaps these literal numbers inside the string resource, so the resource text
        // must contain "2000", "138" and "10".
        setHintText("2000","138","10");
        mTitleBarView.setOnBackClickListener(v -> onBackPressed());
        mTitleBarView.setOnActionClickListener(v1 -> UserBankCardActivity.open(new ContextProxy(v1.getContext())));
        mLayoutBankCard.setOnClickListener(this);
        mTextViewConvert.setOnClickListener(this);
        mEditTextDiamondNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty entry above the balance only shows the warning and leaves the last
                // yuan preview unchanged.
                if(!TPUtil.isStrEmpty(mEditTextDiamondNum.getText().toString())){
                    mEditTextDiamondNum.setTextSize(15);
                    // The text is parsed as a double. Input that is not numeric throws
                    // NumberFormatException here.
                    if(Double.parseDouble(mEditTextDiamondNum.getText().toString())>mDiamondNum){
                        mTextViewWarning.setVisibility(View.VISIBLE);
                    }else{
                        mTextViewWarning.setVisibility(View.GONE);
                        mTextViewDiamondConvertNum.setTextSize(14);
                        mTextViewDiamondConvertNum.setText("￥"+getConvertNum(mEditTextDiamondNum.getText().toString()));
                    }
                }else{
                    // Empty input hides the warning but leaves the previous yuan text as it was.
                    mEditTextDiamondNum.setTextSize(12);
                    mTextViewWarning.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from the bind-card or bank-card page shows the
        // new card and balance.
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in initView, which runs in onCreate.
        EventBus.getDefault().unregister(this);
    }
    private void setData(){

        new GetChargeInfoApi(this, new SingleTypeCallback<ChargeInfo>(this) {
            @Override
            public void onSuccess(ChargeInfo info) {
                // onFail changes nothing, so mBankId stays null when the charge info never loads.
                mBankId=info.getBankInfo().getId()+"";
                mDoubleChargeScales= info.getChargeScales().getGems();
                mMoney=info.getChargeScales().getMoney();
                updateDiamondInfo();
                setHintText(String.valueOf(info.getWithdrawLimit()),String.valueOf(mDoubleChargeScales),String.valueOf(mMoney));
                if(info.isBind()){

                    isBind = true;
                    mTextViewBankCardName.setVisibility(View.VISIBLE);
                    mTextViewBankCardName.setText(info.getBankInfo().getAc_bank());
                    // Shows the last four digits. An account number shorter than four characters
                    // throws StringIndexOutOfBoundsException.
                    mTextViewBankCardNum.setText("("+info.getBankInfo().getAc_num().substring(info.getBankInfo().getAc_num().length()-4)+")");
                }else{
                    isBind = false;
                    mTextViewBankCardName.setVisibility(View.GONE);
                    mTextViewBankCardNum.setText(getString(R.string.activity_diamond_convert_item_hint));
                }
            }
            @Override
            public void onFail(String error) {
            }
        });
        getDiamondNum();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectBankCard(BankCardInfoBean bankCardInfoBean){
        // mMyBanksDialog is only created in switchBindFunction. This event must therefore follow
        // that dialog being shown, or this line throws NullPointerException.
        mMyBanksDialog.dismiss();
        mTextViewBankCardName.setVisibility(View.VISIBLE);
        mBankId=bankCardInfoBean.getId()+"";
        mTextViewBankCardName.setText(bankCardInfoBean.getAc_bank());
        mTextViewBankCardNum.setText("("+bankCardInfoBean.getAc_num().substring(bankCardInfoBean.getAc_num().length()-4)+")");
    }
    private void initView(){
        EventBus.getDefault().register(this);
        mTitleBarView = (TextActionTitleBarView)findViewById(R.id.titleBarView);
        mLayoutBankCard = findViewById(R.id.layoutBankCard);
        mTextViewBankCardName = (TextView)findViewById(R.id.textViewBankCardName);
        mTextViewBankCardNum = (TextView)findViewById(R.id.textViewBankCardNum);
        mTextViewWarning = (TextView)findViewById(R.id.textViewWarning);
        mTextViewDiamondInfo = (TextView)findViewById(R.id.textViewDiamondInfo);
        mTextViewDiamondConvertNum = (TextView)findViewById(R.id.textViewDiamondConvertNum);
        mTextViewConvert = (TextView)findViewById(R.id.textViewConvert);
        mEditTextDiamondNum = (EditText)findViewById(R.id.editTextDiamondNum);
        tvHint= findViewById(R.id.tv_hint);
        mHtmlStringBuilder = new HtmlStringBuilder();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutBankCard:
                switchBindFunction();
                break;
            case R.id.textViewConvert:
                // Sends whatever mBankId holds at the moment, which is null before the charge info
                // has loaded.
                getDiamondConvert(mBankId);
                break;
        }
    }
    private void switchBindFunction(){
        if(!isBind){
            // With no bound card, tapping opens the bind page instead of the card list.
            BindNewBankCardActivity.open(this);
        }else{
            if(mMyBanksDialog == null){
                mMyBanksDialog = new MyBanksDialog();
            }
            Bundle bundle = new Bundle();
            // mBankId can be null or non-numeric here. The exception is swallowed, and the dialog
            // then gets no KEY_BANK_CARD_ID.
            try {
                bundle.putInt("KEY_BANK_CARD_ID", Integer.parseInt(mBankId));
            } catch (Exception e) {

            }
            mMyBanksDialog.setArguments(bundle);
            mMyBanksDialog.show(getSupportFragmentManager(), "");
        }
    }
    private void setHintText(String min,String rate,String yuan){
        // The placeholders are first swapped for marker characters and only then for the values,
        // so a value inserted earlier is never matched again by a later placeholder.
        String text = getString(R.string.activity_diamond_convert_btn_bottom).replace("2000","\u0001")
                .replace("138", "\u0002").replace("10", "\u0003")
                .replace("\u0001", min).replace("\u0002", rate).replace("\u0003", yuan);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        String targetStr = "金钻";
        // The offset comes from tvHint's current text, not the new text. It matches only if "金钻"
        // sits at the same position in both, and a missing "金钻" gives -1, which makes setSpan
        // throw.
        int startIndex = tvHint.getText().toString().indexOf(targetStr);
        int endIndex = startIndex + targetStr.length();
        CenteredImageSpan imageSpan = new CenteredImageSpan(this,R.drawable.icon_jz_24, ScreenUtil.dpToPx(0));
        spannableString.setSpan(imageSpan,startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHint.setText(spannableString);
    }
    private void getDiamondConvert(String id){
        myGemsRequest=Request.build("?m=Api&c=UserRes&a=gold_gem_withdraw_proc")
                .setMethod(0)
                .addUrlParams("bank_id",id)
                .addUrlParams("gems",mEditTextDiamondNum.getText().toString())
                .setRequestCallback(new RequestCallback(this) {
                    @Override
                    protected void onSuccess(ApiResult apiResult) {
                        if(apiResult.isSuccess()){
                            openSucceedDialog(apiResult.getMessage().getMessage());
                        }else{
                            ToastUtils.show(apiResult.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        ToastUtils.show(msg);
                    }
                });
        myGemsRequest.sendRequest();
    }
    private void openSucceedDialog(String message){
        new CommandDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // RESULT_OK was already set in onCreate. This only keeps it before
                        // finishing.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                })
                .show();
    }
    public void getDiamondNum() {
        RepositoryProvider.providerWealth()
                .getMyWealthInfo()
                .compose(bindLoadingAndLife(null, false))
                .subscribe(myWealthInfo -> {
                    // The balance comes from a separate request from the charge info. Either
                    // callback may redraw the info line first.
                    mDiamondNum=myWealthInfo.getGoldGems();
                    updateDiamondInfo();
                });
    }

    private void updateDiamondInfo() {
        if (mTextViewDiamondInfo != null) {
            mHtmlStringBuilder.clear();
            mTextViewDiamondInfo.setText(mHtmlStringBuilder
                    .appendDrawable(R.drawable.icon_tips)
                    .appendSpace()
                    .appendStr(getString(R.string.view_user_gold_or_diamond_bottom_text_value1))
                    .appendSpace()
                    .appendDrawable(R.drawable.icon_jz_24)
                    .appendSpace()
                    .appendStr(mDiamondNum+ String.format(getString(R.string.activity_diamond_convert_item2_hint_diamond_info),Integer.parseInt(getConvertNum(mDiamondNum+""))))
                    .build());
        }
    }
    private String getConvertNum(String text){
        double progress=TypeParseUtil.parseInt(text);
        // Rounds down. For example, 2000 gems at 138 gems per 10 yuan gives 2000 / 138 * 10 =
        // 144.9, shown as 144.
        return (int) Math.floor(progress/mDoubleChargeScales*mMoney)+"";
    }
}
