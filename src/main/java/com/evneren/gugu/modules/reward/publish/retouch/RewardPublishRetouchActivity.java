/*
 * Collects a photo-retouch request (one original image, a written explanation and up to three
 * reference images) and hands it to RewardChooseMoneyActivity once it passes validation. The
 * original image lives in mOriginalImage, the explanation in the EditText and the reference images
 * in ReferenceAdapter, whose ItemListener callbacks come back into this activity. Image pickers,
 * the preview screen and the money screen all report back through onActivityResult. When the money
 * screen succeeds, this activity returns RESULT_OK and closes. onSaveInstanceState stores all
 * three inputs as strings so that onCreate can rebuild them after recreation.
 */
package com.evneren.gugu.modules.reward.publish.retouch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseMoneyActivity;
import com.evneren.gugu.modules.reward.publish.retouch.adapter.ReferenceAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The add, preview and delete callbacks from ReferenceAdapter are handled in the Reference section
 * at the bottom.
 */
public class RewardPublishRetouchActivity extends BaseActivity implements ReferenceAdapter.ItemListener {
    /** 最大文字数量 */
    private static final int MAX_LENGTH_EXPLAIN             = 140;
    /** 最少文字数量 */
    private static final int MIN_LENGTH_EXPLAIN             = 10;
    /** 原图宽度 */
    private static final int IMAGE_ORIGINAL_WIDTH           = 640;
    /** 原图高度 */
    private static final int IMAGE_ORIGINAL_HEIGHT          = 400;

    /** 原图 */
    private static final String EXTRA_ORIGINAL_IMAGE        = "EXTRA_ORIGINAL_IMAGE";
    /** 修图说明 */
    private static final String EXTRA_EXPLAIN               = "EXTRA_EXPLAIN";
    /** 参考图 */
    private static final String EXTRA_REFERENCE_IMAGE       = "EXTRA_REFERENCE_IMAGE";

    /** 请求-选择原图 */
    private static final int REQUEST_CODE_CHOOSE            = 200;

