/*
 * Lets the user edit up to five tags for one personality tag type and returns them to the caller.
 * open starts this screen for a result, and the caller passes its onActivityResult arguments to
 * onHandleCommit to receive the list. The current tags are shown in a TagInputLayout. Suggested
 * tags load from the repository into a FlowLayout, and tapping one appends it unless it is already
 * present. The done action returns the tags together with any text not yet turned into a tag. Back
 * compares the tags with the originals and asks for confirmation before discarding changes.
 */
package com.evneren.gugu.module.square.discover.expansion;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.common.widget.tag.TagInputLayout;
import com.evneren.gugu.data.model.square.expansion.PersonalityTagType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.expansion.dialog.PersonalityInfoLeaveDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AddPersonalityTagActivity extends BaseActivity implements View.OnClickListener {
    /**
     * open and onHandleCommit must use the same request code for the result to be recognised.
     */
    private static final int REQUEST_CODE_COMMIT = 10;

    private TitleBar mTitleBar;
    private TagInputLayout mTagInputLayout;
    private FlowLayout mSuggestTags;
    private PersonalityTagType mTagData;
    private TextView mTvHint;
    /**
     * Written only by onBackPressed, from its local comparison.
     */
    private boolean isChanged = false;

    /**
     * The type goes under "extra_data", the same key that later carries the result list.
     */
    public static final void open(ContextProxy contextProxy, PersonalityTagType item) {
        Intent intent = new Intent(contextProxy.getContext(), AddPersonalityTagActivity.class);
        intent.putExtra("extra_data", item);
        contextProxy.startActivityForResult(intent, REQUEST_CODE_COMMIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personality_tag);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // Read before initView and initData, because both use its id, title and tags.
        mTagData = getIntent().getParcelableExtra("extra_data");
        initView();
        // Must run after initView, because its callback adds views to mSuggestTags, which initView
        // assigns last.
        initData();
    }

    /**
     * Fetches the suggested tags for this type's id and turns each string into a tappable view. A
     * null or empty list leaves the area empty, and errors are only logged.
     */
    private void initData() {
        RepositoryProvider.providerSquareRepository()
                .getDefaultTags(mTagData.id)
                .compose(this.<List<String>>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        if (strings != null && strings.size() > 0) {
                            for (String item : strings) {
                                mSuggestTags.addView(createTagView(item));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ExceptionUtils.getDescription(throwable);
                        LogUtils.e(throwable);
                    }
                });
    }

    private void initView() {
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        ImageAction imageAction = new ImageAction("action_img", this);
        imageAction.setImage(R.drawable.icon_wancheng_circle_44);
        imageAction.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come too soon after the last one, so the result is not set
                // twice.
                if (TPUtil.isFastClick()) {
                    return;
                }
                // Text still in the input box is added too: tags "a" and "b" with "c" typed return
                // three tags.
                ArrayList<String> list = (ArrayList<String>) mTagInputLayout.getTags();
                String inputText = mTagInputLayout.getInputText();
                if (!TextUtils.isEmpty(inputText)) {
                    list.add(inputText);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("extra_data", list);
                // The list goes back under "extra_data", where onHandleCommit reads it.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mTitleBar.addRightAction(imageAction);
        mTitleBar.setTitle(mTagData.title);
        mTagInputLayout = (TagInputLayout) findViewById(R.id.tag_input_layout);
        mTagInputLayout.setBottomLineColor(Color.parseColor("#4bffffff"));
        mTagInputLayout.setShowCountIndicator(false);
        mTagInputLayout.setItemHeight(DisplayUtils.dp2px(23));
        mTagInputLayout.setHorizontalSpacing(DisplayUtils.dp2px(10));
        // Both limits match the "/5" shown in the counter.
        mTagInputLayout.setMaxInputLength(5);
        mTagInputLayout.setMaxTagCount(5);
        mTagInputLayout.setTagSelectedBgRes(R.drawable.bg_000000_corner_23_alpha_20);
        mTagInputLayout.setTagUnselectedBgRes(R.drawable.bg_000000_corner_23_alpha_20);
        mTagInputLayout.setInputTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setTagSelectedTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setTagUnselectedTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        mTagInputLayout.setIconRemoveRes(R.drawable.btn_close_24);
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
                // The hint shows only when the box is empty and no tags exist.
                if (s.length() == 0 && mTagInputLayout.getTags().size() == 0) {
                    mTvHint.setVisibility(View.VISIBLE);
                } else {
                    mTvHint.setVisibility(View.GONE);
                }
            }
        });
        // The builder is kept so the tag listener below can clear and rebuild the counter. With 3
        // tags it reads the label, then a highlighted 3, then "/5".
        final HtmlStringBuilder builder = new HtmlStringBuilder();
        builder.appendStr("已添加标签：");
        List<String> tags = mTagData.tags;
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                mTagInputLayout.appendTag(tag);
            }
            builder.appendColorStr("#ffec50", String.valueOf(tags.size()));
            mTvHint.setVisibility(View.GONE);
        } else {
            builder.appendColorStr("#ffec50", String.valueOf(0));
            mTvHint.setVisibility(View.VISIBLE);
        }
        builder.appendStr("/5");
        final TextView tvTagCount = (TextView) findViewById(R.id.tv_tag_count);
        tvTagCount.setText(builder.build());
        // Keeps the counter and the hint in sync with each add or remove.
        mTagInputLayout.setOnTagsChangedListener(new TagInputLayout.OnTagsChangedListener() {
            @Override
            public void onTagsChanged() {
                int size = mTagInputLayout.getTags().size();
                builder.clear();
                builder.appendStr("已添加标签：").appendColorStr("#ffec50", String.valueOf(size)).appendStr("/5");
                tvTagCount.setText(builder.build());
                if (size > 0) {
                    mTvHint.setVisibility(View.GONE);
                } else {
                    mTvHint.setVisibility(View.VISIBLE);
                }
            }
        });
        // Assigned last, and initData depends on it being set.
        mSuggestTags = (FlowLayout) findViewById(R.id.fl_suggest_tag);

    }

    @Override
    public void onBackPressed() {
        // This local shadows the field and is copied into it after the comparison.
        boolean isChanged = false;
        ArrayList<String> list = (ArrayList<String>) mTagInputLayout.getTags();
        String inputText = mTagInputLayout.getInputText();
        if (!TextUtils.isEmpty(inputText)) {
            list.add(inputText);
        }
        // When the sizes match, tags are compared position by position, so original "a","b"
        // against "b","a" counts as changed. When the sizes differ, the loop is skipped, so null
        // original tags are never indexed.
        int originalSize = mTagData.tags == null ? 0 : mTagData.tags.size();
        if (originalSize != list.size()) {
            isChanged = true;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtil.isEqual(list.get(i), mTagData.tags.get(i))) {
                    isChanged = true;
                    break;
                }
            }
        }
        this.isChanged = isChanged;
        if (this.isChanged) {
            // The left button leaves without a result; dismissing the dialog any other way keeps
            // the screen open.
            final PersonalityInfoLeaveDialog dialog = new PersonalityInfoLeaveDialog(this);
            dialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    public interface OnTagCommitCallback {
        void onTagCommit(List<String> tags);
    }

    /**
     * Returns true and calls the callback only for this request code, RESULT_OK and a non-null tag
     * list; a null callback returns false before anything is checked.
     */
    public static boolean onHandleCommit(int requestCode, int resultCode, Intent data, OnTagCommitCallback callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE_COMMIT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<String> tags = data.getStringArrayListExtra("extra_data");
                    if (tags != null) {
                        callback.onTagCommit(tags);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * These views get no id, which is how onClick tells them from other views.
     */
    private TextView createTagView(String tag) {
        TextView view = new TextView(this);
        view.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(5.5f), DisplayUtils.dp2px(15), DisplayUtils.dp2px(5.5f));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(this);
        view.setText(tag);
        view.setBackgroundResource(R.drawable.bg_000000_corner_23_alpha_20);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Suggested tag views are created without an id
        if (v.getId() == View.NO_ID) {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                // An exact match with an existing tag leaves the tags unchanged.
                List<String> tags = mTagInputLayout.getTags();
                for (String tag : tags) {
                    if (tag.equals(text)) {
                        return;
                    }
                }
                mTagInputLayout.appendTag(text);
            }
        }
    }
}
