/*
 * Lets the user pick one entry from a paged, pull-to-refresh list and returns it to the caller as
 * a parcelable extra. A caller starts it with open and unpacks the answer in its own
 * onActivityResult through handleOnResult, since both share REQUEST_CODE and EXTRA_RESULT. A row
 * click in SerialsAdapterItemGroup stores the item in currentSelect and redraws the list so the
 * checkmark moves. The confirm action in the title bar then checks that item and finishes with
 * RESULT_OK.
 */
package com.evneren.gugu.module.post.publish.choose.serials;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.Collections;
import java.util.List;

public class ChooseSerialsActivity extends RvMvpActivity<ChooseSerialsPresenter, SelectArt> {
    /**
     * Shared by open and handleOnResult; a result carrying any other request code is left for
     * other handlers.
     */
    private static final int REQUEST_CODE = 47030;
    private static final String EXTRA_RESULT = "EXTRA_RESULT";

    private TitleBar titleBar;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;
    /**
     * Set only by the row click callback; it stays null until the first tap.
     */
    @Nullable
    private SelectArt currentSelect = null;

    public static void open(@NonNull ContextProxy contextProxy) {
        contextProxy.startActivityForResult(new Intent(contextProxy.getContext(), ChooseSerialsActivity.class), REQUEST_CODE);
    }

    /**
     * Returns true once the callback has run for this request code, and false if no callback is
     * given. resultCode is not consulted: when data is null or lacks the extra (for example after
     * leaving with back), the callback receives null.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data, OnResultCallback<SelectArt> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        callback.onResult(data != null && data.hasExtra(EXTRA_RESULT) ? (SelectArt) data.getParcelableExtra(EXTRA_RESULT) : null);
        return true;
    }

    @NonNull
    @Override
    protected ChooseSerialsPresenter createPresenter() {
        return new ChooseSerialsPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_serials);
        titleBar = findViewById(R.id.title_bar);
        TextAction action = new TextAction("action_text", this);
        action.setText(R.string.confirm);
        action.setOnActionListener(v -> {
            // A confirm with nothing selected is ignored and the screen stays open.
            if (currentSelect == null ) {
                return;
            }
            // Rows with disable == 1 can still be tapped and checked, but they cannot be returned;
            // a toast is shown instead and the screen stays open.
            if (currentSelect.disable == 1) {
                ToastUtils.show(R.string.activity_comic_post_select_serialize_disable_toast);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT, currentSelect);
            setResult(RESULT_OK, intent);
            finish();
        });
        titleBar.addRightAction(action);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        loadingWidget = findViewById(R.id.loading_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false,2, 2));
        // One group renders both row layouts. Every row is rebound on a click because checkbox
        // visibility is only worked out in convert: this shows the new checkmark and hides the old
        // one.
        List<AdapterItemGroup<SelectArt>> adapterItemGroups = Collections.singletonList(new SerialsAdapterItemGroup((currentSerialsVo, position) -> {
            currentSelect = currentSerialsVo;
            getAdapter().notifyDataSetChanged();
        }));
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, null, adapterItemGroups);
    }
}
