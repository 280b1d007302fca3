/*
 * A search bar that inflates view_search_tab, takes its back icon, input background, hint and
 * underline from attributes, and reports to an OnSearchListener. Typing strips newlines and tabs
 * and shows the clear icon while text is present. The keyboard search action, Enter and the search
 * text all run one editor-action handler. That handler trims the query and can fall back to the
 * hint. It shows a toast when nothing is left, and otherwise notifies the listener. The back icon
 * prefers its own listener, then finishing an Activity host, then the search listener.
 */
package com.evneren.gugu.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchTabView extends ConstraintLayout implements View.OnClickListener {

    private EditText etSearch;
    private TextView tvSearch;
    private ImageView ivClear;
    private ImageView ivBack;

    private View vUnderLine;
    private OnSearchListener listener;

    /**
     * When true, a blank search may use the current hint as its keywords.
     */
    private boolean enableHintKeywords = false;

    private OnBackClickListener mOnBackClickListener;

    public SearchTabView(Context context) {
        this(context, null);
    }

    public SearchTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_search_tab, this);
        etSearch = this.findViewById(R.id.et_search);
        tvSearch = this.findViewById(R.id.tv_search);
        ivClear = this.findViewById(R.id.iv_clear);
        ivBack = this.findViewById(R.id.iv_back);
        vUnderLine = this.findViewById(R.id.v_line);
        // Without attributes the back icon keeps the layout's image, and the underline keeps its
        // layout visibility.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchTabView, defStyleAttr, 0);
            try {
                int backRes = a.getResourceId(0, R.drawable.icon_search_back);
                ivBack.setImageResource(backRes);

                // 0 means no background attribute was given, so the layout's input background
                // stays.
                int bgRes = a.getResourceId(2, 0);
                if (bgRes != 0) {
                    etSearch.setBackgroundResource(bgRes);
                }
                String hint = a.getString(1);
                if (!TextUtils.isEmpty(hint)) {
                    etSearch.setHint(hint);
                }
                // The underline is shown unless the attribute turns it off.
                boolean showUnderLine = a.getBoolean(3, true);
                vUnderLine.setVisibility(showUnderLine ? VISIBLE : GONE);
            } finally {
                a.recycle();
            }
        }
        // White is applied only when no background was set by the layout attributes or a style.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        ivClear.setVisibility(GONE);
        ivClear.setOnClickListener(this);
        tvSearch.setText(R.string.gugu_search);
        tvSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering in onTextChanged calls setText again, which re-enters this watcher.
                // The second pass finds nothing to strip and stops. Example: pasting "a\nb" leaves
                // "ab".
                String oriStr = etSearch.getText().toString();
                String str = SearchTabView.this.stringFilter(oriStr);
                if (!oriStr.equals(str)) {
                    etSearch.setText(str);
                }
                // The cursor is moved to the end after every change, including edits made in the
                // middle of the text.
                etSearch.setSelection(etSearch.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (etSearch.getText().length() > 0) {
                    ivClear.setVisibility(VISIBLE);
                } else {
                    ivClear.setVisibility(GONE);
                }
            }
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // actionId 0 is IME_NULL, which arrives for the Enter key. It is handled like the
            // search action. Only the key-down event searches; the matching key-up is consumed.
            if (actionId == 0 && event != null && event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == 0) {
                String result = etSearch.getText().toString().trim();
                // The hint is searched only when the feature is on, the trimmed input is empty,
                // and the hint differs from the search_hint_key string. Example: a hint of
                // "coffee" with blank input searches "coffee".
                if (enableHintKeywords && TextUtils.isEmpty(result) && etSearch.getHint() != null) {
                    String hintStr = etSearch.getHint().toString();
                    if (!TextUtils.isEmpty(hintStr) && !TextUtils.equals(hintStr, ResourcesUtils.getString(R.string.search_hint_key))) {
                        result = hintStr;
                    }
                }
                if (TextUtils.isEmpty(result)) {
                    // An empty query is consumed with a toast and never reaches the listener.
                    ToastUtils.show("请输入搜索关键字");
                    return true;
                }
                if (listener != null) {
                    listener.onSearchListener(result);
                }
                TPUtil.toggleKeyboard(etSearch, false);
                return true;
            }
            // Other actions return false, so the framework handles them.
            return false;
        });
    }

    public void setEnableHintKeywords(boolean enableHintKeywords) {
        this.enableHintKeywords = enableHintKeywords;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Emptying the text makes the watcher hide the clear icon before the listener
                // hears onClearKeywords.
                etSearch.setText("");
                if (listener != null) {
                    listener.onClearKeywords();

                }
                break;
            case R.id.tv_search:
                // Runs the editor-action handler above with IME_ACTION_SEARCH and no key event, so
                // a click searches exactly as the keyboard button does.
                etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case R.id.iv_back:
                if (mOnBackClickListener != null) {
                    mOnBackClickListener.onClick();
                } else {
                    // Without a back listener, an Activity context is finished; only a
                    // non-Activity context falls back to the search listener.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    } else if (listener != null) {
                        listener.onBackPressed();
                    }
                }
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the window also reports onBackPressed to the search listener, on top of
        // any back-icon path.
        if (listener != null) {
            listener.onBackPressed();
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.mOnBackClickListener = onBackClickListener;
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public void setHint(@StringRes int hint) {
        // A resource id of 0 is ignored; the String overload below accepts any value.
        if (hint != 0) {
            etSearch.setHint(hint);
        }
    }

    public void clearInput() {
        etSearch.setText("");
    }

    public void setHint(String hint) {
        etSearch.setHint(hint);
    }

    public void showKeyboard() {
        // Focuses the input before asking KeyboardUtils to show the keyboard for it.
        etSearch.setFocusable(true);
        etSearch.requestFocus();
        KeyboardUtils.show(etSearch);
    }

    public void setText(String text) {
        etSearch.setText(text);
    }

    /**
     * Compiles the pattern on each call and removes every newline and tab. Example: "a\tb\n"
     * becomes "ab".
     */
    private String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public EditText getEtSearch() {
        return etSearch;
    }

    public TextView getTvSearch() {
        return tvSearch;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    /**
     * onSearchListener receives trimmed input or the hint, and never an empty string.
     */
    public interface OnSearchListener {
        void onSearchListener(String keywords);

        void onClearKeywords();

        void onBackPressed();
    }

    public interface OnBackClickListener {

        void onClick();
    }
}
