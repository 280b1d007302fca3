/*
 * Full-screen search dialog that takes a keyword, stores it as a ShopTag row in the local database
 * and hands it to a CloudSearchContentDialog. showDialog resets the input, reloads the saved rows
 * into mTags and binds them to the history list, then shows itself. A keyword can come from the
 * confirm button, which saves it first, or from tapping a history row. Either path opens the
 * content dialog and then dismisses this one. The list footer deletes all history, and the soft
 * keyboard is toggled 300 ms after the search box is revealed.
 */
package com.evneren.gugu.cloud.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.cloud.adapter.CloudSearchHistoryAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.tag.ShopTag;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A dialog to display search view.
 */
public class CloudSearchDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Idle-state label; searchBtnReset shows it and hides the edit box until the search frame is
     * tapped.
     */
    private TextView search;// Switch search status.
    private EditText searchEdit;// Search content edit text.
    private TextView searchConfirm;// To search which user have edited.
    private ListView searchHisList;// A list which to display search history.

    private CloudSearchHistoryAdapter adapter;// Adapter of the search history list.

    private View view;
    private View footerView;// Footer view.
    private View headView;// Head view.
    private ImageView imageview_delete;// Delete view.

    /**
     * Replaced on every toggleKeyboard call and cancelled in back(), so at most one pending
     * keyboard toggle exists.
     */
    private Timer timer;// Timer to toggle input method.

    /**
     * In-memory copy of the history rows; it is refilled in place and handed to each new adapter,
     * and list positions index into it.
     */
    private List<ShopTag> mTags;
    private DBManage mDbManage;

    /**
     * Created on the first search and reused for later ones.
     */
    private CloudSearchContentDialog searchContentDialog;

    /**
     * TextWatcher to controller which to display the image view which have deleted or not when user start to search something.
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
            // Spaces count here because the text is not trimmed, so typing " " alone still shows
            // the clear icon; INVISIBLE keeps its layout space when hidden.
            if (searchEdit.getText().toString() != null && !searchEdit.getText().toString().equals("")) {
                imageview_delete.setVisibility(View.VISIBLE);
            } else {
                imageview_delete.setVisibility(View.INVISIBLE);
            }
        }
    };

    public CloudSearchDialog(Context context) {
        super(context);
        view = View.inflate(getContext(), R.layout.dialog_cloud_search, null);
        setContentView(view);
        // Height excludes the status bar, so the dialog fills the screen below it.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels() - ScreenUtil.getStateBarHeight(getContext().getResources()));
        initView();
    }

    private void initView() {
        footerView = View.inflate(getContext(), R.layout.view_cloud_search_history_footview, null);
        search = (TextView) view.findViewById(R.id.shop_search);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        searchConfirm = (TextView) view.findViewById(R.id.search);
        searchHisList = (ListView) view.findViewById(R.id.search_history_list);
        headView = view.findViewById(R.id.list_head);
        imageview_delete = (ImageView) view.findViewById(R.id.imageview_delete);

        mDbManage = new DBManage(getContext());
        mTags = new ArrayList<ShopTag>();
        searchEdit.addTextChangedListener(mTextWatcher);
        // Added before init() ever calls setAdapter, which older ListView versions require for
        // footers.
        searchHisList.addFooterView(footerView);

        searchConfirm.setOnClickListener(this);
        findViewById(R.id.frameLayout_search).setOnClickListener(this);
        findViewById(R.id.search_back).setOnClickListener(this);
        imageview_delete.setOnClickListener(this);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteShopSearchHistory();
            }
        });
    }

    public void showDialog() {
        // The input is reset first so every opening starts with an empty, hidden edit box; history
        // is reloaded before show() so it is current.
        searchBtnReset();
        initData();
        show();
    }

    private void initData() {
        getShopSearchHistory();

    }

    /**
     * Set search button to normal status.
     */
    public void searchBtnReset() {
        search.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.INVISIBLE);
        searchEdit.setText("");
    }

    /**
     * Show input method.
     */
    public void toggleKeyboard() {
        searchEdit.requestFocus();
        // Cancelling the earlier timer stops rapid taps from queuing several toggles, which would
        // flip the keyboard open and shut again.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so the 300 ms delay gives the
                // just-shown edit box time to take focus; this runs on the Timer's background
                // thread.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Set shop search history to SQLite.
     */
    private void setShopSearchHistory() {
        CreateUtils.trace(this, "setShopSearchHistory()");
        String mSearchShopStr = searchEdit.getText().toString().trim();
        ShopTag tag = new ShopTag();
        tag.setId(0);
        tag.setChecked(true);
        tag.setTitle(mSearchShopStr);
        try {
            // Rows are matched on the exact trimmed title, so searching "cat" twice stores one
            // row; a database error is only printed and the search still goes ahead.
            List<ShopTag> tags = mDbManage.readTable(ShopTag.class, WhereBuilder.b("title", "=", mSearchShopStr), null, false);
            if (tags == null || tags.size() <= 0) {
                mDbManage.insertTable(tag);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Get search history from SQLite.
     */
    private void getShopSearchHistory() {
        CreateUtils.trace(this, "getShopSearchHistory()");
        mTags.clear();
        List<ShopTag> tags = null;
        try {
            // On a DbException tags stays null, mTags stays empty and init() leaves the list
            // untouched.
            tags = mDbManage.readTable(ShopTag.class, null, "id", false);
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (tags != null && tags.size() > 0) {
            mTags.addAll(tags);
        }
        init();
    }

    /**
     * Initialize the data of search history and bind to list view.
     */
    private void init() {
        // With no rows nothing is rebound; otherwise a fresh adapter is built on each load.
        if (mTags.size() != 0) {
            CreateUtils.trace(this, "init() mTags = " + mTags.toString());
            adapter = new CloudSearchHistoryAdapter(getContext(), mTags);
            searchHisList.setAdapter(adapter);
            searchHisList.setOnItemClickListener(this);
        }
    }

    /**
     * Delete all search history.
     */
    private void deleteShopSearchHistory() {
        // Rows are removed from the database first, then from the in-memory list, so both stay in
        // step.
        mDbManage.deleteAll(ShopTag.class);
        mTags.clear();
        // The adapter only exists once some history has been shown.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Close this dialog.
     */
    private void back() {
        if (timer != null) {
            timer.cancel();
        }

        dismiss();
    }

    public void search(String keyword) {
        if (searchContentDialog == null) {
            searchContentDialog = new CloudSearchContentDialog(getContext());
        }
        // The content dialog is shown before this one is dismissed, so the screen is never left
        // without a dialog in between.
        searchContentDialog.show(keyword);
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.frameLayout_search:
                searchEdit.setVisibility(View.VISIBLE);
                toggleKeyboard();
                break;

            case R.id.imageview_delete:
                CreateUmengUtil.clickClearKeyword();
                searchEdit.setText("");
                break;

            case R.id.search_back:
                CreateUmengUtil.closeCloudSearch();
                back();
                break;

            case R.id.search:// To search which content is show as search edited text box.
                final String keyword = searchEdit.getText().toString().trim();
                // A blank or all-space keyword only produces a hint trace; nothing is saved or
                // searched.
                if (TPUtil.isStrEmpty(keyword)) {
                    CreateUtils.trace(this, "onClick() keyword = null", getContext().getResources().getString(R.string.cloud_search_hint_text));
                    break;
                }
                // The keyword is stored before search() dismisses the dialog.
                setShopSearchHistory();
                search(keyword);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight to mTags because no header is added to the ListView; headView is
        // a separate layout view.
        CreateUtils.trace(this, "onItem tag = " + mTags.get(position).getTitle());
        search(mTags.get(position).getTitle());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() closes the dialog, and the key event is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CreateUmengUtil.closeCloudSearch();
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
}
