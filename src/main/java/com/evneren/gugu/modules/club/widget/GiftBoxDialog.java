/*
 * Shows a gift box animation in a dialog that the user cannot cancel. The constructor builds the
 * content once through initView. It then turns off cancelling, so the dialog only closes when code
 * dismisses it.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class GiftBoxDialog extends BaseDialog {

    public GiftBoxDialog(Context context) {
        super(context);
        // The layout must be set inside initView before the image view can be looked up. The
        // gift_package drawable is loaded through Fresco with auto-play on, so it starts animating
        // once loaded, with no extra call.
        initView();
        setCancelable(false);

    }

    private void initView() {
        setContentView(R.layout.dialog_gift_box);
        final SimpleDraweeView sdv_box = (SimpleDraweeView) findViewById(R.id.sdv_box);
        DraweeController ctrl = Fresco.newDraweeControllerBuilder()
                .setUri(TPUtil.getDrawableResUri(R.drawable.gift_package))
                .setAutoPlayAnimations(true)
                .build();
        sdv_box.setController(ctrl);


    }

    @Override
    public void show() {
        super.show();
    }
}
