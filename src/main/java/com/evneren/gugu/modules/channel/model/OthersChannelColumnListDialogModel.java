/*
 * Drives a bottom-anchored list dialog for moving the content items in contentIds from one channel
 * column to another. onRefresh loads the channel's columns of the given type and marks the column
 * the items currently sit in (srcColumnId) as selected. Tapping a row acts like a radio button and
 * records the choice in destColumnId, which is the state shared between row taps and the footer.
 * The footer's confirm button sends srcColumnId, destColumnId and contentIds to
 * ChannelApi.removeToColumn. The header's add button opens a column-creation dialog and closes
 * this one.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.dialog.ChannelCreateColumnDialog;
import com.evneren.gugu.modules.channel.domain.ChannelColumnList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.comment.adapter.RefreshAndLoadMoreListAdapter;
import com.evneren.gugu.modules.comment.model.AbsRefreshAndLoadMoreListDialogModel;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.greenrobot.eventbus.EventBus;

public class OthersChannelColumnListDialogModel extends AbsRefreshAndLoadMoreListDialogModel<ChannelColumnShow> {
    /**
     * Sent to getColumnList as the list type; the header maps the values 1, 2 and 3 to a
     * create-dialog type.
     */
    protected int channelColumnType;
    protected String channelId;
    /**
     * Target column chosen by tapping a row; it stays unset until a tap, and confirming without
     * one falls back to srcColumnId.
     */
    protected String destColumnId;
    protected String srcColumnId;
    protected String contentIds;

    public OthersChannelColumnListDialogModel(Context context, String channelId, String srcColumnId,
                                              String contentIds, int channelColumnType) {
        super(context);
        this.channelId = channelId;
        this.srcColumnId = srcColumnId;
        this.contentIds = contentIds;
        this.channelColumnType = channelColumnType;
    }

    @Override
    public View getHeadView() {
        View view = View.inflate(context, R.layout.dialog_channel_column_list_head, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.dialog_channel_column_list_head_title);
        TextView addView = (TextView) view.findViewById(R.id.tv_column_add);
        addView.setText(R.string.dialog_channel_column_list_head_action);
        addView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_20, 0, 0, 0);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 列表类型与创建对话框类型的对应关系 */
                switch (channelColumnType) {
                    case 1:
                        ChannelCreateColumnDialog.setView(v.getContext(), 1);
                        break;
                    case 2:
                        ChannelCreateColumnDialog.setView(v.getContext(), 3);
                        break;
                    case 3:
                        ChannelCreateColumnDialog.setView(v.getContext(), 2);
                        break;
                    default:
                        break;
                }
                presenter.onDismiss();
            }
        });
        return view;
    }

    @Override
    public View getFootView() {
        View view = View.inflate(context, R.layout.dialog_channel_column_list_foot, null);
        TextView enterView = (TextView) view.findViewById(R.id.tv_enter);
        enterView.setText(R.string.quit_ok);
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row chosen, the move targets the source column itself rather than
                // failing.
                if (StringUtil.isEmpty(destColumnId)) {
                    destColumnId = srcColumnId;
                }
                // After the fallback above, destColumnId can only be empty when srcColumnId is
                // empty too. So this branch covers the case where neither exists: it shows a hint
                // instead of calling the API.
                if (StringUtil.isEmpty(destColumnId) && StringUtil.isEmpty(srcColumnId)) {
                    CreateUtils.trace(OthersChannelColumnListDialogModel.this,
                            context.getString(R.string.dialog_channel_column_list_toast),
                            context.getString(R.string.dialog_channel_column_list_toast));
                } else {
                    ChannelApi.removeToColumn(srcColumnId, destColumnId, contentIds,
                            new StatusCallback(context instanceof Activity ? (Activity) context : null) {
                        @Override
                        public void onSuccess() {
                            // Both outcomes close the dialog, but only success posts ChannelWorks
                            // for subscribers.
                            EventBus.getDefault().post(new ChannelWorks());
                            presenter.onDismiss();
                        }

                        @Override
                        public void onFail(String message) {
                            presenter.onDismiss();
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public RefreshAndLoadMoreListAdapter.AbsRefreshAndLoadMoreItemHolder<ChannelColumnShow>
    getItemHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_column_dialog_list;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onRefresh() {
        // The dialog's list is rebuilt only on success; on failure dataList keeps whatever it held
        // before.
        ChannelApi.getColumnList(channelId,
                channelColumnType, new SingleTypeCallback<ChannelColumnList>(
                        context instanceof Activity ? (Activity) context : null) {
                    @Override
                    public void onSuccess(ChannelColumnList columnList) {
                        // Clearing first means each successful refresh shows only this response,
                        // never rows from an earlier load.
                        dataList.clear();
                        if (columnList != null && columnList.getList() != null && columnList.getList().size() > 0) {
                            for (int i = 0; i < columnList.getList().size(); i++) {
                                /* 当前所在专栏，对应的radioBtn 设为选中 */
                                if (!StringUtil.isEmpty(srcColumnId) && srcColumnId.equals(columnList.getList().get(i).getColumn_id())) {
                                    columnList.getList().get(i).setSelect(true);
                                    break;
                                }
                            }
                        }
                        if (columnList != null && columnList.getList() != null) {
                            dataList.addAll(columnList.getList());
                        }
                        // finishRefreshData runs before emptyData, so the placeholder is applied
                        // after the refresh ends. A null response, a null list and an empty list
                        // all show it.
                        presenter.finishRefreshData();
                        if (columnList == null || columnList.getList() == null || columnList.getList().size() == 0) {
                            presenter.emptyData(R.drawable.empty_comic, R.string.comic_empty);
                        }
                    }

                    @Override
                    public void onFail(String info) {
                        presenter.refreshDataFail();
                    }
                });
    }

    /**
     * Left empty because every column comes from the single request in onRefresh; there is no
     * paging.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Binds one column row and treats a tap as a single-choice toggle across the whole dataList.
     */
    private class ViewHolder extends RefreshAndLoadMoreListAdapter.AbsRefreshAndLoadMoreItemHolder<ChannelColumnShow>
            implements View.OnClickListener {
        private TextView tvName;
        private TextView tvCount;
        private ImageView ivCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_column_name);
            tvCount = (TextView) itemView.findViewById(R.id.tv_column_count);
            ivCheckBox = (ImageView) itemView.findViewById(R.id.iv_check_box);
            itemView.setOnClickListener(this);
        }


        @Override
        public void setData(ChannelColumnShow channelColumn) {
            this.data = channelColumn;
            tvName.setText(channelColumn.getName());
            // Private columns (is_public 0) get a lock icon and grey text. Public ones have the
            // icon cleared and dark text.
            if (channelColumn.getIs_public() == 0) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock, 0);
                tvName.setTextColor(itemView.getResources().getColor(
                        channelColumn.getIs_public() == 0 ? R.color.color_999999 : R.color.color_222222));
            } else {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvName.setTextColor(itemView.getResources().getColor(R.color.color_222222));
            }
            // The count is concatenated straight onto the suffix string: 5 becomes "5" followed by
            // the production text, with no separator added.
            String content = channelColumn.getContent_num() + itemView.getResources().getString(R.string.flva_production);
            tvCount.setText(content);
            ivCheckBox.setImageResource(channelColumn.isSelect() ?
                    R.drawable.btn_gou_60 : R.drawable.btn_kong_60);
        }

        /**
         * Example: if column A is selected, tapping A clears every flag and leaves A off, so
         * destColumnId falls back to srcColumnId. Tapping B instead clears A and selects B, so
         * destColumnId becomes B's id. wasSelected is read before the reset loop because that loop
         * would otherwise clear it.
         */
        @Override
        public void onClick(View v) {
            boolean wasSelected = data.isSelect();
            /* 先将全部 radioBox 重置 */
            for (ChannelColumnShow channelColumnShow : dataList) {
                channelColumnShow.setSelect(false);
            }
            data.setSelect(!wasSelected);
            destColumnId = data.isSelect()
                    ? data.getColumn_id() : srcColumnId;
            // The whole list is redrawn so that the previously checked row loses its tick.
            presenter.notifyDataSetChanged();
        }
    }
}
