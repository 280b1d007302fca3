/*
 * Lets the user write a text explanation, attach up to nine images and publish them; the screen
 * finishes with RESULT_OK only after a successful publish. A caller starts it with openForResult
 * and later passes its onActivityResult arguments to handleOnResult to learn whether a post went
 * out. onCreate wires the title-bar action to validation and the publish request, keeps a live
 * character counter, and configures the image picker. It also restores saved text and images and
 * fetches a publish check whose GIF size limit feeds the picker's configuration.
 * onSaveInstanceState writes the text and image paths under the same keys onCreate reads back.
 */
package com.evneren.gugu.module.subscribe.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.image.ImagePickerView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.data.model.circle_of_concern.CheckPublishBlogResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.publish.PostImageChooseFilter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.filetype.FileType;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CircleOfConcernPublishActivity extends BaseActivity {

    private static final String EXTRA_EXPLAIN = "EXTRA_EXPLAIN";
    private static final String EXTRA_IMAGES = "EXTRA_IMAGES";
    /**
     * Shared by openForResult and handleOnResult, so a result counts as a publish only when it
     * comes back with this code.
     */
    private static final int REQUEST_CODE_COMPLETE = 4521;
    private static final int MAX_IMAGES = 9;
    /**
     * Checked only when the action is clicked, not while typing.
     */
    private static final int MIN_LENGTH_EXPLAIN = 5;

    private TextActionTitleBar mTitleBar;
    private EditText mEtExplain;
    private TextView mTvExplainCount;
    private ImagePickerView mImagePickerView;

    /**
     * Enforced by a LengthFilter on the input and shown as the counter's denominator.
     */
    private static final int MAX_LENGTH_EXPLAIN = 2000;
    /**
     * Null until the checkPublishBlog request succeeds; while it is null, the picker keeps the
     * config's default GIF size.
     */
    private CheckPublishBlogResult checkPublishBlogResult;

    /**
     * Wraps the activity in a ContextProxy so both entry points share one start path.
     */
    public static void openForResult(Activity activity) {
        openForResult(new ContextProxy(activity));
    }

    public static void openForResult(@NonNull ContextProxy proxy) {
        Intent intent = new Intent(proxy.getContext(), CircleOfConcernPublishActivity.class);
        proxy.startActivityForResult(intent, REQUEST_CODE_COMPLETE);
    }

    /**
     * 返回是否有发布成功
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        // A null callback yields false even after a successful publish. Leaving with back arrives
        // as RESULT_CANCELED, so it also returns false without calling the callback.
        if (callback == null) {
            return false;
        }

        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == RESULT_OK) {
            callback.onResult(true);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_circle_of_concern_publish);
        mTitleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        mEtExplain = (EditText) findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) findViewById(R.id.tv_explain_count);
        mImagePickerView = (ImagePickerView) findViewById(R.id.image_picker_view);

        mTitleBar.setOnActionClickListener(v -> {
            // Drops a tap that repeats within the fast-click window, so one quick double tap
            // cannot send two publish requests.
            if (TPUtil.isFastClick500()) {
                return;
            }
            // Whitespace counts toward the length. For example, "   ab" is not blank and has 5
            // characters, so it passes, while "     " fails the blank check.
            if (RegexUtils.isBlank(mEtExplain.getText())
                    || mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
                ToastUtils.show(getString(R.string.circle_of_concern_publish_explain_err_not_less_than, MIN_LENGTH_EXPLAIN));
                return;
            }

            String content = mEtExplain.getText().toString();
            List<File> imageList = mImagePickerView.getPickedImageFiles();

            // The loading dialog opens on subscribe and closes in doFinally on both success and
            // error. Only success sets RESULT_OK and finishes; an error toasts and keeps the
            // screen open for another try.
            RepositoryProvider.providerSubscribed()
                    .publish(content, imageList)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoadingDialog(null, false, false))
                    .doFinally(this::dismissLoadingDialog)
                    .subscribe(result -> {
                        setResult(RESULT_OK);
                        finish();
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    });
        });

        // 文字计数
        mTvExplainCount.setHint("0/" + MAX_LENGTH_EXPLAIN);
        // Capping input at 2000 characters keeps the counter from ever exceeding its denominator.
        mEtExplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN)});
        // throttleLast emits only the latest text per 200 ms window, so fast typing updates the
        // counter at most about five times a second. The subscription ends at DESTROY.
        RxTextView.textChanges(mEtExplain)
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> mTvExplainCount.setText(charSequence.length() + "/" + MAX_LENGTH_EXPLAIN), LogUtils::e);

        mImagePickerView.register(this);
        mImagePickerView.setMaxCount(MAX_IMAGES);
        mImagePickerView.useNewImagePicker(true);
        // Runs when the user taps add, with maxCount supplied by the picker. It limits the choice
        // to JPG, PNG and GIF files.
        mImagePickerView.setOnAddListener((proxy, maxCount) -> {

            ImageSelectorConfig config = new ImageSelectorConfig(maxCount);
            config.showFileTypes = Arrays.asList(FileType.JPG, FileType.PNG, FileType.GIF);
            config.chooseFilter = PostImageChooseFilter.class;
            if (checkPublishBlogResult != null) {
                // The server value is multiplied by 1024, so 500 becomes 512000. If the check has
                // not returned yet, this step is skipped.
                config.maxGifFileSize = checkPublishBlogResult.uploadGifMaxFileSize * 1024;
            }
            ImageOperateHelper.openChooseByNew(proxy, config);
        });

        // Reads back what onSaveInstanceState wrote. EXTRA_IMAGES is only stored when images were
        // picked, hence the null check.
        if (savedInstanceState != null) {
            CharSequence explain = savedInstanceState.getCharSequence(EXTRA_EXPLAIN);
            if (!TextUtils.isEmpty(explain)) {
                mEtExplain.setText(explain);
                mEtExplain.setSelection(mEtExplain.length());
            }

            List<String> imageFilePaths = savedInstanceState.getStringArrayList(EXTRA_IMAGES);
            if (imageFilePaths != null) {
                List<File> files = new ArrayList<>();
                for (String filePath : imageFilePaths) {
                    files.add(new File(filePath));
                    mImagePickerView.setImageFiles(files);
                }
            }
        }

        // Runs on every creation, including recreation. A failure only logs and toasts, which
        // leaves checkPublishBlogResult null.
        RepositoryProvider.providerCircleOfConcern()
                .checkPublishBlog()
                .compose(bindLoadingAndLife(null, true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkPublishBlog -> {
                    this.checkPublishBlogResult = checkPublishBlog;
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the picker so images chosen in the selector reach the view.
        if (mImagePickerView != null) {
            mImagePickerView.handleOnResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must stay in step with the reads in onCreate. Files are stored as absolute
        // paths because a Bundle cannot hold File objects directly.
        outState.putCharSequence(EXTRA_EXPLAIN, mEtExplain.getText());
        List<File> imageFiles = mImagePickerView.getPickedImageFiles();
        if (!imageFiles.isEmpty()) {
            ArrayList<String> imageFilePaths = new ArrayList<>();
            for (File file : imageFiles) {
                imageFilePaths.add(file.getAbsolutePath());
            }
            outState.putStringArrayList(EXTRA_IMAGES, imageFilePaths);
        }
    }

    @Override
    public String getPageName() {
        // Returns a fixed page identifier to the base class.
        return "4gzfbdt";
    }

}
