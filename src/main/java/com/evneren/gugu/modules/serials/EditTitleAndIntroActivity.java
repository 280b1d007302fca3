/*
 * Hosts a screen that edits a single title line, a multi-line intro, or both, with all wording,
 * limits and button actions supplied by a controller class named in the launching intent. onCreate
 * builds that controller, hands it a ViewHandler, then initView asks it which fields and buttons
 * to show, with which hints, count formats, heights and maximum lengths. Once the views are
 * configured, it passes the intent to the controller so the field can be prefilled. Title-bar OK,
 * the bottom button and back presses are all offered to the controller first. The static
 * inputFilterToast is written while the intent is parsed and read by both input filters.
 */
package com.evneren.gugu.modules.serials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * <pre>
 *   用作编辑修改
 *       章节名    - {@link AbsEditTitleController}  限制字符串长度, hintRes
 *       章节简介  - {@link AbsEditIntroController} 同上
 * </pre>
 * <p>
 * 通过注入的Controller控制界面与行为
 */
public class EditTitleAndIntroActivity extends BaseActivity implements View.OnClickListener {
    private TextActionTitleBar titleBarView;
    private View vTitleLayout;
    private EditText etTitle;
    private TextView tvTitleCount;

    private View vIntroLayout;
    private EditText etIntro;
    private TextView tvIntroCount;

    private LinearLayout layoutContent;
    private FrameLayout etIntroHeader;
    private FrameLayout etIntroTail;

    private LinearLayout llBottomBtn;
    private TextView tvBottomBtn;
    private TextView tvBottomDesc;

    private ComicClubQuitDialog mComicClubQuitDialog;

    /**
     * Built in onCreate from the class stored in the intent; every later UI decision in initView
     * and every click is routed through it.
     */
    private IEditTitleAndIntroController mController;
    private ViewHandler             mViewHandler;

    /**
     * Static, so it is shared by all instances and overwritten on each parse, including with null
     * when the intent has no toast extra. When non-null it is used as a format string that
     * receives the maximum length; null selects the default limit string resources.
     */
    private static String inputFilterToast;

    /**
     * View operations a controller may call back into; the activity implements them in
     * ViewHandler, including the loading-dialog methods inherited from IDialogManager.
     */
    public interface IEditTitleAndIntroViewHandler extends IDialogManager {
        void setTitleText(String str);

        void setIntroText(String str);

        /**
         * A zero for any id selects that text's default string; which ids are zero also decides
         * what the two dialog buttons do, as traced in showBackDialog.
         */
        void showConfirmDialog(int titleId, int contentId, int leftId, int yesId);

        /**
         * @param contentId 对话框内容文案
         */
        void showConfirmDialog(int contentId);

        void closeKeyBoard();

        /**
         * Runs the runnable after the given delay through the intro field's message queue, on the
         * UI thread.
         */
        void delayed(long delayMillis, Runnable r);

        //---common---
        String getEditTitle();

        String getEditIntro();

        BaseActivity getActivity();

        LinearLayout getLayoutContent();

        FrameLayout getEditorHeader();

        FrameLayout getEditorTail();
    }

    /**
     * 控制器 - init title and btn
     */
    public interface IEditTitleAndIntroController extends IActivityLife {
        /**
         * Called in onCreate before initView, so the handler is already present when
         * onParseIntentData uses it to prefill text.
         */
        void setEditTitleAndIntroViewHandler(IEditTitleAndIntroViewHandler handler);

        void onClickOK();

        void onClickBottomBtn();

        @Override
        boolean onBackPressed();

        // editor param
        boolean isShowEditTitle();

        boolean isShowEditIntro();

        /**
         * A pixel height that initView applies only to the intro layout, and only when the intro
         * is shown.
         */
        int getHeight();

        int getTitleBarTitleRes();

        /**
         * A format resource whose single argument is the current character count, refreshed after
         * every text change.
         */
        int getTitleTextCountFormatRes();

        int getIntroTextCountFormatRes();

        int getEditTitleHintRes();

        int getEditIntroHintRes();

        boolean isShowOKBtn();

        /**
         * The filters compare this against the whole resulting text, not against the size of one
         * insertion.
         */
        int getMaxLengthOfTitle();

