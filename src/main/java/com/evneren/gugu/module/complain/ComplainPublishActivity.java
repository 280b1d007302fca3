/*
 * Form for submitting a complaint, with a message box, an image picker and a submit button. The
 * target id comes from the intent extra set by open, and picked images are collected through the
 * picker's change listener. The submit button fires only after the text passes the length checks.
 * The request itself lives in submitComplain, and the limits live in getMaxImageCount and
 * getMaxTextCount. All three are protected, so a subclass can send a different request or use
 * other limits with the same form.
 */
package com.evneren.gugu.module.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ComplainPublishActivity extends BaseActivity {
    private String reportTargetId;

    private EditText mEtMessage;
    private ImagePickerView mImagePickerView;
    private View mBtnSubmit;

    /**
     * Stays null until the picker reports its first change, so submitting without picking passes
     * null images to submitComplain.
     */
    private List<File> mImages;

    public static void open(@NonNull Context context,
                            @NonNull String reportId) {
        Intent intent = new Intent(context, ComplainPublishActivity.class);
        intent.putExtra("extra_id", reportId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_publish);

        reportTargetId = getIntent().getStringExtra("extra_id");

        mEtMessage = findViewById(R.id.et_message);
        mImagePickerView = findViewById(R.id.image_picker_view);

        mBtnSubmit = findViewById(R.id.btn_submit);

        // The picker is registered with this activity, and its limit is set from the overridable
        // count before any picking can happen.
        mImagePickerView.register(this);
        mImagePickerView.setMaxCount(getMaxImageCount());
        mImagePickerView.setOnImageDataChangeListener(new ImagePickerView.OnImageDataChangeListener() {
            @Override
            public void onDataChange(List<File> files) {
                mImages = files;
            }
        });

        // textChanges emits the current text as soon as it is subscribed. The button therefore
        // starts disabled while the box is empty and then follows every later edit.
        RxTextView.textChanges(mEtMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        mBtnSubmit.setEnabled(charSequence.length() > 0);
                    }
                });

        // Clicks are throttled to one per second before validation, so a quick double tap sends
        // only one request.
        RxView.clicks(mBtnSubmit)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) {
                        String content = mEtMessage.getText().toString();
                        // TextUtils.isEmpty only checks for null or zero length, so text made only
                        // of spaces passes this check.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.show(R.string.activity_complain_input_error_empty);
                            return false;
                        }

                        // With the base limit, 500 characters are accepted, and 501 are rejected
                        // with a message that names the limit.
                        if (content.length() > getMaxTextCount()) {
                            ToastUtils.show(ResourcesUtils.getString(R.string.activity_complain_input_error_max, getMaxTextCount()));
                            return false;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // The text is read again at submit time, together with whatever images the
                        // picker last reported.
                        String content = mEtMessage.getText().toString();
                        submitComplain(reportTargetId, content, mImages);
                    }
                });
    }

    /**
     * The picker is registered with this activity and handles request results, so results must be
     * forwarded here for picked images to reach it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mImagePickerView != null) {
            mImagePickerView.handleOnResult(requestCode, resultCode, data);
        }
    }

    /**
     * Base request: sends the target id, text and images as a report appeal. On success the screen
     * finishes; on failure it logs, shows the error and stays open, so the user can edit and
     * retry.
     */
    protected void submitComplain(String reportTargetId, String content, List<File> images) {
        RepositoryProvider.providerComplainRepository()
                .submitReportAppeal(reportTargetId, content, images)
                .compose(this.<JsonElement>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<JsonElement>() {

                    @Override
                    public void accept(JsonElement jsonElement) {
                        LogUtils.d("申诉提交成功");
                        finish();
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Base limits are 9 images and 500 characters. Subclasses override these to change the picker
     * limit and the text check.
     */
    protected int getMaxImageCount() {
        return 9;
    }

    protected int getMaxTextCount() {
        return 500;
    }
}
