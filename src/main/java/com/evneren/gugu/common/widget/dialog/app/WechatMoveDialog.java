/*
 * Shows a non-cancelable dialog fragment with a message that ends in a gold icon and "X100", plus
 * a single action button. Tapping the button starts a WeChat login through AccountRepository and
 * shows a loading dialog while it runs. On success or failure, the fragment traces the outcome,
 * dismisses itself, and notifies the optional IWechatAuthMove listener. The subscription is kept
 * so onDestroy can dispose it.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class WechatMoveDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional callback; when it is null, both outcomes only dismiss the dialog.
     */
    IWechatAuthMove listener;

    private Disposable loginDisposable;

    @Override
    public void onDestroy() {
        // Disposing the login here stops its callbacks from calling getString or dismiss on a
        // fragment that has already been destroyed.
        if (loginDisposable != null) loginDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this happens before the
        // layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_wechat_move, container, false);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_wechat_move_content);
        TextView tvAction = (TextView) view.findViewById(R.id.tv_get_one_btn);
        tvAction.setOnClickListener(this);

        HtmlStringBuilder builder = new HtmlStringBuilder(getResources());
        builder.appendStrRes(R.string.dialog_wechat_move_content).appendNewLine().appendStrRes(R.string.dialog_wechat_move_detail)
                .appendDrawable(R.drawable.gold24).appendStr("X100");
        tvContent.setText(builder.build());
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // login outcome.
        setCancelable(false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setWechatAutoMoveListener(IWechatAuthMove listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each tap subscribes again and replaces the stored Disposable; results are delivered on
        // the main thread because observeOn comes before every callback.
        loginDisposable = AccountRepository.get().loginWechat(true).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading dialog appears only if the subscription has not already been
                        // disposed by the time it starts.
                        if (!disposable.isDisposed()) showLoadingDialog();
                    }
                }).doAfterTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoadingDialog();
            }
        }).subscribe(new Consumer<UserProfile>() {
            @Override
            public void accept(UserProfile user) throws Exception {
                // Here this is the anonymous Consumer and not the dialog, so the trace is tagged
                // with that inner object.
                CreateUtils.trace(this, "Wechat account move success", getString(R.string.dialog_wechat_move_success));
                dismiss();
                if (listener != null) listener.onSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                CreateUtils.trace(this, "Wechat account move fail", getString(R.string.dialog_wechat_move_fail));
                dismiss();
                if (listener != null) listener.onFail();
            }
        });
    }

    /**
     * Reports the login outcome to the host; exactly one of the two methods is called for each
     * completed login.
     */
    public interface IWechatAuthMove {
        void onSuccess();
        void onFail();
    }
}
