/*
 * Shows a full-screen dialog that greets the user. It has an underlined tip that opens a news page
 * and a button that closes the dialog. The news id comes from the square alert request made in
 * onViewCreated, and it is stored in newsId. A tap on the tip before that request returns does
 * nothing.
 */
package com.evneren.gugu.module.square.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.square.SquareAlertInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SquareTipDialog extends BaseDialogFragment {
    /**
     * Filled in asynchronously from the alert response; empty until then.
     */
    private String newsId;

    /**
     * Creates and shows the dialog in one step. An exception from show is sent to crash reporting
     * instead of being thrown, and the dialog is still returned, possibly not on screen.
     */
    public static SquareTipDialog setView(FragmentManager supportFragmentManager) {
        SquareTipDialog dialog = new SquareTipDialog();
        try {
            dialog.show(supportFragmentManager, SquareTipDialog.class.getName());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set in onCreate, before the dialog window is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_square_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Greets a logged-in user by nickname; anyone else gets a generic greeting.
        tvTitle.setText(SettingsManagement.isLogin() ? "Hi~" + SettingsManagement.user().getNickName() : "Hi~你来啦");
        TextView tipView = (TextView) view.findViewById(R.id.tv_tips);
        // setFlags replaces the paint's existing flags instead of adding to them.
        tipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // throttleFirst keeps only the first click in each one-second window, and bindToLifecycle
        // ends the subscription with the fragment.
        RxView.clicks(tipView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Skipped while the news id has not arrived or is empty, or once the
                        // fragment has no context.
                        if (!TextUtils.isEmpty(newsId) && getContext() != null) {
                            NewsActivity.open(new ContextProxy(getContext()), newsId);
                        }
                    }
                });
        RxView.clicks(view.findViewById(R.id.btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
        // The response is observed on the main thread, so newsId is only written there, the same
        // thread the click handler reads it on.
        RepositoryProvider.providerSquareRepository()
                .getSquareAlert()
                .compose(this.<SquareAlertInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SquareAlertInfo>() {
                    @Override
                    public void accept(SquareAlertInfo squareAlertInfo) throws Exception {
                        newsId = squareAlertInfo.new_id;
                    }
                });
    }
}
