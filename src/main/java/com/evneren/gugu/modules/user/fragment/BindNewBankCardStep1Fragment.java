/*
 * First step of binding a bank card: the user enters the account holder's name and the card
 * number. The card number is regrouped into blocks of four digits as it is typed, and the cursor
 * is put back in place each time. When the soft keyboard hides, or the bank-name label is tapped,
 * the number is looked up on the server and the bank name is shown. "Next" checks the agreement
 * checkbox and both fields, then sets isNext and starts the same lookup. The lookup's callback
 * switches the host BindNewBankCardActivity to step 2 when isNext is set.
 */
package com.evneren.gugu.modules.user.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.activity.BindNewBankCardActivity;
import com.evneren.gugu.modules.user.dialog.BankCardProtocolDialog;
import com.evneren.gugu.modules.user.domain.GetBankCardInfo;
import com.evneren.gugu.modules.user.view.KeyboardLayout;
import com.evneren.lib.core.common.HtmlStringBuilder;

/**
 * 填写绑定信息
 */
public class BindNewBankCardStep1Fragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HtmlStringBuilder.IOnClickLink{

    /**
     * Relative path joined to Config.getQiniuServerUrl() in setView to build the agreement link
     * URL.
     */
    private final String URL_PROTOCOL = "app/service_agreement/service_agreement.html";

    /**
     * Passes no arguments, so every instance starts from the same empty state.
     */
    public static BindNewBankCardStep1Fragment newInstence() {
        BindNewBankCardStep1Fragment bindNewBankCardTestActivity = new BindNewBankCardStep1Fragment();
        return bindNewBankCardTestActivity;
    }

    /**
     * Inflated once and kept, so a later onCreateView only detaches it from its old parent with
     * removeParent and returns it again.
     */
    private View mView;
    private KeyboardLayout mKeyboardLayout;
    private EditText mEditTextUserName, mEditTextBankCard;
    private TextView mTextViewBankName, mTextViewRule, mTextViewNext;

    private HtmlStringBuilder mHtmlStringBuilder;
    private HtmlStringBuilder.StyleTextBuilder mStyleTextBuilder;
    private CheckBox mCheckBoxRule;
    /**
     * Mirrors the checkbox; it starts true, so goNext treats the agreement as accepted until
     * onCheckedChanged reports otherwise.
     */
    private boolean isChecked = true;
    /**
     * Set to true only by goNext once both fields are filled; the lookup callback reads it to
     * decide whether to move on to step 2. openKeyboadrd and goNext reset it to false.
     */
    private boolean isNext = false;
    private BankCardProtocolDialog mBankCardProtocolDialog;

