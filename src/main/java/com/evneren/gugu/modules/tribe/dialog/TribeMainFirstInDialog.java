/*
 * Shows the dialog_tribe_first layout in an untitled window with the color_transparent_100
 * background; its button or an outside tap closes it, and every close is reported through
 * IDialogCallback.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.DialogTribeFirstBinding;

public class TribeMainFirstInDialog extends DialogFragment {
    DialogTribeFirstBinding mBinding;
    private IDialogCallback mIDialogCallback;

    public void setIDialogCallback(IDialogCallback mIDialogCallback) {
        this.mIDialogCallback = mIDialogCallback;
    }

    /**
     * Creates the dialog, sets the callback before showing it, and shows it in one call, so no
     * dismissal can happen without the callback in place.
     */
    public static TribeMainFirstInDialog setView(FragmentManager fragmentManager, IDialogCallback onDialogCallback) {
        TribeMainFirstInDialog confirmDialog = new TribeMainFirstInDialog();
        confirmDialog.setIDialogCallback(onDialogCallback);
        confirmDialog.show(fragmentManager, "TribeMainFirstInDialog");
        return confirmDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color_transparent_100)));
        }
        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_tribe_first, container, false);
        mBinding.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mBinding.getRoot();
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
