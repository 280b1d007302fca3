/*
 * Screen for composing a cover reward: the user picks one of their works, writes an explanation of
 * 10 to 140 characters and may attach reference images. The title-bar action validates these and
 * opens RewardChooseMoneyActivity. When that screen reports success, this one finishes with
 * RESULT_OK. Every result that reaches onActivityResult is passed in turn to four handlers, for
 * money, image choice, image preview and work choice. The chosen work, the explanation text and
 * the image paths are saved in onSaveInstanceState and restored in onCreate.
 */
package com.evneren.gugu.modules.reward.publish.cover;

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

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.RegexUtils;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseMoneyActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseWorksActivity;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.reward.publish.retouch.adapter.ReferenceAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RewardPublishCoverActivity extends BaseActivity implements ReferenceAdapter.ItemListener {

    /**
     * The maximum is enforced while typing by the input filter; the minimum is only checked when
     * the action is tapped.
     */
    private static final int MIN_LENGTH_EXPLAIN = 10;
    private static final int MAX_LENGTH_EXPLAIN = 140;

    private static final String EXTRA_EXPLAIN = "EXTRA_EXPLAIN";
    private static final String EXTRA_WORKS = "EXTRA_WORKS";
    private static final String EXTRA_REFERENCE_IMAGE = "EXTRA_REFERENCE_IMAGE";

    private OldBackTitleBar mTitleBar;
    private ViewGroup mLayoutOpus;
    private TextView mTvOpus;
    private EditText mEtExplain;
    private TextView mTvExplainCount;
    private RecyclerView mRvReference;
    private ReferenceAdapter mAdapterReference;

    private WorksInfo mWorksInfo;

    private Disposable mExplainDisposable;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_cover);
        mLayoutOpus = (ViewGroup) findViewById(R.id.layout_opus);
        mTvOpus = (TextView) findViewById(R.id.tv_opus);
        mTitleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        mEtExplain = (EditText) findViewById(R.id.et_explain);
        mTvExplainCount = (TextView) findViewById(R.id.tv_explain_count);
        mRvReference = (RecyclerView) findViewById(R.id.rv_reference);
        mTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar bar, TextView v) {
                onClickAction(v);
            }

            @Override
            public void onClickActionIcon(OldBackTitleBar bar, ImageView v) {
                onClickAction(v);
            }
        });

        // throttleFirst lets only the first click in each one-second window open the works
        // chooser, so a double tap opens it once.
        RxView.clicks(mLayoutOpus).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                RewardChooseWorksActivity.openForResult(RewardPublishCoverActivity.this, RewardType.Cover);
            }
        });
        // The literal 140 here and in the counter text mirrors MAX_LENGTH_EXPLAIN.
        mTvExplainCount.setHint("0/140");
        mEtExplain.setSelection(4);
        // LengthFilter caps both typed and pasted text at 140 characters.
        mEtExplain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_EXPLAIN)});
        // throttleLast emits only the latest text at most every 300 ms; for example, five
        // keystrokes within 200 ms give a single counter update. throttleLast runs on RxJava's
        // computation scheduler, so observeOn moves the view updates back to the main thread.
        mExplainDisposable = RxTextView.textChanges(mEtExplain).throttleLast(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        mTvExplainCount.setText(charSequence.length() + "/140");
                        // Text equal to the hint string is drawn grey as a placeholder, and
                        // onClickAction rejects it as an empty explanation.
                        if (charSequence.toString().equals(getString(R.string.reward_publish_cover_explain_hint))) {
                            mEtExplain.setTextColor(getResources().getColor(R.color.color_999999));
                        } else {
                            mEtExplain.setTextColor(getResources().getColor(R.color.color_222222));
                        }
                    }
                });
        mAdapterReference = new ReferenceAdapter(this, this);
        mRvReference.setAdapter(mAdapterReference);
        // Relies on a layout manager already set on the RecyclerView, because getLayoutManager
        // returns null otherwise.
        mRvReference.getLayoutManager().setAutoMeasureEnabled(true);
        // Restores what onSaveInstanceState wrote; each key may be missing, so each value is
        // checked before use.
        if (savedInstanceState != null) {
            mWorksInfo = savedInstanceState.getParcelable(EXTRA_WORKS);
            if (mWorksInfo != null) {
                mTvOpus.setText(mWorksInfo.getTitle());
            }
            CharSequence explain = savedInstanceState.getCharSequence(EXTRA_EXPLAIN);
            if (!TextUtils.isEmpty(explain)) {
                mEtExplain.setText(explain);
                mEtExplain.setSelection(mEtExplain.length());
            }
            List<String> images = savedInstanceState.getStringArrayList(EXTRA_REFERENCE_IMAGE);
            if (images != null) {
                List<File> data = new ArrayList<>();
                for (String path : images) {
                    data.add(new File(path));
                    mAdapterReference.setData(data);
                    mAdapterReference.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful money step ends the whole flow, passing RESULT_OK to whoever opened this
        // screen.
        RewardChooseMoneyActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> files) {
                // Newly chosen images are appended to the list, while a preview result below
                // replaces the whole list.
                mAdapterReference.addData(files);
                mAdapterReference.notifyDataSetChanged();
            }
        });
        ImageOperateHelper.handlePreviewOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
            @Override
            public void onResult(List<File> files) {
                mAdapterReference.setData(files);
                mAdapterReference.notifyDataSetChanged();
            }
        });
        RewardChooseWorksActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<WorksInfo>() {
            @Override
            public void onResult(WorksInfo worksInfo) {
                mWorksInfo = worksInfo;
                // Only the title is shown; the full WorksInfo is kept for the money step and for
                // saving state.
                mTvOpus.setText(worksInfo.getTitle());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the text-change subscription so it no longer updates views after the activity is
        // destroyed.
        if (mExplainDisposable != null) {
            mExplainDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mWorksInfo may still be null here; onCreate checks for null after reading it back.
        outState.putParcelable(EXTRA_WORKS, mWorksInfo);
        outState.putCharSequence(EXTRA_EXPLAIN, mEtExplain.getText());
        List<File> data = mAdapterReference.getData();
        // The image key is written only when images exist, which is why onCreate checks the list
        // for null.
        if (!data.isEmpty()) {
            ArrayList<String> images = new ArrayList<>();
            for (File file : data) {
                images.add(file.getAbsolutePath());
            }
            outState.putStringArrayList(EXTRA_REFERENCE_IMAGE, images);
        }
    }

    void onClickAction(View v) {
        // Checks run in order: a chosen work, a non-blank explanation that is not the hint, then
        // at least 10 characters. The first failure shows a toast and stops, so "abc" passes the
        // blank check but fails on its length of 3.
        if (mWorksInfo == null) {
            ToastUtil.makeToast(getString(R.string.reward_publish_cover_err_no_works));
            return;
        }
        if (RegexUtils.isBlank(mEtExplain.getText()) || mEtExplain.getText().toString().equals(getString(R.string.reward_publish_cover_explain_hint))) {
            ToastUtil.makeToast(getString(R.string.reward_publish_cover_err_no_explain));
            return;
        }
        if (mEtExplain.getText().length() < MIN_LENGTH_EXPLAIN) {
            ToastUtil.makeToast(getString(R.string.global_err_not_less_than, MIN_LENGTH_EXPLAIN));
            return;
        }
        // Hands over the current explanation and the adapter's image files; the result comes back
        // through onActivityResult.
        RewardChooseMoneyActivity.openForResultByCover(this, mWorksInfo, mEtExplain.getText().toString(), mAdapterReference.getData());
    }

    @Override
    public void onClickAdd() {
        // The adapter reports how many more images may be picked, which limits the chooser.
        ImageOperateHelper.openChoose(getContextProxy(), mAdapterReference.getMaxSelectNumber());
    }

    @Override
    public void onClickPreview(int position) {
        List<File> data = mAdapterReference.getData();
        // Turns each file into a file Uri and opens the preview at the tapped index.
        List<Uri> imageUris = new ArrayList<>();
        for (File file : data) {
            imageUris.add(Uri.fromFile(file));
        }
        ImageOperateHelper.openPreview(getContextProxy(), imageUris, true, position);
    }

    @Override
    public void onClickDelete(int position) {
        // The row is removed in the adapter and the whole list is redrawn.
        mAdapterReference.remove(position);
        mAdapterReference.notifyDataSetChanged();
    }
}