    /**
     * beforeStr and afterStr are snapshots of the card text before and after each edit; changeStr
     * is the regrouped text written back.
     */
    String beforeStr = "", afterStr = "", changeStr = "";
    /**
     * Cursor position taken in onTextChanged and adjusted in afterTextChanged before setSelection.
     */
    int index = 0;
    /**
     * Set to false while the watcher writes regrouped text. The nested callbacks fired by its own
     * setText then cannot overwrite index. It returns to true when a callback sees empty or
     * unchanged text.
     */
    boolean changeIndex = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bind_new_bank_card_step_1, container, false);
            initView();
            setView();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        mKeyboardLayout = (KeyboardLayout) mView.findViewById(R.id.keyboardLayout);
        mEditTextUserName = (EditText) mView.findViewById(R.id.editTextUserName);
        mEditTextBankCard = (EditText) mView.findViewById(R.id.editTextBankCard);
        mTextViewBankName = (TextView) mView.findViewById(R.id.textViewBankName);
        mCheckBoxRule = (CheckBox) mView.findViewById(R.id.checkBoxRule);
        mTextViewRule = (TextView) mView.findViewById(R.id.textViewRule);
        mTextViewNext = (TextView) mView.findViewById(R.id.textViewNext);
        mHtmlStringBuilder = new HtmlStringBuilder();
        mStyleTextBuilder = new HtmlStringBuilder.StyleTextBuilder();
    }

    private void setView() {

        // Registers this fragment as link handler, so taps on the appended link reach onClickLink.
        mHtmlStringBuilder.setLinkClickable(mTextViewRule, this);
        // Keeps the view's existing text and appends the agreement link, whose URL is the server
        // base plus URL_PROTOCOL.
        mTextViewRule.setText(mHtmlStringBuilder.appendStr(mTextViewRule.getText().toString())
                .appendLink(getString(R.string.activity_bind_new_bank_card_step_1_item5_rule), Config.getQiniuServerUrl() + URL_PROTOCOL)
                .build());

        mEditTextUserName.setOnClickListener(this);
        mTextViewBankName.setOnClickListener(this);
        mCheckBoxRule.setOnCheckedChangeListener(this);
        mTextViewNext.setOnClickListener(this);
        mEditTextBankCard.setOnClickListener(this);

        // Installs the formatter before the keyboard listener; the initial state is listening for
        // the keyboard hiding.
        setBankCardStyle();
        openKeyboadrd();
    }

    /**
     * Only removes the state listener and does not hide the keyboard, so hiding it while the name
     * is edited triggers no lookup.
     */
    private void closeKeyboadrd() {
        mKeyboardLayout.setOnkbdStateListener(null);
    }

    /**
     * Clears isNext so a keyboard-triggered lookup only shows the bank name and never advances to
     * step 2.
     */
    private void openKeyboadrd() {
        isNext = false;
        mKeyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -2:
                        //软键盘隐藏
                        CreateUtils.trace(BindNewBankCardStep1Fragment.this, "软键盘隐藏");
                        // Looks up only when focus is not in the name field; an empty number just
                        // traces the hint in getBankCardInfo.
                        if (!mEditTextUserName.isFocused())
                            getBankCardInfo(mEditTextBankCard.getText().toString());
                        break;
                    case -3:
                        //软键盘弹起
                        CreateUtils.trace(BindNewBankCardStep1Fragment.this, "软键盘弹起");
                        break;
                }
            }
        });
    }

    /**
     * Regroups digits as 4-space-4 while typing. For example, 12345678 becomes 1234 5678, with no
     * trailing space after the last group.
     */
    private void setBankCardStyle() {
        mEditTextBankCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterStr = s.toString();
                if (changeIndex) {
                    index = mEditTextBankCard.getSelectionStart();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text, or an edit that left the text unchanged, ends the cycle. This
                // includes the nested callback from setText writing identical text, and it
                // re-enables cursor capture.
                if ("".equals(editable.toString()) || editable.toString() == null || beforeStr.equals(afterStr)) {
                    changeIndex = true;
                    return;
                }
                changeIndex = false;

                String str = editable.toString();
                // Spaces are stripped and a space is inserted after every fourth digit unless it
                // is the last digit: 12345 gives 1234 5.
                String digitsStr = str.replace(" ", "");
                char[] digits = digitsStr.toCharArray();
                changeStr = "";
                for (int i = 0; i < digits.length; i++) {
                    changeStr += digits[i] + ((((i + 1) % 4 == 0) && ((i + 1) != digits.length)) ? " " : "");
                }
                // 按每四位一组重新排版后，修正光标位置
                if (afterStr.length() > beforeStr.length()) {
                    if (changeStr.length() == (index + 1)) {
                        index = (changeStr.length() - afterStr.length() + index);
                    }
                    if (index % 5 == 0 && changeStr.length() > (index + 1)) {
                        index++;
                    }
                } else if (afterStr.length() < beforeStr.length()) {
                    // Deletion case, skipped when index+1 is a multiple of 5 with text beyond it.
                    // Deleting the 5 from 1234 5 at index 5 leaves afterStr 1234 plus a space
                    // (length 5) and changeStr 1234, so index becomes 4 - 5 + 5 = 4.
                    if (!(((index + 1) % 5 == 0) && (index > 0) && changeStr.length() > (index + 1))) {
                        index = (changeStr.length() - afterStr.length() + index);
                        if (afterStr.length() % 5 == 0 && changeStr.length() > (index + 1)) {
                            index++;
                        }
                    }
                }
                // setText re-fires this watcher, so the nested callbacks run before setSelection;
                // index must lie within 0 to changeStr's length.
                mEditTextBankCard.setText(changeStr);
                mEditTextBankCard.setSelection(index);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewBankName:
                // A tap on the bank-name label looks up the current number straight away.
                getBankCardInfo(mEditTextBankCard.getText().toString());
                break;
            case R.id.textViewNext:
                goNext();
                break;
            case R.id.editTextBankCard:
                // Tapping the card field re-registers the keyboard listener and resets isNext;
                // tapping the name field removes the listener.
                openKeyboadrd();
                break;
            case R.id.editTextUserName:
                closeKeyboadrd();
                break;
        }
    }

    private void goNext() {
        // Cleared first so a failed check never leaves a stale true that would advance on a later
        // lookup.
        isNext = false;
        if (isChecked) {//同意协议
            if (TPUtil.isStrEmpty(mEditTextUserName.getText().toString()) || TPUtil.isStrEmpty(mEditTextBankCard.getText().toString())) {//无信息
                CreateUtils.trace(this, "goNext()", getString(R.string.activity_bind_new_bank_card_step_1_warning));
            } else {//有信息
                isNext = true;
                getBankCardInfo(mEditTextBankCard.getText().toString());
            }
        } else {
            CreateUtils.trace(this, "goNext()", getString(R.string.activity_bind_new_bank_card_step_1_rule_warning));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        isChecked = isCheck;
        CreateUtils.trace(this, "andyss" + isCheck);
    }

    /**
     * Holds only the latest lookup; each call replaces it.
     */
    private Request myGemsRequest;

    /**
     * 获取绑定的银行卡信息
     */
    private void getBankCardInfo(String ac_num) {
        // The empty check runs on the raw text. Spaces are removed before sending, so 1234 5678 is
        // posted as 12345678.
        CreateUtils.trace(this, "getBankCardInfo" + ac_num);
        if (TPUtil.isStrEmpty(ac_num)) {
            CreateUtils.trace(this, "getBankCardInfo", getString(R.string.activity_bind_new_bank_card_step_1_item3_hint));
        } else {
            myGemsRequest = Request.build("?m=Api&c=UserRes&a=get_card_info")
                    .setMethod(1)
                    .addBodyParams("ac_num", ac_num.replaceAll(" ", ""))
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            if (result.isSuccess()) {//success
                                // Shows the bank name from the GetBankCardInfo payload of a
                                // successful result.
                                mTextViewBankName.setText(result.getSuccess(GetBankCardInfo.class).getBank_name());
                            }
                            // Passes the field text still formatted with spaces; step 2 strips
                            // them before its own requests.
                            if (isNext && getActivity() instanceof BindNewBankCardActivity)
                                ((BindNewBankCardActivity) getActivity()).switchFragment(((BindNewBankCardActivity) getActivity()).getCurrentFragment(), BindNewBankCardStep2Fragment.newInstence(mEditTextUserName.getText().toString(), mEditTextBankCard.getText().toString()));

                        }

                        @Override
                        protected void onFail(Exception e, String errorMsg) {
                            CreateUtils.trace(BindNewBankCardStep1Fragment.this, "getBankCardInfo()==" + errorMsg);
                            // A failed lookup clears the bank name and does not advance, even when
                            // isNext is set.
                            mTextViewBankName.setText("");
                        }
                    });
            myGemsRequest.sendRequest();
        }
    }

    /**
     * 查看银行协议
     */
    @Override
    public void onClickLink(View view, String url) {
        CreateUtils.trace(this, "andy url==" + url);
        // The dialog and its URL argument are created on the first click only; later clicks show
        // the same instance with that first URL.
        if (mBankCardProtocolDialog == null) {
            mBankCardProtocolDialog = new BankCardProtocolDialog();
            Bundle data = new Bundle();
            data.putString("key_url", url);
            mBankCardProtocolDialog.setArguments(data);
        }
        mBankCardProtocolDialog.show(getFragmentManager(), "");
    }

    private void setData() {

    }
}
