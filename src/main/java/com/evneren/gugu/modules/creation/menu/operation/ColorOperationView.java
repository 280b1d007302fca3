/*
 * Color picker panel that shows solid colors in a grid with the given color preselected. The
 * constructor inflates the layout and fills the grid with the pure-color list fetched from the
 * menu repository. A tap on a color goes to the registered callback, after which the panel closes
 * itself. Without a callback the menu root view applies it as a collapsed COLOR resource and the
 * panel stays open. setFullScreen switches the panel between full height and a fixed 275 dp
 * height.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.ColorAdapter;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ColorOperationView extends BaseOperationView implements View.OnClickListener, ColorAdapter.Listener {
    private RecyclerView rvContent;
    private ColorAdapter colorAdapter;
    private ViewGroup rootView;

    /**
     * Optional; when null, taps are routed to the menu root view.
     */
    private OnResultCallback<Integer> callback;

    public ColorOperationView(@NonNull Context context, @ColorInt int color) {
        super(context);
        inflate(context, R.layout.view_creation_menu_operation_color, this);
        rootView = findViewById(R.id.root_color_view);
        findViewById(R.id.iv_close).setOnClickListener(this);
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        colorAdapter = new ColorAdapter(getContext(), this);
        colorAdapter.setSelectColor(color);
        rvContent.setAdapter(colorAdapter);
        // The cast requires the layout to give rv_content a GridLayoutManager.
        GridLayoutManager gridLayoutManager = ((GridLayoutManager) rvContent.getLayoutManager());
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 1 take three spans each, and every later cell takes one. With a
                // three-column grid, for example, each of the first two items fills a whole row.
                if (position == 0 || position == 1) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        // A load failure is only logged and shown as a toast; the grid keeps whatever data it
        // already had.
        RepositoryProvider.providerMenuRepository().listPureColor()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<Integer>>bindToLifecycle(this))
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> colors) {
                        colorAdapter.setData(colors);
                        colorAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public ColorOperationView setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // 275 dp is converted to pixels for the current screen density. Only the layout params
            // are changed, so the call belongs before the panel is laid out.
            rootView.getLayoutParams().height = DisplayUtils.dp2px(275f);
        }
        return this;
    }

    public ColorOperationView listener(OnResultCallback<Integer> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
        }
    }

    @Override
    public void onItemClick(@ColorInt int color) {
        if (null != callback) {
            callback.onResult(color);
            // The panel closes only on the callback path. The menu root path leaves closing to the
            // root.
            close();
        } else {
            getMenuRootView().selectResourceCollapsed(ResourceType.COLOR, color);
        }
    }
}
