/*
 * Gives the club-creation screens a shared layout: a back title bar above a frame into which each
 * subclass inflates its own content, filled in through two abstract hooks. After the activity is
 * created it can wire a length-capped text field to a live character counter, using four
 * overridable getters that default to null or zero. A subclass that returns no field or no counter
 * skips the input setup entirely. Subclasses can react to every length change through
 * onEditLengthChange.
 */
package com.evneren.gugu.modules.club.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;

public abstract class ClubBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_titlebar, container, false);

        BackTitleBar titleBar = view.findViewById(R.id.title_bar);
        setupTitleBar(titleBar);

        FrameLayout frameLayout = view.findViewById(R.id.content_container);
        // The frame is passed as parent so the content's layout params resolve against it, but the
        // view is added here explicitly because it was inflated without attaching.
        frameLayout.addView(createContentView(inflater, frameLayout));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView so subclasses have already stored their views from
        // createContentView before the getters are read.
        configInput(getInputEditText(), getInputCountIndicator(), getInputCountIndicatorTextRes(), getInoutMaxCount());
    }

    void configInput(EditText editText, final TextView inputCountIndicator, @StringRes final int indicatorTextRes, final int maxCount) {
        if(editText == null || inputCountIndicator == null) {
            return;
        }
        // The counter starts at zero, and the string resource must take one number argument, as it
        // does on every change below.
        inputCountIndicator.setText(getString(indicatorTextRes, 0));
        editText.setFilters(new InputFilter[]{ new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                try{
                    // Rejects the whole insertion when the resulting length would exceed maxCount,
                    // not just the overflow. For example, with maxCount 10, an 8-char dest and a
                    // 3-char paste at the cursor, 8 - 0 + 3 = 11 > 10, so nothing is inserted.
                    if ((dest.toString().length() - (dend - dstart) + source.toString().length() > maxCount)){
                        return "";
                    }
                    /*
					 * 删除的时候直接截取
					 */
                    if (source.length() < 1 && (dend - dstart >= 1)) {
                        return "";
                    }
                    return source;

                }catch(Exception e){
                    // Any exception drops the edit instead of letting it reach the input system.
                    e.printStackTrace();
                    return "";
                }
            }
        }});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reports the new length to the subclass before refreshing the counter text.
                onEditLengthChange(s.length());
                inputCountIndicator.setText(getString(indicatorTextRes, s.length()));
            }
        });
    }

    abstract void setupTitleBar(BackTitleBar titleBar);
    abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent);

    protected EditText getInputEditText() {
        return null;
    }

    protected int getInputCountIndicatorTextRes() {
        return 0;
    }

    protected TextView getInputCountIndicator() {
        return null;
    }

    protected int getInoutMaxCount() {
        return 0;
    }

    protected void onEditLengthChange(int length) {

    }

}
