/*
 * Lets the user choose up to two short tags by typing them into a tag input or tapping suggestions
 * loaded from a repository, and returns the chosen tags to the screen that opened it. The caller
 * starts it with open, which passes in any current tags. onCreate puts those tags into the input
 * and fills the flow layout with suggestion views. The title-bar action packs the final list into
 * the result intent, and handleOnResult reads it back on the caller's side. While the user edits,
 * checkInputTagLimit and onClick switch the tip text between the description and an over-limit
 * warning.
 */
package com.evneren.gugu.modules.spdiy.card.edit.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.common.widget.tag.TagInputLayout;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class EditTagActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TagInputLayout tagInputLayout;
    private FlowLayout tagsFlowLayout;
    private TextView tvTips;

    /**
     * One key serves both directions: open uses it for the starting tags and the done action uses
     * it for the result list.
     */
    private static final String EXTRA_TAGS = "extra_tags";
    private static final int REQUEST_CODE = 46813;

    /**
     * The extra is added only for a non-empty list, so onCreate finds null when there are no tags.
     * The copy into an ArrayList is needed because putStringArrayListExtra takes an ArrayList.
     */
    public static void open(@NonNull ContextProxy contextProxy, @Nullable List<String> tags) {
        Intent intent = new Intent(contextProxy.getContext(), EditTagActivity.class);
        if (!CollectionUtils.isEmpty(tags)) {
            intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
        }
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true whenever the request code matches, even if the callback is not called. The
     * callback runs only when the intent holds a non-empty tag list.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull OnResultCallback<List<String>> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (data != null) {
            ArrayList<String> tags = data.getStringArrayListExtra(EXTRA_TAGS);
            if (!CollectionUtils.isEmpty(tags)) {
                callback.onResult(tags);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spdiy_card_edit_tags);
        StatusBarUtil.appOverlayStatusBar(this, true, true);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        final ImageAction action = new ImageAction("action_img", this);
        action.setImage(R.drawable.nav_wancheng_black);
        action.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is made so the pending text is added to a new list and not to the list
                // returned by getTags.
                List<String> tags = new ArrayList<>(tagInputLayout.getTags());
                // Typed text that has not yet become a tag is counted only if there is room. For
                // example, with two tags and a maximum of two, typed text is dropped.
                if (tags.size() < tagInputLayout.getMaxTagCount()) {
                    String inputText = tagInputLayout.getInputText();
                    if (!TextUtils.isEmpty(inputText)) {
                        tags.add(inputText);
                    }
                }
                if (CollectionUtils.isEmpty(tags)) {
                    ToastUtils.show(R.string.spdiy_card_edit_tags_input_error_no_tag);
                    return;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        titleBar.addRightAction(action);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setText(R.string.spdiy_card_edit_tags_input_desrciption);

        tagInputLayout = (TagInputLayout) findViewById(R.id.tag_input_layout);
        // Both the tag count and the input length are capped at two.
        tagInputLayout.setMaxTagCount(2);
        tagInputLayout.setMaxInputLength(2);
        // Tag changes and text changes both re-run the limit check, so the tip stays in step with
        // every edit.
        tagInputLayout.setOnTagsChangedListener(new TagInputLayout.OnTagsChangedListener() {
            @Override
            public void onTagsChanged() {
                checkInputTagLimit();
            }
        });
        tagInputLayout.setOnInputTextChangedListener(new TagInputLayout.OnInputTextChangedListener() {
            @Override
            public void onInputTextChanged() {
                checkInputTagLimit();
            }
        });

        tagsFlowLayout = (FlowLayout) findViewById(R.id.flow_layout_tags);
        tagsFlowLayout.setHorizontalSpacing(DisplayUtils.dp2px(5));
        tagsFlowLayout.setVerticalSpacing(DisplayUtils.dp2px(10));
        // Starting tags go in through appendTag, one at a time, before the suggestions arrive.
        if (getIntent() != null) {
            List<String> tags = getIntent().getStringArrayListExtra(EXTRA_TAGS);
            if (!CollectionUtils.isEmpty(tags)) {
                for (String tag : tags) {
                    tagInputLayout.appendTag(tag);
                }
            }
        }

        // The subscription is bound to DESTROY so nothing is emitted after the activity ends.
        // Results are observed on the main thread because addTagItem creates views. A failure is
        // only logged, which leaves the suggestion area empty.
        RepositoryProvider.providerCharacterRoleRepo()
                .getCharacterTags()
                .compose(RxUtil.<List<Tag>>bindUntilEvent(this, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> tags) throws Exception {
                        for (Tag tag : tags) {
                            addTagItem(tag.name);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * The view gets no id and carries the tag string as its view tag. onClick relies on that pair
     * to recognise a suggestion.
     */
    private void addTagItem(@NonNull String tag) {
        TextView textView = new TextView(this);
        textView.setText(tag);
        textView.setTag(tag);
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DisplayUtils.dp2px(12), 0, DisplayUtils.dp2px(12), 0);
        textView.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        ViewCompat.setBackground(textView, ResourcesUtils.getDrawable(R.drawable.bg_ffffff_corner_25_border_dbdbdb));
        textView.setOnClickListener(this);
        // Width wraps the text and height is fixed at 25dp.
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(25));
        tagsFlowLayout.addView(textView, lp);
    }

    /**
     * Shows the warning when there are more than two tags, or exactly two tags plus non-empty
     * typed text. For example, two tags with "a" typed gives the warning, while one tag with "a"
     * typed gives the description.
     */
    private void checkInputTagLimit() {
        if (tagInputLayout.getTags().size() > 2 ||
                (tagInputLayout.getTags().size() == 2 && !tagInputLayout.getInputText().isEmpty())) {
            tvTips.setTextColor(ResourcesUtils.getColor(R.color.color_fc6a70));
            tvTips.setText(R.string.spdiy_card_edit_tags_input_error_superior_limit);
        } else {
            tvTips.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
            tvTips.setText(R.string.spdiy_card_edit_tags_input_desrciption);
        }
    }

    @Override
    public void onClick(View v) {
        // Only suggestion views pass this test, because they have no id and a String tag.
        if (v.getId() == View.NO_ID && v.getTag() instanceof String) {
            // A suggestion is appended only while fewer than two tags exist. There is no duplicate
            // check here, so tapping the same suggestion twice is handled however appendTag
            // handles it.
            if (tagInputLayout.getTags().size() < 2) {
                String tag = (String) v.getTag();
                tagInputLayout.appendTag(tag);
            } else {
                tvTips.setTextColor(ResourcesUtils.getColor(R.color.color_fc6a70));
                tvTips.setText(R.string.spdiy_card_edit_tags_input_error_superior_limit);
            }
        }
    }
}
