/*
 * Drives a screen that lists one channel's columns and lets the user reorder, edit, open, add and
 * delete them. A header with a column count and an action button sits above the list. Pressing the
 * button once puts every row into drag mode; pressing it again sends the new order to the server
 * and closes the activity. Rows are reordered through an ItemTouchHelper whose callback swaps
 * entries in mDataList as they move. Added or edited columns arrive as ChannelCreateEvent posts
 * while the controller is started, and each successful add, delete or reorder posts a sticky
 * ChannelHomeShowEvent.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelColumnList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelHomeShowEvent;
import com.evneren.gugu.modules.channel.model.ChannelAlterColumnDialogModel;
import com.evneren.gugu.modules.channel.presenter.ChannelAlterColumnDialogPresenter;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.helper.RecyclerViewItemTouchHelper;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelColumnManageDragFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ChannelColumnShow> {
    /**
     * Callback wrapper shared by the item touch helper and the row holders; rows switch its drag
     * flag on and off, so the helper only drags while a row is in drag mode.
     */
    private RecyclerViewItemTouchHelper recyclerViewItemTouchHelper;
    /**
     * Started directly from a row's onTouch to begin a drag, instead of waiting for a long press.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read from the fragment arguments in onActivityCreated; it stays null when no arguments were
     * passed, and it is sent with every list, add and sort request.
     */
    private String channelId;
    /**
     * Header label for the column count; it shows "0" until the first refresh succeeds.
     */
    private TextView tvColumnNum;
    /**
     * Header button whose current text decides what onClickDragAction does, so its label doubles
     * as the drag-mode state.
     */
    private TextView tvAction;

    public ChannelColumnManageDragFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs the base setup first, because mViewHandler's views are used right after.
        super.onActivityCreated(savedInstanceState);
        if (getFragment().getArguments() != null) {
            channelId = getFragment().getArguments().getString("channelId");
        }
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        // The header is inflated with a null parent, so it gets no layout params until it is added
        // to the frame below.
        View view = mViewHandler.getActivity().getLayoutInflater().inflate(R.layout.item_channel_column_manage_drag_head, null);
        tvColumnNum = view.findViewById(R.id.tv_column_num);
        tvAction = view.findViewById(R.id.tv_action);
        tvColumnNum.setText(String.format(mViewHandler.getActivity().getString(R.string.activity_channel_home_show_recyclerview_item_column_num), "0"));
        // The header is attached only when the list sits directly in a FrameLayout. It goes in at
        // index 0, drawn under the list, and the list gets a 32dp top margin so the header stays
        // visible.
        if (mViewHandler.getPullToRefreshRecyclerView().getParent() instanceof FrameLayout) {
            ((FrameLayout) mViewHandler.getPullToRefreshRecyclerView().getParent()).addView(view, 0);
            ((FrameLayout.LayoutParams) mViewHandler.getPullToRefreshRecyclerView().getLayoutParams()).setMargins(0, ScreenUtil.dpToPx(32.0F), 0, 0);
        }
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDragAction();
            }
        });
        // Touch callback: onMove is the only real handler, while swipes and selection changes are
        // ignored.
        recyclerViewItemTouchHelper = new RecyclerViewItemTouchHelper(new RecyclerViewItemTouchHelper.IOnItemTouchCallBack() {
            @Override
            public boolean onMove(int sourcePosition, int targetPosition) {
                // Swapping the backing list before notifyItemMoved keeps adapter positions and
                // data in step. For example, dragging row 2 onto row 1 swaps those two entries and
                // animates just that pair. Returning false when there is no list rejects the move.
                if (mDataList != null) {
                    Collections.swap(mDataList, sourcePosition, targetPosition);// 更换数据
                    mAdapter.notifyItemMoved(sourcePosition, targetPosition);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onSwiped(int position) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            }
        });

        // Attaching the helper here means it exists before any row holder calls startDrag on it.
        itemTouchHelper = new ItemTouchHelper(recyclerViewItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mViewHandler.getRecyclerView());
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ChannelColumnManageDragViewHolder(view);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_column_manage_drag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, so registration is checked on
        // both start and stop. Events are received only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles two event shapes. The create type adds a new column on the server. Any other event
     * whose data is a ChannelColumnShow updates the matching row in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnEvent(ChannelCreateEvent channelCreateEvent) {
        if ("click_create_column".equals(channelCreateEvent.type)) {
            // The cast assumes the create event always carries a ChannelCreateColumnVal; other
            // data would throw ClassCastException.
            final ChannelCreateColumnVal val = (ChannelCreateColumnVal) channelCreateEvent.data;
            mViewHandler.showLoadingDialog();
            ChannelApi.addColumn(channelId, val.name, val.type, val.is_public, new SingleTypeCallback<ChannelColumnShow>(mViewHandler.getActivity()) {
                @Override
                public void onSuccess(ChannelColumnShow data) {
                    mViewHandler.dismissLoadingDialog();
                    // The response object is filled with the name, type and visibility that were
                    // sent, so the new row shows them right away. It is appended at the end of the
                    // list.
                    data.setName(val.name);
                    data.setType(val.type);
                    data.setIs_public(val.is_public);
                    mDataList.add(data);
                    mAdapter.notifyDataSetChanged();
                    EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
                }

                @Override
                public void onFail(String message) {
                    mViewHandler.dismissLoadingDialog();
                }
            });
        } else if (channelCreateEvent.data instanceof ChannelColumnShow) {
            final ChannelColumnShow data = (ChannelColumnShow) channelCreateEvent.data;
            // Matches on column id and updates only the name and visibility of the first hit. If
            // no row matches, nothing changes.
            for (int i = 0; i < mDataList.size(); ++i) {
                ChannelColumnShow columnShow = mDataList.get(i);
                if (columnShow.getColumn_id().equals(data.getColumn_id())) {
                    columnShow.setIs_public(data.getIs_public());
                    columnShow.setName(data.getName());
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        // Always asks for page 0; load more is switched off after success, so one response is
        // treated as the whole list.
        ChannelApi.getColumnList(channelId, 0, new SingleTypeCallback<ChannelColumnList>(mViewHandler.getActivity()) {
            @Override
            public void onSuccess(ChannelColumnList data) {
                // The header count comes from the server's count field, not from the size of the
                // returned list.
                tvColumnNum.setText(String.format(mViewHandler.getActivity().getString(R.string.activity_channel_home_show_recyclerview_item_column_num), data.getCounts() + ""));
                // Pull-to-refresh is turned off after a successful load. Only a row click turns it
                // back on.
                mViewHandler.setRefreshEnable(false);
                mDataList.clear();
                if (data.getList() != null) {
                    mDataList.addAll(data.getList());
                }
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.setLoadMoreEnable(false);
                // A null or empty list still clears the rows, and then the empty view is shown.
                if (data.getList() == null || data.getList().size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.comic_empty);
                }
            }

            @Override
            public void onFail(String message) {
                // On failure the existing rows are left as they were.
                mViewHandler.refreshDataFail();
            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Row holder. Its mData drag flag switches it between normal mode (click to open or edit, long
     * press to delete) and drag mode (touch to drag, clicks ignored).
     */
    private class ChannelColumnManageDragViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelColumnShow> implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
        private ImageView ivDrag;
        private ImageView ivAlter;
        private TextView tvName;
        private TextView tvDesc;

        public ChannelColumnManageDragViewHolder(View itemView) {
            super(itemView);
            ivDrag = itemView.findViewById(R.id.iv_drag);
            ivAlter = itemView.findViewById(R.id.iv_alter);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_comic_name);
            ivAlter.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void setData(ChannelColumnShow data) {
            this.mData = data;
            // The drag handle and the edit icon are shown in turn, never both, based on the same
            // flag.
            ivDrag.setVisibility(data.isDrag() ? View.VISIBLE : View.GONE);
            tvName.setText(data.getName());
            Drawable drawable = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_lock);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The lock icon appears when is_public is anything other than 1, while the grey text
            // is used only when is_public is exactly 0.
            tvName.setCompoundDrawables(null, null, data.getIs_public() == 1 ? null : drawable, null);
            tvName.setTextColor(itemView.getResources().getColor(data.getIs_public() == 0 ? R.color.color_999999 : R.color.color_222222));
            // Types 1, 2 and 3 each pick their own count string filled with content_num. Any other
            // type leaves tvDesc unchanged.
            switch (data.getType()) {
                case 1:
                    tvDesc.setText(String.format(this.itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_serialize_count), data.getContent_num() + ""));
                    break;
                case 2:
                    tvDesc.setText(String.format(this.itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_comic_drama_count), data.getContent_num() + ""));
                    break;
                case 3:
                    tvDesc.setText(String.format(this.itemView.getResources().getString(R.string.activity_channel_home_show_recyclerview_item_column_hide_movie_count), data.getContent_num() + ""));
                    break;
            }
            ivAlter.setVisibility(!data.isDrag() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (mData.isDrag()) {
                return;
            }
            // Leaving a row in normal mode turns dragging off and pull-to-refresh back on before
            // opening the edit dialog or the column details.
            recyclerViewItemTouchHelper.setDragEnable(false);
            mViewHandler.setRefreshEnable(true);
            if (v.getId() == R.id.iv_alter) {
                ChannelAlterColumnDialogPresenter.newInstance(mViewHandler.getActivity(), new ChannelAlterColumnDialogModel(mViewHandler.getActivity(), mData.getColumn_id(), mData.getName(), mData.getIs_public(), mData.getType()));
            } else {
                ChannelColumnDetailsActivityController.open(mViewHandler.getActivity(), channelId, mData.getColumn_id(), mData.getName());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false in both branches lets the touch continue to the click and long-click
            // listeners. In drag mode, the first touch starts the drag and blocks refresh so the
            // pull gesture does not compete with it.
            if (!mData.isDrag()) {
                return false;
            }
            recyclerViewItemTouchHelper.setDragEnable(true);
            itemTouchHelper.startDrag(this);
            mViewHandler.setRefreshEnable(false);
            return false;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Returning false in drag mode lets the long press go unhandled; in normal mode it
            // opens the delete dialog and consumes the press.
            if (mData.isDrag()) {
                return false;
            }
            CommonDialog.setView(mViewHandler.getActivity(), "确认删除该栏目？", "再想想", "删除", new CommonDialog.ICommonDialogCallback() {
                // The confirm callback is empty; the deletion runs in the cancel callback.
                @Override
                public void onClickConfirm() {

                }
            }, new CommonDialog.ICommonDialogCancelCallback() {
                @Override
                public void onClickCancel() {
                    // A column that still has content is not deleted; the user only sees a toast.
                    if (mData.getContent_num() != 0) {
                        ToastUtils.show(R.string.toast_channel_delete_column_not_empty);
                        return;
                    }
                    // The request is tied to the row view's lifecycle through bindToLifecycle(v).
                    // doOnSubscribe shows the loading dialog, and doFinally hides it on success,
                    // error or disposal.
                    RepositoryProvider.providerChannel()
                            .deleteChannel(mData.getColumn_id())
                            .compose(RxUtil.<Boolean>bindToLifecycle(v))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    mViewHandler.showLoadingDialog();
                                }
                            })
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    mViewHandler.dismissLoadingDialog();
                                }
                            })
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    ToastUtils.show(R.string.toast_channel_delete_column_success);
                                    // The row is removed by equality with this holder's item, and
                                    // then the whole list is redrawn.
                                    mDataList.remove(mData);
                                    mAdapter.notifyDataSetChanged();
                                    EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                }
                            });
                }
            }).show();
            return true;
        }
    }

    /**
     * Works as a two-state toggle keyed on the button text. If the text is not the OK string, it
     * switches every row to drag mode and changes the label. If it is, it sends the current order.
     */
    private void onClickDragAction() {
        CharSequence string = tvAction.getText().toString();
        if (mViewHandler.getActivity().getString(R.string.gugu_ada_btn_ok).equals(string)) {
            mViewHandler.showLoadingDialog();
            StringBuilder builder = new StringBuilder();
            // Joins the column ids in list order with commas, with no trailing comma. Ids a, b, c
            // give "a,b,c"; one id gives just that id; an empty list gives an empty string.
            for (int i = 0; i < mDataList.size(); ++i) {
                String column_id = mDataList.get(i).getColumn_id();
                if (mDataList.size() == 1 || i == mDataList.size() - 1) {
                    builder.append(column_id);
                } else {
                    builder.append(column_id + ",");
                }
            }

            ChannelApi.sortColumn(channelId, builder.toString(), new StatusCallback(mViewHandler.getActivity()) {
                @Override
                public void onSuccess() {
                    // On success, the new order is announced through a sticky event and the
                    // activity finishes. On failure, only the loading dialog is closed and drag
                    // mode stays on.
                    CreateUtils.trace(this, "onClickDragAction()", mViewHandler.getActivity().getString(R.string.gugu_group_comic_sort_list));
                    mViewHandler.dismissLoadingDialog();
                    EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
                    mViewHandler.getActivity().finish();
                }

                @Override
                public void onFail(String message) {
                    mViewHandler.dismissLoadingDialog();
                }
            });
        } else {
            tvAction.setText(mViewHandler.getActivity().getString(R.string.gugu_ada_btn_ok));
            for (ChannelColumnShow columnShow : mDataList) {
                // The flag is set on the data items so that setData redraws each row with its drag
                // handle on the next bind.
                columnShow.setDrag(true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
