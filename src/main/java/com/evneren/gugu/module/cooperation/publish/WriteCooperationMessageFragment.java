/*
 * Collects the short text of a cooperation request and hands it to the hosting publish activity.
 * The integer passed to newInstance is kept in the fragment arguments and picks the wording of the
 * prompt and the input hint. The button checks the text's length first. Only text of 5 to 100
 * characters is passed on through nextToPublish.
 */
package com.evneren.gugu.module.cooperation.publish;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ToastUtil;

public class WriteCooperationMessageFragment extends BaseFragment {
    private static final String ARG_TYPE = "arg_type";

    /**
     * The type goes into the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment. getCooperationType reads it back.
     */
    public static Fragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        Fragment fragment = new WriteCooperationMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_write_cooperation_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tipTextView = view.findViewById(R.id.tip_text_view);
        EditText editText = view.findViewById(R.id.edit);
        // The prompt and the hint get the same sentence. Type 2 selects the comic wording, and any
        // other value, including the default 1, selects the dialogue-drama wording.
        tipTextView.setText(String.format("写下你期望和怎样的%s作者合作吧！",
                getCooperationType() == 2 ? "漫画" : "对话剧"));
        editText.setHint(String.format("写下你期望和怎样的%s作者合作吧！",
                getCooperationType() == 2 ? "漫画" : "对话剧"));
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a PublishCooperationActivity, because accepted text is
                // passed to it through a cast of getActivity().
                String str = editText.getText().toString();
                // Empty text and text under 5 characters are rejected. For example, "abcd" has
                // length 4, so it gets the "at least 5" toast and nothing is sent.
                if (TextUtils.isEmpty(str) || str.length() < 5) {
                    ToastUtil.makeToast("至少 5 个字哦！");
                    return;
                }
                // Lengths 5 to 100 inclusive pass. A length of 101 gets the "too many" toast.
                if (str.length() > 100) {
                    ToastUtil.makeToast("字数太多啦！");
                    return;
                }
                ((PublishCooperationActivity) getActivity()).nextToPublish(str);
            }
        });
    }

    /**
     * Falls back to 1 when there are no arguments, or when the key is absent from them.
     */
    private int getCooperationType() {
        if (getArguments() != null)
            return getArguments().getInt(ARG_TYPE, 1);
        return 1;
    }
}
