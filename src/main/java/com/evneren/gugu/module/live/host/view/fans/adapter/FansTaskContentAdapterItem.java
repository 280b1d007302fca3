/*
 * Binds one fan-group task row and handles its action button. The row's task is stored as the
 * button's tag, so this single item, set as the click listener for every row, can tell which task
 * was tapped. A tap logs an event with the task title and then, by task id, closes the fan-group
 * dialog and asks the listener to open gifting, chat or sharing.
 */
package com.evneren.gugu.module.live.host.view.fans.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.fans.FansTask;
import com.evneren.gugu.module.live.host.view.fans.FansGroupDialog;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FansTaskContentAdapterItem extends AdapterItem<FansTask> implements View.OnClickListener {

    @NonNull
    private FansGroupDialog.Listener listener;
    @NonNull
    private FansGroupDialog.CloseDialogListener closeDialogListener;

    public FansTaskContentAdapterItem(
            @NonNull FansGroupDialog.Listener listener,
            @NonNull FansGroupDialog.CloseDialogListener closeDialogListener) {
        this.listener = listener;
        this.closeDialogListener = closeDialogListener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FansTask item, int position) {
        helper.setImageURI(R.id.sdv_icon, QiniuUtil.fixQiniuServerUrl(item.icon, 50, 50));
        helper.setText(R.id.tv_name, item.title);
        helper.setText(R.id.tv_intimacy, item.intimacyDescription);

        // Status 0 means the task is still open: the button is enabled and reads "do task". Any
        // other status disables it and shows "completed", so finished tasks cannot reach onClick.
        helper.getView(R.id.tv_goto).setEnabled(item.status == 0);
        helper.setText(R.id.tv_goto, item.status == 0 ? "做任务" : "已完成");
        helper.setTag(R.id.tv_goto, item);
        helper.setOnClickListener(R.id.tv_goto, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_goto) {
            FansTask fansTask = (FansTask) v.getTag();
            AnalyticsUtil.trackEvent("ryy490", "task", fansTask.title);
            // Each handled id closes the dialog before calling the listener. Ids "1", "2" and "5"
            // all open gifting, "6" only closes the dialog, and any other id just logs the event.
            switch (fansTask.id) {
                case "1":
                case "2":
                case "5":
                    closeDialogListener.onCloseDialog();
                    listener.onOpenGiveGift();
                    break;
                case "3":
                    closeDialogListener.onCloseDialog();
                    listener.onOpenChat();
                    break;
                case "4":
                    closeDialogListener.onCloseDialog();
                    listener.onOpenShare();
                    break;
                case "6":
                    closeDialogListener.onCloseDialog();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId(@NonNull FansTask data) {
        return R.layout.item_fans_group_task_content;
    }
}
