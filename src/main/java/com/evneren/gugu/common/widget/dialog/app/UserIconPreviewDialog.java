/*
 * Shows a user's avatar at full screen width. setView resolves the URL for a square image the
 * width of the screen, with a fallback drawable, loads it and shows the dialog in one call. The
 * back key dismisses the dialog and records a trace.
 */
package com.evneren.gugu.common.widget.dialog.app;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 用户头像预览Dialog
 */
public class UserIconPreviewDialog extends BaseDialog {

    private SimpleDraweeView mImageViewIcon;

    public UserIconPreviewDialog(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        // Inflated by hand so the image view can be found on this inflated view.
        View view = View.inflate(getContext(), R.layout.view_user_icon_preview_dialog, null);
        setContentView(view);

        mImageViewIcon = (SimpleDraweeView) view.findViewById(R.id.imageViewIcon);

        setWidthAndHeight(ScreenUtil.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setView(String url) {
        // Asks for a square image of screen width by screen width, for example 1080 x 1080 on a
        // screen 1080 px wide, and passes a drawable resource to parseImgUrl.
        Uri parseUrl = TPUtil.parseImgUrl(url, ScreenUtil.getWidthPixels(), ScreenUtil
                .getWidthPixels(), R.drawable.yhzy_tx);
        mImageViewIcon.setImageURI(parseUrl);
        show();
    }

    /**
     * Back returns true, which consumes the event so super is not reached; other keys get Dialog's
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            //添加行为统计
            CreateUtils.trace(this, "onKeyDown()");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
