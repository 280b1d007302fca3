/*
 * Edits a club description of at most 50 characters, prefilled from the ARG_DESC argument. A
 * non-empty result goes to the host activity, which must implement OnUpdateDescListener. The
 * fragment plugs its text field and counter into the base class input setup and shows a title bar
 * without a back icon.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;

public class ClubDescFragment extends ClubBaseFragment {

    private OnUpdateDescListener mListener;
    public interface OnUpdateDescListener {
        void onDescBack();
        void onUpdateDesc(String desc);
    }

    private View mButton;
    private EditText mEditText;
    private TextView mInputIndicator;

    public static String ARG_DESC = "arg_desc";

    public ClubDescFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener interface.
        mListener = (OnUpdateDescListener) context;
    }

    @Override
    View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.component_create_comic_desc, parent, false);
        mEditText = view.findViewById(R.id.editIntro);
        mInputIndicator = view.findViewById(R.id.intro_count);
        mButton = view.findViewById(R.id.textViewBtn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The super call installs the length filter and counter first, so the default text set
        // next passes through the 50-char filter. A default longer than that is rejected whole and
        // the field stays empty.
        super.onActivityCreated(savedInstanceState);
        if(getDefaultDesc() != null) {
            mEditText.setText(getDefaultDesc());
        }
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = mEditText.getText().toString();
                // Empty input only shows a toast and keeps the screen open; the listener is not
                // called.
                if (TextUtils.isEmpty(desc)) {
                    ToastUtil.makeToast(getString(R.string.toast_create_no_desc_content));
                    return;
                }
                mListener.onUpdateDesc(desc);
            }
        });
    }

    @Override
    protected EditText getInputEditText() {
        return mEditText;
    }

    @Override
    protected TextView getInputCountIndicator() {
        return mInputIndicator;
    }

    @Override
    void setupTitleBar(BackTitleBar titleBar) {
        titleBar.setTitle(R.string.title_create_club_desc);
        titleBar.showBackIcon(false);
    }

    private String getDefaultDesc() {
        return getArguments() != null ? getArguments().getString(ARG_DESC) : null;
    }

    @Override
    protected int getInoutMaxCount() {
        // Cap passed to the base class filter and used for the counter.
        return 50;
    }

    @Override
    protected int getInputCountIndicatorTextRes() {
        return R.string.new_create_club_desc_count;
    }

}
