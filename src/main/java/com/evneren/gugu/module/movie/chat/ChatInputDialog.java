/*
 * Builds a non-modal, bottom-anchored dialog for writing one chat line with at most one image.
 * Given a ChatUserAction, it pre-fills that action's text and image and aligns the image preview
 * by the action's side. Text is capped at 200 characters and blank lines are collapsed as the user
 * types. Each change, image deletion, back or mask tap, and submit is reported through listeners
 * set on the Builder. Images arrive via onAddImage into a PublishSubject observed on the main
 * thread, and dismiss hides the keyboard and disposes that subscription.
 */
package com.evneren.gugu.module.movie.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class ChatInputDialog extends BaseDialog {
    /**
     * Private, so instances come only from Builder. The action and every listener may be null, and
     * each use below checks for that.
     */
    private ChatInputDialog(Context context,
                            final Activity activity,
                            final BaseAction action,
                            OnSubmitClickListener submitClickListener,
                            OnTextChange textChange,
                            OnImageChange imageChange,
                            OnCancelListener cancelListener) {
        super(context);

        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView, which is why window setup is split
            // around it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
            // it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setContentView(R.layout.dialog_movie_chat_input);

        mAction = action;
        onImageChangeListener = imageChange;
        mOnSubmitClickListener = submitClickListener;
        onTextChangeListener = textChange;
        onCancelListener = cancelListener;
        // The dialog is not cancelable, and onBackPressed below does not dismiss either, so
        // closing is left to the listeners and dismiss calls.
        setCancelable(false);
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            // set params
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0;
            window.setAttributes(lp);
            // 0x000 is a color with zero alpha, so the window background is fully transparent.
            window.setBackgroundDrawable(new ColorDrawable(0x000));
        }

        // A tap on the mask goes through onBackPressed, which only notifies the cancel listener.
        findViewById(R.id.click_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvCount = (TextView) findViewById(R.id.input_num);
        addBtnView = (ImageView) findViewById(R.id.add_btn_image);
        addBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One image per line: the check reads the action's img, not the preview's
                // visibility.
                if (mAction instanceof ChatUserAction && ((ChatUserAction) mAction).img != null && !TextUtils.isEmpty(((ChatUserAction) mAction).img.url)) {
                    ToastUtils.show("一次只能添加1张图片哦！");
                    return;
                }
                // Opens the chooser for a single image. The views change only once a URL is passed
                // to onAddImage.
                ImageOperateHelper.openChoose(new ContextProxy(activity), 1, REQUEST_CODE_CHOOSE_IMAGE);
            }
        });
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.sdv_img);
        simpleDraweeView.setVisibility(View.INVISIBLE);
        btnDel = findViewById(R.id.btn_del);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting resets the preview and the add icon locally, then tells the image
                // listener. The action's img is not changed here.
                simpleDraweeView.setVisibility(View.INVISIBLE);
                btnDel.setVisibility(View.GONE);
                addBtnView.setImageResource(R.drawable.icon_pic);
                if (onImageChangeListener != null) {
                    onImageChangeListener.onDelImage();
                }
            }
        });
        btnDel.setVisibility(View.GONE);

        // Subscribed before the pre-fill below emits, because a PublishSubject does not replay
        // earlier values.
        DSAddImage = PSAddImage.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String url) {
                addBtnView.setImageResource(R.drawable.icon_pic_gray);
                simpleDraweeView.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.VISIBLE);
                // The preview requests a 112x112 version of the image URL.
                simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrl(url, 112, 112));
            }
        });

        if (mAction != null && (mAction instanceof ChatUserAction)) {
            // Any side other than "right", including null, aligns the preview to the left.
            if ("right".equals(((ChatUserAction) mAction).side)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                simpleDraweeView.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) simpleDraweeView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                simpleDraweeView.setLayoutParams(layoutParams);
            }
            if (((ChatUserAction) mAction).img != null && !TextUtils.isEmpty(((ChatUserAction) mAction).img.url)) {
                PSAddImage.onNext(((ChatUserAction) mAction).img.url);
            }
        }

        editText = (EditText) findViewById(R.id.input_field);
        if (mAction != null && mAction instanceof ChatUserAction && !TextUtils.isEmpty(((ChatUserAction) mAction).text)) {
            editText.setText(((ChatUserAction) mAction).text);
            // Puts the cursor at the end of the pre-filled text.
            editText.setSelection(editText.getText().length());
        }
        // Called before the watcher is attached, so the counter reflects pre-filled text without
        // notifying the text listener.
        setTextCount();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Collapses each "\n\n" into one "\n". For example, "a\n\nb" becomes "a\nb".
                // setText re-enters this watcher, which repeats until no pair remains. An empty
                // rebuild becomes a single newline.
                if (s.toString().contains("\n\n")) {
                    String[] temp = s.toString().split("\n\n");
                    StringBuilder sb = new StringBuilder();
                    for (String str : temp) {
                        sb.append(str).append("\n");
                    }
                    // split drops trailing empty pieces, so a trailing pair is restored here:
                    // "a\n\n" splits to ["a"], builds "a\n", and keeps that newline because the
                    // input ended with the pair.
                    if (sb.length() > 0 && !s.toString().endsWith("\n\n")) sb.setLength(sb.length() - 1);
                    editText.setText(TPUtil.isStrEmpty(sb.toString()) ? "\n" : sb.toString());
                    editText.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 250 characters keeps the first 200 with the cursor at the end. setText
                // re-enters this method, so the counter and text listener run for the trimmed
                // text, then run again when this outer call continues.
                if (s.length() > maxCount) {
                    editText.setText(s.subSequence(0, maxCount));
                    editText.setSelection(editText.length());
                }
                setTextCount();
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(editText.getText().toString());
                }
            }
        });

        realInput = findViewById(R.id.real_input_area);
        realSubmitBtn = findViewById(R.id.submit_btn);
        realSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no submit listener the button does nothing and the dialog stays open.
                if (mOnSubmitClickListener != null) {
                    Editable task = editText.getText();
                    String temp;
                    if (task == null || task.length() == 0 || TextUtils.isEmpty(task)) {
                        temp = "";
                    } else {
                        temp = task.toString().trim();
                    }
                    // Empty text is rejected only for a ChatUserAction with no image. With an
                    // image, or with any other action, the empty string is submitted.
                    if (TextUtils.isEmpty(temp) && (mAction instanceof ChatUserAction) &&
                            (((ChatUserAction) mAction).img == null || TextUtils.isEmpty(((ChatUserAction) mAction).img.url))) {
                        ToastUtils.show("不能输入空对话哦！");
                        return;
                    }
                    // The listener sees the dialog before dismiss hides the keyboard and disposes
                    // the image subscription.
                    mOnSubmitClickListener.onSubmit(ChatInputDialog.this, temp);
                    dismiss();
                }
            }
        });
    }

    public static final int REQUEST_CODE_CHOOSE_IMAGE = 46330;
    private ImageView addBtnView;
    private SimpleDraweeView simpleDraweeView;
    private View btnDel;
    private Disposable DSAddImage;
    private BaseAction mAction;
    private OnSubmitClickListener mOnSubmitClickListener;
    /**
     * Field initializers run before the constructor body, so this subject, maxCount and the layout
     * listener exist when the constructor uses them, though they are declared below it.
     */
    private PublishSubject<String> PSAddImage = PublishSubject.create();
    private TextView tvCount;
    private EditText editText;

    private void setTextCount() {
        if (tvCount == null || editText == null) {
            return;
        }
        int len = editText.getText() != null ? editText.getText().length() : 0;
        // Shows at most maxCount, for example 200/200 while a longer paste is being trimmed.
        tvCount.setText(ResourcesUtils.getString(R.string.text_count_with_max, len > maxCount ? maxCount : len, maxCount));
    }

    private int maxCount = 200;
    private OnTextChange onTextChangeListener;
    private OnImageChange onImageChangeListener;
    private OnCancelListener onCancelListener;
    private View realInput;
    private View realSubmitBtn;
    private int mMaxBottom;
    /**
     * Set once from the first drop in the input area's bottom edge and never reset.
     */
    private int mKeyboardHeight;
    /**
     * Guards against adding the layout listener twice across attach cycles.
     */
    private boolean hasSetListener;

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the dialog by itself.
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested 100 ms after showing, posted on the input area.
        realInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(editText);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hide(editText);
        // The subscription is made only in the constructor, so after dismiss, onAddImage no longer
        // updates this dialog even if it is shown again.
        DSAddImage.dispose();
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!hasSetListener) {
            realInput.addOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hasSetListener) {
            realInput.removeOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = false;
        }
    }

    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Example: the input area's bottom moves from 1800 to 1000, storing 800 as the
            // keyboard height. A later move of exactly 800 either way makes the area visible. An
            // oldBottom of 0 marks the first layout and is skipped.
            mMaxBottom = Math.max(mMaxBottom, bottom);
            int diff = oldBottom - bottom;
            if (diff > 0 && mKeyboardHeight == 0) {
                mKeyboardHeight = diff;
            }
            if (oldBottom != 0 && Math.abs(diff) == mKeyboardHeight) {
                realInput.setVisibility(View.VISIBLE);
            }
        }
    };

    public void dismiss(boolean reset) {
        if (reset) {
            if (editText != null) {
                // Clearing fires the text watcher, so the text listener receives an empty string
                // before dismiss.
                editText.setText("");
            }
        }
        dismiss();
    }

    public interface OnSubmitClickListener {
        /**
         * text is trimmed and may be empty, per the submit check in the constructor.
         */
        void onSubmit(ChatInputDialog dialog, @NonNull String text);
    }

    public interface OnTextChange {
        void onTextChange(String text);
    }

    public interface OnImageChange {
        void onDelImage();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public void onAddImage(String url) {
        // Has an effect only while the subscription is live, that is, before dismiss; emissions
        // are handled on the main thread.
        PSAddImage.onNext(url);
    }

    public static class Builder {
        private final Context context;
        private OnSubmitClickListener listener;
        private OnTextChange changeListener;
        private BaseAction action;
        private OnImageChange imageChange;
        private OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSubmitCallback(OnSubmitClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnTextChangeListener(OnTextChange changeListener) {
            this.changeListener = changeListener;
            return this;
        }

        public Builder setImageChange(OnImageChange listener) {
            imageChange = listener;
            return this;
        }

        public Builder setCancelListener(OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }


        public Builder setAction(BaseAction action) {
            this.action = action;
            return this;
        }

        /**
         * create returns the dialog unshown. build also shows it, which starts the delayed
         * keyboard request.
         */
        public ChatInputDialog create(Activity activity) {
            return new ChatInputDialog(context, activity, action, listener, changeListener, imageChange, cancelListener);
        }

        public void build(Activity activity) {
            create(activity).show();
        }
    }
}
