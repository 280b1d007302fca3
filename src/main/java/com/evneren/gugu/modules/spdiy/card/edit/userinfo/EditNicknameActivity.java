/*
 * Lets the user edit a nickname of up to 15 characters on the same layout as the introduction
 * screen, with its own title, hint, extra key and request code. open starts it for a result with
 * the current nickname. The input filter caps length and a text watcher drives the count-of-limit
 * label. The finish action trims the text, has chackContent check it and returns it when accepted.
 * The caller passes its activity result to handleOnResult, which claims request code 46811 and
 * passes a non-empty nickname to the callback.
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

import java.util.Locale;

public class EditNicknameActivity extends BaseActivity {

    /**
     * Used both by the input filter and as the limit shown in the counter.
     */
    private static final int MAX_LENGTH_OF_NICKNAME = 15;

    private static final String EXTRA_NICKNAME = "extra_nickname";
    /**
     * Distinct from the introduction screen's 46812, so each handleOnResult claims only its own
     * result.
     */
    private static final int REQUEST_CODE = 46811;

    private TitleBar titleBar;
    private EditText etIntro;
    private TextView tvIntroCount;

    public static void open(@NonNull ContextProxy context, @Nullable String intro) {
        Intent intent = new Intent(context.getContext(), EditNicknameActivity.class);
        // A null nickname leaves the extra out, so the field starts empty.
        if (intro != null) {
            intent.putExtra(EXTRA_NICKNAME, intro);
        }
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean handleOnResult(int requestCode, int resultCode, @Nullable Intent data, @NonNull OnResultCallback<String> callback) {
        // Any result with this code counts as handled, even a cancel. The callback runs only for a
        // non-empty nickname in the data.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (data != null) {
            String intro = data.getStringExtra(EXTRA_NICKNAME);
            if (!TextUtils.isEmpty(intro)) {
                callback.onResult(intro);
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the introduction layout; the title and hint set in initView make it a nickname
        // screen.
        setContentView(R.layout.activity_spdiy_card_edit_introduce);
        initView();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        etIntro = findViewById(R.id.editIntro);
        tvIntroCount = findViewById(R.id.intro_count);
        titleBar.setTitle(R.string.eia_edit_nickname);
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
        titleBar.addRightAction(action);

        // Shows 0 until initData's setText fires the watcher with the preset length.
        setIntroTextCount(0);
        etIntro.setHint("请输入昵称");
        // Installed before initData, so the preset nickname also passes through it. setText
        // filters against an empty destination, so a preset over 15 characters is dropped entirely
        // with a toast.
        etIntro.setFilters(new InputFilter[]{inputIntroFilter});
        etIntro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed; IME actions with no key event return false.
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
        String intro = intent.getStringExtra(EXTRA_NICKNAME);
        etIntro.setText(intro == null ? "" : intro);
        // Places the cursor after the preset nickname.
        etIntro.setSelection(etIntro.length());
    }

    private void onClickOk() {
        // Trimming makes whitespace-only input empty, so it is rejected locally with a toast.
        final String intro = etIntro.getText().toString().trim();
        if (intro.isEmpty()) {
            ToastUtils.show(R.string.gugu_error401);
        } else {
            // The server content check decides acceptance. observeOn moves the outcome to the main
            // thread, where the views and finish are touched.
            RepositoryProvider.providerCommon().chackContent(intro)
                    .compose(this.<Boolean>bindLoadingAndLife(null, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean valid) throws Exception {
                            if (valid) {
                                Intent intent = new Intent();
                                // The trimmed nickname is what the caller receives.
                                intent.putExtra(EXTRA_NICKNAME, intro);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtils.show(R.string.eia_illegal_nickname);
                                // Clearing the field also drops the counter to 0 via the watcher.
                                etIntro.setText("");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures are logged and shown; the screen stays open with the text
                            // kept.
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    private void setIntroTextCount(int count) {
        // Formats the current length together with the limit, for example 7 and 15.
        tvIntroCount.setText(getString(R.string.dialog_limit_edit_text_two_btn_formatter, count, MAX_LENGTH_OF_NICKNAME));
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        KeyboardUtils.hide(etIntro);
        super.onBackPressed();
    }

    /**
     * Counts UTF-16 chars via String.length, so a supplementary character, as many emoji are, uses
     * 2 of the 15.
     */
    private InputFilter inputIntroFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The current text, less the replaced range, plus the whole incoming text must not
                // exceed 15. With 14 characters present, a 2-character paste gives 16 and is
                // dropped completely.
                if (dest.toString().length() - (dend - dstart) + source.toString().length() > MAX_LENGTH_OF_NICKNAME) {
                    // The toast message is built with the default locale and the limit of 15.
                    ToastUtils.show(String.format(Locale.getDefault(), "昵称不能超过%d个字", MAX_LENGTH_OF_NICKNAME));
                    return "";
                }
                // On deletion, empty is returned, so the whole removed range goes.
                if (source.length() < 1 && (dend - dstart) >= 1) {
                    return "";
                }
            } catch (Exception e) {
                // An exception inside the filter rejects the incoming text.
                LogUtils.e(e);
                return "";
            }
            // Otherwise the incoming text is accepted unchanged.
            return source;
        }
    };
}
