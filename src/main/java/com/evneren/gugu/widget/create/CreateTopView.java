/*
 * Draws the three top buttons of the comic editor and reports which one was tapped. The active
 * bottom tab, set through setmBottomIndex, selects a row in three parallel tables: selected icons,
 * unselected icons and titles. setView(int) applies that row to the button children and marks the
 * one at topIndex as selected. A click updates the buttons first and then calls
 * CreateTopViewCallBack with the bottom tab and the button index, 0 to 2.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;

public class CreateTopView extends LinearLayout implements View.OnClickListener {
    /**
     * Button indices; they also serve as child positions in the content layout and as column
     * indices in the menu tables.
     */
    public static final int CREATE_TOP_BTN1 = 0;
    public static final int CREATE_TOP_BTN2 = 1;
    public static final int CREATE_TOP_BTN3 = 2;


    private View mView;
    private CreateBottomItemView mBtn1;
    private CreateBottomItemView mBtn2;
    private CreateBottomItemView mBtn3;
    private Context mContext;

    private int[] mTopMenuOn;
    private int[] mTopMenuOff;
    private int[] mTopMenuTitle;

    /**
     * Rows are indexed by bottom tab, and only rows 0, 3 and 4 have entries, so setView expects
     * one of those tabs. A -1 marks a slot with no third button.
     */
    private final int[][] mMenuOff = {
            {R.drawable.create_top_bg_bg_a, R.drawable.create_top_bg_camera_a, R.drawable.create_top_bg_color_a},
            {},
            {},
            {R.drawable.create_top_prospect_prospect_a, R.drawable.create_top_prospect_rain_a, -1},//前景
            {R.drawable.create_top_dialogue_textbox_a, R.drawable.create_top_dialogue_freedom_a, -1}//对白
    };

    private final int[][] mMenuOn = {

            {R.drawable.create_top_bg_bg_a, R.drawable.create_top_bg_camera_a, R.drawable.create_top_bg_color_a},//背景
            {},
            {},
            {R.drawable.create_top_prospect_prospect_a, R.drawable.create_top_prospect_rain_a, -1},//前景
            {R.drawable.create_top_dialogue_textbox_a, R.drawable.create_top_dialogue_freedom_a, -1}//对白
    };

    private final int[][] mMenuTitle = {

            {R.string.create_background, R.string.create_top_bg_camera, R.string.create_top_bg_color},
            {},
            {},
            {R.string.create_prospect, R.string.create_top_prospect_rain, -1},//前景
            {R.string.create_top_dialogue_textbox, R.string.create_top_dialogue_freedom, -1}//对白
    };

    private CreateTopViewCallBack mCallBack;
    /**
     * Stays 0 until setmBottomIndex is called, so the first row applies by default.
     */
    private int mBottomIndex;

    public void setmCallBack(CreateTopViewCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setmBottomIndex(int mBottomIndex) {
        this.mBottomIndex = mBottomIndex;
    }

    public interface CreateTopViewCallBack {
        /**
         * item点击
         *
         * @param bottomIndex
         * @param topIndex
         */
        void onCreateTopViewItemClick(int bottomIndex, int topIndex);
    }

    public CreateTopView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CreateTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CreateTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        CreateUtils.trace(this, "init()");
        View.inflate(mContext, R.layout.view_create_top_legacy, this);
        initView();
        setView();
    }

    private void setView() {
        CreateUtils.trace(this, "setView()");
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
    }

    public void setViewVisibility(int topIndex) {
        setView(topIndex);

        // Tabs 3 and 4 have only two buttons, matching their -1 table entries, so the third button
        // is hidden; every other tab shows it.
        if (mBottomIndex == 3 || mBottomIndex == 4) {
            mBtn3.setVisibility(GONE);
        } else {
            mBtn3.setVisibility(VISIBLE);
        }
    }

    private void initView() {
        mView = findViewById(R.id.content);
        mBtn1 = (CreateBottomItemView) findViewById(R.id.create_top_btn1);
        mBtn2 = (CreateBottomItemView) findViewById(R.id.create_top_btn2);
        mBtn3 = (CreateBottomItemView) findViewById(R.id.create_top_btn3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_top_btn1:
                clickItemView(CREATE_TOP_BTN1);
                break;
            case R.id.create_top_btn2:
                clickItemView(CREATE_TOP_BTN2);
                break;
            case R.id.create_top_btn3:
                clickItemView(CREATE_TOP_BTN3);
                break;
        }
    }

    private void clickItemView(int topIndex) {
        setView(topIndex);
        if (mCallBack != null) {
            mCallBack.onCreateTopViewItemClick(mBottomIndex, topIndex);
        }
    }

    /**
     * Column i of the selected row is applied to child i of the content layout, so the layout must
     * not hold more children than the row has columns.
     */
    private void setView(int topIndex) {
        mTopMenuOn = mMenuOn[mBottomIndex];
        mTopMenuOff = mMenuOff[mBottomIndex];
        mTopMenuTitle = mMenuTitle[mBottomIndex];

        for (int i = 0; i < ((LinearLayout) mView).getChildCount(); i++) {
            CreateBottomItemView createBottomItemView = (CreateBottomItemView) ((LinearLayout) mView).getChildAt(i);

            // A -1 title leaves the child's current title unchanged.
            if (mTopMenuTitle[i] != -1)
                createBottomItemView.setmTitle(mContext.getResources().getString(mTopMenuTitle[i]));

            // For example, with bottom tab 3 and topIndex 1: child 0 gets the prospect title and
            // its unselected icon; child 1 gets the rain title, its selected icon and the selected
            // state; child 2 is skipped for both because of its -1 entries, and setViewVisibility
            // hides it.
            if (i == topIndex) {
                if (mTopMenuOn[i] != -1) {
                    createBottomItemView.setmDrawable(mTopMenuOn[i]);
                    createBottomItemView.isSelected(true);
                }
            } else if (i != topIndex) {
                if (mTopMenuOff[i] != -1) {
                    createBottomItemView.setmDrawable(mTopMenuOff[i]);
                    createBottomItemView.isSelected(false);
                }
            }
        }
    }
}
