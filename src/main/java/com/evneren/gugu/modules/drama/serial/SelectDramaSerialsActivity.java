/*
 * Lets the user pick one of their drama serials from a paged list and returns the chosen item to
 * the caller that opened it for a result. Callers start it with openForResult and pass their own
 * activity results to handleOnResult, which unpacks the pick. Pages are fetched through onRequest
 * and shown by bindUIData, with mCurrentPage as the shared page cursor. An empty list offers a
 * shortcut to create a serial, and a successful create reloads from page 1.
 */
package com.evneren.gugu.modules.drama.serial;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.drama.domain.DramaGroupManageListVal;
import com.evneren.gugu.modules.drama.widget.DramaSelectAddItem;
import com.evneren.gugu.modules.drama.widget.DramaSelectItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class SelectDramaSerialsActivity extends BaseActivity {

    /**
     * Intent key under which the picked item is returned, written in onCreate's item click and
     * read in handleOnResult.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Request code shared by openForResult and handleOnResult, so both sides must use this same
     * value.
     */
    private static final int REQUEST_CODE = 100;

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * One-based page cursor, reset by reload and advanced by loadNextPage before each request.
     */
    private int mCurrentPage = 1;

    public static void openForResult(ContextProxy proxy) {
        Intent intent = new Intent(proxy.getContext(), SelectDramaSerialsActivity.class);
        proxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true only when the result belongs to this screen and is RESULT_OK, even if no item
     * was attached. For example, REQUEST_CODE with RESULT_OK but no extra returns true without
     * calling the callback. A null callback or intent always returns false.
     */
    public static boolean handleOnResult(int requestCode,
                                         int resultCode,
                                         Intent data,
                                         OnResultCallback<DramaGroupManageListVal> callback) {
        if (callback == null || data == null) {
            return false;
        }

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            DramaGroupManageListVal manageListVal = data.getParcelableExtra(EXTRA_DATA);
            if (manageListVal != null) {
                callback.onResult(manageListVal);
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_serials_select);
        initStatusBar();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Item click ends the screen at once with the tapped serial as the RESULT_OK payload.
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(new DramaSelectItem(new DramaSelectItem.ItemListener() {
            @Override
            public void onItemClick(DramaGroupManageListVal manageListVal) {
                Intent data = new Intent();
                data.putExtra(EXTRA_DATA, manageListVal);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }));
        mAdapter.addRegister(new DramaSelectAddItem());
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // The loading widget is shown before the first request and again on each retry tap.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mLoadingWidget.setComicLoading(0, 0, 0);
                mLoadingWidget.setVisibility(View.VISIBLE);
                reload();
            }
        });

        // Both the loading widget and the adapter's empty state open the create screen. Their
        // listeners use 3, the same first argument bindUIData passes to setComicLoading for an
        // empty first page.
        mLoadingWidget.setOnClickMsgListener(new ComicLoadingWidget.OnClickMsgListener(3) {
            @Override
            public void onClickMsg(int type, View view) {
                AddDramaSerialsActivity.openCreateForResult(SelectDramaSerialsActivity.this);
            }
        });

        mAdapter.setOnClickEmptyMsgListener(new ComicLoadingWidget.OnClickMsgListener(3) {
            @Override
            public void onClickMsg(int emptyType, View view) {
                AddDramaSerialsActivity.openCreateForResult(SelectDramaSerialsActivity.this);
            }
        });

        // The first load starts here, after the adapter and loading widget are ready for
        // bindUIData.
        reload();
    }

    private void initStatusBar() {
        // Status bar colour and icon style are changed only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UITools.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_1e2036));
            StatusBarUtil.setLightThemeStatusBar(this, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that handleCreateOnResult accepts for the create screen reloads the list from
        // page 1, so a new serial shows up.
        AddDramaSerialsActivity.handleCreateOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String s) {
                reload();
            }
        });
    }

    private void reload() {
        mCurrentPage = 1;
        onRequest();
    }

    private void loadNextPage() {
        mCurrentPage++;
        onRequest();
    }

    private void onRequest() {
        // The page is captured now so the response can be checked against the cursor when it
        // arrives.
        final int page = mCurrentPage;
        Request.build("?m=Api&c=ChumanDramaGroup&a=get_manage_drama_group_list")
                .setMethod(0)
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, List<DramaGroupManageListVal>>() {
                    @Override
                    public List<DramaGroupManageListVal> apply(ApiResult apiResult) {
                        // The serials are read from the "group_list" key of a successful response.
                        return apiResult.getSuccessList(new TypeToken<List<DramaGroupManageListVal>>() {

                        }.getType(), "group_list");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DramaGroupManageListVal>>() {
                    @Override
                    public void accept(List<DramaGroupManageListVal> list) {
                        // A response for a page that is no longer current, such as after a
                        // reload, is dropped.
                        if (page != mCurrentPage) {
                            return;
                        }
                        mLoadingWidget.setVisibility(View.GONE);
                        bindUIData(list, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the widget is shown again with state 1, on every page,
                        // including later ones.
                        throwable.printStackTrace();
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * isReload is true only for page 1. That branch replaces the whole list; later pages are
     * appended.
     */
    private void bindUIData(@Nullable List<DramaGroupManageListVal> list, boolean isReload) {
        if (isReload) {
            mAdapter.clearData();
            mAdapter.cancelEmpty();
            if (list != null && list.size() > 0) {
                // The value 1 is put in as the first entry, ahead of the serials.
                mAdapter.addData(1);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
                mAdapter.setLoadMoreEnable(true);
            } else {
                // An empty first page turns off load-more and shows the create prompt in the
                // loading widget.
                mAdapter.setLoadMoreEnable(false);
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(3,
                        R.drawable.kzt_lz,
                        "新建对话剧连载",
                        R.color.btn_select_fc6970_nor_999999,
                        R.drawable.btn_dash_nor_bdbdbd_pre_fc6970);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.finishLoadMore();
            // An empty later page stops further load-more calls; a non-empty one keeps load-more
            // on.
            if (list == null || list.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.setLoadMoreEnable(true);
                mAdapter.addDataList(list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
