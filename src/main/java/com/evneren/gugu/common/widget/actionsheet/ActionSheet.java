/*
 * Shows a list of text actions plus a cancel button in a bottom sheet dialog and reports which one
 * was tapped. A Builder collects the actions, cancel text and listener, and create() builds the
 * ActionSheet. Its constructor builds the dialog, then hands it the listener and a back-reference
 * so callbacks receive the ActionSheet. Inside the dialog a RecyclerView adapter renders each
 * action with a background chosen by its position. A cancel tap dismisses the dialog and then
 * notifies any listener; an action tap notifies and dismisses only when a listener is set.
 */
package com.evneren.gugu.common.widget.actionsheet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionSheet {

    public interface ActionListener {
        void onActionClick(ActionSheet actionSheet, int index);
        void onCancel(ActionSheet actionSheet);
    }

    public static class Builder {
        private final Context context;
        private ArrayList<String> mActionList = new ArrayList<>();
        private String mCancel;
        private ActionListener mActionListener;
        private String mTitle;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(@NonNull String title) {
            mTitle = title;
            return this;
        }

        /**
         * Appends to any actions already set, whereas the List overload below replaces them.
         */
        public Builder setAction(String ... actions) {
            mActionList.addAll(Arrays.asList(actions));
            return this;
        }

        public Builder setAction(List<String> actionList) {
            mActionList.clear();
            mActionList.addAll(actionList);
            return this;
        }

        public Builder setActionListener(@Nullable ActionListener actionListener) {
            mActionListener = actionListener;
            return this;
        }

        public Builder setCancelText(@Nullable String cancelText) {
            // Null or empty text falls back to the default label. If this is never called, mCancel
            // stays null and the cancel button shows no text.
            if (!TextUtils.isEmpty(cancelText)) {
                mCancel = cancelText;
            } else {
                mCancel = "取消";
            }
            return this;
        }

        public ActionSheet create() {
            return new ActionSheet(this, context);
        }

        public void show() {
            create().show();
        }
    }

    /**
     * The listener and the owning ActionSheet are injected after construction, so both click
     * handlers read those fields at click time rather than at creation.
     */
    private class ActionSheetDialog extends BottomSheetDialog {
        private ActionListener mActionListener;
        private ActionSheet mActionSheet;

        ActionSheetDialog(@NonNull Context context, ArrayList<String> actionList, String cancel) {
            super(context);
            setContentView(R.layout.component_action_sheet);
            try {
                // Clears the background of the bottom-sheet container. Any failure here is
                // reported to Bugly and swallowed, so the dialog is still built.
                View designBottomSheet = getWindow().findViewById(R.id.design_bottom_sheet);
                designBottomSheet.setBackgroundResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            // The adapter holds the builder's own list rather than a copy, so later setAction
            // calls on the same Builder change what later binds read.
            recyclerView.setAdapter(new ActionAdapter(actionList));

            TextView cancelAction = findViewById(R.id.cancel_action);
            cancelAction.setText(cancel);
            cancelAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first and then notifies, and the listener is optional on this
                    // path.
                    dismiss();
                    if (mActionListener != null) {
                        mActionListener.onCancel(mActionSheet);
                    }
                }
            });
        }

        public void setListener(ActionListener actionListener) {
            mActionListener = actionListener;
        }

        public void setActionSheet(ActionSheet actionSheet) {
            this.mActionSheet = actionSheet;
        }

        private class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

            private List<String> actions;

            ActionAdapter(List<String> actions) {
                this.actions = actions;
            }
            @Override
            public ActionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ActionAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.action_sheet_item, parent, false));
            }

            @Override
            public void onBindViewHolder(ActionAdapter.ViewHolder holder, final int position) {
                // Each action string is parsed as HTML, so inline markup in an action is rendered
                // rather than shown as text.
                holder.textView.setText(Html.fromHtml(actions.get(position)));
                // The background depends on position. A lone action uses the single shape; with
                // three actions, position 0 gets top, 1 gets mid and 2 gets bottom.
                if (actions.size() == 1) {
                    holder.textView.setBackgroundResource(R.drawable.action_sheet_single_bg);
                } else if (position == 0) {
                    holder.textView.setBackgroundResource(R.drawable.action_sheet_top_bg);
                } else if (position == actions.size() - 1) {
                    holder.textView.setBackgroundResource(R.drawable.action_sheet_bottom_bg);
                } else {
                    holder.textView.setBackgroundResource(R.drawable.action_sheet_mid_bg);
                }

                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the callback and the dismiss happen only when a listener is set.
                        // Without one, a tap leaves the sheet open.
                        if (mActionListener != null) {
                            mActionListener.onActionClick(mActionSheet, position);
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return actions != null ? actions.size() : 0;
            }

            class ViewHolder extends RecyclerView.ViewHolder {

                TextView textView;

                public ViewHolder(View itemView) {
                    super(itemView);
                    textView = (TextView) itemView;
                }
            }
        }
    }

    private final ActionSheetDialog dialog;

    private ActionSheet(Builder builder, @NonNull Context context) {
        // Builder values are read only here, so changing the Builder's listener or cancel text
        // afterwards does not affect this sheet.
        this.dialog = new ActionSheetDialog(context, builder.mActionList, builder.mCancel);
        this.dialog.setListener(builder.mActionListener);
        this.dialog.setActionSheet(this);
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        // Both show and hide check isShowing first, so repeated calls do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
