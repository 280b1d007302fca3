/*
 * Edits a reward answer made of an explanation text and one image, and submits it as a new answer
 * or as a change to an existing one. Arguments from newInstance set the mode, id, type and any
 * initial text and image; those initial values are kept as the baseline for checkDataChanged. Rx
 * subscriptions drive the character counter and the choose, preview and delete buttons, and picked
 * or previewed images come back through onActivityResult. The current image URI survives
 * recreation through the saved state bundle. On a valid submit, publish or modify calls the API;
 * on success each posts RewardAnswerEvent, sets RESULT_OK on the host and finishes it.
 */
package com.evneren.gugu.modules.reward.answer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.modules.reward.RewardAnswerEvent;
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;
import com.evneren.lib.core.common.ImageSize;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class RewardAnswerImageTextFragment extends BaseFragment implements RewardAnswerActivity.DataChangedChecker {
    private static final String EXTRA_ID            = "EXTRA_ID";
    private static final String EXTRA_TYPE          = "EXTRA_TYPE";
    private static final String EXTRA_MODIFY        = "EXTRA_MODIFY";
    private static final String EXTRA_EXPLAIN       = "EXTRA_EXPLAIN";
    private static final String EXTRA_IMAGE         = "EXTRA_IMAGE";
    private static final String EXTRA_IMAGE_SIZE    = "EXTRA_IMAGE_SIZE";
    /**
     * The maximum is enforced by an input filter; the minimum is checked only when the user
     * submits.
     */
    private static final int MAX_LENGTH_EXPLAIN     = 500;
    private static final int MIN_LENGTH_EXPLAIN     = 50;

    private OldBackTitleBar mTitleBar;
    private EditText    mEtExplain;
    private TextView    mTvExplainCount;
    private Button      mBtnChoose;
    private ImageView   mIvImage;
    private ImageView   mIvDelete;
    private Activity    mActivity;
    /**
     * Holds every view subscription made in initView and is cleared in onDestroyView, so the
     * listeners do not outlive the view they touch.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private long        mId;
    private RewardType  mRewardType;
    private boolean     mModify;
    private Uri         mImageUri;
    private ImageSize   mImageSize;

    /**
     * Baseline values taken from the arguments; checkDataChanged compares the current text and
     * image against them.
     */
    private String          mInitExplain;
    private Uri             mInitImageUri;

    public static RewardAnswerImageTextFragment newInstance(boolean modify, long id, String explain, String imagePath, ImageSize imageSize, RewardType rewardType) {
        RewardAnswerImageTextFragment baseFragment = new RewardAnswerImageTextFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MODIFY, modify);
        bundle.putLong(EXTRA_ID, id);
        bundle.putString(EXTRA_EXPLAIN, explain);
        bundle.putString(EXTRA_IMAGE, imagePath);
        bundle.putParcelable(EXTRA_IMAGE_SIZE, imageSize);
        bundle.putInt(EXTRA_TYPE, rewardType.code);
        baseFragment.setArguments(bundle);
        return baseFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity because success callbacks set its result and finish
        // it.
        mActivity = (Activity) context;
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_answer_image_text, container, false);
        initView(view);

        mRewardType = RewardType.valueOf(getArguments().getInt(EXTRA_TYPE, 0));
        mModify = getArguments().getBoolean(EXTRA_MODIFY);
        mId = getArguments().getLong(EXTRA_ID);
        String explain = getArguments().getString(EXTRA_EXPLAIN);
        String imagePath = getArguments().getString(EXTRA_IMAGE);

        if (mModify) {
            mTitleBar.setTitle(R.string.reward_answer_modify_title);
        }

        int hint = mRewardType == RewardType.Cover ?
                R.string.reward_answer_image_text_explain_hint_cover
                : R.string.reward_answer_image_text_explain_hint_retouch;
        mEtExplain.setHint(hint);

        // With existing text the counter starts at its length, for example "120/500" for 120
        // characters, and the cursor is placed at the end.
        if (!TextUtils.isEmpty(explain)) {
            mInitExplain = explain;
            mEtExplain.setText(explain);
            mEtExplain.setSelection(mEtExplain.getText().length());
            mTvExplainCount.setText(explain.length() + "/" + MAX_LENGTH_EXPLAIN);
        }
        // The initial image becomes the baseline too, so an unchanged image does not count as an
        // edit.
        if (!RegexUtils.isBlank(imagePath)) {
            mImageUri = Uri.parse(imagePath.trim());
            mInitImageUri = mImageUri;
            mImageSize = getArguments().getParcelable(EXTRA_IMAGE_SIZE);

            setChooseImage();
        }
        return view;
    }

    protected void initView(View view) {
        mTitleBar = (OldBackTitleBar) view.findViewById(R.id.titleBar);
        mEtExplain = (EditText) view.findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) view.findViewById(R.id.tv_explain_count);
        mBtnChoose = (Button) view.findViewById(R.id.btn_choose);
        mIvImage = (ImageView) view.findViewById(R.id.iv_image);
        mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);


        mTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar oldBackTitleBar, TextView textView) {
                onClickAction(textView);
            }

            @Override
            public void onClickActionIcon(OldBackTitleBar oldBackTitleBar, ImageView imageView) {
                onClickAction(imageView);
            }
        });
        mEtExplain.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN) });
        // throttleLast sends at most the latest change about every 100 ms; the handler reads the
        // EditText directly, so the counter always reflects its current content.
        mDisposables.add(RxTextView.textChanges(mEtExplain)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        String descString = mEtExplain.getText().toString();
                        int len = descString.length();
                        // An empty field clears the counter instead of showing "0/500".
                        if (len > 0) {
                            mTvExplainCount.setText(len + "/" + MAX_LENGTH_EXPLAIN);
                        } else {
                            mTvExplainCount.setText("");
                        }
                        // Clears the error highlight that onClickAction sets when the text is too
                        // short.
                        mTvExplainCount.setSelected(false);
                    }
                }));

        // throttleFirst ignores repeat taps within one second of the first, so the picker or
        // preview is not opened twice.
        mDisposables.add(RxView.clicks(mBtnChoose)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        ImageOperateHelper.openChoose(getContextProxy(), 1);
                    }
                }));

        mDisposables.add(RxView.clicks(mIvImage)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        ImageOperateHelper.openPreview(getContextProxy(), Arrays.asList(mImageUri), true);
                    }
                }));

        mDisposables.add(RxView.clicks(mIvDelete)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        cleanChooseImage();
                    }
                }));
    }

    /**
     * Empty and absent initial text count the same. For example, a baseline of "abc" edited to
     * "abcd" counts as changed. Deleting the initial image leaves mImageUri null, which fails
     * equals, so that also counts as changed.
     */
    @Override
    public boolean checkDataChanged() {
        //检查文本是否修改过
        String content = mEtExplain.getText().toString();
        boolean textChanged = TextUtils.isEmpty(mInitExplain) ?
                !content.isEmpty() : !mInitExplain.equals(content);
        //检查图片是否修改过
        boolean imageChanged = mInitImageUri == null ?
                mImageUri != null
                : !mInitImageUri.equals(mImageUri);
        return textChanged || imageChanged;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser result replaces the image with the first returned file and leaves it as is
        // when the list is empty. The size is not updated here because modify uploads local files
        // without one.
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> result) {
                if (result.isEmpty()) return;
                mImageUri = Uri.fromFile(result.get(0));
                setChooseImage();
            }
        });
        // An empty list back from the preview means the image was removed there, so it is cleared
        // here as well.
        ImageOperateHelper.handlePreviewOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> result) {
                if (result.isEmpty()) {
                    cleanChooseImage();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null entry is written on purpose, so that on restore a present key with no value means
        // the image was cleared, as opposed to no saved state.
        if (mImageUri != null) {
            outState.putString(EXTRA_IMAGE, mImageUri.toString());
            outState.putParcelable(EXTRA_IMAGE_SIZE, mImageSize);
        } else {
            outState.putString(EXTRA_IMAGE, null);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so a saved image, or a saved cleared state, overrides the
        // image from the arguments.
        if (savedInstanceState != null) {
            String imageStr = savedInstanceState.getString(EXTRA_IMAGE);
            if (imageStr != null) {
                mImageUri = Uri.parse(imageStr);
                mImageSize = savedInstanceState.getParcelable(EXTRA_IMAGE_SIZE);
                setChooseImage();
            } else if (savedInstanceState.containsKey(EXTRA_IMAGE)) {
                cleanChooseImage();
            }
        }
    }

    /**
     * mImageUri must be non-null here. The null check on mIvImage skips the update while there is
     * no view. Local file URIs load directly; other URIs pass through TPUtil.parseImg first.
     */
    private void setChooseImage() {
        if (mIvImage != null) {
            String scheme = mImageUri.getScheme();
            if ("file".equals(scheme)) {
                mIvImage.setImageURI(mImageUri);
            } else {
                mIvImage.setImageURI(TPUtil.parseImg(mImageUri.toString(), 112, 71));
            }
            mIvImage.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.VISIBLE);
        }
    }

    private void cleanChooseImage() {
        if (mIvImage != null) {
            mIvImage.setVisibility(View.GONE);
            mIvDelete.setVisibility(View.GONE);
            mImageUri = null;
        }
    }

    /**
     * The checks run in this order: fast click, blank text, minimum length, then a required image.
     * For example, a 30-character explanation puts the too-short message in the highlighted
     * counter and stops there.
     */
    void onClickAction(View v) {
        if (TPUtil.isFastClick()) return;

        if (RegexUtils.isBlank(mEtExplain.getText())) {
            ToastUtil.makeToast(getString(R.string.global_err_reward_answer_no_explain));
            return;
        }
        if (mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
            mTvExplainCount.setText(getString(R.string.global_err_reward_answer_not_less_than, MIN_LENGTH_EXPLAIN));
            mTvExplainCount.setSelected(true);
            return;
        }
        if (mImageUri == null) {
            ToastUtil.makeToast(getString(R.string.global_err_reward_answer_no_image));
            return;
        }
        if (mModify) {
            modify(mId, mEtExplain.getText().toString(), mImageUri, mImageSize);
        } else {
            // A new answer is sent as a File made from the URI's path.
            publish(mId, mEtExplain.getText().toString(), mImageUri != null ? new File(mImageUri.getPath()) : null);
        }
    }

    /**
     * The isAdded guard skips UI work when the response arrives after the fragment has been
     * detached. An ApiException shows its own message; any other failure shows the generic publish
     * error.
     */
    private void publish(long rewardId, String desc, File image) {
        showLoadingDialog();
        ApiProviders.provideRewardPublishApi().publishAnswer(rewardId, desc, image, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isAdded()) return;
                dismissLoadingDialog();
                ToastUtil.makeToast(getString(R.string.reward_answer_status_publish_success));
                EventBus.getDefault().post(new RewardAnswerEvent());
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailed(Exception e) {
                if (!isAdded()) return;
                dismissLoadingDialog();
                if (e instanceof ApiException) {
                    ToastUtil.makeToast(e.getMessage());
                } else {
                    ToastUtil.makeToast(getString(R.string.reward_answer_status_publish_failed));
                }
            }
        });
    }

    /**
     * A local image is uploaded as a File, while an existing remote image is sent again as its URL
     * with the saved size. Failures always show the generic modify error.
     */
    private void modify(long rewardId, String desc, Uri image, ImageSize imageSize) {
        ImageBean images = new ImageBean();
        if (ImageBean.isLocalFile(image.toString())) {
            images.put(new File(image.getPath()));
        } else {
            images.put(image.toString(), imageSize);
        }
        showLoadingDialog();
        ApiProviders.provideRewardPublishApi().modifyAnswer(rewardId, desc, images, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (!isAdded()) return;
                dismissLoadingDialog();
                ToastUtil.makeToast(getString(R.string.reward_answer_status_modify_success));
                EventBus.getDefault().post(new RewardAnswerEvent());
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailed(Exception e) {
                if (!isAdded()) return;
                dismissLoadingDialog();
                ToastUtil.makeToast(getString(R.string.reward_answer_status_modify_failed));

            }
        });
    }
}
