/*
 * Lets the user write a complaint about a report target, attach up to 9 pictures and submit it.
 * open() passes the target id under "extra_id", which onCreate reads before wiring the text box,
 * picker and submit button. The picker reports its current file list into mImages, and text
 * changes toggle the button. Each accepted click validates the text, then sends the id, text and
 * files to the complain API in one request. A successful send closes the screen; a failure shows a
 * toast and leaves the form open for another try.
 */
package com.evneren.gugu.modules.im.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.ExceptionUtils;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.libraries.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ComplainPublishActivity extends BaseActivity {

    /**
     * Upper bound on message length as counted by String.length() in UTF-16 units; a 501-character
     * message is rejected with a toast quoting 500.
     */
    private static final int LITMIT_MAX_LENGTH = 500;

    private String reportTargetId;
    private View mBtnSubmit;
    private EditText mEtMessage;
    private ImagePickerView mImagePickerView;
    /**
     * Last list reported by the picker; it stays null until the picker reports a change and is
     * passed as is to publish.
     */
    private List<File> mImages;

    public static void open(@NonNull Context context, @NonNull String reportTargetId) {
        Intent start = new Intent(context, ComplainPublishActivity.class);
        start.putExtra("extra_id", reportTargetId);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_complain_publish);
        reportTargetId = getIntent().getStringExtra("extra_id");
        mEtMessage = findView(R.id.et_message);
        mImagePickerView = findView(R.id.image_picker_view);
        mBtnSubmit = findView(R.id.btn_submit);

        // Registers the picker with this activity before use; onActivityResult then hands it the
        // results of the screens it opens.
        mImagePickerView.register(this);
        mImagePickerView.setMaxCount(9);
        mImagePickerView.setOnImageDataChangeListener(new ImagePickerView.OnImageDataChangeListener() {
            @Override
            public void onDataChange(List<File> file) {
                // Overwritten on every change, so a submit always sends the picker's latest list.
                mImages = file;
            }
        });

        RxTextView.textChanges(mEtMessage).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence input) throws Exception {
                // The button is enabled only while the box holds at least one character; the click
                // filter still checks again because the length is also capped.
                mBtnSubmit.setEnabled(input.length() > 0);
            }
        });

        // throttleFirst passes the first click and drops any further clicks in the next second, so
        // a double tap sends one request.
        RxView.clicks(mBtnSubmit).throttleFirst(1, TimeUnit.SECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // The text is read at click time, so validation sees the current content
                        // of the box.
                        String input = mEtMessage.getText().toString();
                        if (TextUtils.isEmpty(input)) {
                            ToastUtil.makeToast(getString(R.string.activity_im_complain_input_error_empty));
                        } else if (input.length() > LITMIT_MAX_LENGTH) {
                            ToastUtil.makeToast(getString(R.string.activity_im_complain_input_error_max, LITMIT_MAX_LENGTH));
                        } else {
                            return true;
                        }
                        // Empty or overlong input stops here after its toast and never reaches the
                        // request.
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The text is read again here after the filter has accepted it, and sent
                        // with the target id and the current image list.
                        String input = mEtMessage.getText().toString();
                        ApiProviders.provideComplainApi()
                                .publish(reportTargetId, input, mImages)
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        showLoadingDialog();
                                    }
                                })
                                .doOnTerminate(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        dismissLoadingDialog();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<Boolean>bindToLifecycle(ComplainPublishActivity.this))
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        LogUtils.d("申诉提交成功");
                                        // Closing on success returns to the previous screen
                                        // without setting a result.
                                        finish();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        // The screen stays open on failure so the user can correct
                                        // the input and submit again.
                                        ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mImagePickerView != null) {
            // Every result is handed to the picker regardless of request code, after the
            // superclass has seen it.
            mImagePickerView.handleOnResult(requestCode, resultCode, data);
        }
    }
}
