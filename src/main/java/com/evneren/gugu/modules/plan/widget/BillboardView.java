/*
 * Shows a notice board with a title and content in one of two looks. In edit mode the bar title is
 * left-aligned and an edit/post button is shown; in show mode the title is centered between two
 * drawables and the button is hidden. Both setMode overloads keep the text as a String array whose
 * entry 0 is the title and whose later entries are content lines, and the edit button passes that
 * array to the listener. editMode or showMode rearranges the bar, setContent fills the text, and
 * showEditorName shows or hides the editor line. Height is capped at 500dp.
 */
package com.evneren.gugu.modules.plan.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.plan.model.PlanBillBoard;
import com.evneren.lib.core.common.HtmlStringBuilder;

/**
 * 公告模块
 */

public class BillboardView extends RelativeLayout {
    /**
     * state records which setup was applied last: empty board, content with an editor line, or
     * content without a name.
     */
    private static final int STATE_EMPTY = 1;
    private static final int STATE_NORMAL = 2;
    private static final int STATE_NO_NAME  = 3;
    private TextView barTitle;
    private TextView btn;
    private View emptyView;
    private View mView;
    private TextView billBoardTitle;
    private TextView billBoardContent;
    private TextView tvEditName;
    private View contentView;
    private OnEditBtnClickListener onEditBtnClickListener;
    private int state = STATE_EMPTY;
    /**
     * Shared by setContent and the PlanBillBoard overload; each build is followed by clear so no
     * text carries over between calls.
     */
    private HtmlStringBuilder builder;
    /**
     * Text from the last setMode call, handed unchanged to the edit listener; it can be null after
     * the array overload.
     */
    private String[] billBoardStr;
    private View dividerView;

    public BillboardView(Context context) {
        this(context, null);
    }

    public BillboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnEditBtnClickListener(OnEditBtnClickListener onEditBtnClickListener) {
        this.onEditBtnClickListener = onEditBtnClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The board wraps its content up to 500dp high.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtil.dpToPx(500), MeasureSpec.AT_MOST));
    }

    public void init() {
        // With this view as root, the layout is attached and inflate returns this view itself, so
        // findView searches the inflated hierarchy.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_plan_billboard, this);
        barTitle = (TextView) findView(R.id.billboard_bar_title);
        btn = (TextView) findView(R.id.btn_billboard_edit);
        emptyView = findView(R.id.billboard_null);
        billBoardTitle = (TextView) findView(R.id.billboard_title);
        billBoardContent = (TextView) findView(R.id.billboard_content);
        tvEditName = (TextView) findView(R.id.edit_name);
        contentView = findView(R.id.layout);
        dividerView  = findView(R.id.divider);
        builder = new HtmlStringBuilder();
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditBtnClickListener != null) {
                    onEditBtnClickListener.onClick(billBoardStr);
                }
            }
        });
    }

    /**
     * A null or empty array shows the empty view; otherwise the text is filled. This overload
     * leaves the editor line as it was.
     */
    public void setMode(boolean isEditMode, String[] billBoardStr) {
        this.billBoardStr = billBoardStr;
        if (isEditMode) {
            editMode();
            if (billBoardStr == null || billBoardStr.length == 0) {
                state = STATE_EMPTY;
                emptyView.setVisibility(View.VISIBLE);
                btn.setText(R.string.planning_discussion_billboard_post);
            } else {
                emptyView.setVisibility(View.GONE);
                btn.setText(R.string.planning_discussion_billboard_edit);
                setContent(billBoardStr);
            }
        } else {
            showMode();
            if (billBoardStr == null || billBoardStr.length == 0) {
                state = STATE_EMPTY;
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                setContent(billBoardStr);
            }
        }
    }

    public void setMode(boolean isEditMode, PlanBillBoard planBillBoard) {
        // The array always has two entries, so the listener receives title and content even when
        // both are empty.
        billBoardStr = new String[2];
        billBoardStr[0] = planBillBoard.getTitle();
        billBoardStr[1] = planBillBoard.getContent();
        if (isEditMode) {
            editMode();
            // The board counts as empty only when both title and content are empty; a title alone
            // still shows as content.
            if (TextUtils.isEmpty(planBillBoard.getTitle()) &&  TextUtils.isEmpty(planBillBoard.getContent())) {
                state = STATE_EMPTY;
                emptyView.setVisibility(View.VISIBLE);
                btn.setText(R.string.planning_discussion_billboard_post);
                showEditorName(null);
            } else {
                state = STATE_NORMAL;
                emptyView.setVisibility(View.GONE);
                btn.setText(R.string.planning_discussion_billboard_edit);
                setContent(billBoardStr);
                // Editor line is the nickname, a space, then mtime; nickname X and mtime Y give "X
                // Y".
                builder.appendStr(planBillBoard.getNickname())
                        .appendSpace()
                        .appendStr(planBillBoard.getMtime());
                showEditorName(builder.build());
                builder.clear();
            }
        } else {
            showMode();
            showEditorName(null);
            if (TextUtils.isEmpty(planBillBoard.getTitle()) && TextUtils.isEmpty(planBillBoard.getContent())) {
                state = STATE_EMPTY;
                emptyView.setVisibility(View.VISIBLE);
            }else {
                state = STATE_NO_NAME;
                emptyView.setVisibility(View.GONE);
                setContent(billBoardStr);
            }
        }
        invalidate();
    }

    /**
     * Entry 0 becomes the title, and entries 1 to n-1 are joined by newlines into the content. For
     * example {"T","a","b"} sets title T and content a, newline, b. With a single entry the
     * content text is left as it was.
     */
    private void setContent(String[] billBoardStr) {
        int len = billBoardStr.length;
        if (len >= 1) {
            billBoardTitle.setText(billBoardStr[0]);
        }
        if (len >= 2) {
            for (int i = 1; i < len; i++) {
                builder.appendStr(billBoardStr[i]);
                if (i < len - 1) {
                    builder.appendNewLine();
                }
            }
            billBoardContent.setText(builder.build());
            builder.clear();
        }
    }

    private void showEditorName(CharSequence nameString) {
        // A null name hides the line and clears its text.
        tvEditName.setVisibility(nameString == null ? GONE : VISIBLE);
        tvEditName.setText(nameString == null ? "" : nameString);
    }

    private void editMode() {
        // The bar title's existing LayoutParams are changed in place and set again so the new rule
        // and margin take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(ScreenUtil.dpToPx(12), 0, 0, 0);
        barTitle.setLayoutParams(layoutParams);
        barTitle.setCompoundDrawables(null, null, null, null);
        btn.setVisibility(View.VISIBLE);
    }

    private void showMode() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) barTitle.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barTitle.setLayoutParams(layoutParams);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.bg_ffc834_corner_3_border_0);
        // setCompoundDrawables needs explicit bounds, here the drawable's minimum size; the same
        // drawable is placed on both sides of the title.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        barTitle.setCompoundDrawables(drawable, null, drawable, null);
        barTitle.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
        btn.setVisibility(View.GONE);
    }

    private View findView(int id) {
        return mView.findViewById(id);
    }

    /**
     * Receives the current text array: title first, then content lines.
     */
    public interface OnEditBtnClickListener {
        void onClick(String[] billBoardStr);
    }
}
