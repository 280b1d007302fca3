/*
 * Shows a full-screen dialog listing pay-publish conditions from a CheckWorksPayPublishStatus,
 * each marked as passed or failed. Two buttons notify an optional listener and then close the
 * dialog. Callers set the listener and call setWorksPayPublishStatus before show, and each call
 * replaces the whole list.
 */
package com.evneren.gugu.modules.creation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.model.works.WorksPayPublishCondition;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

public class WorksPayPublishStatusDialog extends BaseDialog {

    private RecyclerView rvCondition;
    private MultipleTypeRecyclerAdapter adapter;

    private OnClickWorksPayPublishStatusListener onClickWorksPayPublishStatusListener;

    public WorksPayPublishStatusDialog(Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_works_pay_publish_status);
        rvCondition = (RecyclerView) findViewById(R.id.rv_condition);
        rvCondition.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // A single item type is registered. convert reads the adapter field, which this same
        // statement assigns before any row is bound.
        this.adapter = MultipleTypeRecyclerAdapter.create(context).register(new AdapterItem<WorksPayPublishCondition>() {

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull WorksPayPublishCondition item, int position) {
                TextView tvCondition = helper.getView(R.id.tv_condition);
                // Rows are numbered only when there are two or more conditions; for example, the
                // second of three is formatted with index 2. A single condition shows its bare
                // content.
                if (adapter.getItemCount() > 1) {
                    tvCondition.setText(ResourcesUtils.getString(R.string.works_pay_publish_condition_format, position + 1, item.getContent()));
                } else { // 只有一个就不显示1
                    tvCondition.setText(item.getContent());
                }
                // Status 1 puts the pass icon at the end of the text; any other status gets the
                // fail icon.
                if (item.getStatus() == 1) {
                    tvCondition.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_pass_40, 0);
                } else {
                    tvCondition.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_cha_40, 0);
                }
            }

            @Override
            protected int getLayoutResId(@NonNull WorksPayPublishCondition item) {
                return R.layout.item_works_pay_publish_condition;
            }
        });
        // Adds a half-dp coloured divider between condition rows.
        rvCondition.addItemDecoration(new ColorDividerItemDecoration(RecyclerView.VERTICAL, DisplayUtils.dp2px(0.5f), R.color.color_f2f2f2));
        rvCondition.setAdapter(adapter);
        findViewById(R.id.tv_free_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog dismisses whether or not one is set.
                if (onClickWorksPayPublishStatusListener != null) {
                    onClickWorksPayPublishStatusListener.onClickPublishFree();
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickWorksPayPublishStatusListener != null) {
                    onClickWorksPayPublishStatusListener.onClickGoOnEdit();
                }
                dismiss();
            }
        });
    }

    public void setWorksPayPublishStatus(CheckWorksPayPublishStatus worksPayPublishStatus) {
        // Old rows are cleared first, so a null condition list leaves the dialog empty. The status
        // argument itself is dereferenced, so it must not be null.
        adapter.getContents().clear();
        if (worksPayPublishStatus.getConditionList() != null) {
            adapter.getContents().addAll(worksPayPublishStatus.getConditionList());
        }
        adapter.notifyDataSetChanged();
    }

    public OnClickWorksPayPublishStatusListener getOnClickWorksPayPublishStatusListener() {
        return onClickWorksPayPublishStatusListener;
    }

    public void setOnClickWorksPayPublishStatusListener(OnClickWorksPayPublishStatusListener onClickWorksPayPublishStatusListener) {
        this.onClickWorksPayPublishStatusListener = onClickWorksPayPublishStatusListener;
    }

    /**
     * Callback for the dialog's two buttons. Each method runs just before the dialog dismisses.
     */
    public interface OnClickWorksPayPublishStatusListener {
        void onClickPublishFree();
        void onClickGoOnEdit();
    }

}
