/*
 * Column picker used in channel settings, overriding the head, foot and refresh of
 * OthersChannelColumnListDialogModel. The head button opens ChannelCreateColumnDialog with a type
 * mapped from channelColumnType, then closes this dialog. A refresh loads the channel's columns
 * and marks the one matching srcColumnId. The foot's confirm button posts a ChannelCreateEvent of
 * type ON_CLICK_SELECT_COLUMN with destColumnId, or srcColumnId when none was chosen. dataList,
 * presenter and destColumnId come from the parent class.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.dialog.ChannelCreateColumnDialog;
import com.evneren.gugu.modules.channel.domain.ChannelColumnList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelSettingColumnListDialogModel extends OthersChannelColumnListDialogModel {

    /**
     * Lets ChannelCreateEvent subscribers tell a selection apart from the untyped event that
     * ChannelAlterColumnDialogModel posts.
     */
    public static final String ON_CLICK_SELECT_COLUMN = "on_click_select_column";

    public ChannelSettingColumnListDialogModel(Context context, String channelId, String srcColumnId, String destColumnId, int channelColumnType) {
        super(context, channelId, srcColumnId, destColumnId, channelColumnType);
    }

    @Override
    public View getHeadView() {
        View headView = View.inflate(context, R.layout.dialog_channel_column_list_head, null);
        TextView tvTitle = (TextView) headView.findViewById(R.id.tv_title);
        tvTitle.setText("免审核的作品将收录到");

        TextView tvColumnAdd = (TextView) headView.findViewById(R.id.tv_column_add);
        tvColumnAdd.setText(R.string.dialog_channel_column_list_head_action);
        tvColumnAdd.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_plus_20, 0, 0, 0);
        tvColumnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: channelColumnType 1 opens the create dialog with 1, and 2 opens it with
                // 3. A 3 or any other value opens it with 2.
                switch (channelColumnType) {
                    case 1:
                        ChannelCreateColumnDialog.setView(v.getContext(), 1);
                        break;
                    case 2:
                        ChannelCreateColumnDialog.setView(v.getContext(), 3);
                        break;
                    default:
                        ChannelCreateColumnDialog.setView(v.getContext(), 2);
                        break;
                }
                // This list closes as soon as the create dialog opens and is not refreshed here.
                presenter.onDismiss();
            }
        });
        return headView;
    }

    @Override
    public View getFootView() {
        final View footView = View.inflate(context, R.layout.dialog_channel_column_list_foot, null);
        TextView tvEnter = (TextView) footView.findViewById(R.id.tv_enter);
        tvEnter.setText(R.string.quit_ok);
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen the confirm keeps the source column; because this writes the
                // inherited field, the fallback stays for later clicks.
                if (StringUtil.isEmpty(destColumnId)) destColumnId = srcColumnId;
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_CLICK_SELECT_COLUMN;
                event.data = new ChannelColumnShow(destColumnId, channelColumnType);
                EventBus.getDefault().post(event);
                presenter.onDismiss();
            }
        });
        return footView;
    }

    @Override
    public void onRefresh() {
        ChannelApi.getColumnList(channelId, channelColumnType, new SingleTypeCallback<ChannelColumnList>(context instanceof Activity ? (Activity) context : null) {
            @Override
            public void onSuccess(ChannelColumnList data) {
                // Cleared before the empty check, so an empty response also removes earlier rows.
                dataList.clear();
                if (data.getList() == null || data.getList().size() == 0) {
                    presenter.emptyData(R.drawable.empty_comic, R.string.comic_empty);
                } else {
                    for (ChannelColumnShow v : data.getList()) {
                        // Each row's column id must be non-null, as equals is called on it. Marks
                        // are reset from srcColumnId on every refresh.
                        v.setSelect(v.getColumn_id().equals(srcColumnId));
                        dataList.add(v);
                    }
                }
                // Runs after both the empty and the filled branch.
                presenter.finishRefreshData();
            }

            @Override
            public void onFail(String msg) {
                presenter.refreshDataFail();
            }
        });
    }
}
