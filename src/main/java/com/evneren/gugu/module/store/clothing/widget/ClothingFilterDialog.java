/*
 * A right-side dialog fragment lists clothing filter classes for either a store category or a
 * search, then reports the chosen tabs back as JSON. A factory puts the mode and its inputs into
 * the arguments, and onCreate reads back only the extras for that mode. onViewCreated wires the
 * list and starts fetchData, which loads the classes and gives each one the tabs decoded from the
 * incoming JSON as defaults. It then drops classes without tabs and binds the rest to
 * ClothingFilterClassItem rows. Reset marks every class to be cleared on its next bind. Confirm
 * builds JSON from the rows' selections and calls the callback only when it differs from the JSON
 * the dialog started with.
 */
package com.evneren.gugu.module.store.clothing.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.clothing.ClothingFilterClass;
import com.evneren.gugu.data.model.clothing.ClothingFilterTab;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ClothingFilterDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The mode in the arguments picks the repository call and the extras to read, and getMode
     * falls back to MODE_STORE when none is stored.
     */
    private static final int MODE_STORE = 1;
    private static final int MODE_SEARCH = 2;

    private static final String EXTRA_SEX = "EXTRA_SEX";
    private static final String EXTRA_FIRST_ID = "EXTRA_FIRST_ID";
    private static final String EXTRA_SECOND_ID = "EXTRA_SECOND_ID";
    private static final String EXTRA_KEYWORK = "EXTRA_KEYWORK";
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_JSON = "EXTRA_JSON";
    private static final String EXTRA_SEARCH_TYPE = "EXTRA_SEARCH_TYPE";
    private static final String EXTRA_SORT_TYPE = "EXTRA_SORT_TYPE";

    public interface ClothingFilterCallback {
        void onFilterCallback(String json);
    }

    private RecyclerView mRvFilter;
    /**
     * Also used by generateFilterJson to reach row views by adapter position.
     */
    private LinearLayoutManager mLinearLayoutManager = new FullyLinearLayoutManager(getContext());
    private MultipleTypeRecyclerAdapter mAdapter;
    private String firstId;
    private String secondId;
    /**
     * The filter JSON passed in at creation. It seeds the preselection and is the baseline commit
     * compares against.
     */
    private String json;
    private String keyword;
    private int sex;
    private int sortType;
    private int searchType;
    private ClothingFilterCallback mCallback;
    private ComicLoadingWidget mLoadingLayout;

    /**
     * The callback is set on the instance and not in the arguments, so it is lost if the system
     * recreates the fragment, and getCallback then falls back to the parent fragment.
     */
    public static ClothingFilterDialog newSearchInstance(String keyworkd, int searchType, int sortType,
                                                         int sex, String json, ClothingFilterCallback callback) {
        ClothingFilterDialog f = new ClothingFilterDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_KEYWORK, keyworkd);
        args.putInt(EXTRA_SEARCH_TYPE, searchType);
        args.putInt(EXTRA_SORT_TYPE, sortType);
        args.putInt(EXTRA_SEX, sex);
        args.putString(EXTRA_JSON, json);
        args.putInt(EXTRA_MODE, MODE_SEARCH);
        f.setArguments(args);
        f.mCallback = callback;
        return f;
    }

    /**
     * filterJson may be null, and then no tab starts selected.
     */
    public static ClothingFilterDialog newStoreInstance(String firstId, String secondId, int sex,
                                                        @Nullable String filterJson, ClothingFilterCallback callback) {
        ClothingFilterDialog f = new ClothingFilterDialog();
        Bundle args = new Bundle();
        args.putString(EXTRA_FIRST_ID, firstId);
        args.putString(EXTRA_SECOND_ID, secondId);
        args.putInt(EXTRA_SEX, sex);
        args.putString(EXTRA_JSON, filterJson);
        args.putInt(EXTRA_MODE, MODE_STORE);
        f.setArguments(args);
        f.mCallback = callback;
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        json = getArguments().getString(EXTRA_JSON);
        sex = getArguments().getInt(EXTRA_SEX);

        // Only the extras of the current mode are read, and the others stay null or 0.
        if (getMode() == MODE_SEARCH) {
            keyword = getArguments().getString(EXTRA_KEYWORK);
            sortType = getArguments().getInt(EXTRA_SORT_TYPE);
            searchType = getArguments().getInt(EXTRA_SEARCH_TYPE);
        } else {
            firstId = getArguments().getString(EXTRA_FIRST_ID);
            secondId = getArguments().getString(EXTRA_SECOND_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_clothing_filter, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingLayout = (ComicLoadingWidget) view.findViewById(R.id.filter_loading_layout);
        // The retry action reruns the whole load.
        mLoadingLayout.setOnLoadingAgainClickListener(v -> fetchData());

        mRvFilter = (RecyclerView) view.findViewById(R.id.rv_filter_class);
        mRvFilter.setLayoutManager(mLinearLayoutManager);
        // The adapter must exist before fetchData, whose subscriber sets its contents.
        mAdapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new AdapterItem<ClothingFilterClass>() {
                    @Override
                    protected int getLayoutResId(@NonNull ClothingFilterClass itemData) {
                        return R.layout.item_clothing_filter_class;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper holder, @NonNull ClothingFilterClass item, int position) {
                        // This cast needs the root of item_clothing_filter_class to be a
                        // ClothingFilterClassItem. Each bind calls setData, which rebuilds the
                        // row's tabs.
                        ClothingFilterClassItem filterItem = (ClothingFilterClassItem) holder.itemView;
                        filterItem.setData(item);
                    }
                });
        mRvFilter.setAdapter(mAdapter);

        view.findViewById(R.id.btn_reset).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        fetchData();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is 71.2% of the screen width, full height and anchored to the end edge. For
        // example, a 1080px screen gives (int)(1080 × 0.712) = 768px.
        Dialog dialog = new Dialog(getContext(), R.style.RightEnterDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0); // 消除边距

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (DisplayUtils.getWidthPixels() * 0.712f);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.END;
        lp.windowAnimations = R.style.RightEnterDialogAnim;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    private Observable<List<ClothingFilterClass>> getData() {
        if (getMode() == MODE_SEARCH) {
            return RepositoryProvider.getClothingStore().getSearchFilterOptions(keyword, searchType, sortType, sex, null);
        }
        return RepositoryProvider.getClothingStore().getFilterOptions(firstId, secondId, sex);
    }

    private void fetchData() {
        // The request is tied to the fragment lifecycle. showLoading runs on subscription.
        // observeOn comes before map, so both the decoding and the subscriber run on the main
        // thread.
        getData().compose(bindToLifecycle())
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .map(list -> {
                    // Every class gets the same decoded list as defDatas, and each row then
                    // preselects only its own tabs that equal an entry.
                    if (TextUtils.isEmpty(json)) {
                        return list;
                    }
                    List<ClothingFilterTab> selectTabs = JsonUtils.fromJson(json, new TypeToken<List<ClothingFilterTab>>() {});
                    for (ClothingFilterClass tabClass : list) {
                        tabClass.defDatas = selectTabs;
                    }
                    return list;
                })
                .subscribe(list -> {
                    dismissLoading();
                    // A null or empty response shows the empty state and leaves the adapter
                    // untouched.
                    if (list == null || list.size() <= 0) {
                        showLoadingEmpty();
                        return;
                    }
                    // Walking backwards keeps the indices not yet visited stable while classes
                    // without tabs are removed. For example, with 3 classes where index 1 is
                    // empty, removing it does not move index 0.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).tabList == null || list.get(i).tabList.isEmpty()) {
                            list.remove(i);
                        }
                    }
                    mAdapter.getContents().setAll(list);
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    showLoadingFail();
                    LogUtils.e(throwable);
                });
    }

    private int getMode() {
        return getArguments().getInt(EXTRA_MODE, MODE_STORE);
    }

    private void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(0, 0, "正在玩命加载中...");
    }

    private void showLoadingFail() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoadingFail(R.drawable.icon_clothing_search_empty,
                "加载不出来～",
                R.color.color_fc6970,
                R.drawable.bg_transparent_border_1_fc6970_corner_18);
    }

    private void dismissLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingEmpty() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setComicLoading(2, R.drawable.icon_clothing_search_exception,
                "什么都没找到呀～");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_sure:
                commit();
                break;
        }
    }

    private void commit() {
        // The dialog closes whether or not the callback fires. The callback fires only when one is
        // found and the new JSON differs from the starting json according to StringUtil.isEqual.
        String json = generateFilterJson();
        ClothingFilterCallback callback = getCallback();
        if (callback != null && !StringUtil.isEqual(this.json, json)) {
            callback.onFilterCallback(json);
        }
        dismiss();
    }

    /**
     * After the system recreates the dialog the instance callback is gone, so a parent fragment
     * that implements the interface is used instead.
     */
    private ClothingFilterCallback getCallback() {
        if (mCallback != null) {
            return mCallback;
        }
        if (getParentFragment() instanceof ClothingFilterCallback) {
            return (ClothingFilterCallback) getParentFragment();
        }
        return null;
    }

    private String generateFilterJson() {
        StringBuilder filterStrBuilder = new StringBuilder();
        List<FilterJsonData> dataList = new ArrayList<>();

        for (int i = 0; i < mAdapter.getContents().size(); i++) {
            // findViewByPosition yields null for a position with no attached view, so the
            // instanceof check skips such positions.
            if (mLinearLayoutManager.findViewByPosition(i) instanceof ClothingFilterClassItem) {
                ClothingFilterClassItem item = (ClothingFilterClassItem) mLinearLayoutManager.findViewByPosition(i);
                for (int j = 0; item.getResult() != null && j < item.getResult().size(); j++) {
                    ClothingFilterTab tab = item.getResult().get(j);
                    // Only tabs with a positive contentType are written out. The title text is
                    // collected only for the log line.
                    if (tab.contentType > 0) {
                        dataList.add(convertData(tab));
                        filterStrBuilder.append(tab.title);
                        if (i < mAdapter.getContents().size() - 1) {
                            filterStrBuilder.append(",");
                        }
                    }
                }
            }
        }

        LogUtils.d("过滤标签：" + filterStrBuilder.toString());
        // Returns an empty string rather than an empty JSON array when nothing qualifies.
        return !dataList.isEmpty() ? JsonUtils.toJson(dataList) : "";
    }

    /**
     * Gson writes these fields under the first_id, second_id and content_type keys.
     */
    class FilterJsonData {
        @SerializedName("first_id")
        String firstId;
        @SerializedName("second_id")
        String secondId;
        @SerializedName("content_type")
        int contentType;
    }

    private FilterJsonData convertData(ClothingFilterTab tab) {
        FilterJsonData data = new FilterJsonData();
        data.contentType = tab.contentType;
        data.firstId = tab.firstId;
        data.secondId = tab.secondId;
        return data;
    }

    /**
     * Flags every class and rebinds them all, so each bound row clears its selection in setData.
     * The json field is untouched, so commit still compares against the starting filter.
     */
    private void reset() {
        for (int i = 0; i < mAdapter.getContents().size(); i++) {
            if (mAdapter.getContents().get(i) instanceof ClothingFilterClass) {
                ((ClothingFilterClass) mAdapter.getContents().get(i)).resetFlag = true;
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
