/*
 * Lists personality tag categories from the repository, and each category row opens
 * AddPersonalityTagActivity to edit that category. When that activity returns, the committed tags
 * replace the category's tags in the adapter, and isChanged is set if they differ. A footer save
 * button joins each category's tags into a comma-separated string chosen by the category flag and
 * commits all five strings, finishing on success. lastTypeId ties a returned result to the row
 * that was clicked. Backing out with unsaved changes asks for confirmation through a leave dialog.
 */
package com.evneren.gugu.module.square.discover.expansion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.square.expansion.PersonalityTagType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.expansion.dialog.PersonalityInfoLeaveDialog;
import com.evneren.gugu.module.square.discover.expansion.view.ClassifyTagItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class TagManagementActivity extends BaseActivity{

    private static final int REQUEST_CODE = 1;

    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Id of the category most recently opened for editing. onTagCommit ignores results while it is
     * null or empty.
     */
    private String lastTypeId;
    /**
     * Set once any returned tag list differs from the adapter's copy. Nothing in this class resets
     * it, so it stays true until the screen closes.
     */
    private boolean isChanged;
    /**
     * One placeholder instance backs the save footer, so it can be checked for before being added.
     */
    private PlaceHolderData mFooterData = new PlaceHolderData(0);

    public static void open(ContextProxy contextProxy){
        Intent intent = new Intent(contextProxy.getContext(),TagManagementActivity.class);
        contextProxy.startActivityForResult(intent,1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_management);
        StatusBarUtil.appOverlayStatusBar(this,true,false);
        initView();
        // initView must run first, because the load callback writes into mAdapter.
        initData();
    }
    /**
     * A non-empty result replaces the adapter contents, while a null or empty one keeps whatever
     * is shown. The footer is added only when absent, so repeated loads never add a second save
     * button.
     */
    private void initData() {
        RepositoryProvider
                .providerSquareRepository()
                .getPersonalityTagList()
                .compose(this.<List<PersonalityTagType>>bindLoadingAndLife(null,false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PersonalityTagType>>() {
                    @Override
                    public void accept(List<PersonalityTagType> personalityTagTypes) throws Exception {
                        if(personalityTagTypes != null && personalityTagTypes.size() > 0){
                            mAdapter.getContents().clear();
                            mAdapter.getContents().addAll(personalityTagTypes);
                            mAdapter.notifyDataSetChanged();
                        }
                        if(mAdapter.getFooters().isEmpty()) {
                            mAdapter.getFooters().add(mFooterData);
                        }
                    }
                });
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        mAdapter = MultipleTypeRecyclerAdapter.create(this);
        // Category rows are bound by ClassifyTagAdapterItem and the PlaceHolderData footer by
        // SaveTagItem.
        mAdapter.register(new ClassifyTagAdapterItem())
                .register(new SaveTagItem());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(
                requestCode,
                resultCode,
                data);
        // AddPersonalityTagActivity.onHandleCommit receives the raw result, and the callback below
        // gets the committed tag list.
        AddPersonalityTagActivity.onHandleCommit(
                requestCode,
                resultCode,
                data,
                new AddPersonalityTagActivity.OnTagCommitCallback() {
                    @Override
                    public void onTagCommit(List<String> tags) {
                        // Without a remembered category, there is no row to update.
                        if(TextUtils.isEmpty(lastTypeId)){
                            return;
                        }
                        for (int i = 0; i < mAdapter.getContents().size(); i++) {
                            Object obj = mAdapter.getContents().get(i);
                            if (obj instanceof PersonalityTagType) {
                                PersonalityTagType type = (PersonalityTagType) obj;
                                if (lastTypeId.equals(type.id)) {
                                    // The comparison runs only while nothing is marked changed
                                    // yet, and it is order-sensitive. For example, [a, b] against
                                    // [b, a] counts as changed, and lists of sizes 2 and 3 count
                                    // as changed without comparing elements.
                                    if (!isChanged) {
                                        List<String> tagsInAdapter = type.tags;
                                        if (tagsInAdapter.size() != tags.size()) {
                                            isChanged = true;
                                        } else {
                                            for (int j = 0; j < tagsInAdapter.size(); j++) {
                                                if (!StringUtil.isEqual(tagsInAdapter.get(j), tags.get(j))) {
                                                    isChanged = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The category's own list is edited in place, so commitTags
                                    // later reads the edited tags from the adapter contents.
                                    type.tags.clear();
                                    type.tags.addAll(tags);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
        );
    }


    /**
     * Binds one category row with its tags, icon and title. A click records the category id before
     * opening the editor, so the returned result can be matched to this row. TPUtil.isFastClick
     * drops rapid repeat taps.
     */
    private class ClassifyTagAdapterItem extends AdapterItem<PersonalityTagType>{

        @Override
        protected int getLayoutResId(@NonNull PersonalityTagType data) {
            return R.layout.item_classify_tag;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final PersonalityTagType data, int position) {
            ClassifyTagItem view = (ClassifyTagItem) helper.itemView;
            view.setData(data.tags,data.iconUrl,data.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TPUtil.isFastClick()){
                        return;
                    }
                    AnalyticsUtil.trackEvent("gc413","type",data.id);
                    lastTypeId = data.id;
                    AddPersonalityTagActivity.open(new ContextProxy(TagManagementActivity.this),data);
                }
            });
        }
    }

    /**
     * Binds the footer's save button, which sends all categories' tags through commitTags and
     * ignores rapid repeat taps.
     */
    private class SaveTagItem extends AdapterItem<PlaceHolderData>{
        @Override
        protected int getLayoutResId(@NonNull PlaceHolderData data) {
            return R.layout.item_classify_tag_save;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull PlaceHolderData data, int position) {
            View btnSave = helper.getView(R.id.btn_save);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TPUtil.isFastClick()){
                        return;
                    }
                    AnalyticsUtil.trackEvent("gc414");
                    commitTags();
                }
            });
        }
    }

    /**
     * Builds one string per category flag. For example, tags [x, y] become "x,y," and deleteCharAt
     * then removes the trailing comma, giving "x,y". Categories with null or empty tags, or with a
     * flag outside the five cases, leave their string at its initial value. If two categories
     * share a flag, the later one in the list wins.
     */
    private void commitTags(){
        String gamesStr = "";
        String staysStr = "";
        String mindStr = "";
        String withStr = "";
        String aimStr = "";
        for (int i = 0; i < mAdapter.getContents().size(); i++) {
            Object o = mAdapter.getContents().get(i);
            if(o instanceof PersonalityTagType){
                PersonalityTagType personalityTagType = (PersonalityTagType) o;
                List<String> tags = personalityTagType.tags;
                if(tags != null && tags.size() > 0){
                    StringBuilder sb = new StringBuilder();
                    for (String tag : tags) {
                        sb.append(tag + ",");
                    }
                    sb.deleteCharAt(sb.lastIndexOf(","));
                    switch (personalityTagType.flag){
                        case "game":
                            gamesStr = sb.toString();
                            break;
                        case "star":
                            staysStr = sb.toString();
                            break;
                        case "mind":
                            mindStr = sb.toString();
                            break;
                        case "with":
                            withStr = sb.toString();
                            break;
                        case "aims":
                            aimStr = sb.toString();
                            break;
                    }
                }
            }
        }
        // The five strings are passed in a fixed order. The screen closes only when the repository
        // reports true; false leaves it open. An error is shown as a toast and logged.
        RepositoryProvider
                .providerSquareRepository()
                .commitPersonalityTags(
                        gamesStr,
                        staysStr,
                        mindStr,
                        withStr,
                        aimStr)
                .compose(this.<Boolean>bindLoadingAndLife(null,false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if(aBoolean){
                                    finish();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                LogUtils.e(throwable);
                            }
                        });
    }

    @Override
    public void onBackPressed() {
        AnalyticsUtil.trackEvent("gc415");
        if(isChanged){
            PersonalityInfoLeaveDialog dialog = new PersonalityInfoLeaveDialog(this);
            dialog.setOnLeftBtnClickListener(new PersonalityInfoLeaveDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    AnalyticsUtil.trackEvent("gc416");
                    finish();
                }
            });
            dialog.setOnRightBtnClickListener(new PersonalityInfoLeaveDialog.OnRightBtnClickListener() {
                @Override
                public void onRightBtn() {
                    AnalyticsUtil.trackEvent("gc417");
                }
            });
            dialog.show();
        }else{
            finish();
        }
    }
}
