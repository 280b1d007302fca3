/*
 * Shows a dialog for creating or editing a channel column: a three-cell grid of column types, a
 * title field capped at ten characters with a live counter, and a public toggle. The setView
 * factories set the check type before show, and onCreate then builds the grid items from it. While
 * started, the dialog listens on EventBus for "click_column_type" taps that move the selection.
 * The next button posts a "click_create_column" ChannelCreateEvent with name, visibility and type,
 * then dismisses.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnTypeVal;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateColumnItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 创建栏目弹窗
 */
public class ChannelCreateColumnDialog extends BaseDialog {
    /**
     * Normal icons by grid position, in TYPE_NAME order. They are used for the checked cell, or
     * for all cells when any may be chosen.
     */
    private int[] TYPE_IMG = {
            R.drawable.icon_comic_nor,
            R.drawable.icon_newd_nor,
            R.drawable.icon_drama_nor};

    /**
     * Disabled icons for the same positions, given to the unchecked cells in edit mode.
     */
    private int[] TYPE_IMG_DIS = {
            R.drawable.icon_comic_dis,
            R.drawable.icon_newd_dis,
            R.drawable.icon_drama_dis};

    private String[] TYPE_NAME;

    private static final int TYPE_COUNT = 3; // 显示的栏目 数量
    private RecyclerView mRecyclerView;
    /**
     * Create mode stores the tapped item's id (1, 3 or 2) here. Edit mode stores grid position
     * plus one, which onClickCreate maps to an id. Zero means unset and becomes 1 once the items
     * are built.
     */
    private int mCheckType; // 当前选中属性, 编辑状态下使用
    private ArrayList<Object> mList;
    /**
     * True only via the one-argument setView; it tells onClickCreate whether mCheckType is already
     * an id.
     */
    private boolean canSelect;

    private EditText mEtTitle; // 标题
    private TextView mTvTitleNum; // 标题字数显示
    private int mMaxLengthOfIntro; // 标题最多字数
    /**
     * onClickCreate sends is_public 0 when this is true and 1 when false.
     */
    private boolean mIsOpen; // 设置开关是否选中
    public ChannelCreateColumnDialog(Context context) {
        super(context);
        String[] string = {context.getResources().getString(R.string.serials_comic),
                context.getResources().getString(R.string.comic_drama),
                context.getResources().getString(R.string.movie_tab_drama),
        };
        TYPE_NAME = string;

        setContentView(R.layout.dialog_channel_create_column);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置可选 type 完成确定
     */
    public static ChannelCreateColumnDialog setView(Context context) {
        ChannelCreateColumnDialog dialog = new ChannelCreateColumnDialog(context);
        // The grid does not exist before show, so this only stores 0, which makes onCreate check
        // the first cell and leave all three selectable.
        dialog.setCheckType(0);
        dialog.setCanSelect(true);
        dialog.show();
        return dialog;
    }

    /**
     * 编辑栏目展示弹窗, 显示当前选中的 type,
     */
    public static ChannelCreateColumnDialog setView(Context context, int checkType) {
        ChannelCreateColumnDialog dialog = new ChannelCreateColumnDialog(context);
        // canSelect stays false, so this is edit mode: checkType 2, for example, checks the middle
        // cell and greys the other two.
        dialog.setCheckType(checkType);
        dialog.show();
        return dialog;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setCheckType(int type) {
        this.mCheckType = type;
        // Before onCreate only the field changes; afterwards the existing items are rewritten and
        // the grid redrawn.
        if (mRecyclerView != null && mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ChannelCreateColumnTypeVal val = (ChannelCreateColumnTypeVal) mList.get(i);
                val.id = i;
                val.name = TYPE_NAME[i];
                val.is_check = mCheckType != 0 ? mCheckType - 1 == i : i == 0;
                val.img_drawable = mCheckType != 0 ? mCheckType == i + 1 ? TYPE_IMG[i] : TYPE_IMG_DIS[i] : TYPE_IMG[i];
                val.can_check = mCheckType == 0;
                mCheckType = mCheckType == 0 ? 1 : mCheckType;
            }
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mCheckType = mCheckType == 0 ? 1 : mCheckType;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so type taps reach onResult only while the
        // dialog is showing.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        mMaxLengthOfIntro = 10;
        mIsOpen = false;

        // The title_desc view appears only when a non-zero type was given.
        findViewById(R.id.title_desc).setVisibility(mCheckType == 0 ? View.GONE : View.VISIBLE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setAdapter(new ChannelCreateColumnAdapter());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Spare width after 287dp of cells, split into three; for example, 219 px spare gives
            // 73.
            private int size = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(287)) / 3;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first column gets the gap on its right, the middle column half on each side
                // (36 and 36 for 73, rounded down), and the last column the gap on its left.
                int position = parent.getChildAdapterPosition(view) % 3;
                if (position == 0) {
                    outRect.set(0, 0, size, 0);
                } else if (position == 1) {
                    outRect.set(size / 2, 0, size / 2, 0);
                } else {
                    outRect.set(size, 0, 0, 0);
                }
            }
        });
        for (int i = 0; i < TYPE_COUNT; i++) {
            ChannelCreateColumnTypeVal val = new ChannelCreateColumnTypeVal();
            // Ids run 1, 3, 2 across the grid, the same mapping onClickCreate applies to edit-mode
            // positions, so both modes send the id of the cell shown. The default branch is not
            // reached while TYPE_COUNT is 3.
            switch (i) {
                case 0:
                    val.id = 1;
                    break;
                case 1:
                    val.id = 3;
                    break;
                case 2:
                    val.id = 2;
                    break;
                default:
                    val.id = i + 1;
                    break;
            }
            val.name = TYPE_NAME[i];
            // Zero checks position 0 and keeps every cell normal and tappable. A value N checks
            // position N-1 and greys the rest; for example, 3 checks the last cell.
            val.is_check = mCheckType != 0 ? mCheckType - 1 == i : i == 0;
            val.img_drawable = mCheckType != 0 ? mCheckType == i + 1 ? TYPE_IMG[i] : TYPE_IMG_DIS[i] : TYPE_IMG[i];
            val.can_check = mCheckType == 0;
            mList.add(val);
        }
        // Normalised so that a create-mode dialog that is never tapped still sends type 1, the id
        // of the pre-checked first cell.
        mCheckType = mCheckType == 0 ? 1 : mCheckType;
        mRecyclerView.getAdapter().notifyDataSetChanged();