        int getMaxLengthOfIntro();

        boolean isShowBottomBtn();

        int getBottomBtnStrRes();

        int getBottomBtnDescRes();

        /**
         * Invoked at the end of initView, after filters and text watchers are installed, so
         * prefilled text passes through both.
         */
        void onParseIntentData(Intent intent);

        /**
         * Receives the extra content area after the intent is parsed; the default implementation
         * hides it.
         */
        void setContentItem(LinearLayout mLayoutContent);
    }

    /**
     * 通过 open 传入所需要修改的text
     */
    public static abstract class AbsEditTitleAndIntroController extends AbsActivityLife implements IEditTitleAndIntroController {
        /**
         * Extra keys written by attachControllerInfoToIntent and read back in onParseIntentData.
         */
        public static final String INTENT_KEY_EDIT     = "key_edit";
        public static final String INTENT_REQUEST_TEXT = "request_text";
        public static final String INTENT_RESULT_TEXT  = "result_text";
        public static final String INTENT_KEY_TOAST   = "intent_key_toast";
        protected IEditTitleAndIntroViewHandler mViewHandler;
        protected String                        mEditKey;
        /**
         * The text the editor opened with; checkStr compares the current field against it to
         * decide whether anything changed.
         */
        private   String                        mStrText;

        /**
         * Same as the toast overload, but passes a null toast, so the filters fall back to the
         * default limit messages.
         */
        public static void open(Activity activity, int requestCode, Class<? extends IEditTitleAndIntroController> controllerClass,
                                String editKey, String editText) {
            Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
            attachControllerInfoToIntent(intent, controllerClass, editKey, editText, null);
            activity.startActivityForResult(intent, requestCode);
        }

        public static void open(Activity activity, int requestCode, Class<? extends IEditTitleAndIntroController> controllerClass,
                                String editKey, String editText,String toast) {
            Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
            attachControllerInfoToIntent(intent, controllerClass, editKey, editText,toast);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Uses the fragment's activity as the intent context, but starts from the fragment, so the
         * result is delivered to the fragment.
         */
        public static void open(Fragment fragment, int requestCode, Class<? extends IEditTitleAndIntroController> controllerClass,
                                String editKey, String editText,String toast) {
            Intent intent = new Intent(fragment.getActivity(), EditTitleAndIntroActivity.class);
            attachControllerInfoToIntent(intent, controllerClass, editKey, editText,toast);
            fragment.startActivityForResult(intent, requestCode);
        }

        /**
         * Stores the controller class through ControllerBuilder plus three extras and returns the
         * same intent, so callers can start it their own way.
         */
        public static Intent attachControllerInfoToIntent(Intent intent, Class<? extends IEditTitleAndIntroController> controllerClass,
                                                          String editKey, String editText,String inputToast) {
            ControllerBuilder.attachControllerToIntent(intent, controllerClass);
            intent.putExtra(INTENT_KEY_EDIT, editKey);
            intent.putExtra(INTENT_REQUEST_TEXT, editText);
            intent.putExtra(INTENT_KEY_TOAST, inputToast);
            return intent;
        }

        @Override
        public void setEditTitleAndIntroViewHandler(IEditTitleAndIntroViewHandler handler) {
            this.mViewHandler = handler;
        }

        @Override
        public void onClickBottomBtn() {

        }

        /**
         * Returns true when back was consumed by showing the confirm dialog. That happens only if
         * a shown field is non-empty and differs from the original. Example: the original is "A"
         * and the user clears the title to "". The first test fails, so this returns false and the
         * screen closes without a prompt.
         */
        @Override
        public boolean onBackPressed() {
            if ((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle()))
                    || (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))) {
                // checkStr returning true means the text is unchanged, so back proceeds normally.
                if (checkStr()) return false;//没改变直接return
                // A single content id of zero gives the all-default dialog: left finishes, right
                // calls onClickOK.
                mViewHandler.showConfirmDialog(0);
                return true;
            }
            return false;
        }

