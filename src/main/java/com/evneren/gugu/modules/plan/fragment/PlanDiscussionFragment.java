/*
 * Shows a plan's discussion as a child list fragment driven by PlanDiscussionFragmentController,
 * below a comment bar whose text field cannot be typed into. A TextView laid over that bar takes
 * the taps and opens the plan comment screen for the plan id taken from the arguments.
 */
package com.evneren.gugu.modules.plan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.plan.controller.ImageTextCommentController;
import com.evneren.gugu.modules.plan.controller.PlanDiscussionFragmentController;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class PlanDiscussionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The plan id is stored under "planId". onClick reads it back, and the same arguments bundle
     * is passed to the child list.
     */
    public static PlanDiscussionFragment newInstance(String planId) {
        PlanDiscussionFragment discussionFragment = new PlanDiscussionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("planId", planId);
        discussionFragment.setArguments(bundle);
        return discussionFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_discussion, container, false);
        // The send button is hidden and the field is disabled and emptied, so it only serves as
        // the bar's background. The TextView added below fills the bar and receives the taps
        // instead.
        view.findViewById(R.id.btn_send).setVisibility(View.GONE);
        EditText editText = (EditText) view.findViewById(R.id.edit_comment);
        editText.setGravity(Gravity.CENTER);
        editText.setCompoundDrawables(null, null, null, null);
        editText.setHint("");
        editText.setEnabled(false);
        RelativeLayout rlCommentBar = (RelativeLayout) view.findViewById(R.id.comment_bar);
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The label is built from an icon, a space and grey text. The builder is cleared once its
        // result has been set on the view.
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder
                .appendDrawable(R.drawable.icon_huifu_nor_26)
                .appendSpace()
                .appendColorStr("#bdbdbd", getString(R.string.comic_bottom_bar_view_comment));
        textView.setText(stringBuilder.build());
        stringBuilder.clear();
        // Added after the bar's existing children, so it is drawn on top of the disabled field.
        rlCommentBar.addView(textView);
        textView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is created only on first creation; after a state restore the child fragment
        // manager brings back its own child, and replacing it would discard that one.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            // comment_mode 3 is written into this fragment's own arguments, which are then passed
            // to the child, so the child sees both planId and the mode.
            bundle.putInt("comment_mode", 3);
            RefreshAndLoadMoreFragment refreshAndLoadMoreFragment = RefreshAndLoadMoreFragment.newInstance(
                    PlanDiscussionFragmentController.class, bundle);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment, refreshAndLoadMoreFragment)
                    .commit();
        }
    }


    @Override
    public void onClick(View v) {
        CommentData data = new CommentData();
        // Each tap passes a new empty CommentData and mode 3, the same mode value given to the
        // child list.
        ImageTextCommentController.openPlanComment(getActivity(), getArguments().getString("planId"), data, 3);
    }
}
