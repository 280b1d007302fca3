/*
 * Lets the user write or edit a text-only answer to a reward and submit it. `newInstance` packs
 * the mode, reward id, starting text and reward type into arguments, which `onCreateView` reads
 * back after the views are bound. A throttled text-change subscription keeps a character counter
 * current. The title-bar action checks the input, then calls the publish or modify API. On success
 * it posts a `RewardAnswerEvent`, sets `RESULT_OK` on the host activity and finishes it.
 * `checkDataChanged` compares the editor text with the starting text so the host can tell whether
 * edits would be lost.
 */
package com.evneren.gugu.modules.reward.answer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.modules.reward.RewardAnswerEvent;
import com.evneren.gugu.modules.reward.answer.RewardAnswerActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class RewardAnswerTextFragment extends BaseFragment implements RewardAnswerActivity.DataChangedChecker {

    private static final String EXTRA_MODIFY = "EXTRA_MODIFY";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_EXPLAIN = "EXTRA_EXPLAIN";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * The minimum is checked only when the user submits. The maximum is enforced while typing by
     * the `InputFilter` set in `initView`.
     */
    private static final int MIN_LENGTH_EXPLAIN = 50;
    private static final int MAX_LENGTH_EXPLAIN = 500;

    private OldBackTitleBar mTitleBar;
    private EditText mEtExplain;
    private TextView mTvExplainCount;

    private Activity mActivity;
    private RewardType mRewardType;
    /**
     * Baseline for `checkDataChanged`; may be null or empty when there is no prior answer.
     */
    private String mInitExplain;
    private long mId;
    private boolean mModify;
    /**
     * Created in `initView` and disposed in `onDestroyView`, so its life matches the fragment's
     * view.
     */
    private Disposable mExplainDisposable;

    /**
     * Only `rewardType.code` is stored, so `rewardType` must not be null; `onCreateView` rebuilds
     * it with `RewardType.valueOf`.
     */
    public static RewardAnswerTextFragment newInstance(boolean modify, long rewardId, String initExplain, RewardType rewardType) {
        RewardAnswerTextFragment fragment = new RewardAnswerTextFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MODIFY, modify);
        bundle.putLong(EXTRA_ID, rewardId);
        bundle.putString(EXTRA_EXPLAIN, initExplain);
        bundle.putInt(EXTRA_TYPE, rewardType.code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the API callbacks use it to set the result and
        // finish.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reward_answer_text, container, false);
        // Views are bound before the arguments are read, because the steps below write into the
        // title bar, editor and counter.
        initView(rootView);

        mRewardType = RewardType.valueOf(getArguments().getInt(EXTRA_TYPE, 0));
        mModify = getArguments().getBoolean(EXTRA_MODIFY);
        mId = getArguments().getLong(EXTRA_ID);
        String explain = getArguments().getString(EXTRA_EXPLAIN);
        mInitExplain = explain;

        // The default title is kept for a new answer; only modify mode replaces it.
        if (mModify) {
            mTitleBar.setTitle(R.string.reward_answer_modify_title);
        }
        if (!TextUtils.isEmpty(explain)) {
            mEtExplain.setText(explain);
            // Moves the cursor to the end and shows the count at once; for example, a
            // 120-character text gives cursor position 120 and "120/500".
            mEtExplain.setSelection(mEtExplain.getText().length());
            mTvExplainCount.setText(explain.length() + "/" + MAX_LENGTH_EXPLAIN);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mExplainDisposable != null) {
            mExplainDisposable.dispose();
            mExplainDisposable = null;
        }
        super.onDestroyView();
    }

    protected void initView(View view) {
        mTitleBar = (OldBackTitleBar) view.findViewById(R.id.titleBar);
        mEtExplain = (EditText) view.findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) view.findViewById(R.id.tv_explain_count);

        mTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView actionTv) {
                onClickAction(actionTv);
            }

            @Override
            public void onClickActionIcon(OldBackTitleBar titleBar, ImageView actionIv) {
                onClickAction(actionIv);
            }
        });

        // Typed or pasted text past 500 characters is cut off, so the counter can never exceed its
        // maximum.
        mEtExplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN)});
        // `throttleLast` emits at most the latest change in each 100 ms window off the main
        // thread, so results are moved back to the main thread before views are touched. The count
        // is read from the editor itself, so it reflects the current text.
        mExplainDisposable = RxTextView.textChanges(mEtExplain)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        int count = mEtExplain.getText().toString().length();
                        if (count > 0) {
                            mTvExplainCount.setText(count + "/" + MAX_LENGTH_EXPLAIN);
                        } else {
                            mTvExplainCount.setText("");
                        }
                        // Clears the error state that `onClickAction` sets when text is too short,
                        // as soon as the user edits again.
                        mTvExplainCount.setSelected(false);
                    }
                });
    }


    /**
     * Checks run in order: ignore rapid repeat taps, reject blank input with a toast, reject text
     * under the minimum, then send.
     */
    void onClickAction(View actionView) {
        if (TPUtil.isFastClick()) {
            return;
        }
        if (RegexUtils.isBlank(mEtExplain.getText())) {
            ToastUtil.makeToast(getString(R.string.global_err_reward_answer_no_explain));
            return;
        }
        // 判断输入文字是否超过最小限制
        if (mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
            // The counter view doubles as the error line. For example, 49 characters is rejected
            // here and 50 passes; spaces count toward the length.
            mTvExplainCount.setText(getString(R.string.global_err_reward_answer_not_less_than, MIN_LENGTH_EXPLAIN));
            mTvExplainCount.setSelected(true);
            return;
        }
        // Both paths send the same `mId` as the reward id; only the API call and the messages
        // differ.
        if (mModify) {
            modify(mId, mEtExplain.getText().toString());
        } else {
            publish(mId, mEtExplain.getText().toString());
        }
    }

    private void publish(long rewardId, String explain) {
        // The loading dialog is non-cancelable, and each callback dismisses it once the fragment
        // is still added.
        showLoadingDialog(null, false, false);
        ApiProviders.provideRewardPublishApi().publishAnswer(rewardId, explain
                , (ImageBean) null, new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        // If the fragment is no longer attached, the callback returns without
                        // touching the UI or the activity.
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoadingDialog();
                        ToastUtil.makeToast(getString(R.string.reward_answer_status_publish_success));
                        // Posting the event lets any subscribers refresh. `RESULT_OK` tells the
                        // screen that started the host activity that an answer was saved.
                        EventBus.getDefault().post(new RewardAnswerEvent());
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        dismissLoadingDialog();
                        // An `ApiException` shows its own message; any other failure shows a
                        // generic publish-failed text.
                        if (e instanceof ApiException) {
                            ToastUtil.makeToast(e.getMessage());
                        } else {
                            ToastUtil.makeToast(getString(R.string.reward_answer_status_publish_failed));
                        }
                    }
                });
    }

    private void modify(long rewardId, String explain) {
        showLoadingDialog(null, false, false);
        ApiProviders.provideRewardPublishApi().modifyAnswer(rewardId, explain, null, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (!isAdded()) {
                    return;
                }
                dismissLoadingDialog();
                ToastUtil.makeToast(getString(R.string.reward_answer_status_modify_success));
                EventBus.getDefault().post(new RewardAnswerEvent());
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onFailed(Exception e) {
                if (!isAdded()) {
                    return;
                }
                dismissLoadingDialog();
                // Unlike publish, a modify failure always shows the generic message, even for an
                // `ApiException`.
                ToastUtil.makeToast(getString(R.string.reward_answer_status_modify_failed));
            }
        });
    }

    @Override
    public boolean checkDataChanged() {
        String explain = mEtExplain.getText().toString();
        if (TextUtils.isEmpty(mInitExplain)) {
            return !explain.isEmpty();
        }
        return !mInitExplain.equals(explain);
    }
}
