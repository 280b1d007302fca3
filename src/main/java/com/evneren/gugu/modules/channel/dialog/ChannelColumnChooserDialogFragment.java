/*
 * A bottom-anchored dialog fragment that lists channel columns and lets the user pick one. Chained
 * setters store the type, production type, title, action text and column list in the fragment's
 * arguments. refresh reads these values back and rebuilds the list; it runs on every onResume and
 * after a setter once the fragment is added. Tapping a row toggles its selection and records it in
 * currentColumn, which the rows share. The action button posts a ChannelInviteReviewWorksEvent
 * carrying step 1 and the chosen column, then closes. The add button opens
 * ChannelCreateColumnDialog with a type mapped from the production type.
 */
package com.evneren.gugu.modules.channel.dialog;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.event.ChannelInviteReviewWorksEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelColumnChooserDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvAddNewColumn;
    private RecyclerView rvContent;
    private TextView tvAction;
    private EmptyRecyclerAdapter adapter;
    /**
     * Holds the column last tapped or found selected. It may be non-null while unselected, because
     * a second tap on the same row clears its flag.
     */
    private ChannelColumnShow currentColumn;

    private ArrayList<ChannelColumnShow> dataList = new ArrayList<>();

    /**
     * The setters write into getArguments(), and that bundle is set only here, so instances should
     * come from this factory.
     */
    public static ChannelColumnChooserDialogFragment newDialog(){
        Bundle args = new Bundle();
        ChannelColumnChooserDialogFragment fragment = new ChannelColumnChooserDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_channel_column_chooser, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvAddNewColumn = (TextView) view.findViewById(R.id.tv_add_new_column);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        tvAction = (TextView) view.findViewById(R.id.tv_action);

        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.addItemDecoration(new ColorDividerItemDecoration(
                LinearLayoutManager.VERTICAL,
                ScreenUtil.dpToPx(0.5f),
                R.color.color_f2f2f2));
        tvAddNewColumn.setOnClickListener(this);
        tvAction.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.color_transparent_15);
        window.setWindowAnimations(R.style.bottom_win_anim_style);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window sits at the bottom of the screen, spans its full width and is 337dp tall.
        params.height = ScreenUtil.dpToPx(337);
        window.setAttributes(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from the arguments each time the fragment resumes. Selection survives
        // because it is stored on the ChannelColumnShow objects themselves.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add_new_column:
                showCreateColumnDialog();
                break;
            case R.id.tv_action:
                // Nothing is posted unless a column is currently selected. Otherwise a notice is
                // traced and the dialog stays open.
                if(currentColumn == null || !currentColumn.isSelect()){
                    CreateUtils.trace(this,
                            "no choose column",
                            GuGuContextUtil.getApplication().getString(R.string.channel_no_choose_column));
                    return;
                }
                // Set by setType. getInt returns 0 when it was never set.
                int type = getArguments().getInt("extra_type");
                ChannelInviteReviewWorksEvent event = new ChannelInviteReviewWorksEvent(type);
                event.step = 1;
                event.channelColumn = currentColumn;
                EventBus.getDefault().post(event);
                dismiss();
                break;
            default:
                break;
        }
    }

    private void showCreateColumnDialog() {
        // Maps production type 1 to 1, 2 to 3 and 3 to 2. Any other value, including the unset 0,
        // opens nothing.
        int type = getArguments().getInt("extra_production_type");
        switch (type){
            case 1:
                ChannelCreateColumnDialog.setView(getContext(),1);
                break;
            case 2:
                ChannelCreateColumnDialog.setView(getContext(),3);
                break;
            case 3:
                ChannelCreateColumnDialog.setView(getContext(),2);
                break;
            default:
                break;
        }
    }

    public ChannelColumnChooserDialogFragment setChannelColumnType(int type){
        getArguments().putInt("extra_production_type", type);
        return this;
    }

    public ChannelColumnChooserDialogFragment setType(int type){
        getArguments().putInt("extra_type", type);
        return this;
    }

    public ChannelColumnChooserDialogFragment setTitle(@StringRes int titleId){
        getArguments().putInt("extra_title", titleId);
        // Before the fragment is added, the stored values are applied by the refresh that runs in
        // onResume.
        if(isAdded()) {
            refresh();
        }
        return this;
    }
    public ChannelColumnChooserDialogFragment setAction(@StringRes int actionId){
        getArguments().putInt("extra_action", actionId);
        if(isAdded()) {
            refresh();
        }
        return this;
    }

    public ChannelColumnChooserDialogFragment setColumnList(List<ChannelColumnShow> dataList){
        // Copies the entries into the fragment's own list; a null argument leaves the list empty.
        // The list is stored in the arguments so that refresh can read it back.
        this.dataList.clear();
        if(dataList != null) {
            this.dataList.addAll(dataList);
        }
        getArguments().putSerializable("extra_data", this.dataList);
        if(isAdded()) {
            refresh();
        }
        return this;
    }

    private void refresh() {
        // -1 marks an unset title or action, and in that case the layout's own text stays.
        int titleId = getArguments().getInt("extra_title", -1);
        int actionId = getArguments().getInt("extra_action", -1);
        if(titleId != -1){
            tvTitle.setText(titleId);
        }
        if(actionId != -1){
            tvAction.setText(actionId);
        }
        // The adapter and its ChannelColumnShow row register are created only once and reused on
        // later refreshes.
        if(adapter == null){
            adapter = new EmptyRecyclerAdapter();
            adapter.setEmptyBackgroundColor(R.color.white);
            adapter.addRegister(new AbsSingleRecyclerRegister<ChannelColumnShow>(R.layout.item_channel_column) {

                @Override
                public Class<? extends ChannelColumnShow> getDataClass() {
                    return ChannelColumnShow.class;
                }

                @Override
                public BaseRecyclerHolder<ChannelColumnShow> onCreateHolder(View view, int viewType) {
                    return new ColumnHolder(view, viewType);
                }
            });
        }
        // Clearing the data first keeps repeated refreshes from duplicating rows. currentColumn is
        // rebuilt from the items' own flags below.
        adapter.clearData();
        currentColumn = null;
        rvContent.setAdapter(adapter);
        dataList = (ArrayList<ChannelColumnShow>) getArguments().getSerializable("extra_data");
        if(dataList != null) {
            adapter.addDataList(dataList);
        }
        if(dataList != null && dataList.size() > 0) {
            adapter.cancelEmpty();
            // The first item flagged as selected becomes currentColumn, and any later flagged
            // items are ignored.
            for (ChannelColumnShow data : this.dataList) {
                if (data.isSelect()) {
                    currentColumn = data;
                    break;
                }
            }
        }else {
            // A missing or empty list shows the adapter's empty state instead of rows.
            adapter.setEmpty(2, 0, 0);
        }
    }

    /**
     * An inner class, so each row can read and update the fragment's currentColumn and adapter.
     */
    private class ColumnHolder extends BaseRecyclerHolder<ChannelColumnShow> implements View.OnClickListener{

        private TextView tvName;
        private TextView tvCount;
        private ImageView ivStatus;

        public ColumnHolder(View itemView, int viewType) {
            super(itemView, viewType);
            tvName = (TextView) getView(R.id.tv_name);
            tvCount = (TextView) getView(R.id.tv_count);
            ivStatus = (ImageView) getView(R.id.iv_status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelColumnShow data) {
            super.setData(data);
            if(data != null){
                tvName.setText(data.getName());
                tvCount.setText(GuGuContextUtil.getApplication().getString(R.string.channel_format_column_works_count,
                        data.getContent_num()));
                ivStatus.setSelected(data.isSelect());
            }
        }

        @Override
        public void onClick(View v) {
            if(getData() != null){
                // Keeps at most one row selected. With A selected, tapping B clears A and selects
                // B; tapping B again only clears B.
                if(currentColumn != null && currentColumn != getData()){
                    currentColumn.setSelect(false);
                }
                currentColumn = getData();
                currentColumn.setSelect(!currentColumn.isSelect());
                // Redraws every row, so both the previously selected row and the tapped row show
                // their new state.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
