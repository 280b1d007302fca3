/*
 * Screen listing the user's movie groups, backed by MyMoviePresenter, which it drives and which
 * calls back into it through MyMoviePresenter.View. One MultipleRecyclerAdapter holds three kinds
 * of row: an empty/loading/failure footer, a header placeholder that opens group creation, and one
 * row per group. onCreate wires the rows, pull-to-refresh and load-more to the presenter, then
 * starts the first load. A later create result triggers a reload and sets a flag. Pressing back
 * returns that flag, which handleCreateOnResult in the caller reads back.
 */
package com.evneren.gugu.module.works.manage.movie;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterConvert;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackIconTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyMovieActivity extends MvpActivity<MyMoviePresenter> implements MyMoviePresenter.View {

    /**
     * Request code shared by both openForResult variants and checked by handleCreateOnResult, so a
     * caller's result handler can tell this screen's result apart from others.
     */
    private static final int KEY_REQUEST = 10010;

    public static void openForResult(Context context) {
        IntentUtil.startActivityForResult(context, MyMovieActivity.class, KEY_REQUEST, new Bundle());
    }

    /**
     * With this variant the result goes to the fragment's own onActivityResult, not to its host
     * activity's.
     */
    public static void openForResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), MyMovieActivity.class);
        fragment.startActivityForResult(intent, KEY_REQUEST);
    }

    /**
     * Returns true only when the callback is non-null, the request code is KEY_REQUEST, the result
     * is RESULT_OK and the intent carries "extra_data". The boolean passed on is the isRefresh
     * value written in onBackPressed. Any other case returns false and does not call the callback.
     */
    public static boolean handleCreateOnResult(
            int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == KEY_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("extra_data")) {
                callback.onResult(data.getBooleanExtra("extra_data", false));
                return true;
            }
        }
        return false;
    }

    private BackIconTitleBar titleBarView;
    private RecyclerView rvList;
    private ChuManRefreshLayout refreshLayout;
    private ViewGroup layoutEmpty;

    private MultipleRecyclerAdapter adapter;
    private HtmlStringBuilder htmlStringBuilder;
    /**
     * Becomes true once a create result reports success, and stays true for the rest of this
     * screen's life, so the caller learns the list changed.
     */
    private boolean isRefresh;

    @NonNull
    @Override
    protected MyMoviePresenter createPresenter() {
        return new MyMoviePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_movie);
        titleBarView = (BackIconTitleBar) findViewById(R.id.title_bar);
        titleBarView.setTitleDrawableLeft(R.drawable.icon_word_40, getString(R.string.pencil_write_movie));
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh);
        layoutEmpty = (ViewGroup) findViewById(R.id.layout_empty);
        htmlStringBuilder = new HtmlStringBuilder();
        // Each convert is registered for its item class: EmptyHolderData footers, the
        // PlaceHolderData head row and UserComicWorksGroup rows.
        adapter = MultipleRecyclerAdapter
                .create()
                .register(new EmptyAdapterConvert().onLoadingAgain(new OnLoadingAgainListener() {
                    @Override
                    public void onLoadingAgain(View v) {
                        // Retrying from the failure row uses refresh(false), so the loading footer
                        // is shown again while the request runs.
                        getPresenter().refresh(false);
                    }
                }).onClickEmptyMsg(new ComicLoadingWidget.OnClickMsgListener(2) {
                    @Override
                    public void onClickMsg(int type, View view) {
                        goCreateMovieSerialize();
                    }
                }))
                .register(new HeadAdapterConvert() {
                    @Override
                    protected void onItemClick(PlaceHolderData item, int position) {
                        goCreateMovieSerialize();
                    }
                })
                .register(new ItemAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, final UserComicWorksGroup item, int position) {
                        super.convert(helper, item, position);
                        // The add button and the long press are bound inside convert so each
                        // listener captures the item of the row being bound. Recycled views get
                        // fresh listeners on every bind.
                        helper.getView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goCreateMovieSingle(item);
                            }
                        });
                        helper.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The long-press listener returns true, which consumes the event,
                                // so the row's normal click does not also fire.
                                getPresenter().onLongClickDel(item);
                                return true;
                            }
                        });
                    }
                }.itemClick(new OnItemClickListener<UserComicWorksGroup>() {
                    @Override
                    public void onItemClick(UserComicWorksGroup item, int position) {
                        goMovieSerialize(item);
                    }
                }));
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true so the presenter skips showLoading and the current
                // rows stay visible until the new page arrives.
                getPresenter().refresh(true);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Adds a 1dp divider in the given colour between vertical rows.
        rvList.addItemDecoration(new ColorDividerItemDecoration(RecyclerView.VERTICAL, DisplayUtils.dp2px(1.0F), R.color.color_f2f2f2));
        rvList.setAdapter(adapter);
        // throttleFirst keeps the first tap and drops further taps for one second, so a double tap
        // opens creation once. bindToLifecycle ends the subscription with the activity.
        RxView.clicks(layoutEmpty.findViewById(R.id.tv_create))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goCreateMovieSerialize();
                    }
                });
        // The first load passes false, so the list is replaced by the loading footer until data or
        // an error arrives.
        getPresenter().refresh(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Parsing is delegated to MoviePresenter.handleCreateOnResult, and only a true result sets
        // the flag and reloads. The reload uses true so the visible list is not swapped for the
        // loading footer.
        MoviePresenter.handleCreateOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                if (aBoolean) {
                    isRefresh = true;
                    getPresenter().refresh(true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is written into the launching intent, which is then set as the result, where
        // handleCreateOnResult looks for "extra_data".
        setResult(Activity.RESULT_OK, getIntent().putExtra("extra_data", isRefresh));
        super.onBackPressed();
    }

    @Override
    public void resetData(List<UserComicWorksGroup> data) {
        // Header, data and footer are all cleared so a refresh fully replaces the list. The
        // PlaceHolderData head row is then added first, ahead of any groups. The presenter's
        // delete handler treats a list holding only a PlaceHolderData at position 0 as empty.
        adapter.clearHeader();
        adapter.clearData();
        adapter.clearFooter();
        adapter.append(new PlaceHolderData(0));
        if (!CollectionUtils.isEmpty(data)) {
            adapter.addData(data);
        }
        adapter.notifyDataSetChanged();
        // Ends the pull-to-refresh animation, including on the first load, where it may not have
        // been started.
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<UserComicWorksGroup> data) {
        // An empty or null page adds nothing but still ends the load-more animation.
        if (!CollectionUtils.isEmpty(data)) {
            adapter.addData(data);
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoading() {
        // The full-screen empty layout is hidden so only the adapter's footer row is visible.
        layoutEmpty.setVisibility(View.GONE);
        adapter.clearHeader();
        adapter.clearData();
        adapter.clearFooter();
        EmptyHolderData emptyHolderData = new EmptyHolderData();
        // State 0 is the value this loading view uses. showLoadingFail uses 1 for the failure row,
        // whose retry calls refresh(false).
        emptyHolderData.setState(0);
        adapter.addFooter(emptyHolderData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeLoading() {
        // Removes only the footer, leaving the head row and groups in place.
        layoutEmpty.setVisibility(View.GONE);
        adapter.clearFooter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingFail() {
        layoutEmpty.setVisibility(View.GONE);
        // Clears all rows, including groups already loaded, so a failed load-more also ends with
        // just the failure row.
        adapter.clearHeader();
        adapter.clearData();
        adapter.clearFooter();
        EmptyHolderData emptyHolderData = new EmptyHolderData();
        emptyHolderData.setState(1);
        adapter.addFooter(emptyHolderData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        // Stops the refresh animation, drops any footer through closeLoading, then shows the empty
        // layout over the list.
        refreshLayout.finishRefreshing();
        closeLoading();
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Toggles whether pull-to-refresh is allowed, not the refresh indicator.
        refreshLayout.setEnableRefresh(refresh);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        // Called by the presenter after each page with whether that page had any items, so an
        // empty page stops further load-more.
        refreshLayout.setEnableLoadmore(enable);
    }

    @Override
    public void goCreateMovieSerialize() {
        // Without a login the welcome screen opens instead and nothing is created. The same check
        // guards the two methods below.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        CreateMovieSerialActivity.createMovieSerial(this);
    }

    @Override
    public void goMovieSerialize(UserComicWorksGroup item) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        // Rows with no item or an empty group id are ignored, since the id is what the edit screen
        // is opened with.
        if (item == null || StringUtil.isEmpty(item.getGroup_id())) {
            return;
        }
        MovieSerialActivity.edit(new ContextProxy(this), item.getGroup_id());
    }

    @Override
    public void goCreateMovieSingle(UserComicWorksGroup item) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
            return;
        }
        // Creating a single movie also needs the group id, which is passed on so it is added to
        // that group.
        if (item == null || StringUtil.isEmpty(item.getGroup_id())) {
            return;
        }
        MoviePresenter.createMovieSingle(this, item.getGroup_id());
    }

    @Override
    public void showDelDialog(UserComicWorksGroup item, final CommonDialog.ICommonDialogCancelCallback listener) {
        // The title is formatted with the group's title. The negative button, labelled delete,
        // calls listener.onClickCancel, which the presenter wires to the delete request, and then
        // closes the dialog. The positive button, labelled cancel, has no listener attached.
        new CommandDialog.Builder(this)
                .setTitle(getString(R.string.activity_my_movie_del_serialize, item.getTitle()))
                .setMessage(R.string.activity_my_movie_del_serialize_hint)
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickCancel();
                        dialog.dismiss();
                    }
                })
                .setWarningStyle(true)
                .setPositiveButton(R.string.gugu_customdialog_cancel, null)
                .show();
    }

    @Override
    public MultipleRecyclerAdapter getAdapter() {
        // Exposed so the presenter can find and remove a deleted group's row directly in the
        // adapter.
        return adapter;
    }

    @Override
    public String getPageName() {
        return "3mjwdmj";
    }
}