    private OldBackTitleBar mTitleBar;
    private ViewGroup mLayoutOriginalImage;
    private ImageView mIvOriginal;
    private EditText mEtExplain;
    private TextView mTvExplainCount;
    private RecyclerView mRvReference;
    private ReferenceAdapter mAdapterReference;
    /**
     * Stays null until an original image is picked or restored, and onClickAction refuses to
     * continue while it is null.
     */
    private File mOriginalImage;
    /**
     * Kept so that onDestroy can end the explanation counter subscription.
     */
    private Disposable mExplainDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_retouch);

        mTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        mLayoutOriginalImage = (ViewGroup) findViewById(R.id.layout_original_image);
        mIvOriginal = (ImageView) findViewById(R.id.iv_original_image);
        mEtExplain = (EditText) findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) findViewById(R.id.tv_explain_count);
        mRvReference = (RecyclerView) findViewById(R.id.rv_reference);

        mTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView tvTitleRight) {
                onClickAction(tvTitleRight);
            }

            @Override
            public void onClickActionIcon(OldBackTitleBar titleBar, ImageView ivIconRight) {
                onClickAction(ivIconRight);
            }
        });

        double widthPixels = ScreenUtil.getWidthPixels();
        // Sizes the picker area to the 640:400 ratio of the full screen width, for example a width
        // of 1080 px gives 1080 * 400 / 640 = 675 px.
        findViewById(R.id.layout_choose_original_image).getLayoutParams().height = (int)(widthPixels * 1d * IMAGE_ORIGINAL_HEIGHT / IMAGE_ORIGINAL_WIDTH);
        mLayoutOriginalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the original-image picker passes REQUEST_CODE_CHOOSE and a limit of 1, and
                // onActivityResult uses that code to tell it apart from the reference picker.
                ImageOperateHelper.openChoose(getContextProxy(),
                        1, REQUEST_CODE_CHOOSE);
            }
        });

        mTvExplainCount.setHint("0/" + MAX_LENGTH_EXPLAIN);
        // The filter caps input at 140 characters, so the counter can never show more than
        // 140/140.
        mEtExplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN)});
        // throttleLast emits the latest text at most once per 300 ms, on RxJava's computation
        // scheduler by default, so observeOn moves the counter update back to the main thread.
        mExplainDisposable = RxTextView.textChanges(mEtExplain).throttleLast(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        mTvExplainCount.setText(charSequence.length() + "/" + MAX_LENGTH_EXPLAIN);
                    }
                });

        mAdapterReference = new ReferenceAdapter(this, this);
        mRvReference.setAdapter(mAdapterReference);
        mRvReference.getLayoutManager().setAutoMeasureEnabled(true);

        // Restores the inputs written by onSaveInstanceState, and skips any key that was not
        // written.
        if (savedInstanceState != null) {
            String originalImageString = savedInstanceState
                    .getString(EXTRA_ORIGINAL_IMAGE);
            if (!TextUtils.isEmpty(originalImageString)) {
                mOriginalImage = new File(originalImageString);
                mIvOriginal.setImageURI(Uri.fromFile(mOriginalImage));
                mIvOriginal.setVisibility(View.VISIBLE);
            }

            CharSequence savedExplain = savedInstanceState.getCharSequence(EXTRA_EXPLAIN);
            if (!TextUtils.isEmpty(savedExplain)) {
                mEtExplain.setText(savedExplain);
                // Puts the cursor after the restored text rather than at the start.
                mEtExplain.setSelection(mEtExplain.length());
            }

            // This key is only present when at least one reference image existed, so a null list
            // means there were none.
            List<String> referenceImage = savedInstanceState.getStringArrayList(EXTRA_REFERENCE_IMAGE);
            if (referenceImage != null) {
                ArrayList<File> data = new ArrayList<>();
                for (String imageString : referenceImage) {
                    File imageFile = new File(imageString);
                    data.add(imageFile);
                    mAdapterReference.setData(data);
                    mAdapterReference.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to all three handlers in turn. This one closes the screen with
        // RESULT_OK after the money screen succeeds, and the Boolean it receives is not checked.
        RewardChooseMoneyActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                setResult(RESULT_OK);
                finish();
            }
        });

        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> data) {
                // requestCode is declared final so that this callback can read it.
                // REQUEST_CODE_CHOOSE marks the single-image original picker, and any other
                // chooser result comes from onClickAdd.
                if (requestCode == REQUEST_CODE_CHOOSE) {
                    // The original picker was opened with a limit of 1, so only the first returned
                    // file is used.
                    mOriginalImage = data.get(0);
                    mIvOriginal.setImageURI(Uri.fromFile(mOriginalImage));
                    mIvOriginal.setVisibility(View.VISIBLE);
                } else {
                    // Appends the new files to the existing references instead of replacing them.
                    mAdapterReference.addData(data);
                    mAdapterReference.notifyDataSetChanged();
                }
            }
        });

        ImageOperateHelper.handlePreviewOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> data) {
                // The preview result replaces the whole reference list, so deletions made inside
                // the preview are carried over.
                mAdapterReference.setData(data);
                mAdapterReference.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the text subscription so that it no longer updates this activity's views
        // after destruction.
        if (mExplainDisposable != null) {
            mExplainDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is written only when an image was chosen, which matches the empty check in
        // onCreate.
        if (mOriginalImage != null) {
            outState.putString(EXTRA_ORIGINAL_IMAGE, mOriginalImage.getAbsolutePath());
        }
        // The full text is saved even when it is empty, and onCreate ignores an empty value.
        outState.putCharSequence(EXTRA_EXPLAIN, mEtExplain.getText());

        List<File> referenceImages = mAdapterReference.getData();
        if (!referenceImages.isEmpty()) {
            ArrayList<String> referenceImagePaths = new ArrayList<>();
            for (File referenceImage : referenceImages) {
                referenceImagePaths.add(referenceImage.getAbsolutePath());
            }
            outState.putStringArrayList(EXTRA_REFERENCE_IMAGE, referenceImagePaths);
        }
    }

    /**
     * Checks run in this order: the original image, then a non-blank explanation, then the minimum
     * length. The first failure shows a toast and stops. For example, 9 non-blank characters pass
     * the second check and fail the third, which reports the limit of 10.
     */
    void onClickAction(View view) {
        if (mOriginalImage == null) {
            ToastUtil.makeToast(getString(R.string.reward_publish_retouch_err_no_original_image));
            return;
        }

        if (RegexUtils.isBlank(mEtExplain.getText())) {
            ToastUtil.makeToast(getString(R.string.reward_publish_retouch_err_no_explain));
            return;
        }

        if (mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
            ToastUtil.makeToast(getString(R.string.global_err_not_less_than, MIN_LENGTH_EXPLAIN));
            return;
        }

        // The money screen's result comes back through handleOnResult in onActivityResult.
        RewardChooseMoneyActivity.openForResultByRetouch(this, mOriginalImage,
                mEtExplain.getText().toString(), mAdapterReference.getData());
    }

    //******************** Reference ********************//

    @Override
    public void onClickAdd() {
        // Asks only for the free slots, for example one existing reference gives 3 - 1 = 2.
        // Because no request code is passed, the result takes the non-original branch in
        // onActivityResult.
        ImageOperateHelper.openChoose(getContextProxy(), mAdapterReference.getMaxSelectNumber());
    }

    @Override
    public void onClickPreview(int index) {
        // Adapter positions match list indexes because the add tile always comes after the last
        // image, so index can go straight to the preview.
        List<File> files = mAdapterReference.getData();
        List<Uri> list = new ArrayList<>();
        for (File file : files) {
            list.add(Uri.fromFile(file));
        }
        ImageOperateHelper.openPreview(getContextProxy(), list, true, index);
    }

    @Override
    public void onClickDelete(int index) {
        mAdapterReference.remove(index);
        mAdapterReference.notifyDataSetChanged();
    }
}
