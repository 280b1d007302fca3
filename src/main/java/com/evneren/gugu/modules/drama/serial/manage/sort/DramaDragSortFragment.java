/*
 * Loads the whole serial in one oldest-first page with load-more off, and keeps the order in the
 * adapter's own list. A drag that starts on a row's handle swaps entries in that list as the item
 * moves. The host's title-bar action uploads the ids in the current order. On success it posts a
 * SerialEvent and finishes the host with RESULT_OK. On failure it shows the error and stays on the
 * screen.
 */
package com.evneren.gugu.modules.drama.serial.manage.sort;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.gugu.modules.plan.helper.RecyclerViewItemTouchHelper;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists all dramas of a serial, oldest first, to be reordered by dragging the handle. Confirm sends
 * the ids in the new order and finishes the host with RESULT_OK.
 */
public class DramaDragSortFragment extends DramaSerialListFragment {

    /**
     * Created in setupRecyclerView and used by each holder's touch listener, so it must exist
     * before any row is bound.
     */
    private ItemTouchHelper itemTouchHelper;

    public static Fragment newInstance(@NonNull String dramaSerialId) {
        Fragment fragment = new DramaDragSortFragment();
        fragment.setArguments(createBundle(dramaSerialId));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The title bar belongs to the host activity's layout, so this fragment needs a host
            // that has R.id.title_bar.
            TextActionTitleBar titleBar = getActivity().findViewById(R.id.title_bar);
            titleBar.setTitle("上下拖动排序");
            // Going back sends nothing, so any reordering made on this screen is not saved.
            titleBar.setOnBackClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
            titleBar.setActionLabel("确认");
            titleBar.setOnActionClickListener(v -> uploadSortResult());
        }
    }

    /**
     * sort_type 1 is the value DramaSortListFragment uses for SORT_ASC, matching the oldest-first
     * starting order.
     */
    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // One page with the whole serial (pagesize 0), so the uploaded order covers every drama.
        return Request.build("?m=Api&c=Creation&a=get_group_dramas_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", "1")
                .addUrlParams("pagesize", "0")
                .addUrlParams("is_outside", "0")
                .addUrlParams("sort_type", "1")
                .rx()
                .map(result -> result.<List<ArtInfo>>getSuccessList(new TypeToken<List<ArtInfo>>() {
                }.getType(), "list"));
    }

    @Override
    protected boolean isLoadingMoreEnable() {
        return false;
    }

    /**
     * Sends the ids comma-joined in list order, for example "7,3,9". Nothing is sent for an empty
     * list; on failure the message is shown and the screen stays.
     */
    private void uploadSortResult() {
        // This is the list onMove rearranges, so the ids are read in the order the user dragged
        // them into.
        List<ArtInfo> data = mAdapter.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            ids.append(data.get(i).id);
        }
        // doAfterTerminate closes this dialog after both success and failure.
        showLoadingDialog();
        Request.build("?m=Api&c=ChumanDramaGroup&a=sort_drama_group")
                .setMethod(1)
                .addBodyParams("group_id", getDramaSerialId())
                .addBodyParams("drama_id_str", ids.toString())
                .rx()
                .compose(RxUtil.<ApiResult>bindUntilEvent(this, FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::dismissLoadingDialog)
                .subscribe(result -> {
                    // The event is posted before the host finishes, and RESULT_OK then tells
                    // DramaSortActivity's caller that the new order was saved.
                    EventBus.getDefault().post(SerialEvent.dramaEvent(1));
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }, throwable -> {
                    // The list keeps its dragged order, so confirming again retries with the same
                    // ids.
                    ToastUtils.show(throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        mAdapter = new DragListAdapter(recyclerView);
        recyclerView.setAdapter(mAdapter);
        RecyclerViewItemTouchHelper touchCallback = new RecyclerViewItemTouchHelper(new RecyclerViewItemTouchHelper.IOnItemTouchCallBack() {
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                List<ArtInfo> data = mAdapter.getData();
                // Positions outside the list are refused with false and leave the data unchanged.
                if (data == null
                        || fromPosition < 0 || fromPosition >= data.size()
                        || toPosition < 0 || toPosition >= data.size()) {
                    return false;
                }
                // Swapping the data and calling notifyItemMoved together keeps the list that gets
                // uploaded in the same order as the screen.
                Collections.swap(data, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });
        // Dragging is turned on here; the drag itself is started from each row's handle.
        touchCallback.setDragEnable(true);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private class DragListAdapter extends DramaListAdapter {
        DragListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new DragRegister());
        }

        private class DragRegister extends DramaItemRegister {
            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View view, int viewType) {
                return new DragViewHolder(view, viewType);
            }
        }

        private class DragViewHolder extends ViewHolder {
            DragViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            @Override
            public void setData(ArtInfo artInfo) {
                super.setData(artInfo);
                // While sorting a tap must not open the drama; the edit button's place holds the
                // drag handle, and the drag starts as soon as it is pressed.
                itemView.setOnClickListener(null);
                editView.setVisibility(View.VISIBLE);
                editView.setImageResource(R.drawable.serial_item_sort_icon);
                // Returning false leaves the touch unconsumed; only ACTION_DOWN starts the drag,
                // and other actions are ignored here.
                editView.setOnTouchListener((v, motionEvent) -> {
                    if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(DragViewHolder.this);
                    }
                    return false;
                });
            }
        }
    }
}
