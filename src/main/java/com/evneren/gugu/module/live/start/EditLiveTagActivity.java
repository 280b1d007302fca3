/*
 * Lets the user edit up to three live-stream tags, typed into a tag input or picked from
 * server-suggested tags, and returns them only after a content check passes. A caller starts it
 * with open, passing the current tags under "extra_data". onCreate seeds the input with those tags
 * and loads the suggestions. The title bar's done action runs onCommit, which joins the tags, asks
 * the common repository to check the text, and on a pass returns the list through setResult. The
 * caller hands its activity-result arguments to onHandleCommit to read the list back.
 */
package com.evneren.gugu.module.live.start;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.common.widget.tag.TagInputLayout;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class EditLiveTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cap shared by the tag input, by onCommit when it adds the pending text, and by onClick when
     * it adds a suggestion.
     */
    private static final int MAX_TAG_COUNT = 3;

    /**
     * open and onHandleCommit must use the same code, or the result is never matched.
     */
    private static final int REQUEST_CODE_EDIT_TAG = 10;

    /**
     * locationList must be an ArrayList, since it is cast before being put into the intent.
     */
    public static void open(ContextProxy proxy, List<String> locationList) {
        Intent intent = new Intent(proxy.getContext(), EditLiveTagActivity.class);
        intent.putStringArrayListExtra("extra_data", (ArrayList<String>) locationList);
        proxy.startActivityForResult(intent, REQUEST_CODE_EDIT_TAG);
    }

    /**
     * Calls the callback and returns true only when the request code matches, the result is
     * RESULT_OK, and both data and its "extra_data" list are non-null. A null callback returns
     * false before anything is checked.
     */
    public static boolean onHandleCommit(int requestCode, int resultCode
            , Intent data, OnResultCallback<ArrayList<String>> resultCallback) {
        if (resultCallback == null) {
            return false;
        }

        if (requestCode == REQUEST_CODE_EDIT_TAG && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> list = data.getStringArrayListExtra("extra_data");

                if (list != null) {
                    resultCallback.onResult((ArrayList<String>) list);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starting tags from the intent; onCreate replaces a missing extra with an empty list, so
     * initView can loop over it safely.
     */
    private List<String> mTagList;

    private TextView mTvHint;
    private TagInputLayout mTagInputLayout;
    private FlowLayout mSuggestTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_live_tag);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        mTagList = getIntent().getStringArrayListExtra("extra_data");

        if (mTagList == null) {
            mTagList = new ArrayList<>();
        }

        initView();
        initData();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.addRightAction(new ImageAction.Builder("action_img", this).setImageDrawableRes(R.drawable.icon_wancheng_live_tag).setOnActionListener(v -> onCommit()).build());

        // The status bar is overlaid at onCreate, so on Lollipop and later the title bar is pushed
        // down by the status bar height.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marginLayoutParams.topMargin = DisplayUtils.getStatusHeightPx();
        }

        mSuggestTags = findViewById(R.id.fl_suggest_tag);
        mTvHint = findViewById(R.id.tv_hint);
        mTagInputLayout = (TagInputLayout)findViewById(R.id.tag_input_layout);
        mTagInputLayout.setBottomLineColor(Color.parseColor("#4bffffff"));
        mTagInputLayout.setShowCountIndicator(false);
        mTagInputLayout.setItemHeight(DisplayUtils.dp2px(26));
        mTagInputLayout.setHorizontalSpacing(DisplayUtils.dp2px(10));
        // Limits the text typed for each tag to 5.
        mTagInputLayout.setMaxInputLength(5);
        mTagInputLayout.setMaxTagCount(MAX_TAG_COUNT);
        mTagInputLayout.setTagSelectedBgRes(R.drawable.bg_5566ae_corner_5_alpha_40);
        mTagInputLayout.setTagUnselectedBgRes(R.drawable.bg_5566ae_corner_5_alpha_40);
        mTagInputLayout.setInputTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setTagSelectedTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setTagUnselectedTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setIconRemoveRes(R.drawable.icon_delect);
        mTagInputLayout.setEditTextCursorRes(R.drawable.bg_personality_tag_input_cursor);
        mTagInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint stays visible only while the input is empty and no tag has been added
                // yet.
                if (s.length() == 0 && mTagInputLayout.getTags().size() == 0) {
                    mTvHint.setVisibility(View.VISIBLE);
                } else {
                    mTvHint.setVisibility(View.GONE);
                }
            }
        });

        final TextView tvCount = findViewById(R.id.tv_tag_count);
        final HtmlStringBuilder builder = new HtmlStringBuilder();
        // The label is rebuilt on every tag change by reusing the one builder, so it is cleared
        // first. With 2 tags it reads the prefix, then 2 in pink, then "/3". The hint follows the
        // tag count here.
        mTagInputLayout.setOnTagsChangedListener(() -> {
            int count = mTagInputLayout.getTags().size();
            builder.clear();
            builder.appendStr("已添加标签：").appendColorStr("#ff50c3", String.valueOf(count)).appendStr("/")
                    .appendInt(MAX_TAG_COUNT);
            tvCount.setText(builder.build());

            if (count > 0) {
                mTvHint.setVisibility(View.GONE);
            } else {
                mTvHint.setVisibility(View.VISIBLE);
            }
        });

        // Puts the tags passed by the caller into the input, after the listeners above are set.
        for (String tag : mTagList) {
            mTagInputLayout.appendTag(tag);
        }
    }

    private void initData() {
        // The subscription is bound to the activity lifecycle. Errors are ignored, so a failed
        // load leaves the suggestion area empty.
        getDefaultTags().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        for (String string : strings) {
                            // Each suggestion becomes a clickable view that onClick can add as a
                            // tag.
                            mSuggestTags.addView(createDefaultTagView(string));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private Observable<List<String>> getDefaultTags() {
        return RepositoryProvider.providerLiveRepo().getLiveDefaultTags();
    }

    private void onCommit() {
        // Tags already shown in the input. Text still being typed is not part of this list yet.
        final ArrayList<String> tags = (ArrayList<String>) mTagInputLayout.getTags();

        final String inputText = mTagInputLayout.getInputText();
        // Unconfirmed input text counts as a tag only while there is room. With 2 tags and "abc"
        // typed, the list becomes 3 tags; with 3 tags already, the text is dropped.
        if (!TextUtils.isEmpty(inputText)) {
            if (tags.size() < MAX_TAG_COUNT) {
                tags.add(inputText);
            }
        }
        // Joins every tag with a trailing comma, so ["a","b"] becomes "a,b," and is sent as one
        // string to the content check.
        Observable.just(tags).map(new Function<ArrayList<String>, String>() {
            @Override
            public String apply(ArrayList<String> tags) throws Exception {
                StringBuilder sb = new StringBuilder();
                for (String tag : tags) {
                    sb.append(tag + ",");
                }
                return sb.toString();
            }
        }).flatMap(new Function<String, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(String s) throws Exception {
                // The emitted Boolean tells whether the joined text passed the check.
                return RepositoryProvider.providerCommon().chackContent(s);
            }
        }).compose(this.<Boolean>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean pass) throws Exception {
                        // On a pass, the tags go back under "extra_data", the key onHandleCommit
                        // reads, and the activity closes.
                        if (pass) {
                            Intent data = new Intent();
                            data.putStringArrayListExtra("extra_data", tags);
                            setResult(RESULT_OK, data);

                            finish();
                        } else {
                            ToastUtils.show("标签包含敏感词，请重新输入~");

                            //删除敏感词
                            if (!TextUtils.isEmpty(inputText)) {
                                // Takes the appended input text back out of the list, so a later
                                // commit does not add it a second time.
                                tags.remove(inputText);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed check is logged and described to the user. The activity stays open
                    // so the user can try again.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * These views are created without an id, which is how onClick tells them apart from other
     * views.
     */
    private View createDefaultTagView(String tag) {
        TextView textView = new TextView(this);
        textView.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        textView.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(5), DisplayUtils.dp2px(15), DisplayUtils.dp2px(5));
        textView.setBackgroundResource(R.drawable.bg_tran_border_5265a9_corner_5);
        textView.setOnClickListener(this);
        textView.setText(tag);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // Only id-less TextViews, the suggestion views, are handled. A suggestion is added only
        // while fewer than MAX_TAG_COUNT tags exist and no tag has exactly the same text.
        if (v.getId() == View.NO_ID && v instanceof TextView) {
            if (mTagInputLayout.getTags().size() < MAX_TAG_COUNT) {
                String tag = ((TextView) v).getText().toString();
                for (String oTag : mTagInputLayout.getTags()) {
                    if (oTag.equals(tag)) {
                        return;
                    }
                }
                mTagInputLayout.appendTag(tag);
            }
        }
    }
}
