/*
 * Lets the user edit a short introduction of up to 20 characters and hands it back to the caller.
 * open starts this screen for a result with the current text. The input filter caps length while a
 * text watcher keeps the counter current. The finish action trims the text, checks it through the
 * common repository's chackContent and, when accepted, returns it under the same extra key. The
 * caller must route its activity result through handleOnResult, which recognises the request code
 * and passes a non-empty text to the callback.
 */
package com.evneren.gugu.modules.spdiy.card.edit.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class EditIntroduceActivity extends BaseActivity {

    private static final int MAX_LENGTH_OF_INTRO = 20;

    /**
     * One key carries the text both into this screen and back out in the result.
     */
    private static final String EXTRA_INTRO = "extra_intro";
    /**
     * handleOnResult matches only this code, so it must differ from the nickname screen's 46811
     * and from any other request the caller makes.
     */
    private static final int REQUEST_CODE = 46812;

    private TitleBar titleBarView;
    private EditText etIntro;
    private TextView tvIntroCount;

    public static void open(@NonNull ContextProxy context, @Nullable String intro) {
        Intent intent = new Intent(context.getContext(), EditIntroduceActivity.class);
        // With no intro, the extra is left out and initData shows an empty field.
        if (intro != null) {
            intent.putExtra(EXTRA_INTRO, intro);
        }
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull OnResultCallback<String> callback) {
        // Returns true whenever the code matches, marking the result as consumed even if no text
        // comes back. Leaving with back sets no result, so data is null and the callback is not
        // called.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (data != null) {
            String intro = data.getStringExtra(EXTRA_INTRO);
            if (!TextUtils.isEmpty(intro)) {
                callback.onResult(intro);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spdiy_card_edit_introduce);
        initView();
        initData();
    }

    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        etIntro = findViewById(R.id.editIntro);
        tvIntroCount = findViewById(R.id.intro_count);
        TextAction action = new TextAction("action_text", this);
        action.setText(R.string.gugu_caga_tab_finish);
        action.setTextSize(DisplayUtils.sp2px(14));
        action.setTextColor(Color.BLACK);
        action.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
        titleBarView.addRightAction(action);

        // Starts at 0; the watcher below corrects it when initData sets the preset text.
        setIntroTextCount(0);
        etIntro.setHint(R.string.spdiy_card_edit_userinfo_input_introduce_hint);
        // The filter is installed before initData, so it also applies to the preset text. setText
        // runs filters with an empty destination, so a preset intro over 20 characters is dropped
        // whole and the limit toast shows.
        etIntro.setFilters(new InputFilter[]{inputIntroFilter});
        etIntro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are reported as handled. IME actions that arrive without a key
                // event return false and get the default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setIntroTextCount(s.length());
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String intro = intent.getStringExtra(EXTRA_INTRO);
        etIntro.setText(intro == null ? "" : intro);
        // Puts the cursor after the preset text.
        etIntro.setSelection(etIntro.length());
    }

    private void onClickOk() {
        // Trimmed first, so whitespace-only input counts as empty and is rejected without a
        // network call.
        final String intro = etIntro.getText().toString().trim();
        if (intro.isEmpty()) {
            ToastUtils.show(R.string.gugu_error401);
        } else {
            // The server check decides. Results are observed on the main thread because both
            // outcomes touch the views or finish the activity.
            RepositoryProvider.providerCommon().chackContent(intro)
                    .compose(this.<Boolean>bindLoadingAndLife(null, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean valid) throws Exception {
                            if (valid) {
                                // The trimmed text, not the raw field, is returned.
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_INTRO, intro);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.show(R.string.eia_illegal_intro);
                                // Clearing the field also resets the counter to 0 through the
                                // watcher.
                                etIntro.setText("");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On error the screen stays open with the text intact, so the user can
                            // tap finish again.
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    private void setIntroTextCount(int count) {
        // The eia_intro_count string is formatted with the current length alone.
        tvIntroCount.setText(getString(R.string.eia_intro_count, count));
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        KeyboardUtils.hide(etIntro);
        super.onBackPressed();
    }

    /**
     * Keeps the field at MAX_LENGTH_OF_INTRO UTF-16 chars. Lengths come from String.length, so a
     * character outside the Basic Multilingual Plane, such as many emoji, counts as 2.
     */
    private InputFilter inputIntroFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            try {
                // Adds the current text, less the replaced range, to the whole incoming text. With
                // 18 characters present, a 3-character paste gives 21, so the paste is dropped, not
                // shortened.
                if (dest.toString().length() - (dend - dstart) + source.toString().length() > MAX_LENGTH_OF_INTRO) {
                    // The toast text is the serials_add_intro_limit format with the limit of 20
                    // filled in.
                    ToastUtils.show(String.format(getString(R.string.serials_add_intro_limit), MAX_LENGTH_OF_INTRO));
                    return "";
                }
                // For a deletion, the replacement is empty, so the whole removed range goes.
                if (source.length() < 1 && (dend - dstart) >= 1) {
                    return "";
                }
            } catch (Exception e) {
                // Any exception while filtering rejects the incoming text rather than letting it
                // through unchecked.
                LogUtils.e(e);
                return "";
            }
            // Returning the source unchanged accepts the edit as typed.
            return source;
        }
    };
}
