/*
 * Builds a full-width dialog with a smiling or crying picture, a message and one or two buttons.
 * Each button closes the dialog and then reports the click through a callback. The constructor is
 * private, so dialogs come only from the nested Builder. The Builder collects the texts, picture
 * type, callback and single-button flag and passes them on in create or build.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class ChuChuDialog extends BaseDialog{

    public static final int TYPE_SMILE = 1;
    public static final int TYPE_CRY = 2;

    /**
     * Limits the picture type to TYPE_SMILE or TYPE_CRY at compile time. The annotation is not
     * kept at runtime.
     */
    @IntDef({TYPE_SMILE, TYPE_CRY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChuChuTypeDef {
    }

    private ChuChuDialog(Context context,
                         String desc,
                         String leftBtn,
                         String rightBtn,
                         @ChuChuTypeDef
                         int type,
                         final IChuChuDialogCallback callback,
                         boolean isSingle) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Android requires the no-title feature to be requested before setContentView, hence
            // this order.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_chuchu);
        if (window != null) {
            // Removing the decor padding and setting the width to MATCH_PARENT lets the dialog
            // span the full screen width, while its height fits the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        // A null or empty text leaves the view's existing text as it is. The same holds for both
        // buttons.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }

        final TextView btnLeft = (TextView) findViewById(R.id.btn_left);
        if (!TextUtils.isEmpty(leftBtn)) {
            btnLeft.setText(leftBtn);
        }

        final TextView btnRight = (TextView) findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(rightBtn)) {
            btnRight.setText(rightBtn);
        }

        // In single mode only the right button shows.
        btnLeft.setVisibility(isSingle ? View.GONE : View.VISIBLE);

        SimpleDraweeView ivChuchu = (SimpleDraweeView) findViewById(R.id.sdv_chuchu);
        switch (type) {
            case TYPE_SMILE:
                ivChuchu.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_chuchu_smile));
                break;
            case TYPE_CRY:
                ivChuchu.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_chuchu_cry));
                break;
            // Any other value shows the smiling picture, including the 0 a Builder holds when
            // setChuchuType is never called.
            default:
                ivChuchu.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_chuchu_smile));
                break;
        }

        // The dialog is dismissed before the callback runs. throttleFirst ignores further taps for
        // one second, so a quick double tap reports only once.
        RxView.clicks(btnRight)
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                        if (callback != null) {
                            callback.onClickRight();
                        }
                    }
                });
        RxView.clicks(btnLeft)
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                        if (callback != null) {
                            callback.onClickLeft();
                        }
                    }
                });
    }

    /**
     * Receives the press of the left or right button after the dialog has closed.
     */
    public interface IChuChuDialogCallback {
        void onClickLeft();
        void onClickRight();
    }

    public static class Builder {
        private Context context;
        private String desc;
        private String leftBtn;
        private String rightBtn;
        @ChuChuTypeDef
        private int chuchuType;
        private IChuChuDialogCallback callback;
        private boolean isSingle;

        /**
         * Each setter returns this builder so calls can be chained. Texts left unset stay null and
         * leave the views' existing text in place.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setLeftBtn(String leftBtn) {
            this.leftBtn = leftBtn;
            return this;
        }

        public Builder setRightBtn(String rightBtn) {
            this.rightBtn = rightBtn;
            return this;
        }

        public Builder setChuchuType(@ChuChuTypeDef int chuchuType) {
            this.chuchuType = chuchuType;
            return this;
        }

        public Builder setCallback(IChuChuDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setSingle(boolean single) {
            isSingle = single;
            return this;
        }

        /**
         * Returns the dialog without showing it, so the caller decides when to call show.
         */
        public ChuChuDialog create() {
            return new ChuChuDialog(context, desc, leftBtn, rightBtn, chuchuType, callback, isSingle);
        }

        /**
         * Creates and shows a new dialog at once but returns nothing, so the caller keeps no
         * reference to dismiss it later.
         */
        public void build() {
            new ChuChuDialog(context, desc, leftBtn, rightBtn, chuchuType, callback, isSingle).show();
        }
    }
}
