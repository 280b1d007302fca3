/*
 * Builds and shows a confirm dialog that previews a chosen local video, calling the caller's
 * listener only when the user confirms.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;

public class ChooseVideoConfirmDialog {

    /**
     * Static helper only; each call inflates a fresh preview view and builds a new dialog, so
     * nothing is kept between calls.
     */
    public static void show(@NonNull Context context, @NonNull LocalVideoInfo localVideoInfo, @NonNull final DialogInterface.OnClickListener onConfirmListener) {
        @SuppressLint("InflateParams") View contentView = View.inflate(context, R.layout.dialog_choose_video_confirm, null);
        SimpleDraweeView sdvPreview = (SimpleDraweeView) contentView.findViewById(R.id.sdv_preview);
        // The preview is loaded from a file URI built from the video's file, not from a remote
        // address.
        Uri uri = UriUtil.getUriForFile(localVideoInfo.videoFile);
        sdvPreview.setImageURI(uri);
        sdvPreview.setImageURI(uri);
        new CommentDialogNg.Builder(context)
                .setContentView(contentView)
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.global_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first, and then the same dialog and button index
                        // are handed to the caller, so the callback runs after the dialog has been
                        // asked to close; cancel only dismisses.
                        dialog.dismiss();
                        onConfirmListener.onClick(dialog, which);
                    }
                })
                .create()
                .show();
    }
}
