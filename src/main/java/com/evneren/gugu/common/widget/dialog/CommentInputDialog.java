/*
 * Shows a full-width comment bar pinned to the bottom of the screen, with a text field, a submit
 * button and an add button that opens a panel for picking either images or one artwork. A layout
 * listener on the real bar records the bar's resting bottom edge and its first upward shift. The
 * add button uses that shift as the keyboard height and sizes the panel to it, so the panel and
 * keyboard can swap places. A read-only mirror bar copies the text and the button colours and
 * stands in while the keyboard hides. The active controller reports selections into mSelectArtInfo
 * or mSelectFiles, and submit hands those, with the trimmed text, to the caller's listener.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class CommentInputDialog extends BaseDialog {
    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_DARK = 1;

    @IntDef({STYLE_LIGHT, STYLE_DARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface STYLE {}

    public static final int ACTION_IMAGE = 0;
    public static final int ACTION_ART = 1;

    @IntDef({ACTION_IMAGE, ACTION_ART})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACTION {}

    private EditText editText;

    private FrameLayout keyboardLayoutContainer;
    private View realInput;
    private View fakeInput;
    private TextView addBtnRealIndicator;
    private TextView addBtnFakeIndicator;
    private TextView fakeEditText;
    private TextView fakeSubmitBtn;
    private TextView realSubmitBtn;
    private OnSubmitClickListener mOnSubmitClickListener;
    /**
     * Set by the art controller's callback; stays null in image mode or until an artwork is
     * picked.
     */
    @Nullable private VipProductionData mSelectArtInfo;
    @Nullable private AddArtController addArtController;

    /**
     * Set by the image controller's callback; stays null in art mode, and may be null or empty
     * when nothing is picked.
     */
    @Nullable private List<File> mSelectFiles;
    @Nullable private AddImageController addImageController;

    /**
     * mKeyboardHeight stays 0 until the real bar's first upward shift is seen. mMaxBottom is the
     * lowest bottom edge seen, i.e. where the bar rests with neither keyboard nor panel open.
     * Neither value is reset between shows of the same instance.
     */
    private int mKeyboardHeight, mMaxBottom;

    /**
     * Keeps the layout listener registered once, even when the same dialog is attached again after
     * a dismiss.
     */
    private boolean hasSetListener;

    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // This value only grows, so it settles on the bar's resting position, which the add
            // button compares against.
            mMaxBottom = Math.max(mMaxBottom, bottom);
            ViewGroup.LayoutParams params = keyboardLayoutContainer.getLayoutParams();
            // A positive offset means the bar moved up, so the keyboard or the add panel opened. The first such
            // shift is kept as the keyboard height, so the add panel later opens at exactly that
            // size.
            int offset = oldBottom - bottom;
            if (offset > 0) {
                if (mKeyboardHeight == 0) {
                    mKeyboardHeight = offset;
                }
                // The bar sitting higher than the panel alone would lift it means the keyboard is up.
                if (params.height != 0 && bottom < mMaxBottom - params.height) {
                    params.height = 0;
                    keyboardLayoutContainer.setLayoutParams(params);
                }
            }
            // A shift of exactly the keyboard height in either direction brings the real bar back
            // over the mirror, e.g. 1800 to 1000 with an 800 keyboard. An oldBottom of 0 marks the
            // first layout pass, whose shift is not a real move.
            if (oldBottom != 0 && Math.abs(offset) == mKeyboardHeight) {
                realInput.setVisibility(View.VISIBLE);
                fakeInput.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reached through Builder.create. The no-title feature is requested before setContentView
     * because Android rejects feature requests once content is added. The window is stretched to
     * full size with bottom gravity so the click mask covers everything above the bar.
     */
    private CommentInputDialog(Context context,
                               @STYLE int style, @ACTION int actionSelect,
                               FragmentManager fragmentManager, int maxImageSize,
                               OnSubmitClickListener onSubmitClickListener) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (style == STYLE_LIGHT) {
            setContentView(R.layout.dialog_comic_comment_input);
        } else {
            setContentView(R.layout.dialog_comment_input);
        }
        this.mOnSubmitClickListener = onSubmitClickListener;
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        // 拦截事件，设置点击空白处消失
        View clickMask = findViewById(R.id.click_mask);
        clickMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 输入框设置输入监听事件，用于同步假输入框的文本和提交按钮的颜色变化
        editText = (EditText) findViewById(R.id.input_field);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Collapses blank lines: "a\n\nb" becomes "a\nb". setText fires this watcher
                // again, so it repeats until no "\n\n" is left. Text that is exactly "\n\n" splits
                // to nothing and is replaced by a single "\n".
                if(charSequence.toString().contains("\n\n")){
                    String msg=charSequence.toString();
                    String[] list=msg.split("\n\n");
                    StringBuilder stringBuilder=new StringBuilder();
                    for(String temp:list){
                        stringBuilder.append(temp);
                        stringBuilder.append("\n");
                    }
                    // Worked case: "a\n\n" splits to ["a"], because split drops trailing empties,
                    // and becomes "a\n". The last newline is kept because the text ended in
                    // "\n\n". For "a\n\nb", the newline appended after "b" is removed instead.
                    if(stringBuilder.length() > 0 && !msg.endsWith("\n\n")) stringBuilder.setLength(stringBuilder.length() - 1);
                    if(TPUtil.isStrEmpty(stringBuilder.toString())){
                        fakeEditText.setText("\n");
                        editText.setText("\n");
                    }else{
                        fakeEditText.setText(stringBuilder.toString());
                        editText.setText(stringBuilder.toString());
                    }
                    // Puts the cursor at the offset where the edit began in the old text.
                    editText.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each change, including the collapsed text set above, so the mirror
                // field ends up with the final text.
                fakeEditText.setText(editable);
                // Both submit buttons switch together between the color_fc6970 and color_999999
                // resources, keeping the mirror bar in step with the real one. Whitespace-only
                // text counts as non-empty here.
                if (editable.length() > 0) {
                    realSubmitBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    fakeSubmitBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                } else {
                    realSubmitBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                    fakeSubmitBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                }
            }
        });

        // 给加号按钮设置样式
        ImageView addBtnImageView = (ImageView) findViewById(R.id.add_btn_image);
        ImageView fakeAddBtnImageView = (ImageView) findViewById(R.id.fake_add_btn_image);
        // Any other action value leaves both icons as the layout defines them.
        if (actionSelect == ACTION_ART) {
            addBtnImageView.setImageResource(R.drawable.btn_addzuopin);
            fakeAddBtnImageView.setImageResource(R.drawable.btn_addzuopin);
        } else if (actionSelect == ACTION_IMAGE) {
            addBtnImageView.setImageResource(R.drawable.btn_addtupian);
            fakeAddBtnImageView.setImageResource(R.drawable.btn_addtupian);
        }

        // 真假输入布局
        realInput = findViewById(R.id.real_input_area);
        fakeInput = findViewById(R.id.fake_input_area);
        // 添加图片/作品的容器
        keyboardLayoutContainer = (FrameLayout) findViewById(R.id.keyboard_holder_view);

        // 设置发图还是发作品
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching so it takes the container's layout params; it is added to the
        // container once its controller is built.
        View contentView = createContentView(inflater, actionSelect, keyboardLayoutContainer);
        if (actionSelect == ACTION_ART) {
            addArtController = new AddArtController(contentView, fragmentManager, new AddArtController.OnArtDataChangeListener() {
                @Override
                public void onDataChange(@Nullable VipProductionData data) {
                    // In art mode the badges are only shown or hidden, with no count text.
                    mSelectArtInfo = data;
                    if (data == null) {
                        addBtnRealIndicator.setVisibility(View.GONE);
                        addBtnFakeIndicator.setVisibility(View.GONE);
                    } else {
                        addBtnRealIndicator.setVisibility(View.VISIBLE);
                        addBtnFakeIndicator.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if (actionSelect == ACTION_IMAGE) {
            addImageController = new AddImageController(contentView, maxImageSize, new AddImageController.OnImageDataChangeListener() {
                @Override
                public void onChange(@Nullable List<File> files) {
                    mSelectFiles = files;
                    // Both badges show the number of picked files, e.g. "3" for three images; an
                    // empty list hides them just as null does.
                    if (files == null || files.isEmpty()) {
                        addBtnRealIndicator.setVisibility(View.GONE);
                        addBtnFakeIndicator.setVisibility(View.GONE);
                    } else {
                        addBtnRealIndicator.setVisibility(View.VISIBLE);
                        addBtnFakeIndicator.setVisibility(View.VISIBLE);
                        addBtnRealIndicator.setText(String.valueOf(files.size()));
                        addBtnFakeIndicator.setText(String.valueOf(files.size()));
                    }
                }
            });
        }
        keyboardLayoutContainer.addView(contentView);

        // 加号按钮相关（点击可打开图片选择或者作品选择）
        View addBtn = findViewById(R.id.add_btn);
        addBtnFakeIndicator = (TextView) findViewById(R.id.fake_input_indicator);
        addBtnRealIndicator = (TextView) findViewById(R.id.real_input_indicator);

        // 假输入框相关（完全是输入框的镜像用来实现点击切换真实输入框的交互）
        fakeEditText = (TextView) findViewById(R.id.fake_input_field);
        fakeSubmitBtn = (TextView) findViewById(R.id.fake_submit_btn);
        realSubmitBtn = (TextView) findViewById(R.id.submit_btn);

        // 提交相关
        realSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, submit does nothing, not even the empty-text toast.
                if (mOnSubmitClickListener == null) return;
                Editable text = editText.getText();
                if (text == null || text.length() == 0 || TextUtils.isEmpty(text)) {
                    ToastUtils.show(R.string.ha_edit_null);
                    return;
                }
                // Whitespace-only text such as "   " trims to empty and gets the same toast, so
                // the listener only ever receives trimmed, non-empty text.
                String content = text.toString().trim();
                if (content.isEmpty()) {
                    ToastUtils.show(R.string.ha_edit_null);
                    return;
                }
                // 回调作品或者图片，还有文字信息
                mOnSubmitClickListener.onSubmit(CommentInputDialog.this, mSelectArtInfo, mSelectFiles, content);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the keyboard was never measured, mKeyboardHeight is 0 and this branch leaves
                // the panel at height 0.
                ViewGroup.LayoutParams params = keyboardLayoutContainer.getLayoutParams();
                if (realInput.getBottom() == mMaxBottom) { // 如果键盘没弹，直接打开
                    params.height = mKeyboardHeight;
                    keyboardLayoutContainer.setLayoutParams(params);
                } else if (params.height != mKeyboardHeight) { // 如果键盘弹出
                    params.height = mKeyboardHeight;
                    keyboardLayoutContainer.setLayoutParams(params);
                    // 隐藏键盘
                    realInput.setVisibility(View.INVISIBLE);
                    fakeInput.setVisibility(View.VISIBLE);
                    KeyboardUtils.hide(editText);
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show runs first so the field's window is showing before the delayed keyboard
        // request.
        super.show();
        // 延迟弹出键盘
        realInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(editText);
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the field is still in a shown window.
        KeyboardUtils.hide(editText);
        super.dismiss();
    }

    /**
     * Picks the panel layout by action; any value other than the two constants falls back to
     * view_comment_add_art. Subclasses can override this, and the returned view is what the
     * controller is given.
     */
    protected View createContentView(LayoutInflater inflater, @ACTION int actionSelect, ViewGroup layoutContainer) {
        return inflater.inflate(
                actionSelect == ACTION_ART ?
                        R.layout.view_comic_comment_add_art :
                        actionSelect == ACTION_IMAGE ?
                        R.layout.view_post_comment_add_image :
                        R.layout.view_comment_add_art,
                layoutContainer, false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!hasSetListener){
            realInput.addOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed on detach so a dismissed dialog stops reacting to layout passes; the flag lets
        // the next attach add it back.
        if(hasSetListener){
            realInput.removeOnLayoutChangeListener(mLayoutChangeListener);
            hasSetListener = false;
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Only the controller matching the action exists, so at most one of these calls runs.
        if (addArtController != null) addArtController.onStart();
        if (addImageController != null) addImageController.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
        if (addArtController != null) addArtController.onStop();
        if (addImageController != null) addImageController.onStop();
    }

    /**
     * selectArtInfo is only set in art mode and selectedImages only in image mode. Each is null
     * when nothing was picked, and the list may also be empty. content is trimmed and never empty.
     */
    public interface OnSubmitClickListener {
        void onSubmit(CommentInputDialog dialog, @Nullable VipProductionData selectArtInfo, @Nullable List<File> selectedImages, @NonNull String content);
    }

    /**
     * With clear true, the text and the controller's data are cleared before closing. With false,
     * the reused instance keeps them for its next show.
     */
    public void dismiss(boolean clear) {
        if (clear) {
            if (editText != null) editText.setText("");
            if (addArtController != null) addArtController.clearData();
            if (addImageController != null) addImageController.clearData();
        }
        dismiss();
    }

    public static class Builder {
        /**
         * Defaults: light style, action 0, which is ACTION_IMAGE, and up to 9 images.
         */
        private int style = STYLE_LIGHT;
        private int action;
        private final Context context;
        private OnSubmitClickListener listener;
        private int maxImageSize = 9;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSpec(@STYLE int style, @ACTION int action) {
            this.style = style;
            this.action = action;
            return this;
        }

        public Builder setMaxImageSize(int maxImageSize) {
            this.maxImageSize = maxImageSize;
            return this;
        }

        public Builder setSubmitCallback(OnSubmitClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the dialog unshown so the caller can keep it for dismiss(boolean); build creates
         * and shows it in one step.
         */
        public CommentInputDialog create(FragmentManager fragmentManager) {
            return new CommentInputDialog(context, style, action, fragmentManager, maxImageSize, listener);
        }

        public void build(FragmentManager fragmentManager) {
            create(fragmentManager).show();
        }
    }
}