        @Override
        public void onParseIntentData(Intent intent) {
            CreateUtils.trace(this, "onParseIntentData()");
            mEditKey = intent.getStringExtra(INTENT_KEY_EDIT);
            mStrText = intent.getStringExtra(INTENT_REQUEST_TEXT);
            inputFilterToast = intent.getStringExtra(INTENT_KEY_TOAST);
            // Only one field is prefilled; when a controller shows both fields, the title gets the
            // text and the intro stays empty.
            if (isShowEditTitle()) {
                mViewHandler.setTitleText(mStrText);
            } else if (isShowEditIntro()) {
                mViewHandler.setIntroText(mStrText);
            }
        }

        public boolean checkStr() {
            // The check passes if either shown field equals the original text. A null original never
            // matches, so any non-empty input then counts as a change.
            if ((isShowEditIntro() && mViewHandler.getEditIntro().equals(mStrText))
                    || (isShowEditTitle() && mViewHandler.getEditTitle().equals(mStrText)))
                return true;//再次检验下
            return false;
        }

        @Override
        public void setContentItem(LinearLayout mLayoutContent) {
            // Subclasses that want the extra area can override this and fill the layout instead of
            // hiding it.
            mLayoutContent.setVisibility(View.GONE);
        }

        @Override
        public int getHeight() {
            // Any controller that shows the title gets 50dp, even when it also shows the intro;
            // only intro-only controllers get 300dp.
            float height = isShowEditTitle() ? 50 : 300;
            return ScreenUtil.dpToPx(height);
        }

        @Override
        public int getBottomBtnDescRes() {
            // Zero is safe here because initView reads the bottom-button resources only when
            // isShowBottomBtn returns true.
            return 0;
        }

        @Override
        public int getBottomBtnStrRes() {
            return 0;
        }

        @Override
        public boolean isShowBottomBtn() {
            return false;
        }

