/*
 * Full-screen dialog for searching cloud packages by keyword. Each show() clears the search field,
 * opens the keyboard and lists the saved search history from the local ShopTag table. Submitting a
 * keyword saves it to the history and runs CloudShopApi.searchPackage, whose results replace the
 * history in the same ListView. The list therefore works in two modes: history, with a clear-all
 * footer and item clicks that search again, and results, with no footer and no item click
 * listener. The dialog is an EventBus subscriber only while shown, and it dismisses itself on a
 * CloudShopEvent of type 0.
 */
package com.evneren.gugu.modules.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.model.tag.ShopTag;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.cloud.adapter.CloudSearchHistoryAdapter;
import com.evneren.gugu.modules.cloud.adapter.RecommendSearchAdapter;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.domain.MainListData;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudSearchDialog extends BaseDialog implements AdapterView.OnItemClickListener{

    private View view;
    private SearchTabView searchTabView;
    private ListView lvSearch;
    private View footerView;
    private TextView tvResult;
    private RecommendSearchAdapter searchAdapter;
    private CloudSearchHistoryAdapter historyAdapter;

    public CloudSearchDialog(Context context) {
        super(context);

        view = View.inflate(getContext(), R.layout.dialog_cloud_search, null);
        setContentView(view);

        setWidthAndHeight(ScreenUtil.getWidthPixels(), (ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources())));

        // Unregistering on dismiss pairs with registering in show(). Both are guarded by
        // isRegistered because EventBus rejects registering the same subscriber twice, so repeated
        // show and dismiss cycles keep at most one registration.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(EventBus.getDefault().isRegistered(CloudSearchDialog.this)) {
                    EventBus.getDefault().unregister(CloudSearchDialog.this);
                }
            }
        });

        initView();
    }

    private void initView() {
        searchTabView = (SearchTabView) findViewById(R.id.search_tab_view);
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onBackPressed() {
                dismiss();
            }

            @Override
            public void onClearKeywords() {

            }

            @Override
            public void onSearchListener(String keywords) {
                // A blank keyword shows the hint text and is neither saved nor searched.
                if (TPUtil.isStrEmpty(keywords)) {
                    CreateUtils.trace(CloudSearchDialog.this,
                            "onClickNext() keyword = null",
                            getContext().getResources().getString(R.string.cloud_search_hint_text));
                    return;
                }
                // The keyword is saved before the search runs; setShopSearchHistory() reads and
                // trims the text field itself rather than using this argument.
                setShopSearchHistory();
                search(keywords);
            }
        });
        lvSearch = (ListView) view.findViewById(R.id.search_history_list);
        tvResult = (TextView) view.findViewById(R.id.tv_result);
        // The footer clears the whole history and is attached to the list only in history mode.
        footerView = View.inflate(getContext(), R.layout.view_cloud_search_history_footview, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShopSearchHistory();
            }
        });
    }

    @Override
    public void show() {
        // The field is reset, the keyboard opened and the history reloaded before the dialog
        // appears, so every opening starts in history mode.
        searchTabView.setText("");
        TPUtil.toggleKeyboard(searchTabView.getEtSearch(), true);
        showShopSearchHistory();
        super.show();

        if(!EventBus.getDefault().isRegistered(CloudSearchDialog.this)) {
            EventBus.getDefault().register(CloudSearchDialog.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks arrive only in history mode, since showSearchResult() removes this listener; a
        // tapped title is written back into the field and searched.
        if(historyAdapter == null) {
            return;
        }
        if(historyAdapter.getData(position) == null) {
            return;
        }
        String title = historyAdapter.getData(position).getTitle();
        searchTabView.setText(title);
        search(title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloudShopEvent event) {
        // Only type 0, the close request CloudPreviewDialog also posts, is handled; other types
        // are ignored.
        switch (event.type) {
            case 0:
                dismiss();
                break;
        }
    }

    /**
     * Shows the saved search history.
     */
    private void showShopSearchHistory() {
        CreateUtils.trace(this, "showShopSearchHistory()");
        tvResult.setText(R.string.gugu_shop_search_history);
        List<ShopTag> list = null;
        try {
            // On a DbException the list stays null and is passed to the adapter unchanged.
            list = DBManage.getInstance().readTable(ShopTag.class, null, "id", false);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(historyAdapter == null) {
            historyAdapter = new CloudSearchHistoryAdapter();
        }
        historyAdapter.clear();
        historyAdapter.setDataList(list);
        // Removing the footer before adding it keeps a single footer across repeated shows, and
        // adding it before setAdapter suits older ListView versions that require that order.
        lvSearch.removeFooterView(footerView);
        lvSearch.addFooterView(footerView);
        lvSearch.setAdapter(historyAdapter);
        lvSearch.setOnItemClickListener(this);
    }

    /**
     * Saves the current keyword to the search history unless it is already there.
     */
    private void setShopSearchHistory() {
        CreateUtils.trace(this, "setShopSearchHistory()");
        final String keyword = searchTabView.getEtSearch().getText().toString().trim();
        ShopTag shopTag = new ShopTag();
        shopTag.setId(0);
        shopTag.setChecked(true);
        shopTag.setTitle(keyword);
        try {
            // Duplicates are found by exact title match on the trimmed text, so " cat " and "cat"
            // count as the same entry and only the first is stored.
            List<ShopTag> list = DBManage.getInstance().readTable(ShopTag.class, WhereBuilder.b("title", "=", keyword), null, false);
            if (list != null && list.size() > 0) {
                return;
            } else {
                DBManage.getInstance().insertTable(shopTag);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the whole search history.
     */
    private void deleteShopSearchHistory() {
        // Empties both the table and the adapter, and the list stays in history mode with its
        // footer.
        DBManage.getInstance().deleteAll(ShopTag.class);
        historyAdapter.clear();
    }

    public void search(String keyword) {
        // This method is public, so it checks for an empty keyword itself and shows the same hint
        // instead of calling the API.
        if (TPUtil.isStrEmpty(keyword)) {
            CreateUtils.trace(this,
                    "initData() keyword = null",
                    GuGuContextUtil.getApplication().getString(R.string.cloud_search_hint_text));
            return;
        }

        CloudShopApi.searchPackage(keyword,
                new SingleListTypeCallback<List<PackageList>>(null, null) {
                    @Override
                    protected void onStart() {
                        showLoadingDialog(GuGuContextUtil.getApplication().getString(R.string.loading), false);
                    }

                    @Override
                    public void onSuccess(List<PackageList> list) {
                        showSearchResult(list);
                    }

                    @Override
                    public void onFail(String message) {
                        CreateUtils.trace(this, message);
                    }

                    @Override
                    protected void onFinally() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void showSearchResult(List<PackageList> list) {
        String count;
        // The results adapter is created once with setFrom(1) and reused for every later search.
        if(searchAdapter == null) {
            searchAdapter = new RecommendSearchAdapter(getContext(), new ArrayList<>());
            searchAdapter.setFrom(1);
        }
        // Switching to results mode drops the footer and the item click listener, so a tap on a
        // result no longer runs the history handler.
        lvSearch.removeFooterView(footerView);
        lvSearch.setAdapter(searchAdapter);
        lvSearch.setOnItemClickListener(null);

        // A null or empty result clears the list, formats the count with 0 and shows the
        // nothing-found message.
        if(list == null || list.size() == 0) {
            count = GuGuContextUtil.getApplication().getString(R.string.cloud_search_count_text, 0);
            CreateUtils.trace(this,
                    "onSearchPackageSucceed() size() = 0",
                    GuGuContextUtil.getApplication().getString(R.string.search_nothing));
            searchAdapter.clear();
            searchAdapter.notifyDataSetChanged();
        } else {
            count = GuGuContextUtil.getApplication().getString(R.string.cloud_search_count_text, list.size());
            // The count comes from the raw package list, while the adapter receives the
            // MainListData that TPUtil.sortData builds from it.
            List<MainListData> dataList = TPUtil.sortData(list, false);
            searchAdapter.clear();
            searchAdapter.addAll(dataList);
            searchAdapter.notifyDataSetChanged();
        }
        tvResult.setText(count);
    }
}
