/*
 * Shows a bottom-anchored dialog where the user types a short comment, or taps a tag chip to fill
 * it in, and then submits it. The title, button text, tags and type live in the arguments bundle.
 * The chainable setters write there and call refresh when the fragment is already added, and
 * onResume calls refresh on each return while keeping the typed text. Results leave as
 * ChannelInviteReviewWorksEvent posts on EventBus: step 0 when the user goes back, step 2 with the
 * trimmed comment on submit.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.modules.channel.event.ChannelInviteReviewWorksEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelWorksConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    //顶部返回按钮
    private ImageView ivBack;

    //标题
    private TextView tvTitle;

    //字数
    private TextView tvTextCount;

    //输入框
    private EditText etContent;

    //标签
    private FlowLayout flTag;

    //提交
    private TextView tvAction;

    /**
     * An empty bundle is attached here so the setters can write into getArguments; they must be
     * called on an instance built this way.
     */
    public static ChannelWorksConfirmDialogFragment newDialog() {
        Bundle bundle = new Bundle();
        ChannelWorksConfirmDialogFragment fragment = new ChannelWorksConfirmDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_channel_works_confirm, container, false);
        ivBack = ((ImageView) view.findViewById(R.id.iv_back));
        tvTitle = ((TextView) view.findViewById(R.id.tv_title));
        tvTextCount = ((TextView) view.findViewById(R.id.tv_text_count));
        etContent = ((EditText) view.findViewById(R.id.et_content));
        flTag = ((FlowLayout) view.findViewById(R.id.fl_tag));
        tvAction = ((TextView) view.findViewById(R.id.tv_action));
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The maximum of 30 is only displayed; this listener rewrites the counter after
                // every change.
                tvTextCount.setText(getString(R.string.text_count_with_max, s.length(), 30));
            }
        });
        ivBack.setOnClickListener(this);
        tvTextCount.setText(getString(R.string.text_count_with_max, 0, 30));
        tvAction.setOnClickListener(this);
        // The back key posts the same step-0 event as the back icon, but only while that icon is
        // visible. It returns false either way, so the key is not consumed and the dialog's own
        // back handling still runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && ivBack.getVisibility() == View.VISIBLE) {
                    ChannelInviteReviewWorksEvent event1 = new ChannelInviteReviewWorksEvent(getArguments().getInt("extra_type"));
                    event1.step = 0;
                    EventBus.getDefault().post(event1);
                    dismiss();
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh clears the input, so the text typed so far is saved first and put back with the
        // cursor at its end.
        String typed = etContent.getText().toString();
        refresh();
        etContent.setText(typed);
        etContent.setSelection(etContent.length());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Re-applied on each start: the window sits at the bottom, full width and 378dp tall, with
        // the bottom animation style.
        window.setBackgroundDrawableResource(R.color.color_transparent_15);
        window.setWindowAnimations(R.style.bottom_win_anim_style);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ScreenUtil.dpToPx(378f);
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                ChannelInviteReviewWorksEvent event1 = new ChannelInviteReviewWorksEvent(getArguments().getInt("extra_type"));
                event1.step = 0;
                EventBus.getDefault().post(event1);
                dismiss();
            }
            break;
            case R.id.tv_action:
                // Whitespace-only input counts as empty and only shows a message. A real comment
                // is posted as step 2 with the stored type, and unlike the back path this dialog
                // stays open.
                String text = etContent.getText().toString().trim();
                if(TextUtils.isEmpty(text)) {
                    CreateUtils.trace(this, "no input report", getString(R.string.channel_no_input_report));
                    return;
                }
                ChannelInviteReviewWorksEvent event = new ChannelInviteReviewWorksEvent(getArguments().getInt("extra_type"));
                event.step = 2;
                event.comment = text;
                EventBus.getDefault().post(event);
                break;
            // Every chip built in refresh shares the tv_tag id, so this one case serves them all.
            // The chip text replaces the whole input and the cursor moves to its end.
            case R.id.tv_tag: {
                String str = ((TextView) v).getText().toString();
                etContent.setText(str);
                etContent.setSelection(etContent.length());
                break;
            }

        }
    }

    public ChannelWorksConfirmDialogFragment setType(int type) {
        // A type of 2 hides the back icon on the next refresh, which also switches off the
        // back-key event.
        getArguments().putInt("extra_type", type);
        return this;
    }

    /**
     * refresh renders the title as HTML; an empty or missing title leaves the current text.
     */
    public ChannelWorksConfirmDialogFragment setTitle(String title) {
        getArguments().putString("extra_title", title);
        if(isAdded()) {
            refresh();
        }
        return this;
    }

    /**
     * refresh treats -1 as an unset action, so the button keeps its layout text until a resource
     * id is given.
     */
    public ChannelWorksConfirmDialogFragment setAction(@StringRes int resId) {
        getArguments().putInt("extra_action", resId);
        if(isAdded()) {
            refresh();
        }
        return this;
    }

    public ChannelWorksConfirmDialogFragment setTags(List<String> data) {
        // A null list is ignored and keeps earlier tags. Otherwise the list is copied into an
        // ArrayList so it can go into the bundle as Serializable.
        if(data != null) {
            ArrayList<String> list = new ArrayList<>();
            list.addAll(data);
            getArguments().putSerializable("extra_data", list);
            if(isAdded()) {
                refresh();
            }
        }
        return this;
    }

    /**
     * This also runs on every onResume and after each setter while the fragment is added. Each run
     * clears the input and rebuilds all tag views; onResume then puts the typed text back.
     */
    private void refresh() {
        String title = getArguments().getString("extra_title");
        if(!TextUtils.isEmpty(title)) {
            tvTitle.setText(Html.fromHtml(title));
        }
        int action = getArguments().getInt("extra_action", -1);
        if(action != -1) {
            tvAction.setText(action);
        }
        // A missing type reads as 0, so the back icon is shown unless the type is exactly 2.
        if(getArguments().getInt("extra_type") == 2) {
            ivBack.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }

        etContent.setText("");
        @SuppressWarnings("unchecked") ArrayList<String> list = (ArrayList<String>) getArguments().getSerializable("extra_data");
        // Old chips are removed before the stored tags are added again, so repeated refreshes do
        // not duplicate them.
        flTag.removeAllViews();
        if(list != null) {
            for (String str : list) {
                TextView textView = new TextView(getActivity());
                textView.setBackgroundResource(R.drawable.shape_round_rect_fafafa);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_999999));
                textView.setPadding(ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(9f), ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(9f));
                textView.setGravity(Gravity.CENTER);
                textView.setText(str);
                textView.setId(R.id.tv_tag);
                textView.setOnClickListener(this);
                flTag.addView(textView);
            }
        }
    }
}
