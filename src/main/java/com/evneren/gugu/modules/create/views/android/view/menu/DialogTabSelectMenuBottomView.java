/*
 * Shows a horizontal row of selectable tabs whose text and top icon come from two parallel
 * resource arrays, with exactly one tab marked selected. setData rebuilds the list through the
 * inner adapter, always starting with the first tab selected, and can drop the third tab. Tapping
 * a different tab moves the selection flag, rebinds every row and reports the new position to the
 * ISelectTabView callback if one is set. The adapter's mLastPosition and the models' select flags
 * are shared state that must agree on which tab is selected.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.models.CreateComicResMenuBaseTypeModel;

import java.util.ArrayList;
import java.util.List;

public class DialogTabSelectMenuBottomView extends FrameLayout {
    /**
     * Tab positions as constants; ID_FONT_SIZE has the same value, 2, as the index that
     * setFontSizeList removes.
     */
    public static final int ID_FONT = 0;
    public static final int ID_FONT_COLOR = 1;
    public static final int ID_FONT_SIZE = 2;
    private RecyclerViewSelectMenuAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerViewSelectMenu;
    /**
     * Normal and selected text colours, resolved once from resources in initView.
     */
    public int mTextColor;
    public int mTextColorSelect;
    private ISelectTabView mCallBack;

    public DialogTabSelectMenuBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DialogTabSelectMenuBottomView(Context context) {
        super(context);
        initView();
    }

    public DialogTabSelectMenuBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view itself and wires a horizontal LinearLayoutManager, so
     * tabs scroll sideways; every constructor runs this, so the adapter exists before any setData
     * call.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_dialog_tab_select_menu_bottom, this);
        mRecyclerViewSelectMenu = (RecyclerView) findViewById(R.id.recyclerViewDialogSelectTab);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mAdapter = new RecyclerViewSelectMenuAdapter();
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewSelectMenu.setAdapter(mAdapter);
        mRecyclerViewSelectMenu.setLayoutManager(mLinearLayoutManager);
        mTextColor = getContext().getResources().getColor(R.color.color_666666);
        mTextColorSelect = getContext().getResources().getColor(R.color.color_fc6970);
    }

    public void setCallBack(ISelectTabView callBack) {
        mCallBack = callBack;
    }

    /**
     * Rebuilds all tabs from resources: true keeps every tab, false drops the third; in both cases
     * the selection resets to the first tab.
     */
    public void setData(boolean isFontSize) {
        mAdapter.setFontSizeList(isFontSize);
    }

    public class RecyclerViewSelectMenuAdapter extends RecyclerView.Adapter<RecyclerViewSelectMenuAdapter.ViewHolder> {
        private List<CreateComicResMenuBaseTypeModel> mDataList = new ArrayList<>();
        /**
         * Index of the currently selected row; onClick uses it to clear the old flag, so it must
         * point at the model whose select flag is true.
         */
        private int mLastPosition;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.recyclerview_dialog_tab_select_menu_bottom_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView mTextViewMenuItem;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextViewMenuItem = (TextView) itemView.findViewById(R.id.create_menu_item);
                itemView.setOnClickListener(this);
            }

            public void setData(int position) {
                // The bound position is stored as the tag so the single click listener can tell
                // which row was tapped; rebinding refreshes it after the list changes.
                itemView.setTag(position);
                CreateComicResMenuBaseTypeModel model = mDataList.get(position);
                mTextViewMenuItem.setText(model.getBtnText());
                // Selection is shown only through the TextView's selected state, taken from the
                // model on every bind.
                mTextViewMenuItem.setSelected(mDataList.get(position).isSelect());
                mTextViewMenuItem.setCompoundDrawablesWithIntrinsicBounds(null, model.getBtnImage(), null, null);
            }

            @Override
            public void onClick(View v) {
                // Example: with tab 0 selected, tapping tab 2 clears tab 0, sets tab 2, stores 2,
                // rebinds all rows and reports 2; tapping tab 2 again changes nothing and sends no
                // callback.
                int position = (int) v.getTag();
                if (mLastPosition != position) {
                    mDataList.get(mLastPosition).setSelect(false);
                    mDataList.get(position).setSelect(true);
                    mLastPosition = position;
                    notifyDataSetChanged();
                    if (mCallBack != null) {
                        mCallBack.onSelectTabViewClickPosition(position);
                    }
                }
            }
        }

        /**
         * Clears the list and creates one model per entry of the text array; the icon at the same
         * index comes from the image array, so that array needs at least as many entries as the
         * text array.
         */
        public void getHasFontSizeList() {
            mDataList.clear();
            String[] mArrayStr = getContext().getResources().getStringArray(R.array.dialog_select_tab_text);
            TypedArray mArrayImg = getContext().getResources().obtainTypedArray(R.array.dialog_select_tab_img);
            for (int i = 0; i < mArrayStr.length; i++) {
                CreateComicResMenuBaseTypeModel menuBottomModel = new CreateComicResMenuBaseTypeModel();
                menuBottomModel.setBtnText(mArrayStr[i]);
                menuBottomModel.setBtnImage(mArrayImg.getDrawable(i));
                // The id is the resource index, so it stays the same even when a later removal
                // shifts list positions.
                menuBottomModel.setId(i);
                // Only the first tab starts selected, matching the mLastPosition of 0 set by
                // setFontSizeList.
                if (i == 0) {
                    menuBottomModel.setSelect(true);
                }
                mDataList.add(menuBottomModel);
            }
            // The TypedArray is recycled once all drawables have been read, because it is a pooled
            // resource.
            mArrayImg.recycle();
            notifyDataSetChanged();
        }

        public void setFontSizeList(boolean isFontSize) {
            // Reset before the rebuild so the stored selection matches the freshly selected first
            // tab.
            mLastPosition = 0;
            getHasFontSizeList();
            if (!isFontSize) {
                // Needs at least three entries, or remove(2) throws. Example: with four tabs, the
                // last one then sits at position 2 while keeping id 3, and the callback reports
                // positions, not ids.
                mDataList.remove(2);
            }
        }
    }


    /**
     * Receives the list position of a newly selected tab; re-tapping the selected tab never calls
     * it.
     */
    public interface ISelectTabView {
        void onSelectTabViewClickPosition(int position);
    }

}
