/*
 * Loads the comics of one serial group in their current order and lets the user reorder them in a
 * list. The group id arrives as the GROUP_ID intent extra; initData fetches the ordered list,
 * wraps each comic in a ComicUIWrap and installs UserComicSerialsAdapter as both adapter and item
 * click listener. The title bar action toggles between two states: the first tap shows the drag
 * handles, and the second hides them, sends the adapter's current order as a comma-joined id
 * string to the repository and closes the screen on success. Both requests show a loading dialog
 * on subscribe and are bound to the activity lifecycle.
 */
package com.evneren.gugu.modules.serials;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ExceptionUtils;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.ComicUIWrap;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.model.comic.ComicSerialsOrderList;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.adapter.UserComicSerialsAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画拖拽排序
 */
@Deprecated
public class SerialsDragActivity extends BaseActivity {

    private TextActionTitleBarView titleBarView;
    private ListView listView;

    /**
     * Selects what the next action tap does: DRAG_STATE enters drag mode, NO_DRAG_STATE submits
     * the order.
     */
    private static final int DRAG_STATE = 3;
    private static final int NO_DRAG_STATE = 4;
    private int dragToggleState = DRAG_STATE;

    /**
     * Intent extra key for the group id read in initData.
     */
    public static final String GROUP_ID = "group_id";
    private String groupId;

    private UserComicSerialsAdapter mAdapter;
    private List<ComicUIWrap> mAdapterData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serials_drag);
        initView();
        initData();
    }

    private void initView() {
        titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                drag();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        mAdapterData = new ArrayList<>();
    }

    private void initData() {
        groupId = getIntent().getStringExtra(GROUP_ID);
        RepositoryProvider.getComicRepository().getComicSerialsOrderList(groupId)
                .map(new Function<ComicSerialsOrderList, List<Comics>>() {
                    @Override
                    public List<Comics> apply(ComicSerialsOrderList comicSerialsOrderList) throws Exception {
                        // Only the comic list of the response is passed on.
                        return comicSerialsOrderList.getList();
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                if (!disposable.isDisposed()) {
                    showLoadingDialog();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<Comics>>bindToLifecycle())
                .doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoadingDialog();
            }
        }).subscribe(new Consumer<List<Comics>>() {
            @Override
            public void accept(List<Comics> comicList) throws Exception {
                // Each successful load clears the list and builds a new adapter over it.
                mAdapterData.clear();
                for (Comics comics : comicList) {
                    ComicUIWrap comicUIWrap = new ComicUIWrap();
                    comicUIWrap.setComics(comics);
                    mAdapterData.add(comicUIWrap);
                }
                mAdapter = new UserComicSerialsAdapter(SerialsDragActivity.this, mAdapterData);
                // The adapter also handles item clicks, so it is registered as the click listener
                // too.
                listView.setOnItemClickListener(mAdapter);
                listView.setAdapter(mAdapter);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    private void drag() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A322);
        switch (dragToggleState) {
            case DRAG_STATE:
                dragComic();
                break;
            case NO_DRAG_STATE:
                noDragComic();
                break;
        }
    }

    private void dragComic() {
        // Drag mode cannot start before the list has loaded and created the adapter; the state is
        // then left unchanged.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setShowDragView(true);
        titleBarView.setActionLabel("确定");
        dragToggleState = NO_DRAG_STATE;
    }

    private void noDragComic() {
        mAdapter.setShowDragView(false);
        titleBarView.setActionLabel("排序");
        // Ids are joined in the adapter's current order with commas and no trailing comma; for
        // example ids 5, 9 and 2 give "5,9,2", and an empty list gives an empty string.
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0 ;i < mAdapter.getList().size();i++) {
            if (i == mAdapter.getList().size() - 1) {
                idBuilder.append(mAdapter.getList().get(i).getComics().getId());
                break;
            }
            idBuilder.append(mAdapter.getList().get(i).getComics().getId()).append(",");
        }
        CreateUtils.trace(this,"mStringBuilderIds=="+idBuilder.toString());
        // Along with the ids, the request sends the item count, the group id and the fixed order
        // string "DESC".
        RepositoryProvider.getComicRepository().sortComicSerials(idBuilder.toString(),
                mAdapter.getList().size(),
                groupId, "DESC").doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                if (!disposable.isDisposed()) {
                    showLoadingDialog();
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) throws Exception {
                dismissLoadingDialog();
                CreateUtils.trace(this,"onGroupComicSortSuccess()",
                        getString(R.string.gugu_group_comic_sort_list));
                dragToggleState = DRAG_STATE;
                finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure dragToggleState stays NO_DRAG_STATE, so the next action tap runs
                // noDragComic again and resubmits the current order.
                dismissLoadingDialog();
                LogUtils.e(throwable);
                CreateUtils.trace(this,"onGroupComicSortSuccess()",
                        getString(R.string.gugu_group_comic_sort_list_failure));
            }
        });
    }
}
