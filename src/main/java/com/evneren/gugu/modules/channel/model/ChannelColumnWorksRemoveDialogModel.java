/*
 * Two-action dialog for works in a channel column. The top button opens a list dialog through
 * RefreshAndLoadMoreListDialogPresenter, built on an OthersChannelColumnListDialogModel with the
 * same ids and type. The bottom button asks removeChannelContent to take the content ids out of
 * the column. A successful removal posts a new ChannelWorks object on the EventBus.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.comment.model.AbsOnlyBtnDialogModel;
import com.evneren.gugu.modules.comment.presenter.RefreshAndLoadMoreListDialogPresenter;

import org.greenrobot.eventbus.EventBus;

public class ChannelColumnWorksRemoveDialogModel extends AbsOnlyBtnDialogModel {

    private Context context;
    private String channelId;
    private String columnId;
    /**
     * A single string, passed unchanged both to the list model and to removeChannelContent.
     */
    private String contentIds;
    private int channelColumnType;

    public ChannelColumnWorksRemoveDialogModel(Context context, String channelId, String columnId, String contentIds, int channelColumnType) {
        this.context = context;
        this.channelId = channelId;
        this.columnId = columnId;
        this.contentIds = contentIds;
        this.channelColumnType = channelColumnType;
    }

    @Override
    public void onClickBtnTop() {
        RefreshAndLoadMoreListDialogPresenter.newInstance(context, new OthersChannelColumnListDialogModel(context, channelId, columnId, contentIds, channelColumnType));
    }

    @Override
    public int getBtnTopTextRes() {
        return R.string.dialog_channel_column_works_remove_other;
    }

    @Override
    public void onClickBtnBottom() {
        ChannelApi.removeChannelContent(columnId, contentIds, new StatusCallback(context instanceof Activity ? (Activity) context : null) {
            @Override
            public void onSuccess() {
                // Subscribers get a freshly created ChannelWorks, so only the event's arrival
                // carries meaning.
                EventBus.getDefault().post(new ChannelWorks());
            }

            // On failure nothing is posted and no field changes.
            @Override
            public void onFail(String msg) {

            }
        });
    }

    @Override
    public int getBtnBottomTextRes() {
        return R.string.dialog_channel_column_works_remove;
    }
}
