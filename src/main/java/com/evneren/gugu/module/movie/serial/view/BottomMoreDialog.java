/*
 * Shows a bottom sheet with two or three icon-and-label action slots and a cancel button, all set
 * up through the nested Builder. The Builder collects ButtonItem entries, a click listener, and a
 * cancel label and listener. create() checks the item count and hands everything to the private
 * constructor, which inflates the layout and binds each item to a slot. A slot tap reports that
 * item's position in the order it was added, passed as the `which` argument of
 * DialogInterface.OnClickListener. The cancel button reports to the cancel listener.
 */
package com.evneren.gugu.module.movie.serial.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.util.ArrayList;
import java.util.List;

public class BottomMoreDialog extends BottomSheetDialog {

    /**
     * Called with this dialog and the zero-based index of the tapped item. If it is null, slot
     * taps do nothing.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    /**
     * A null or empty label falls back to the R.string.cancel text.
     */
    private final String mCancelLabel;
    /**
     * Items in the order they were added; an item's index here is the value passed to the click
     * listener.
     */
    private final List<ButtonItem> buttons;

    /**
     * The layout has three fixed slots; the middle one is hidden when only two items are given.
     */
    private View btn1;
    private View btn2;
    private View btn3;

    private BottomMoreDialog(@NonNull Context context,
                             List<ButtonItem> buttons,
                             DialogInterface.OnClickListener onClickListener,
                             String cancelLabel,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context);
        setContentView(R.layout.dialog_art_more_action);
        this.buttons = buttons;
        this.mOnClickListener = onClickListener;
        this.mCancelLabel = cancelLabel;
        this.mOnCancelListener = cancelListener;

        // The handler below only calls the cancel listener with this dialog; nothing here
        // dismisses the sheet, so the listener has to do that if needed.
        TextView cancelBtn = findViewById(R.id.cancel_action);
        if (TextUtils.isEmpty(this.mCancelLabel)) {
            cancelBtn.setText(R.string.cancel);
        } else {
            cancelBtn.setText(this.mCancelLabel);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(BottomMoreDialog.this);
                }
            }
        });

        btn1 = findViewById(R.id.icon1);
        btn2 = findViewById(R.id.icon2);
        btn3 = findViewById(R.id.icon3);

        ImageView icon1 = findViewById(R.id.icon1_icon);
        ImageView icon2 = findViewById(R.id.icon2_icon);
        ImageView icon3 = findViewById(R.id.icon3_icon);

        TextView label1 = findViewById(R.id.icon1_text);
        TextView label2 = findViewById(R.id.icon2_text);
        TextView label3 = findViewById(R.id.icon3_text);

        // With two items the middle slot is hidden and the items go to the outer slots: item 0 to
        // slot 1 and item 1 to slot 3. A tap on slot 3 therefore reports index 1, not 2.
        if (buttons.size() == 2) {
            btn2.setVisibility(View.GONE);
            icon1.setImageResource(buttons.get(0).drawable);
            label1.setText(buttons.get(0).label);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(BottomMoreDialog.this, 0);
                    }
                }
            });
            icon3.setImageResource(buttons.get(1).drawable);
            label3.setText(buttons.get(1).label);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(BottomMoreDialog.this, 1);
                    }
                }
            });
        } else {
            // The middle slot is made visible again here, and this branch reads indices 0, 1 and 2
            // from the list.
            btn2.setVisibility(View.VISIBLE);

            icon1.setImageResource(buttons.get(0).drawable);
            label1.setText(buttons.get(0).label);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(BottomMoreDialog.this, 0);
                    }
                }
            });

            icon2.setImageResource(buttons.get(1).drawable);
            label2.setText(buttons.get(1).label);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(BottomMoreDialog.this, 1);
                    }
                }
            });

            icon3.setImageResource(buttons.get(2).drawable);
            label3.setText(buttons.get(2).label);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(BottomMoreDialog.this, 2);
                    }
                }
            });
        }
    }

    /**
     * Immutable pair of a drawable resource id and its label text for one slot.
     */
    private static class ButtonItem {
        final @DrawableRes
        int drawable;
        final String label;

        ButtonItem(@DrawableRes int drawable, String label) {
            this.drawable = drawable;
            this.label = label;
        }
    }

    /**
     * Each setter returns the builder so calls can be chained; setters overwrite earlier values,
     * while addButton appends.
     */
    public static class Builder {
        private final List<ButtonItem> buttons = new ArrayList<>();
        private DialogInterface.OnClickListener mOnClickListener;
        private String cancelLabel;
        private DialogInterface.OnCancelListener mCancelListener;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Items show in call order, so the first call becomes index 0 in click callbacks.
         */
        public Builder addButton(@DrawableRes int icon, String label) {
            buttons.add(new ButtonItem(icon, label));
            return this;
        }

        public Builder setOnButtonClickListener(DialogInterface.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
            return this;
        }

        /**
         * A null or empty label keeps the default cancel text; the listener runs when the cancel
         * button is tapped.
         */
        public Builder setCancelBtn(String label, DialogInterface.OnCancelListener cancelListener) {
            this.cancelLabel = label;
            this.mCancelListener = cancelListener;
            return this;
        }

        /**
         * Fails before building anything: a null context throws IllegalArgumentException, and a
         * list of exactly one or more than three items throws IllegalStateException.
         */
        public BottomMoreDialog create() {
            if (context == null) {
                throw new IllegalArgumentException("Dialog must host on a context");
            }
            if (buttons.size() == 1 || buttons.size() > 3) {
                throw new IllegalStateException("Current dialog only support 2 or 3 button items");
            }
            // The builder's own list object is passed in, but slots are bound inside the
            // constructor, so items added after this call are not shown.
            return new BottomMoreDialog(context, buttons, mOnClickListener, cancelLabel, mCancelListener);
        }

        /**
         * Builds and shows in one step, throwing the same exceptions as create().
         */
        public void show() {
            create().show();
        }
    }
}
