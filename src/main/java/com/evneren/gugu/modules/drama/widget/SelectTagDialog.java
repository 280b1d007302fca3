/*
 * Shows a full-screen dialog listing drama tags fetched from the story API, each marked selected
 * if it was in the list passed to selected(). Callers chain selected(), listener() and
 * minSelected() before showing, and onCreate then builds the list and starts the load. Taps toggle
 * a tag's Boolean flag in the adapter, bounded above by MAX_SELECTED and below by mMinSelected. On
 * close, dismiss() compares the current selection with the initial one and reports it to the
 * listener only if the tags loaded and the selection differs.
 */
package com.evneren.gugu.modules.drama.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.drama.domain.DramaCategory;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectTagDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Upper bound on selected tags; onClick refuses a fourth selection.
     */
    private static final int MAX_SELECTED = 3;
    private RecyclerView mRvTags;
    /**
     * Each entry pairs a tag with its selected flag. These flags are the live selection state, and
     * getSelectedTags rebuilds the list from them.
     */
    private QuickRecyclerAdapter<KeyValue<DramaCategory, Boolean>> mTagAadapter;
    private OnSelectChangedListener mOnSelectChangedListener;
    /**
     * Holds the selection given by the caller and stays unchanged while the dialog is open, so
     * dismiss can compare against it.
     */
    private List<DramaCategory> mSelectedTags = new ArrayList<>();
    private int mMinSelected = 0;
    /**
     * Set only after a successful load; onSelected reports nothing while it is false.
     */
    private boolean mTagsLoaded = false;

    public SelectTagDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Copies the given tags into the dialog's own list. It has to be called before the tags load,
     * because reload reads this list to mark entries.
     */
    public SelectTagDialog selected(List<DramaCategory> selectedTags) {
        mSelectedTags.clear();
        mSelectedTags.addAll(selectedTags);
        return this;
    }

    public SelectTagDialog listener(OnSelectChangedListener listener) {
        this.mOnSelectChangedListener = listener;
        return this;
    }

    public SelectTagDialog minSelected(int minSelected) {
        this.mMinSelected = minSelected;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_story_select_tag);
        setFullScreen(true);

        initView();
        reload();
    }

    private void initView() {
        mRvTags = (RecyclerView) findViewById(R.id.rv_tags);
        mRvTags.setHasFixedSize(true);
        mTagAadapter = new QuickRecyclerAdapter<KeyValue<DramaCategory, Boolean>>(getContext()) {
            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_story_select_tag;
            }

            @Override
            protected void convert(int viewType, ViewHolderHelper helper, KeyValue<DramaCategory, Boolean> item, int position) {
                helper.setSelected(R.id.text, item.value);
                helper.setText(R.id.text, item.key.tagName);
                // The adapter position is stored as the view's tag so onClick can find the entry,
                // and the dialog itself is the shared click listener.
                helper.setTag(R.id.text, position);
                helper.setOnClickListener(R.id.text, SelectTagDialog.this);
            }
        };
        mRvTags.setAdapter(mTagAadapter);

        // throttleFirst passes only the first background tap in each one-second window, so quick
        // repeat taps lead to a single dismiss.
        RxView.clicks(findViewById(R.id.root_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        dismiss();
                    }
                });
    }

    private void reload() {
        ApiProviders.provideStoryApi()
                .getTags()
                .flatMap(new Function<List<DramaCategory>, ObservableSource<List<KeyValue<DramaCategory, Boolean>>>>() {
                    @Override
                    public ObservableSource<List<KeyValue<DramaCategory, Boolean>>> apply(List<DramaCategory> dramaCategories) {
                        // Each tag becomes a pair whose flag is true when mSelectedTags contains
                        // it, as judged by DramaCategory.equals.
                        return Observable.fromIterable(dramaCategories)
                                .map(new Function<DramaCategory, KeyValue<DramaCategory, Boolean>>() {
                                    @Override
                                    public KeyValue<DramaCategory, Boolean> apply(DramaCategory dramaCategory) {
                                        if (mSelectedTags.contains(dramaCategory)) {
                                            return new KeyValue<>(dramaCategory, true);
                                        } else {
                                            return new KeyValue<>(dramaCategory, false);
                                        }
                                    }
                                })
                                .toList()
                                .toObservable();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<KeyValue<DramaCategory, Boolean>>>bindToLifecycle())
                .subscribe(new Consumer<List<KeyValue<DramaCategory, Boolean>>>() {
                    @Override
                    public void accept(List<KeyValue<DramaCategory, Boolean>> keyValues) {
                        // The data is set and mTagsLoaded is raised before the refresh, so the
                        // list and the loaded flag change together on the main thread.
                        mTagAadapter.setData(keyValues);
                        mTagsLoaded = true;
                        mTagAadapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed load shows the error description as a toast and closes the
                        // dialog.
                        ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                        dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        KeyValue<DramaCategory, Boolean> item = mTagAadapter.getItem(pos);
        // With MAX_SELECTED at 3 and three tags selected, tapping a fourth is refused with a
        // toast. With mMinSelected at 1 and one tag selected, tapping it off is also refused, but
        // with two selected the tap goes through. A mMinSelected of 0 places no floor.
        int selectCount = getSelectedTags().size();
        boolean isSelect = !item.value;
        if (isSelect) {
            if (selectCount >= MAX_SELECTED) {
                ToastUtil.makeToast(getContext().getString(R.string.dialog_drama_select_tag_err_num_limit_max, MAX_SELECTED));
                return;
            }
        } else {
            if (mMinSelected > 0 && selectCount <= mMinSelected) {
                ToastUtil.makeToast(getContext().getString(R.string.activity_drama_serials_add_err_less_tag, mMinSelected));
                return;
            }
        }
        // Only the flag in the pair changes, and the whole list is refreshed to redraw its
        // selected state.
        item.value = isSelect;
        mTagAadapter.notifyDataSetChanged();
    }

    private void onSelected() {
        if (!mTagsLoaded) {
            return;
        }
        List<DramaCategory> selectedTags = getSelectedTags();
        if (mOnSelectChangedListener != null) {
            // List.equals compares element by element in order, so tags the caller gave in a
            // different order from the server list count as a change and are reported.
            if (mSelectedTags.equals(selectedTags)) {
                return;
            }
            mOnSelectChangedListener.onSelectChanged(selectedTags);
        }
    }

    /**
     * Builds a new list each call, in adapter order, from the pairs whose flag is true.
     */
    private List<DramaCategory> getSelectedTags() {
        List<DramaCategory> selectedTags = new ArrayList<>();
        for (KeyValue<DramaCategory, Boolean> item : mTagAadapter.getData()) {
            if (item.value) {
                selectedTags.add(item.key);
            }
        }
        return selectedTags;
    }

    @Override
    public void dismiss() {
        // Every close path comes here: background tap, load failure, or any outside call to
        // dismiss(). Nothing is reported unless the tags have loaded.
        super.dismiss();
        onSelected();
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(List<DramaCategory> selectTags);
    }
}