        @Override
        public boolean isShowOKBtn() {
            // When true, initView shows the title bar's text button, whose click calls onClickOK.
            return true;
        }


    }

    /**
     * 仅编辑“章节名”, 控制文本长度 {@link #getMaxLengthOfTitle()}
     */
    public static abstract class AbsEditTitleController extends AbsEditTitleAndIntroController {
        @Override
        public boolean isShowEditTitle() {
            return true;
        }

        @Override
        public boolean isShowEditIntro() {
            return false;
        }

        /**
         * Intro resources can be zero because initView reads them, and installs the intro filter
         * and watcher, only when isShowEditIntro is true.
         */
        @Override
        public int getIntroTextCountFormatRes() {
            return 0;
        }

        @Override
        public int getEditIntroHintRes() {
            return 0;
        }

        @Override
        public int getMaxLengthOfIntro() {
            // Never consulted by the intro filter here, since that filter is not installed while
            // the intro is hidden.
            return 0;
        }
    }

    /**
     * 仅编辑“章节简述”, 控制文本长度 {@link #getMaxLengthOfIntro()}
     */
    public static abstract class AbsEditIntroController extends AbsEditTitleAndIntroController {
        @Override
        public boolean isShowEditTitle() {
            return false;
        }

        @Override
        public boolean isShowEditIntro() {
            return true;
        }

        /**
         * Title resources can be zero because the title hint, count format and filter are used
         * only when isShowEditTitle is true.
         */
        @Override
        public int getTitleTextCountFormatRes() {
            return 0;
        }

        @Override
        public int getEditTitleHintRes() { return 0;}

        @Override
        public int getMaxLengthOfTitle() { return 0;}
    }

    // --------------------
    // activity 代码
    // --------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created from the launch intent and passed to addActivityLife before
        // super.onCreate runs.
        mController = (IEditTitleAndIntroController) ControllerBuilder.create(getIntent()).build();
        addActivityLife(mController);
        mViewHandler = new ViewHandler();
        // The handler must be attached before initView, because onParseIntentData at the end of
        // initView calls setTitleText or setIntroText through it.
        mController.setEditTitleAndIntroViewHandler(mViewHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_serials_edit);
        // The content view must be set first, since initView looks up every view by id;
        // initListener then relies on the views initView found.
        initView();
        initListener();
    }

    private void initView() {
        titleBarView = (TextActionTitleBar) findViewById(R.id.title_bar);
        vTitleLayout = findViewById(R.id.linearLayoutTitle);
        etTitle = (EditText) findViewById(R.id.editTitle);
        tvTitleCount = (TextView) findViewById(R.id.textViewTitleCount);
        vIntroLayout = findViewById(R.id.intro_layout);
        etIntro = (EditText) findViewById(R.id.editIntro);
        tvIntroCount = (TextView) findViewById(R.id.intro_count);
        llBottomBtn = (LinearLayout) findViewById(R.id.linearLayoutBottomBtn);
        tvBottomBtn = (TextView) findViewById(R.id.textViewBtn);
        tvBottomDesc = (TextView) findViewById(R.id.tv_bottom_desc);

        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        etIntroHeader = (FrameLayout) findViewById(R.id.edit_content_head);
        etIntroTail = (FrameLayout) findViewById(R.id.edit_content_tail);
        // init ui
        titleBarView.setTitle(mController.getTitleBarTitleRes());
        titleBarView.showTextButton(mController.isShowOKBtn());

        if (mController.isShowEditTitle()) {
            CreateUtils.trace(this, "isShowEditTitle");
            vTitleLayout.setVisibility(View.VISIBLE);
            // The counter starts at zero; later prefilled text fires the watcher below, which
            // replaces it with the real length.
            setTitleTextCount(0);
            etTitle.setHint(mController.getEditTitleHintRes());
            // This replaces any filters already on the field. Because it is installed before the
            // prefill, setText also runs through it, so prefilled text longer than the maximum is
            // dropped whole, leaving the field empty.
            etTitle.setFilters(new InputFilter[]{inputTitleFilter});
            etTitle.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setTitleTextCount(s.length());
                }
            });
        } else {
            CreateUtils.trace(this, "！isShowEditTitle");
            vTitleLayout.setVisibility(View.GONE);
        }

        if (mController.isShowEditIntro()) {
            CreateUtils.trace(this, "isShowEditIntro");
            // The height is set through the existing layout params before the layout is made
            // visible, so it applies on the first layout pass.
            vIntroLayout.getLayoutParams().height = mController.getHeight();
            vIntroLayout.setVisibility(View.VISIBLE);
            setIntroTextCount(0);
            etIntro.setHint(mController.getEditIntroHintRes());
            etIntro.setFilters(new InputFilter[]{inputIntroFilter});
            // Consumes an editor action only when it carries a key event with the Enter key code;
            // actions with a null event, such as an IME button, return false and keep their
            // default handling.
            etIntro.setOnEditorActionListener(new TextView.OnEditorActionListener() {// 拦截回车键

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });
            etIntro.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setIntroTextCount(s.length());
                }
            });
        } else {
            CreateUtils.trace(this, "！isShowEditIntro");
            vIntroLayout.setVisibility(View.GONE);
        }


        if (mController.isShowBottomBtn()) {
            llBottomBtn.setVisibility(View.VISIBLE);
            // Resource ids are read only in this branch, so controllers that hide the button may
            // return zero for them.
            tvBottomBtn.setText(mController.getBottomBtnStrRes());
            tvBottomDesc.setText(mController.getBottomBtnDescRes());
        } else {
            llBottomBtn.setVisibility(View.GONE);
        }
        // Runs after the filters and watchers are in place, so the prefill updates the counters
        // and is length-checked.
        mController.onParseIntentData(getIntent());
        mController.setContentItem(layoutContent);
    }

    private void initListener() {
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the activity's onBackPressed, so the title-bar back button gets the
                // same unsaved-change check as the hardware back key.
                onBackPressed();
            }
        });
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                mController.onClickOK();
            }
        });
        tvBottomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the bottom text button registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.textViewBtn:
                mController.onClickBottomBtn();
                break;
        }
    }

    /**
     * 将连续的换行合并为一个
     */
    private String changeEditText(EditText editText) {
        String temp = editText.getText().toString();
        CreateUtils.trace(this, "changeEditText() text = " + temp);
        int index = temp.indexOf("\n\n");
        CreateUtils.trace(this, "changeEditText() index = " + index);
        // String.replace handles non-overlapping pairs in one pass, so "\n\n\n" becomes "\n\n" and
        // needs another pass to reach "\n"; the loop repeats until no pair remains.
        while (index != -1) {
            temp = temp.replace("\n\n","\n");
            CreateUtils.trace(this, "changeEditText() temp = " + temp);
            index = temp.indexOf("\n\n");
        }
        return temp;
    }

    /**
     * 各参数为 0 时使用默认文案
     */
    private void showBackDialog(int titleId, int contentId, int leftId, int yesId) {
        String title, contentMsg, yesSave, noSave;
        // Each zero id falls back to its default string resource.
        title = titleId == 0? getResources().getString(R.string.serials_add_quit_warning_title) : getString(titleId);
        contentMsg = contentId == 0? getString(R.string.serials_add_quit_warning_msg) : getString(contentId);
        yesSave = yesId == 0? getResources().getString(R.string.create_editor_yessave) : getString(yesId);
        noSave = leftId == 0? getResources().getString(R.string.create_editor_nosave) : getString(leftId);

        mComicClubQuitDialog = new ComicClubQuitDialog(this);
        mComicClubQuitDialog.setDialogMsg(title, contentMsg, noSave, yesSave);
        // The red-left button style is used only when the caller supplied all four ids.
        if (titleId != 0 && contentId != 0 && leftId != 0 && yesId != 0)
            mComicClubQuitDialog.setBtnStyleBgLeftRedRightWhite();

        // 左侧的不保存
        mComicClubQuitDialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
            @Override
            public void onLeftBtn() {
                // The condition reduces to titleId, leftId and yesId all being zero, whatever
                // contentId is, which is the one-argument showConfirmDialog case; in every other
                // combination this listener does nothing.
                if((titleId == 0 && contentId != 0 && leftId == 0 && yesId == 0) || (titleId == 0 && contentId == 0 && leftId == 0 && yesId == 0)){
                    finish();
                }
            }
        });
        // 右侧保存退出
        mComicClubQuitDialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                // For the one-argument case, the right button saves through onClickOK. When all
                // four ids are given, it finishes instead, and mixed combinations do nothing here.
                if((titleId == 0 && contentId != 0 && leftId == 0 && yesId == 0) || (titleId == 0 && contentId == 0 && leftId == 0 && yesId == 0)){
                    mController.onClickOK();
                } else if(titleId != 0 && contentId != 0 && leftId != 0 && yesId != 0){
                    finish();
                }
            }
        });
        mComicClubQuitDialog.show();
    }

    private void setTitleTextCount(int count) {
        // The count is the only format argument, so the controller's format resource must take one
        // integer.
        tvTitleCount.setText(getString(mController.getTitleTextCountFormatRes(), count));
    }

    private void setIntroTextCount(int count) {
        tvIntroCount.setText(getString(mController.getIntroTextCountFormatRes(), count));
    }

    @Override
    public void onBackPressed() {
        // A true result from the controller means it handled back, for example by showing the
        // dialog, so the default finish is skipped.
        if (!mController.onBackPressed())
            super.onBackPressed();
    }

    private InputFilter inputTitleFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // A deletion lowers the resulting length, so it never reaches the limit branch; only
            // insertions and replacements can be rejected.
            try {
                // This counts the current text, less the range being replaced, plus the whole
                // incoming text. An insertion that would exceed the maximum is rejected
                // entirely, not trimmed. With a maximum of 20 and 18 characters present, pasting 3
                // inserts nothing.
                if ((dest.toString()).length() - (dend - dstart) + (source.toString()).length() > mController.getMaxLengthOfTitle()) {
                    // The limit message comes from the intent-supplied format when present,
                    // otherwise from the default title string, and the maximum is formatted in
                    // either way.
                    if (inputFilterToast == null)
                        CreateUtils.trace(EditTitleAndIntroActivity.this,
                                String.format(getString(R.string.serials_add_title_limit), mController.getMaxLengthOfTitle()),
                                String.format(getString(R.string.serials_add_title_limit), mController.getMaxLengthOfTitle()));
                    else
                        CreateUtils.trace(EditTitleAndIntroActivity.this,
                                String.format(inputFilterToast, mController.getMaxLengthOfTitle()),
                                String.format(inputFilterToast, mController.getMaxLengthOfTitle()));
                    return "";
                } else if (source.length() < 1) {// 删除时移除整个被删区间
                    if ((dend - dstart) >= 1) {
                        return "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception rejects the edit by inserting nothing, so the existing text is
                // kept.
                return "";
            }
            // Returning source unchanged accepts the edit as typed.
            return source;
        }
    };

    private InputFilter inputIntroFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            try {
                // This applies the same length rule as the title filter, using the intro
                // maximum.
                if (((dest.toString()).length() - (dend - dstart) + (source.toString()).length()) > mController.getMaxLengthOfIntro()) {
                    // Uses the same intent-supplied format as the title filter when present,
                    // otherwise the default intro string.
                    if (inputFilterToast == null)
                        CreateUtils.trace(EditTitleAndIntroActivity.this,
                                String.format(getString(R.string.serials_add_intro_limit), mController.getMaxLengthOfIntro()),
                                String.format(getString(R.string.serials_add_intro_limit), mController.getMaxLengthOfIntro()));
                    else
                        CreateUtils.trace(EditTitleAndIntroActivity.this,
                                String.format(inputFilterToast, mController.getMaxLengthOfIntro()),
                                String.format(inputFilterToast, mController.getMaxLengthOfIntro()));
                    return "";
                } else if (source.length() < 1) {// 删除时移除整个被删区间
                    if ((dend - dstart) >= 1) {
                        return "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return source;
        }
    };

    /**
     * Its methods read view fields that initView assigns, so they are usable only once initView
     * has run.
     */
    private class ViewHandler implements IEditTitleAndIntroViewHandler {
        @Override
        public void setTitleText(String str) {
            etTitle.setText(str);
            // The cursor moves to the end only for non-empty text, and it uses the field's length
            // after filtering, not the length of str.
            if (!TPUtil.isStrEmpty(str))
                etTitle.setSelection(etTitle.length());
        }

        @Override
        public void setIntroText(String str) {
            // Same prefill rule as the title: setText runs the intro filter first, and the cursor
            // is placed after whatever text was kept.
            etIntro.setText(str);
            if (!TPUtil.isStrEmpty(str))
                etIntro.setSelection(etIntro.length());
        }

        @Override
        public void showConfirmDialog(int titleId, int contentId, int leftId, int yesId) {
            showBackDialog(titleId, contentId, leftId, yesId);
        }

        @Override
        public void showConfirmDialog(int contentId) {
            // All defaults except the content, which makes the left button finish and the right
            // button call onClickOK.
            showBackDialog(0, contentId, 0, 0);
        }

        @Override
        public void closeKeyBoard() {
            // 关闭键盘
            etIntro.clearFocus();
            //强制隐藏键盘
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the intro field's window token; the flags value is 0.
            imm.hideSoftInputFromWindow(etIntro.getWindowToken(),
                    0);
        }

        @Override
        public void delayed(long delayMillis, Runnable runnable) {
            // Posts through the intro field, which exists even when the intro layout is hidden, so
            // the runnable still runs.
            etIntro.postDelayed(runnable, delayMillis);
        }

        @Override
        public String getEditTitle() {
            // Returns an empty string, not null, when the title is hidden or cleared, so the
            // equals calls in checkStr have a non-null receiver.
            return etTitle.getText().toString();
        }

        @Override
        public String getEditIntro() {
            return etIntro.getText().toString();
        }

        @Override
        public BaseActivity getActivity() {
            return EditTitleAndIntroActivity.this;
        }

        @Override
        public LinearLayout getLayoutContent() {
            return layoutContent;
        }

        @Override
        public FrameLayout getEditorHeader() {
            return etIntroHeader;
        }

        @Override
        public FrameLayout getEditorTail() {
            return etIntroTail;
        }

        @Override
        public void showLoadingDialog() {
            // The loading-dialog methods forward to the activity's own implementations with their
            // arguments unchanged.
            EditTitleAndIntroActivity.this.showLoadingDialog();
        }

        @Override
        public void showLoadingDialog(String message, boolean cancelable) {
            EditTitleAndIntroActivity.this.showLoadingDialog(message, cancelable);
        }

        @Override
        public void showLoadingDialog(String message, boolean cancelable, boolean canceledOnTouchOutside) {
            EditTitleAndIntroActivity.this.showLoadingDialog(message, cancelable, canceledOnTouchOutside);
        }

        @Override
        public void dismissLoadingDialog() {
            EditTitleAndIntroActivity.this.dismissLoadingDialog();
        }
    }

}
