/*
 * A dialog for replying to a friend application. The caller builds it with a host activity and an
 * optional success listener, then calls setData to set the title and wire the send button, and
 * finally shows it. Sending posts the greet id and text to the server while a loading dialog is
 * up. On success it closes, shows the server message, and gives the listener a Chat built locally
 * from the typed text.
 */
package com.evneren.gugu.modules.im.contact.applydetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.im.contact.applydetail.data.ApplyDetail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ReplayMessageDialog extends BaseDialog {
    /**
     * Held so the request can be bound to the activity's lifecycle.
     */
    private BaseActivity host;
    private TextView titleView;
    private EditText editText;
    private View sendBtn;
    private final OnSendSuccessListener mOnSendSuccessListener;

    public ReplayMessageDialog(BaseActivity activity, @Nullable OnSendSuccessListener onSendSuccessListener) {
        super(activity);
        host = activity;
        mOnSendSuccessListener = onSendSuccessListener;
        setContentView(R.layout.dialog_replay_message);
        sendBtn = findViewById(R.id.btn_send);
        titleView = findViewById(R.id.title);
        editText = findViewById(R.id.input);
    }

    /**
     * Until this runs, the send button has no click listener, so it must be called before the
     * dialog is shown.
     */
    public void setData(@NonNull String nickname, @NonNull final String applyId) {
        titleView.setText("回复 " + nickname);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence cs = editText.getText();
                // Empty input only shows a toast and sends nothing.
                if (TextUtils.isEmpty(cs)) {
                    ToastUtil.makeToast("回复消息不为空");
                } else {
                    replayMessage(applyId, cs);
                }
            }
        });
    }

    /**
     * applyId goes out as greet_id. The loading dialog is dismissed in doAfterTerminate, so it
     * closes after either success or failure.
     */
    private void replayMessage(String applyId, final CharSequence sequence) {
        showLoadingDialog();
        Request.build("?m=Api&c=Chat&a=send_greet_message")
                .setMethod(1)
                .addBodyParams("greet_id", applyId)
                .addBodyParams("message", sequence.toString())
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(host))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        // The dialog closes only on success. After an error it stays open with the
                        // typed text, ready to send again.
                        dismiss();
                        UmengTrackUtils.track(UMActionId.UM_20171030_05);
                        ToastUtil.makeToast(apiResult.getMessage().getMessage());
                        if (mOnSendSuccessListener != null) {
                            // The Chat is built locally with isMe set to 1 and the sent text, and
                            // is given to the listener only when one was passed in.
                            ApplyDetail.Chat chat = new ApplyDetail.Chat();
                            chat.isMe = 1;
                            chat.message = sequence.toString();
                            mOnSendSuccessListener.onSuccess(chat);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    public interface OnSendSuccessListener {
        void onSuccess(@NonNull ApplyDetail.Chat fakeChat);
    }
}
