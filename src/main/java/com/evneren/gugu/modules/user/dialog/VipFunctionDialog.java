/*
 * Shows one VIP feature full-screen, with an icon loaded through Fresco's SimpleDraweeView, a
 * title and a description; the OK button dismisses it. The layout is inflated and wired in the
 * constructor, and setDialogMsgAndShow fills the content and shows it in one call.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

public class VipFunctionDialog extends BaseDialog {

    private View mView;
    private SimpleDraweeView sdvFunctionIcon;
    private TextView tvFunctionTitle;
    private TextView tvFunctionDes;
    private View btnOk;

    public VipFunctionDialog(Context context) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_vip_center_function, null);
        setContentView(mView);
        // Full-screen mode is requested after the content view is set.
        setFullScreen(true);
        initView();
    }

    /**
     * Views are looked up on the inflated mView that was set as content.
     */
    private void initView() {
        sdvFunctionIcon = (SimpleDraweeView) mView.findViewById(R.id.vip_function_icon);
        tvFunctionTitle = (TextView) mView.findViewById(R.id.vip_function_title);
        tvFunctionDes = (TextView) mView.findViewById(R.id.vip_function_des);
        btnOk = mView.findViewById(R.id.vip_function_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * setImageURI starts loading the image asynchronously, so the dialog may appear before the
     * icon; the description is a CharSequence so styled spans are kept.
     */
    public void setDialogMsgAndShow(Uri uri, String title, CharSequence des) {
        sdvFunctionIcon.setImageURI(uri);
        tvFunctionTitle.setText(title);
        tvFunctionDes.setText(des);
        show();
    }
}
