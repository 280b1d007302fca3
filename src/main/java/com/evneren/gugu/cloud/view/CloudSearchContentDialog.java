/*
 * A full-screen search dialog for cloud packages. show(keyWord) registers it for broadcasts, puts
 * the keyword in the edit box and searches. The Search button saves the trimmed text to the
 * search-history table, once per title, and searches again. Each successful result replaces the
 * list adapter and updates the count line. The back button, the hardware Back key, the adapter's
 * back callback and broadcast type 16 all close it through back().
 */
package com.evneren.gugu.cloud.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.api.cloud.SearchPackageApi;
import com.evneren.gugu.cloud.adapter.CloudRecommendAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.cloud.JMSearchPackageData;
import com.evneren.gugu.model.tag.ShopTag;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

import java.util.List;

public class CloudSearchContentDialog extends BaseDialog implements View.OnClickListener,
        SearchPackageApi.ISearchPackageApiCallback, ReceiverUtils.MessageReceiver {

    private 
    CloudRecommendAdapter adapter;
    private EditText searchEdit;
    private TextView searchCount;
    private ListView searchList;
    private ImageView imageview_delete;
    /**
     * The term last sent to the API; the Search button refreshes it from the edit box, trimmed.
     */
    private String keyWord;
    private SearchPackageApi searchPackageApi;
    /**
     * Backs the ShopTag search-history table used by setShopSearchHistory().
     */
    private DBManage mDbManage;

    public CloudSearchContentDialog(Context context) {
        super(context);
        initView();
    }


    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_cloud_search_content, null);
        setContentView(view);
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.
                getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchCount = (TextView) findViewById(R.id.search_count);
        searchList = (ListView) findViewById(R.id.search_list);
        imageview_delete = (ImageView) findViewById(R.id.imageview_delete);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        searchEdit.addTextChangedListener(mTextWatcher);
        imageview_delete.setOnClickListener(this);
        mDbManage=new DBManage(getContext());
    }

    /**
     * An empty keyword only traces the search hint and sends no request. The API object is created
     * on first use and reused for later searches.
     */
    private void initData() {
        if (TPUtil.isStrEmpty(keyWord)) {
            CreateUtils.trace(this, "initData() keyword = null", getContext().getResources().
                    getString(R.string.cloud_search_hint_text));
        } else {
            if (searchPackageApi == null) {
                searchPackageApi = new SearchPackageApi(getContext());
            }
            searchPackageApi.searchPackage(keyWord, this);
        }
    }

    /**
     * Skips blank input and inserts a new ShopTag only when no row already has the same title.
     * Searching "cat" twice therefore stores one row. Database errors are printed and do not stop
     * the search.
     */
    private void setShopSearchHistory() {
        CreateUtils.trace(this, "setShopSearchHistory()");
        String mSearchShopStr = searchEdit.getText().toString().trim();
        if (TPUtil.isStrEmpty(mSearchShopStr)) {
            return;
        }
        ShopTag tag = new ShopTag();
        tag.setId(0);
        tag.setChecked(true);
        tag.setTitle(mSearchShopStr);
        try {
            List<ShopTag> tags = mDbManage.readTable(ShopTag.class,
                    WhereBuilder.b("title", "=", mSearchShopStr), null, false);
            if (tags == null || tags.size() <= 0) {
                mDbManage.insertTable(tag);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    public void show(String keyWord) {
        // Registering here is what lets a type 16 broadcast from CloudPreviewDialog close this
        // dialog.
        ReceiverUtils.addReceiver(this);
        this.keyWord = keyWord;
        CreateUtils.trace(this, "show() keyWord = " + keyWord);
        // Setting the text runs mTextWatcher, so the clear icon matches the keyword before the
        // dialog appears.
        searchEdit.setText(keyWord);
        initData();
        show();
    }

    public void back() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_delete:
                CreateUmengUtil.clickClearKeyword();
                searchEdit.setText("");
                break;
            case R.id.search_back:
                CreateUmengUtil.closeCloudSearch();
                back();
                break;
            case R.id.search:
                // Both the history entry and the new keyword come from the edit box, so the saved
                // title and the searched term match.
                setShopSearchHistory();
                this.keyWord = searchEdit.getText().toString().trim();
                initData();
                break;
            default:

                break;
        }
    }

    @Override
    public void onSearchPackageSucceed(JMSearchPackageData.SearchPackageData data) {
        String count = getContext().getResources().getString(R.string.cloud_search_count_text);
        // A null list shows a count of 0 and empties any existing adapter. Otherwise a fresh
        // adapter replaces the old one, so with 5 packages the count text is formatted with 5.
        if (data.getPackage_list() == null) {
            count = String.format(count, 0);
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            count = String.format(count, data.getPackage_list().size());
            adapter = new CloudRecommendAdapter(getContext(), data.getPackage_list(), ScreenUtil.dpToPx(70.0F), 2);
            // A back request from the adapter closes this dialog.
            adapter.setOnBackListener(new CloudRecommendAdapter.OnBackListener() {
                @Override
                public void onBack() {
                    back();
                }
            });
            searchList.setAdapter(adapter);
        }
        searchCount.setText(count);
    }

    @Override
    public void onSearchPackageNetworkError() {

    }

    @Override
    public void onSearchPackageServiceError() {

    }


    /**
     * Only afterTextChanged acts: the clear icon is hidden when the box is empty and shown
     * otherwise.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (searchEdit.getText().toString() == null || searchEdit.getText().toString().equals("")) {
                imageview_delete.setVisibility(View.INVISIBLE);
            } else {
                imageview_delete.setVisibility(View.VISIBLE);
            }

        }
    };


    @Override
    public void onMessage(int receiverType, Bundle data) {
        // Type 16 is the broadcast CloudPreviewDialog sends when its origin is FROM_SHEARCH.
        switch (receiverType) {
            case 16:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The dialog is dismissed on Back, and the event is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CreateUmengUtil.closeCloudSearch();
            back();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
