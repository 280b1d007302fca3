/*
 * Shows a dialog with an animated star and a claim button that requests a clothing ticket from the
 * server. On success it stores HL_40, posts the returned asset in a ClothingWealthEvent and posts
 * a SelectGoodsEvent, then closes. On failure it always closes, but only tracing the message and
 * storing HL_40 when the exception is an ApiAction. The back key is consumed, so the dialog closes
 * only through this request path.
 */
package com.evneren.gugu.modules.highlight.view;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingWealthEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.SelectGoodsEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAsset;

import org.greenrobot.eventbus.EventBus;

public class ClothingGetTicketDialog extends BaseDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal style; only the theme is replaced.
        setStyle(0, R.style.AppCompatBaseTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_clothing_ticket, container, false);
        // 0xcc000000 is ARGB black at alpha 0xcc, about 80% opaque, which darkens the screen
        // behind the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xcc000000));
        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.img);
        // Auto-play starts the animated drawable as soon as Fresco has loaded it.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(TPUtil.getDrawableResUri(R.drawable.clothing_star_anim))
                .setAutoPlayAnimations(true)
                .build();
        img.setController(controller);
        view.findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new request is built and sent on every tap of the button.
                Request.build("?m=Api&c=Newbie&a=get_spdiy_shop_cloth_ticket").sendRequest(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // This is the same key that the skip button in ClothingTipHelper stores.
                        HighLightSettings.setHighLightKey("HL_40");
                        ClothingAsset success = result.getSuccess(ClothingAsset.class);
                        // getSuccess maps the response into ClothingAsset, and its asset value
                        // goes out to EventBus subscribers.
                        EventBus.getDefault().post(new ClothingWealthEvent(success.getAsset()));
                        EventBus.getDefault().post(new SelectGoodsEvent(-1, 0, null));
                        ClothingGetTicketDialog.this.dismiss();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Failures whose exception is not an ApiAction close the dialog without
                        // tracing and without storing HL_40.
                        if (e instanceof ApiAction) {
                            // Passes this dialog as the context and the failure message as both
                            // text arguments.
                            CreateUtils.trace(ClothingGetTicketDialog.this, msg, msg);
                            HighLightSettings.setHighLightKey("HL_40");
                        }
                        ClothingGetTicketDialog.this.dismiss();
                    }
                });
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK consumes both its down and up events; any other key
                // falls through to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return view;
    }
}
