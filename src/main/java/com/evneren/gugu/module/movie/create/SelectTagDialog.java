/*
 * Shows a full-width tag picker dialog: it loads tags from the story API, pre-marks any tag
 * already in the selected list, and lets the user toggle tags between a caller-set minimum and a
 * fixed maximum. The chosen list is shared state: the builder calls seed it, onClick edits it, and
 * dismiss passes it to the listener. selected, minSelected and listener should be called before
 * onCreate runs, because reload reads the seeded list when the items are built. Every dismissal,
 * whether by tapping the root, by a load error or by an outside call, reports the current
 * selection.
 */
package com.evneren.gugu.module.movie.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.drama.domain.DramaCategory;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectTagDialog extends BaseDialog implements View.OnClickListener {

    /**
     * onClick refuses a new selection once the list already holds this many tags.
     */
    private static final int MAX_SELECTED = 3;
    private View mLayout;
    private View mClose;
    private RecyclerView mRvTags;
    /**
     * Each item pairs a tag with its selected flag; the flag drives the row's selected state and
     * is flipped only in onClick.
     */
    private QuickRecyclerAdapter<KeyValue<Tag, Boolean>> mTagAadapter;
    private OnSelectChangedListener mOnSelectChangedListener;
    /**
     * Zero turns the minimum check in onClick off.
     */
    private int mMinSelected = 0;
    /**
     * Kept in the order tags were added: seeded ones first, then taps. The listener is handed this
     * list itself.
     */
    private List<Tag> mSelectedTags = new ArrayList<>();

    public SelectTagDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Copies the caller's tags into the existing list rather than keeping the caller's list.
     */
    public SelectTagDialog selected(List<Tag> tags) {
        mSelectedTags.clear();
        mSelectedTags.addAll(tags);
        return this;
    }

    public SelectTagDialog listener(OnSelectChangedListener l) {
        mOnSelectChangedListener = l;
        return this;
    }

    public SelectTagDialog minSelected(int minSelected) {
        mMinSelected = minSelected;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView, which is why the window is handled in
            // two separate blocks.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_story_select_tag);
        if (window != null) {
            // Dropping the decor padding lets MATCH_PARENT width reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        initView();
        reload();
    }

    private void initView() {
        mLayout = findViewById(R.id.layout);
        // The content and close button stay hidden until reload delivers tags, so an empty frame
        // is never shown.
        mLayout.setVisibility(View.GONE);
        mClose = findViewById(R.id.iv_close);
        mClose.setVisibility(View.GONE);
        mRvTags = (RecyclerView) findViewById(R.id.rv_tags);
        mRvTags.setHasFixedSize(true);
        mTagAadapter = new QuickRecyclerAdapter<KeyValue<Tag, Boolean>>(getContext()) {

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_story_select_tag;
            }

            @Override
            protected void convert(int viewType, ViewHolderHelper helper, KeyValue<Tag, Boolean> data, int position) {
                helper.setSelected(R.id.text, data.value);
                helper.setText(R.id.text, data.key.name);
                // Stores the adapter position on the view so that the single shared listener,
                // onClick, can find its item.
                helper.setTag(R.id.text, position);
                helper.setOnClickListener(R.id.text, SelectTagDialog.this);
            }
        };
        mRvTags.setAdapter(mTagAadapter);

        // Tapping the root dismisses the dialog; throttleFirst drops further taps within one
        // second, so quick repeat taps do not run dismiss and the listener again.
        RxView.clicks(findViewById(R.id.root_view))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> dismiss());
    }

    /**
     * Maps each category to a Tag with its id and name, marks it true when the seeded list
     * contains it, and posts the list on the main thread. On error it shows a toast, logs, and
     * dismisses, which still reports the seeded selection.
     */
    private void reload() {
        ApiProviders.provideStoryApi().getTags()
                .map(dramaCategoryList -> {
                    List<Tag> r = new ArrayList<>();
                    for (int i = 0; i < dramaCategoryList.size(); i++) {
                        final Tag tag = new Tag();
                        tag.id = dramaCategoryList.get(i).tagId;
                        tag.name = dramaCategoryList.get(i).tagName;
                        r.add(tag);
                    }
                    return r;
                })
                .flatMap(tags -> Observable.fromIterable(tags)
                        .map(tag -> {
                            // The match depends on Tag equality, because these tags are new
                            // objects rather than the seeded ones.
                            if (mSelectedTags.contains(tag)) {
                                return new KeyValue<>(tag, true);
                            }
                            return new KeyValue<>(tag, false);
                        })
                        .toList()
                        .toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(tagList -> {
                    mLayout.setVisibility(View.VISIBLE);
                    mClose.setVisibility(View.VISIBLE);
                    mTagAadapter.setData(tagList);
                    mTagAadapter.notifyDataSetChanged();
                }, throwable -> {
                    ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                    dismiss();
                });
    }

    @Override
    public void onClick(View v) {
        // Reads back the position that convert stored.
        int position = (Integer) v.getTag();
        KeyValue<Tag, Boolean> item = mTagAadapter.getItem(position);

        // The count is taken before the change. With a minimum of 2, deselecting at 2 is refused
        // (2 <= 2), and deselecting at 3 is allowed and leaves 2.
        int selectedCount = mSelectedTags.size();
        boolean select = !item.value;
        if (select) {
            if (selectedCount >= MAX_SELECTED) {
                ToastUtil.makeToast(getContext()
                        .getString(R.string.dialog_drama_select_tag_err_num_limit_max, MAX_SELECTED));
                return;
            } else if (!mSelectedTags.contains(item.key)) {
                mSelectedTags.add(item.key);
            }
        } else {
            if (mMinSelected > 0 && selectedCount <= mMinSelected) {
                ToastUtil.makeToast(getContext().getString(R.string.activity_drama_serials_add_err_less_tag, mMinSelected));
                return;
            }
            mSelectedTags.remove(item.key);
        }
        // The flag changes only after the list check passes, so a refused tap leaves both the list
        // and the row unchanged.
        item.value = select;
        mTagAadapter.notifyDataSetChanged();
    }

    private void onSelected() {
        if (mOnSelectChangedListener != null) {
            mOnSelectChangedListener.onSelectChanged(getSelectedTagsSortByTime());
        }
    }

    private List<Tag> getSelectedTagsSortByTime() {
        return mSelectedTags;
    }

    /**
     * The listener runs after super.dismiss, on every path that closes the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        onSelected();
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(List<Tag> selected);
    }
}
