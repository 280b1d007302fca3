/*
 * Asks the user to confirm unbinding a bank card. The card name, number and id are read from the
 * arguments under the KEY_ constants. The title is built as HTML, with the name and the last four
 * digits highlighted in COLOR. Confirm sends the unbind request, and a successful result dismisses
 * the dialog and notifies the optional callback so the caller can reload; cancel just dismisses.
 */
package com.evneren.gugu.modules.user.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class UnBindBankCardDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String KEY_BANK_NAME = "key_bank_name";
    public static final String KEY_BANK_NUM = "key_bank_num";
    public static final String KEY_BANK_ID = "key_bank_id";

    /**
     * Highlight color for the bank name and masked number in the title.
     */
    private final String COLOR = "#fc6970";
    private TextView mTextViewTitle;
    private TextView mTextViewCancel;
    private TextView mTextViewConfirm;

    private String mBankId;
    private Request myGemsRequest;
    private IUnBindBankCardDialogCallBack mCallBack;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = inflater.inflate(R.layout.dialog_un_bind_bank_card, container, false);
        mTextViewTitle = (TextView)layout.findViewById(R.id.textViewTitle);
        mTextViewCancel = (TextView)layout.findViewById(R.id.textViewCancel);
        mTextViewConfirm = (TextView)layout.findViewById(R.id.textViewConfirm);

        // The number must be non-null and at least four characters long for the substring below:
        // "6222020012345678" shows "(5678)", while a shorter value throws
        // StringIndexOutOfBoundsException.
        String bankName = getArguments().getString(KEY_BANK_NAME);
        String bankNum = getArguments().getString(KEY_BANK_NUM);
        mBankId = getArguments().getString(KEY_BANK_ID);
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder.clear();
        mTextViewTitle.setText(stringBuilder.appendStr(getString(R.string.activity_new_band_card_item_unbind_msg_a)).appendColorStr(COLOR,bankName).appendColorStr(COLOR," ("+bankNum.substring(bankNum.length()-4)+") ").appendStr(getString(R.string.activity_new_band_card_item_unbind_msg_b)).build());

        mTextViewCancel.setOnClickListener(this);
        mTextViewConfirm.setOnClickListener(this);
        return layout;
    }

    /**
     * Optional; with no callback a successful unbind only dismisses the dialog.
     */
    public void setCallBack(IUnBindBankCardDialogCallBack callBack){
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textViewCancel:
                dismiss();
                break;
            case R.id.textViewConfirm:
                unBindBankCard(mBankId);
                break;
        }
    }

    /**
     * Sends the unbind request with bank_id as a URL parameter; only a successful ApiResult
     * dismisses and notifies, while a failed result or an onFail call leaves the dialog open.
     */
    public void unBindBankCard(String bankId){
        myGemsRequest = Request.build("?m=Api&c=UserRes&a=unbind_bank")
                .setMethod(1)
                .addUrlParams("bank_id", bankId)
                .setRequestCallback(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            UnBindBankCardDialog.this.dismiss();
                            if (mCallBack != null){
                                mCallBack.onRefresh();
                            }
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                    }
                });
        myGemsRequest.sendRequest();
    }

    /**
     * Called after a successful unbind, once this dialog has been dismissed.
     */
    public interface IUnBindBankCardDialogCallBack{
        void onRefresh();
    }

}
