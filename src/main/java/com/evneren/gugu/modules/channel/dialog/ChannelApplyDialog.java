/*
 * A full-screen dialog that collects a short intro and sends it with applyChannel for a given
 * channel id. setView builds the dialog, stores the id and shows it; showing runs onCreate, which
 * binds the views and wires the input filter, the length counter and the button. A successful
 * request posts a ChannelCreateEvent of type "add_member_apply" through EventBus and closes the
 * dialog. A failed request shows the error description as a toast and leaves the dialog open.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import org.greenrobot.eventbus.EventBus;

public class ChannelApplyDialog extends BaseDialog {

    private EditText mEtDesc;
    private TextView mTvDescNum;
    private View mBtn;
    private int mMaxLengthOfIntro;
    private String mChannelId;

    /**
     * The only way to build the dialog, because the constructor is private. The channel id is read
     * only when the button is tapped, so it just needs to be set before then.
     */
    public static ChannelApplyDialog setView(Context context,String channelId){
        ChannelApplyDialog d = new ChannelApplyDialog(context);
        d.setChannelId(channelId);
        d.show();
        return d;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    private ChannelApplyDialog(Context contetx) {
        super(contetx);
        setFullScreen(true);
        setContentView(R.layout.dialog_channel_apply);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This limit is used both by the filter check and as the number in the tip text.
        mMaxLengthOfIntro = 15;
        mEtDesc = (EditText) findViewById(R.id.edit);
        mEtDesc.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // As in the other dialogs, an insertion that would pass the limit is rejected
                    // whole. With 13 characters present, pasting 3 gives 13 - 0 + 3 = 16 > 15, so
                    // nothing is inserted and the tip is shown.
                    if (dest.toString().length() - (dend - dstart) + source.toString().length() > mMaxLengthOfIntro) {
                        ToastUtils.show(ResourcesUtils.getString(R.string.dialog_channel_apply_tips, mMaxLengthOfIntro));
                        return "";
                    }else {
                        // For a deletion the result is empty, so all the selected characters are
                        // removed.
                        if (source.length() < 1 && dend - dstart >= 1) {
                            return dest.subSequence(dstart, dstart);
                        }
                        return source;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception in the check drops the incoming text.
                return "";
            }
        }});
        mEtDesc.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setIntroTextCount(s.length());
            }
        });

        // These views are bound after the watcher is attached but before any text can change, and
        // setIntroTextCount needs both of them.
        mTvDescNum = findViewById(R.id.textViewLimit);
        mBtn = findViewById(R.id.textViewBtn);
        mBtn.setOnClickListener(v -> {
            String intro = mEtDesc.getText().toString();
            // An empty intro only shows a prompt and sends no request.
            if (TPUtil.isStrEmpty(intro)){
                ToastUtils.show(R.string.dialog_channel_apply_desc);
            } else {
                RepositoryProvider.providerChannel().applyChannel(mChannelId,intro)
                        .compose(RxUtil.bindToLifecycle(this))
                        .subscribe(aBoolean -> {
                            ChannelCreateEvent event=new ChannelCreateEvent();
                            event.type = "add_member_apply";
                            event.action=true;
                            // The chained assignment sets channel_id to the channel id and then
                            // sets data to the same value.
                            event.data = event.channel_id = mChannelId;
                            EventBus.getDefault().post(event);
                            // The dialog closes only on success. On error the toast is shown and
                            // the typed text stays for another try.
                            dismiss();
                        }, throwable -> com.evneren.lib.core.common.ToastUtils.show(ExceptionUtils.getDescription(throwable)));
            }
        });
        // Sets the starting state: the counter shows 0 and the button is disabled.
        setIntroTextCount(0);
    }

    private void setIntroTextCount(int charCount) {
        // The button is enabled only while the text is non-empty.
        mBtn.setEnabled(charCount > 0);
        mTvDescNum.setText(ResourcesUtils.getString(R.string.serials_add_title_count, charCount));
    }
}
