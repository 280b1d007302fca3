/*
 * Abstract base for the primary menu view of a chat input bar. Every constructor runs init, which
 * casts the context to an Activity and fetches the input method service, so the view needs an
 * Activity context. setDisable stores a flag that makes this view refuse its own touch events,
 * then calls disableStateChange so the subclass can react. Subclasses implement the text, emoji
 * and extend menu operations and report user actions to the listener set through
 * setChatPrimaryMenuListener.
 */
package com.evneren.gugu.modules.im.ease.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    protected Activity activity;
    
    protected InputMethodManager inputManager;
    
    protected EaseChatPrimaryMenuListener listener;
    
    /**
     * Only setDisable changes this flag; onTouchEvent and getIsDisable read it.
     */
    private boolean disable = false;
    
    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void setDisable(boolean isDisbale){
        disable = isDisbale;
        // The hook runs after the flag is stored, so getIsDisable already returns the new value
        // inside it.
        disableStateChange(isDisbale);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture for this view itself, but child views can still
        // handle touches dispatched to them.
        if (disable)
            return false;
        return super.onTouchEvent(event);
    }
    
    public boolean getIsDisable(){
        return disable;
    }
    
    private void init(Context context){
        // A context that is not an Activity makes this cast throw ClassCastException.
        activity = (Activity) context;
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    /**
     * set chat primary menu listener
     */
    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener){
        this.listener = listener;
    }
    
    /**
     * hide keyboard
     */
    
    public void hideKeyboard(){
        // Hides the keyboard only when the window's soft input mode isn't exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus, because the focused view supplies the
        // window token. HIDE_NOT_ALWAYS leaves a keyboard that was force-shown.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * on disable input   change
     */
    public abstract void disableStateChange(boolean isDisable);
    
    /**
     * insert text to edittext
     */
    public abstract void onTextInsert(CharSequence text);

    
    /**
     * insert emoji icon to edittext
     */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);
    
    /**
     * delete emoji icon
     */
    public abstract void onEmojiconDeleteEvent();
    
    /**
     * on extend menu container hide
     */
    public abstract void onExtendMenuContainerHide();
    
    /**
     * get edittext
     */
    public abstract EditText getEditText();
    
    /**
     * hide extend menu
     */
    public abstract void hideExtendMenu();
        
    /**
     * User-action callbacks for the menu. The listener field stays null until
     * setChatPrimaryMenuListener is called.
     */
    public interface EaseChatPrimaryMenuListener {
        /**
         * send btn is clicked
         */
        void onSendBtnClicked(String content);
        
        /**
         * camera is clicked
         */
        void onCameraClicked();

        /**
         * voice btn is clicked
         */
        void onToggleVoiceClicked(boolean isShow);
        
        /**
         * extend(+) btn is clicked
         */
        void onToggleExtendClicked(boolean extendMenuIsShow);
        
        /**
         * emoticon btn is clicked
         */
        void onToggleEmoticonClicked(boolean isShow);
        
        /**
         * edittext is clicked
         */
        void onEditTextClicked();
        
        /**
         * press to speak button
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onPicClicked();

        void onPhotoClicked();
    }



}
