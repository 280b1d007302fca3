/*
 * Shows recommended tutors in a two-column grid and lets the user ask for another batch. The
 * change button asks TribeMainModel for a new list, and the answer arrives as a TribeMainEvent on
 * EventBus while the dialog is started; a list of at least two replaces mList and refreshes the
 * grid. Two "success_apply" events close the dialog, and every dismissal calls the
 * IDialogCallback.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.DialogTribeExpertBinding;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.TribeMainModel;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.item.TribeExpertItem;
import com.evneren.gugu.modules.weibo.ClickableMovementMethod;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeExpertDialog extends DialogFragment {
    private IDialogCallback mIDialogCallback;

    public void setIDialogCallback(IDialogCallback mIDialogCallback) {
        this.mIDialogCallback = mIDialogCallback;
    }

    /**
     * show commits its transaction asynchronously, so the list set right after it is in place when
     * onCreateView builds the grid.
     */
    public static TribeExpertDialog setView(FragmentManager fragmentManager, ArrayList list, IDialogCallback onDialogCallback) {
        TribeExpertDialog confirmDialog = new TribeExpertDialog();
        confirmDialog.setIDialogCallback(onDialogCallback);
        confirmDialog.show(fragmentManager, "TribeExpertDialog");
        confirmDialog.setList(list);
        return confirmDialog;
    }

    public void setList(ArrayList list) {
        mList = list;
    }

    private DialogTribeExpertBinding mBinding;
    private TribeMainModel mModel;
    private ArrayList mList;

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color_transparent_100)));
        }
        mModel = new TribeMainModel(getActivity());
        // The apply counter starts over each time the view is built.
        close_flag = 0;
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_tribe_expert, container, false);
        mBinding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mBinding.recyclerView.setHasFixedSize(true);
        mBinding.recyclerView.setAdapter(new TribeExpertAdapter());
        mBinding.btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequest();
            }
        });

        // The whole close label becomes one clickable span drawn in gray that dismisses the
        // dialog.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mBinding.btnClose.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#999999"));
            }
        };

        spannableStringBuilder.setSpan(clickableSpan, 0, mBinding.btnClose.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBinding.btnClose.setText(spannableStringBuilder);
        mBinding.btnClose.setMovementMethod(ClickableMovementMethod.getInstance());
        // setMovementMethod makes a TextView focusable and clickable; these calls undo that, so
        // the label itself takes no focus or clicks and taps are left to the span.
        mBinding.btnClose.setFocusable(false);
        mBinding.btnClose.setClickable(false);
        mBinding.btnClose.setLongClickable(false);
        mBinding.recyclerView.getAdapter().notifyDataSetChanged();
        return mBinding.getRoot();
    }

    private void onRequest() {
        mModel.getRecommendExpertListRequest();
    }

    @Subscribe
    public void onResult(TribeMainEvent event) {
        if (event.type.equals(TribeMainModel.GET_RECOMMEND_EXPERT_LIST)) {
            if (event.actionResult) {
                // A null list, a list shorter than two or a failed request each keep the current
                // grid and only report that no more tutors are available.
                if (event.data == null) {
                    CreateUtils.trace(this, "已无更多导师！", "已无更多导师！");
                    return;
                }
                ArrayList list = (ArrayList) event.data;
                if (list.size() < 2) {
                    CreateUtils.trace(this, "已无更多导师！", "已无更多导师！");
                    return;
                }
                mList = list;
                mBinding.recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                CreateUtils.trace(this, "已无更多导师！", "已无更多导师！");
            }
        }
        // Counts successful applications: from 0 the first event makes it 1, the second makes it 2
        // and closes the dialog.
        if (event.type.equals("success_apply")) {
            close_flag++;
            if (close_flag >= 2)
                dismiss();
        }
    }

    private int close_flag;

    private class TribeExpertAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TribeExpertHolder(new TribeExpertItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TribeExpertHolder) holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // Zero rows until a list is set, so the grid can exist before setList runs.
            return mList != null ? mList.size() : 0;
        }

        private class TribeExpertHolder extends RecyclerView.ViewHolder {
            private TribeExpertItem mItem;

            TribeExpertHolder(View itemView) {
                super(itemView);
                mItem = (TribeExpertItem) itemView;
            }

            /**
             * The raw list element goes unchanged to TribeExpertItem.setData.
             */
            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mIDialogCallback != null) {
            mIDialogCallback.onClickConfirm();
        }
    }

    public interface IDialogCallback {
        void onClickConfirm();
    }
}
