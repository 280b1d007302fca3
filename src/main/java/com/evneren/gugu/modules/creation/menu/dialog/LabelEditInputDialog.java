/*
 * Bottom text-input dialog for editing a label, whose entered text passes through the server
 * content filter before reaching the caller. newInstance clears a placeholder string and calls
 * bind, which sets the count limit, newline mode, hint and initial text, and installs an internal
 * input listener on the base dialog. That listener cancels any pending filter request and ignores
 * text equal to the starting string. Other text goes through filterContent with a loading dialog
 * on the activity. The filtered result goes to the listener given through the overridden
 * setOnTextInputListener, and a failure shows a toast and reopens the dialog. bind must run before
 * show, because show uses the stored activity.
 */
package com.evneren.gugu.modules.creation.menu.dialog;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * 标签编辑
 */
public class LabelEditInputDialog extends BottomEditTextDialog {

    @NonNull
    public static LabelEditInputDialog newInstance(@NonNull BaseActivity context, @NonNull String str, int maxCount) {
        // This placeholder text is treated as empty, so it is not edited as real content.
        if (str.equals("请输入文字")) {
            str = "";
        }
        return new LabelEditInputDialog().bind(context, str, maxCount);
    }

    private BaseActivity activity;
    private OnTextInputListener onTextInputListener;

    public LabelEditInputDialog bind(@NonNull final BaseActivity activity, @NonNull final String str, int maxCount) {
        this.activity = activity;
        // Zero or a negative maxCount means no limit: the counter is hidden and the max is
        // Integer.MAX_VALUE; a value such as 20 shows the counter capped at 20.
        if (maxCount <= 0) {
            setShowCount(false);
            setMaxCount(Integer.MAX_VALUE);
        } else {
            setShowCount(true);
            setMaxCount(maxCount);
        }
        setNewlineMode(1);
        setHintStr("点击输入文字");

        // Initial text equal to the hint is not prefilled, so the hint stays visible.
        if (!TextUtils.equals("点击输入文字", str)) {
            setInitStr(str);
        }
        // Calls super because this class overrides setOnTextInputListener to store the caller's
        // listener; the base dialog gets this filtering listener instead.
        super.setOnTextInputListener(new OnTextInputListener() {
            @Override
            public void onTextInput(String text) {
                // Disposing the previous request keeps only the latest text's result from reaching
                // the caller.
                if (disposableFilterContent != null && !disposableFilterContent.isDisposed()) {
                    disposableFilterContent.dispose();
                }

                // unchanged text needs no content check
                if (TextUtils.equals(str, text)) {
                    return;
                }
                // The string the filter returns, not the typed text, is what gets forwarded.
                disposableFilterContent = RepositoryProvider.providerCommon()
                        .filterContent(text)
                        .compose(RxUtil.bindToLifecycle(activity))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Loading-dialog calls are wrapped so that a failure is only
                                // logged and does not break the request.
                                try {
                                    activity.showLoadingDialog(null, false, false);
                                } catch (Exception e) {
                                    LogUtils.w(e);
                                }
                            }
                        }).doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                try {
                                    activity.dismissLoadingDialog();
                                } catch (Exception e) {
                                    LogUtils.w(e);
                                }
                            }
                        }).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String text) {
                                // Delivers the filtered text to the listener stored by
                                // setOnTextInputListener.
                                onTextInputListener.onTextInput(text);
                            }
                        }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Reopens the dialog so the user can edit the rejected text.
                        LabelEditInputDialog.this.show();
                    }
                });

            }
        });
        return LabelEditInputDialog.this;
    }

    /**
     * The pending filter request, kept so it can be cancelled by the next input.
     */
    private Disposable disposableFilterContent;

    public void show() {
        // Shown through the activity's support fragment manager, tagged with the class name.
        show(activity.getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public void setOnTextInputListener(OnTextInputListener listener) {
        // Stores the caller's listener only; the base dialog keeps the filtering listener
        // installed by bind.
        onTextInputListener = listener;
    }


}