        mEtTitle = (EditText) findViewById(R.id.et_desc);
        mEtTitle.setFilters(new InputFilter[]{new InputFilter() {
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // The resulting length is the current text minus the replaced span plus the
                    // insertion. Over the limit the whole insertion is refused, not cut: with 8
                    // characters typed, pasting 3 gives 11, so nothing is added and a limit
                    // message shows. Any exception also refuses the insertion.
                    if (dest.toString().length() - (dend - dstart) + source.toString().length() > mMaxLengthOfIntro) {
                        CreateUtils.trace(this,
                                String.format(getContext().getString(R.string.dialog_channel_create_column_title_intro_limit), mMaxLengthOfIntro),
                                String.format(getContext().getString(R.string.dialog_channel_create_column_title_intro_limit), mMaxLengthOfIntro));
                        return "";
                    }

                    if (source.length() < 1 && dend - dstart >= 1) {
                        return source;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                return source;
            }
        }});
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                setIntroTextCount(s.length());
            }
        });
        mTvTitleNum = (TextView) findViewById(R.id.tv_desc_num);
        // Starts the counter at 0; the watcher above first fires only after this view has been
        // found.
        setIntroTextCount(0);

        final ImageView mBtnCheckBox = (ImageView) findViewById(R.id.btn_setting_open);
        findViewById(R.id.open_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mIsOpen = !mIsOpen;
                mBtnCheckBox.setImageResource(mIsOpen ? R.drawable.xuanzhong_little : R.drawable.weixuanzhong_little);
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onClickCreate();
            }
        });
    }

    private void onClickCreate() {
        // An empty title shows a prompt and keeps the dialog open without posting.
        if(TPUtil.isStrEmpty(mEtTitle.getText().toString())){
            CreateUtils.trace(this, "请输入栏目名称", "请输入栏目名称");
            return;
        }
        ChannelCreateColumnVal val = new ChannelCreateColumnVal();
        val.name = mEtTitle.getText().toString();
        val.is_public = mIsOpen ? 0 : 1;
        // Edit mode maps position plus one to that cell's id: 2 becomes type 3 and 3 becomes type
        // 2. In create mode mCheckType is already an id.
        if (!canSelect) {
            switch (mCheckType) {
                case 1:
                    val.type = 1;
                    break;
                case 2:
                    val.type = 3;
                    break;
                case 3:
                    val.type = 2;
                    break;
            }
        } else {
            val.type = mCheckType;
        }

        ChannelCreateEvent event = new ChannelCreateEvent();
        event.type = "click_create_column";
        event.data = val;
        // This dialog's onResult also receives the event while still registered, but it handles
        // only click_column_type.
        EventBus.getDefault().post(event);
        dismiss();
    }

    // 更新标题字数显示
    private void setIntroTextCount(int length) {
        mTvTitleNum.setText(String.format(getContext().getString(R.string.activity_edit_intro_club_title_count), length));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // The tapped item's id becomes mCheckType. Every other item is unchecked and the matching
        // one takes the event's is_check, so with distinct ids at most one cell stays checked.
        if (event.type.equals("click_column_type")) {
            ChannelCreateColumnTypeVal val = (ChannelCreateColumnTypeVal) event.data;
            mCheckType = val.id;
            for (int i = 0; i < mList.size(); i++) {
                ChannelCreateColumnTypeVal type = (ChannelCreateColumnTypeVal) mList.get(i);
                if (type.id != val.id) {
                    type.is_check = false;
                } else {
                    type.is_check = val.is_check;
                }
            }
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private class ChannelCreateColumnAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelCreateColumnHolder(new ChannelCreateColumnItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChannelCreateColumnHolder h = (ChannelCreateColumnHolder) holder;
            h.bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        /**
         * Cells are ChannelCreateColumnItem views made in code, so the holder casts itemView back
         * and hands it the untyped list entry.
         */
        private class ChannelCreateColumnHolder extends RecyclerView.ViewHolder {
            private ChannelCreateColumnItem mItem;

            ChannelCreateColumnHolder(View itemView) {
                super(itemView);
                mItem = (ChannelCreateColumnItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }
}
