/*
 * Bottom input bar of a chat screen that inflates its own layout, sends every button's clicks
 * through onClick, and reports what the user did to the listener inherited from the base class.
 * The voice, emoji and "more" icons share one selection scheme. Each toggle first clears the other
 * two, then flips or sets its own icon and passes the new state to the listener. The hold-to-speak
 * area is visible only in voice mode. Typed text decides whether the send button shows, and emoji
 * panel events edit the text field directly.
 */
package com.evneren.gugu.modules.im.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.im.ease.widget.EaseChatPrimaryMenuBase;

/**
 * The primary menu
 *
 */
public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase implements View.OnClickListener {

	private EditText editText;
	private View buttonSend;
	private ImageView ivVoice;
	private View ivPressToSpeak;
	private View llPressToSpeak;
	private ImageView ivPic;
	private ImageView ivCamera;
	private ImageView ivPhoto;
	private ImageView ivEmoji;
	private ImageView ivMore;

	private View vRightSpaceOfMore;

	/**
	 * The three-argument and one-argument constructors each call init, and the two-argument one
	 * delegates to the three-argument one, so init runs once per construction.
	 */
	public EaseChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EaseChatPrimaryMenu(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {

		// Inflating with this as root attaches the layout's children to this view, so every
		// findViewById below depends on this running first.
		LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu, this);

		editText = (EditText) findViewById(R.id.et_send_message);
		buttonSend = findViewById(R.id.btn_send);
		ivVoice = (ImageView) findViewById(R.id.iv_input_voice);
        ivPic = (ImageView) findViewById(R.id.iv_input_pic);
        ivCamera = (ImageView) findViewById(R.id.iv_input_camera);
        ivPhoto = (ImageView) findViewById(R.id.iv_input_photo);
		ivEmoji = (ImageView) findViewById(R.id.iv_input_emoji);
		ivMore = (ImageView) findViewById(R.id.iv_input_more);
		vRightSpaceOfMore = findViewById(R.id.v_right_space_of_more);
		llPressToSpeak = findViewById(R.id.ll_press_to_speak);
		ivPressToSpeak = findViewById(R.id.btn_press_to_speak);

		buttonSend.setOnClickListener(this);
		ivVoice.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
		ivEmoji.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		editText.setOnClickListener(this);
		editText.requestFocus();
		// The send button shows only while the field holds text: typing "a" shows it, and deleting
		// back to an empty field hides it.
		editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					buttonSend.setVisibility(View.VISIBLE);
				}else{
					buttonSend.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The listener's return value decides whether the touch is consumed; with no listener the
		// touch is not consumed.
		ivPressToSpeak.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(listener != null){
					return listener.onPressToSpeakBtnTouch(v, event);
				}
				return false;
			}
		});
		
	}

	@Override
	public void onEmojiconInputEvent(CharSequence emojiContent) {
		editText.append(emojiContent);
	}

	@Override
	public void onEmojiconDeleteEvent() {
		if (!TextUtils.isEmpty(editText.getText())) {
			// A synthesized delete-key event makes the EditText remove text itself, as a real
			// delete key would; the emptiness check skips it when there is nothing to delete.
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,KeyEvent.KEYCODE_ENDCALL);
			editText.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				if(listener != null){
					// The text is read before setText("") clears it, so the listener gets the
					// typed content, and the clear also hides the send button through the text
					// watcher.
					String s = editText.getText().toString();
					editText.setText("");
					listener.onSendBtnClicked(s);
				}
				break;
			case R.id.et_send_message:
				setModeKeyboard();
				if(listener != null){
					listener.onEditTextClicked();
				}
				break;
			case R.id.iv_input_voice:
				toggleVoice();
				break;
            case R.id.iv_input_pic:
			    if(listener != null){
			        listener.onPicClicked();
			    }
                break;
            case R.id.iv_input_camera:
                if(listener != null){
                    listener.onCameraClicked();
                }
                break;
            case R.id.iv_input_photo:
                if(listener != null){
                    listener.onPhotoClicked();
                }
                break;
			case R.id.iv_input_emoji:
				toggleFaceImage();
				break;
			case R.id.iv_input_more:
				toggleMore();
				break;
		}
	}

	/**
	 * 强制显示隐藏“更多”按钮
	 * @param isShow
     */
	public void setShowMoreBtn(boolean isShow){
		// The spacer next to the button is shown or hidden with it, so no gap remains when the
		// button is gone.
		if(isShow) {
			ivMore.setVisibility(View.VISIBLE);
			vRightSpaceOfMore.setVisibility(View.VISIBLE);
		}else{
			ivMore.setVisibility(View.GONE);
			vRightSpaceOfMore.setVisibility(View.GONE);
		}
	}

	protected void toggleVoice(){
		
		ivEmoji.setSelected(false);
		ivMore.setSelected(false);
		
		// If voice is already selected, it turns off and the speak area hides; otherwise the
		// keyboard hides first and voice mode starts. The listener gets true only when entering
		// voice mode.
		if (ivVoice.isSelected()) {
			ivVoice.setSelected(false);
			llPressToSpeak.setVisibility(View.GONE);
		} else {
			hideKeyboard();
			llPressToSpeak.setVisibility(View.VISIBLE);
			ivVoice.setSelected(true);
		}
		if (listener != null) {
			listener.onToggleVoiceClicked(ivVoice.isSelected());
		}
	}

	protected void setModeKeyboard() {
		editText.requestFocus();
		llPressToSpeak.setVisibility(View.GONE);
		ivVoice.setSelected(false);
		ivEmoji.setSelected(false);
		ivMore.setSelected(false);
		// Send visibility is recomputed with the same rule as the text watcher, because leaving
		// voice mode does not fire a text change.
		if(TextUtils.isEmpty(editText.getText())){
			buttonSend.setVisibility(View.GONE);
		}else{
			buttonSend.setVisibility(View.VISIBLE);
		}
	}

	protected void toggleFaceImage(){
		ivVoice.setSelected(false);
		llPressToSpeak.setVisibility(View.GONE);
		ivMore.setSelected(false);
		// Because voice and "more" are cleared first, at most one of the three icons is selected
		// after this call; the same holds for toggleMore.
		ivEmoji.setSelected(!ivEmoji.isSelected());
		
		if (listener != null) {
			listener.onToggleEmoticonClicked(ivEmoji.isSelected());
		}
	}
	
	protected void toggleMore(){
		ivVoice.setSelected(false);
		llPressToSpeak.setVisibility(View.GONE);
		ivEmoji.setSelected(false);
		ivMore.setSelected(!ivMore.isSelected());

		if (listener != null) {
			listener.onToggleExtendClicked(ivMore.isSelected());
		}
	}
	
	@Override
	public void onExtendMenuContainerHide() {
		ivEmoji.setSelected(false);
	}

	@Override
	public void onTextInsert(CharSequence text) {
		// Text goes in at the cursor (selection start), not at the end, and keyboard mode is then
		// restored.
		int start = editText.getSelectionStart();
		Editable editable = editText.getEditableText();
		editable.insert(start, text);
		setModeKeyboard();
	}

	@Override
	public EditText getEditText() {
		return editText;
	}

	@Override
	public void disableStateChange(boolean isDisable) {
		// Only the text field is disabled; the icon buttons stay clickable.
		editText.setEnabled(!isDisable);
	}

	@Override
	public void hideExtendMenu() {
		// The extend and emoji panels belong to the input menu; here only their buttons unmark.
		ivMore.setSelected(false);
		ivEmoji.setSelected(false);
	}

}
