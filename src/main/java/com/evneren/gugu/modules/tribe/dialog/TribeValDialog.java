/*
 * Shows a reputation milestone built from a TribeMainGotoVal: a title with the fame value reached
 * and a detail line about how many trainees can now be taken. The data is given through setView
 * before showing and read once when the view is built. Both image buttons only close the dialog.
 */
package com.evneren.gugu.modules.tribe.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.tribe.val.TribeMainGotoVal;

public class TribeValDialog extends DialogFragment {

    public void setData(Object mData) {
        this.mData = mData;
    }

    public static TribeValDialog setView(FragmentManager fragmentManager, Object data) {
        TribeValDialog confirmDialog = new TribeValDialog();
        confirmDialog.setData(data);
        confirmDialog.show(fragmentManager, "TribeValDialog");
        return confirmDialog;
    }

    /**
     * Must be a TribeMainGotoVal or null; null leaves the layout's own texts in place.
     */
    private Object mData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.color_transparent_100)));
        }
        View view = View.inflate(getContext(), R.layout.dialog_tribe_val, null);
        ImageView mImageViewClose = (ImageView) view.findViewById(R.id.imageViewClose);
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView mImageViewBtn = (ImageView) view.findViewById(R.id.imageViewBtn);
        mImageViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (mData != null) {
            TribeMainGotoVal tribeMainGotoVal = (TribeMainGotoVal) mData;
            htmlStringBuilder = new HtmlStringBuilder();
            htmlStringBuilder.clear();
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            // Example: hint_fame 500 yields the fixed prefix, then "500" in #FC6970, then an
            // exclamation mark.
            textViewTitle.setText(htmlStringBuilder.appendStr("你的声望值已达").appendColorStr("#FC6970", String.valueOf(tribeMainGotoVal.hint_fame)).appendStr("！").build());
            // Clearing between the two texts keeps the title's pieces out of the detail line.
            htmlStringBuilder.clear();
            TextView textViewDetails = (TextView) view.findViewById(R.id.textViewDetails);
            // hint_level 1 picks the level-up wording, any other level the wording for a raised
            // trainee limit; both end with hint_trainee in #FC6970 and the people suffix.
            textViewDetails.setText(htmlStringBuilder.appendStr(tribeMainGotoVal.hint_level == 1 ? "恭喜升级成为触漫漫编！可收徒" : "可收徒人数增至").appendColorStr("#FC6970", String.valueOf(tribeMainGotoVal.hint_trainee)).appendStr("人！").build());
        }
        return view;
    }

    private HtmlStringBuilder htmlStringBuilder;
}
