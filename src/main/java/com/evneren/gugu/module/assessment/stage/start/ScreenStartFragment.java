/*
 * Intro page for the screen stage (type 1), built like the comment intro but with its own layout
 * and title: newInstance packs the question count and per-question value into arguments, and
 * onViewCreated turns them into a rich tip line. Its start button asks the hosting
 * AssessmentStartActivity to launch the stage with type 1, which only works when that activity is
 * the host.
 */
package com.evneren.gugu.module.assessment.stage.start;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class ScreenStartFragment extends BaseFragment {

    private static final String ARG_COUNT = "arg_count";
    private static final String ARG_VALUE = "arg_value";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout names its title view R.id.title, unlike the comment page's R.id.titleView,
        // so the two layouts are not interchangeable.
        return inflater.inflate(R.layout.fragment_start_screen_assessment, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tipText);
        title.setText("跟我学习如何鉴别漫画吧！");
        HtmlStringBuilder builder = new HtmlStringBuilder();
        // With count 3 and value 8 the first line reads "我会问你 3 个问题，每题", the icon and 8 in orange;
        // the second line repeats the icon between "答对越多，" and "越高哦~".
        builder.appendStr("我会问你")
                .appendSpace()
                .appendInt(getCount())
                .appendSpace()
                .appendStr("个问题，每题")
                .appendSpace()
                .appendDrawable(R.drawable.icon_swz_28)
                .appendSpace()
                .appendColorStr("#ec9a0a", String.valueOf(getValue()))
                .appendNewLine()
                .appendStr("答对越多，")
                .appendDrawable(R.drawable.icon_swz_28)
                .appendSpace()
                .appendStr("越高哦~");
        tipText.setText(builder.build());
        view.findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after detach finds no activity and is ignored; the cast assumes
                // AssessmentStartActivity is the host.
                if (getActivity() != null){
                    ((AssessmentStartActivity) getActivity()).startActivity(1);
                }
            }
        });
    }

    /**
     * Returns 0 if arguments were never set, which the tip then shows as a zero count.
     */
    public int getCount(){
        return getArguments() != null ? getArguments().getInt(ARG_COUNT) : 0;
    }

    /**
     * Also 0 without arguments; the host passes 0 as well when the question list is empty.
     */
    public int getValue(){
        return getArguments() != null ? getArguments().getInt(ARG_VALUE) : 0;
    }

    /**
     * Arguments set here are restored with the fragment on recreation, so the tip text survives a
     * configuration change.
     */
    public static Fragment newInstance(int count, int value){
        Fragment fragment = new ScreenStartFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_COUNT, count);
        arg.putInt(ARG_VALUE, value);
        fragment.setArguments(arg);
        return fragment;
    }
}
