/*
 * Collects a suggestion request (one selected work and an explanation of 10 to 140 characters) and
 * hands it to RewardChooseMoneyActivity once it passes validation. Tapping the works row opens
 * RewardChooseWorksActivity, and its result fills mWorksInfo and the title text. Both child
 * screens report back through onActivityResult. When the money screen succeeds, this activity
 * returns RESULT_OK and closes. onSaveInstanceState stores the work and the text so that onCreate
 * can restore them after recreation.
 */
package com.evneren.gugu.modules.reward.publish.suggest;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseMoneyActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseWorksActivity;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RewardPublishSuggestActivity extends BaseActivity {
    /** 最大文字数量 */
    private static final int MAX_LENGTH_EXPLAIN             = 140;
    /** 最少文字数量 */
    private static final int MIN_LENGTH_EXPLAIN             = 10;

    /** 选择作品 */
    private static final String EXTRA_WORKS                 = "EXTRA_WORKS";
    /** 描述 */
    private static final String EXTRA_EXPLAIN               = "EXTRA_EXPLAIN";

    private OldBackTitleBar mTitleBar;
    private ViewGroup mLayoutOpus;
    private TextView mTvOpus;
    private EditText mEtExplain;
    private TextView mTvExplainCount;
    /**
     * Stays null until a work is chosen or restored, and onClickAction refuses to continue while
     * it is null.
     */
    private WorksInfo mWorksInfo;
    private Disposable mExplainDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_suggest);

        mTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        mLayoutOpus = (ViewGroup) findViewById(R.id.layout_opus);
        mTvOpus = (TextView) findViewById(R.id.tv_opus);
        mEtExplain = (EditText) findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) findViewById(R.id.tv_explain_count);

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

        // throttleFirst ignores further taps for one second after the first, so a quick double tap
        // opens the works chooser only once.
        RxView.clicks(mLayoutOpus).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        RewardChooseWorksActivity.openForResult(RewardPublishSuggestActivity.this, RewardType.Suggest);
                    }
                });

        mTvExplainCount.setHint("0/" + MAX_LENGTH_EXPLAIN);
        mEtExplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN)});
        // throttleLast emits the latest text at most once per 300 ms, on the computation scheduler
        // by default, so observeOn moves the counter update back to the main thread.
        mExplainDisposable = RxTextView.textChanges(mEtExplain).throttleLast(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        mTvExplainCount.setText(charSequence.length() + "/" + MAX_LENGTH_EXPLAIN);
                    }
                });

        if (savedInstanceState != null) {
            // The work is saved even when it is null, so a null here means none had been chosen
            // and the title is left alone.
            mWorksInfo = savedInstanceState.getParcelable(EXTRA_WORKS);
            if (mWorksInfo != null) {
                mTvOpus.setText(mWorksInfo.getTitle());
            }

            CharSequence savedExplain = savedInstanceState.getCharSequence(EXTRA_EXPLAIN);
            if (!TextUtils.isEmpty(savedExplain)) {
                mEtExplain.setText(savedExplain);
                // Puts the cursor after the restored text rather than at the start.
                mEtExplain.setSelection(mEtExplain.length());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers receive every result. This one closes the screen with RESULT_OK after the
        // money screen succeeds, and the Boolean it receives is not checked.
        RewardChooseMoneyActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                setResult(RESULT_OK);
                finish();
            }
        });

        RewardChooseWorksActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<WorksInfo>() {
            @Override
            public void onResult(WorksInfo worksInfo) {
                // Stores the chosen work for onClickAction and onSaveInstanceState, and shows its
                // title.
                mWorksInfo = worksInfo;
                mTvOpus.setText(worksInfo.getTitle());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the text subscription so that it no longer updates the counter after
        // destruction.
        if (mExplainDisposable != null) {
            mExplainDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_WORKS, mWorksInfo);
        outState.putCharSequence(EXTRA_EXPLAIN, mEtExplain.getText());
    }

    /**
     * Checks run in this order: a chosen work, then a non-blank explanation, then the minimum
     * length. The first failure shows a toast and stops. For example, 9 non-blank characters fail
     * only the last check, which reports the limit of 10.
     */
    void onClickAction(View view) {
        if (mWorksInfo == null) {
            ToastUtil.makeToast(getString(R.string.reward_publish_suggest_err_no_works));
            return;
        }

        if (RegexUtils.isBlank(mEtExplain.getText())) {
            ToastUtil.makeToast(getString(R.string.reward_publish_suggest_err_no_explain));
            return;
        }

        if (mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
            ToastUtil.makeToast(getString(R.string.global_err_not_less_than, MIN_LENGTH_EXPLAIN));
            return;
        }

        // The money screen's result comes back through handleOnResult in onActivityResult.
        RewardChooseMoneyActivity.openForResultBySuggest(this, mWorksInfo, mEtExplain.getText().toString());
    }
}
