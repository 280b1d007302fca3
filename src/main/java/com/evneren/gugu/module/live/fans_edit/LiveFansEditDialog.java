/*
 * Shows a bottom sheet where an anchor renames the five fan-club level titles, then saves all five
 * in one request. onViewCreated loads the current titles for the anchor id from the arguments and
 * turns them into five rows, levels 1 to 5, in the adapter. Each row's EditText writes the typed
 * text back into its FansTitleVal, capped at six characters. The submit button reads the rows back
 * from the adapter, replaces each blank edit with the current name, and sends the names in level
 * order. On success it notifies the optional callback and dismisses.
 */
package com.evneren.gugu.module.live.fans_edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.live.LiveFansTitleList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LiveFansEditDialog extends BaseDialogFragment {

    /**
     * Holds the FansTitleVal rows and is the only place the edits live; the submit handler reads
     * them back from here by position.
     */
    private MultipleTypeRecyclerAdapter adapter;
    /**
     * Read from the arguments in onViewCreated and used by both the load request and the save
     * request; it is an empty string if the argument key is missing.
     */
    private String mAnchorID;
    /**
     * Optional; when it is null, a successful save only dismisses the dialog.
     */
    private FansEditCallback callback;

    public void setCallback(FansEditCallback callback) {
        this.callback = callback;
    }

    /**
     * Logs an analytics event, stores the id under "anchor_id" for onViewCreated to read, and
     * shows the dialog at once with the class name as the tag. It returns the shown instance so
     * the caller can still attach a callback.
     */
    public static LiveFansEditDialog setView(FragmentManager fm, String id){
        AnalyticsUtil.trackEvent("w337");
        LiveFansEditDialog editDialog = new LiveFansEditDialog();
        Bundle data = new Bundle();
        data.putString("anchor_id",id);
        editDialog.setArguments(data);
        editDialog.show(fm, editDialog.getClass().getName());
        return editDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        // Uses a full-screen dialog theme so the inflated layout covers the whole window.
        setStyle(style, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The title feature is removed here, while the dialog has not yet been given the inflated
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_live_fans_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null){
            mAnchorID = getArguments().getString("anchor_id","");
        }
        // A click on the overlay dismisses the dialog. throttleFirst keeps only the first click in
        // each second, and the subscription ends at DESTROY.
        RxView.clicks(view.findViewById(R.id.view_overlay))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> dismiss());

        BottomSheetBehavior behavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom));
        if(behavior != null){
            // When collapsed, the sheet shows 300dp of its content.
            behavior.setPeekHeight(DisplayUtils.dp2px(300));
        }

        adapter = MultipleTypeRecyclerAdapter.create(getContext());
        adapter.register(new FansTitleItem());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The titles are fetched once per view creation; the result is dropped if the fragment
        // reaches DESTROY first.
        RepositoryProvider.providerLiveRepo()
                .getFanTitleList(mAnchorID)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<LiveFansTitleList, List<FansTitleVal>>() {
                    @Override
                    public List<FansTitleVal> apply(LiveFansTitleList liveFansTitleLists) throws Exception {
                        List<LiveFansEditDialog.FansTitleVal> titleVals = new ArrayList<>();
                        // Each level field of the response becomes one row; for example, level3
                        // becomes the row with level 3, and its text becomes that row's hint.
                        LiveFansEditDialog.FansTitleVal val1 = new LiveFansEditDialog.FansTitleVal(1, liveFansTitleLists.level1);
                        LiveFansEditDialog.FansTitleVal val2 = new LiveFansEditDialog.FansTitleVal(2, liveFansTitleLists.level2);
                        LiveFansEditDialog.FansTitleVal val3 = new LiveFansEditDialog.FansTitleVal(3, liveFansTitleLists.level3);
                        LiveFansEditDialog.FansTitleVal val4 = new LiveFansEditDialog.FansTitleVal(4, liveFansTitleLists.level4);
                        LiveFansEditDialog.FansTitleVal val5 = new LiveFansEditDialog.FansTitleVal(5, liveFansTitleLists.level5);
                        titleVals.add(val1);
                        titleVals.add(val2);
                        titleVals.add(val3);
                        titleVals.add(val4);
                        titleVals.add(val5);
                        return titleVals;
                    }
                })
                .subscribe(new Consumer<List<FansTitleVal>>() {
                    @Override
                    public void accept(List<FansTitleVal> fansTitleVals) throws Exception {
                        // Appends to the adapter's current contents rather than replacing them.
                        adapter.getContents().addAll(fansTitleVals);
                        adapter.notifyDataSetChanged();
                    }
                }, LogUtils::e);

        // Submit pipeline: collect the rows, turn them into names, call the save endpoint, then
        // report success and close.
        RxView.clicks(view.findViewById(R.id.btn))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .throttleFirst(1, TimeUnit.SECONDS)
                .map(new Function<Object, List<FansTitleVal>>() {
                    @Override
                    public List<FansTitleVal> apply(Object o) throws Exception {
                        List<LiveFansEditDialog.FansTitleVal> fansTitleVals = new ArrayList<>();
                        // Scans every adapter position and keeps only FansTitleVal items, in
                        // display order, so index 0 is level 1.
                        for(int i=0; i<adapter.getItemCount(); i++){
                            if(adapter.getItemData(i) instanceof FansTitleVal){
                                fansTitleVals.add((FansTitleVal) adapter.getItemData(i));
                            }
                        }
                        return fansTitleVals;
                    }
                })
                .flatMap(new Function<List<FansTitleVal>, Observable<Object>>() {
                    @Override
                    public Observable<Object> apply(List<FansTitleVal> fansTitleVals) throws Exception {
                        if (fansTitleVals.isEmpty()) {
                            // Before the titles have loaded, a click completes with no request and
                            // no success handling.
                            return Observable.empty();
                        }
                        String[] names = new String[fansTitleVals.size()];
                        for(int i=0; i<fansTitleVals.size(); i++){
                            // A row the user left blank sends its existing name, so unchanged
                            // levels keep their titles.
                            names[i] = setLvStr(fansTitleVals.get(i));
                        }
                        return RepositoryProvider.providerLiveRepo()
                                .editFanTitle(mAnchorID,names[0],names[1],names[2],names[3],names[4])
                                .doOnError(LogUtils::e)
                                .onErrorResumeNext(Observable.empty());
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) throws Exception {
                // Runs once for each result the save emits, after which the dialog closes.
                AnalyticsUtil.trackEvent("w338");
                if(callback != null){
                    callback.onSuccess();
                }
                dismiss();
            }
        });
    }

    /**
     * Binds one title row. before and insertIndex are shared by all rows of this binder; they hold
     * the state of whichever field is currently being changed.
     */
    private class FansTitleItem extends AdapterItem<FansTitleVal> {

        private int before, insertIndex;

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull FansTitleVal item, int position) {
            // A level outside 1 to 5 leaves imgId at 0 and skips the image load.
            int imgId = 0;
            if (item.level == 1) {
                imgId = R.drawable.pic_lv1_fans;
            } else if (item.level == 2) {
                imgId = R.drawable.pic_lv2_fans;
            } else if (item.level == 3) {
                imgId = R.drawable.pic_lv3_fans;
            } else if (item.level == 4) {
                imgId = R.drawable.pic_lv4_fans;
            } else if (item.level == 5) {
                imgId = R.drawable.pic_lv5_fans;
            }
            if (imgId != 0) {
                GlideApp.with(getContext())
                        .load(imgId)
                        .placeholder(R.drawable.img5)
                        .into((ImageView) helper.getView(R.id.iv_level));
            }

            EditText editText = (EditText) helper.getView(R.id.edit_name);
            // The current title is shown only as a hint, so an empty field means keep the existing
            // name.
            if (!TextUtils.isEmpty(item.name)) {
                editText.setHint(item.name);
            }
            // The view may be recycled from another row. The watcher from the previous bind is
            // kept in the view's tag and is removed before the text changes, so it cannot write
            // into the previous row's item.
            Object oldWatcher = editText.getTag(R.id.edit_name);
            if (oldWatcher instanceof TextWatcher) {
                editText.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            // The stored edit is restored before the new watcher is added, so restoring it does
            // not run the length check.
            editText.setText(item.edit);

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Length before the change, used to find where the excess text starts.
                    before = editText.getText().toString().length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Position where the change begins.
                    insertIndex = start;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.length() > 6){
                        // Deletes only the excess part of the inserted text. For example, with 4
                        // characters before and 4 inserted at index 4, the length is 8, and
                        // deleting from 4 + 6 - 4 = 6 to the cursor at 8 leaves 6 characters.
                        s.delete(insertIndex + 6 - before, editText.getSelectionEnd());
                        editText.setTextKeepState(s);
                        // Tells the user that fan-club titles are at most 6 characters.
                        ToastUtils.show("粉丝团称号最大6个字");
                    } else {
                        // Only text of six characters or fewer is stored into the row.
                        item.edit = s.toString();
                    }
                }
            };
            editText.addTextChangedListener(watcher);
            editText.setTag(R.id.edit_name, watcher);
        }

        @Override
        protected int getLayoutResId(@NonNull FansTitleVal item) {
            return R.layout.view_live_fans_name_set;
        }
    }

    /**
     * Returns the typed title, or the current name when nothing was typed.
     */
    private String setLvStr(LiveFansEditDialog.FansTitleVal title) {
        return TextUtils.isEmpty(title.edit) ? title.name : title.edit;
    }

    /**
     * One editable row: the level (1 to 5) picks the icon, name is the current title, and edit is
     * the user's text, which starts empty.
     */
    private class FansTitleVal{
        public int level;
        public String name;
        public String edit = "";

        FansTitleVal(int lv, String string){
            level = lv;
            name = string;
        }

    }

    public interface FansEditCallback{
        void onSuccess();
    }


}
