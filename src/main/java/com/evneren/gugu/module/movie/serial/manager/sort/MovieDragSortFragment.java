/*
 * Shows every single item of one serial in a reorderable list and uploads the new order when the
 * user confirms. setupRecyclerView installs DragListAdapter and an ItemTouchHelper whose onMove
 * callback swaps entries in the adapter's own data list, so that list always holds the on-screen
 * order. Each row's sort handle starts a drag as soon as it is pressed. createRequest loads the
 * whole list in one request, and paging is switched off. The title bar's confirm action joins the
 * ids in their current order, sends them, and on success returns RESULT_OK and finishes the host
 * activity.
 */
package com.evneren.gugu.module.movie.serial.manager.sort;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.serial.MovieSerialItemListFragment;
import com.evneren.gugu.modules.plan.helper.RecyclerViewItemTouchHelper;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class MovieDragSortFragment extends MovieSerialItemListFragment {

    /**
     * Attached in setupRecyclerView; DragViewHolder calls startDrag on it when its handle is
     * pressed.
     */
    private ItemTouchHelper itemTouchHelper;
    private RecyclerViewItemTouchHelper recyclerViewItemTouchHelper;
    /**
     * Read in DragViewHolder.setData to decide whether the handle is shown and listens; every
     * assignment in this class sets it to true.
     */
    private boolean mDragEnable = true;

    public static Fragment newInstance(@NonNull String dramaId) {
        Fragment fragment = new MovieDragSortFragment();
        fragment.setArguments(createBundle(dramaId));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The title bar belongs to the host activity's layout, so it is looked up through
            // getActivity, and the cast assumes R.id.title_bar is a TextActionTitleBar.
            TextActionTitleBar titleBar = ((TextActionTitleBar) getActivity().findViewById(R.id.title_bar));
            titleBar.setTitle("上下拖动排序");
            titleBar.setOnBackClickListener(v->{
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
            titleBar.setActionLabel("确认");
            titleBar.setOnActionClickListener(v->{
                uploadSortResult();
            });
        }
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // The list comes back under the result's "list" field as ArtInfo objects.
        // isLoadingMoreEnable returns false, so no second page is requested.
        return Request.build("?m=Api&c=AdventureGame&a=get_game_single_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", "1")
                .addUrlParams("pagesize", "0")
                .addUrlParams("is_outside", "0")
                .addUrlParams("sort_type", "1")
                .rx()
                .map(apiResult -> apiResult.getSuccessList(new TypeToken<List<ArtInfo>>() {}.getType(), "list"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on setupRecyclerView having already assigned recyclerViewItemTouchHelper.
        mDragEnable = true;
        recyclerViewItemTouchHelper.setDragEnable(true);
    }

    private void uploadSortResult() {
        // Returns without sending anything when there is no data (null) or the list is empty ("").
        // Items with ids 7, 3 and 9 in that order give "7,3,9".
        String ids = getSortIdStrings();
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        showLoadingDialog();
        RepositoryProvider.getMovieRepository()
                .sortMovieSerials(ids, getDramaSerialId(), 1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(this::dismissLoadingDialog)
                .subscribe(json -> {
                    notifySuccess();
                }, throwable -> {
                    // On failure the page stays open with its current order, so the user can press
                    // confirm again.
                    ToastUtils.show(throwable.getMessage());
                    throwable.printStackTrace();
        });
    }

    private void notifySuccess() {
        if (getActivity() == null) {
            return;
        }
        // RESULT_OK reaches a caller that started the activity for a result, such as one built
        // with MovieSortActivity.intent.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private String getSortIdStrings(){
        // Reads the adapter's data in its current order, which onMove keeps in step with the
        // screen.
        List<ArtInfo> data = mAdapter.getData();
        if (data != null) {
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<data.size(); i++){
                ArtInfo dramaSerial = data.get(i);
                sb.append(dramaSerial.id);
                // A comma is appended only between ids, so there is none after the last id.
                if(i != data.size() - 1){
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Replaces the inherited adapter with the drag variant before the touch helper is
        // attached.
        mAdapter = new DragListAdapter(recyclerView);
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
        recyclerViewItemTouchHelper = new RecyclerViewItemTouchHelper(new RecyclerViewItemTouchHelper.IOnItemTouchCallBack() {
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                List<ArtInfo> data = mAdapter.getData();
                // Rejects the move when there is no data or either position is out of range, so
                // the helper does not move the row.
                if (data == null
                        || fromPosition < 0 || fromPosition >= data.size()
                        || toPosition < 0 || toPosition >= data.size()) {
                    return false;
                }
                // Swap exchanges only the two positions; it matches notifyItemMoved when they are
                // adjacent, e.g. moving 2 to 3 swaps entries 2 and 3.
                Collections.swap(data, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            // Swipe and selection callbacks do nothing, so rows can only be dragged, not swiped
            // away.
            @Override
            public void onSwiped(int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            }

        });
        recyclerViewItemTouchHelper.setDragEnable(true);
        itemTouchHelper = new ItemTouchHelper(recyclerViewItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected boolean isLoadingMoreEnable() {
        // The whole list arrives in one request, so paging stays off.
        return false;
    }

    /**
     * Reuses ComicListAdapter but registers only DragRegister, so every row is a DragViewHolder.
     */
    private class DragListAdapter extends ComicListAdapter {
        DragListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new DragRegister());
        }

        private class DragRegister extends ComicItemRegister {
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
                // Hides the lock, unlock, discount and VIP views of the base row, leaving the sort
                // handle as the only control.
                unlockView.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
                discountLabelView.setVisibility(View.GONE);
                vipUnlock.setVisibility(View.GONE);

                sortView.setVisibility(View.VISIBLE);
                sortView.setImageResource(R.drawable.serial_item_sort_icon);
                if (mDragEnable) {
                    sortView.setVisibility(View.VISIBLE);
                    // A drag starts on the first press of the handle, without a long press.
                    // Returning false leaves the touch event unconsumed.
                    sortView.setOnTouchListener((view, motionEvent) -> {
                        int action = MotionEventCompat.getActionMasked(motionEvent);
                        if (action == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(DragViewHolder.this);
                        }
                        return false;
                    });
                } else {
                    sortView.setVisibility(View.GONE);
                    // Clears the listener so a recycled holder does not keep starting drags.
                    sortView.setOnTouchListener(null);
                }
            }
        }
    }
}
