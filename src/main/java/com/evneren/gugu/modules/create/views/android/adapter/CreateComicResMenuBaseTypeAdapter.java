/*
 * Builds the bottom menu of the comic creation screen from two parallel resource arrays, one of
 * labels and one of icons, and gives each model an id equal to its original array index. The list
 * stays empty until setHasMirror is called, and one mode drops the entry at index 3. Clicks on ids
 * 1 and 3 go straight to the callback. Any other id toggles its selection, with at most one
 * selected at a time, tracked through currentModel. The callback is told of the select or the
 * cancel, and the whole list is then redrawn.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.models.CreateComicResMenuBaseTypeModel;

import java.util.ArrayList;

/**
 * 漫画创作界面底部点击事件
 */
public class CreateComicResMenuBaseTypeAdapter extends RecyclerView.Adapter<CreateComicResMenuBaseTypeAdapter.ViewHolder> {

    /**
     * Rebuilt from resources on every setHasMirror call, and empty until the first one.
     */
    private ArrayList<CreateComicResMenuBaseTypeModel> mDataList = new ArrayList<>();

    /**
     * Without a callback, clicks change nothing, not even selection.
     */
    private ICreateComicResMenuBaseTypeAdapter mCallBack;

    /**
     * Last model whose selection was toggled; used to deselect it when another item is chosen.
     */
    private CreateComicResMenuBaseTypeModel currentModel;

    public interface ICreateComicResMenuBaseTypeAdapter {

        /**
         * Fired when an item becomes selected, and on every click of ids 1 and 3.
         */
        void onClickCloudResMenuBaseTypeItem(int itemID);

        /**
         * Fired when a click turns a selected item off.
         */
        void onClickCloudResMenuBaseTypeItemCancel(int itemID);
    }

    public void setCallBack(ICreateComicResMenuBaseTypeAdapter callBack) {
        this.mCallBack = callBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextViewMenuItem;
        private CreateComicResMenuBaseTypeModel model;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewMenuItem = (TextView) itemView.findViewById(R.id.create_menu_item);
            mTextViewMenuItem.setOnClickListener(this);
        }

        /**
         * Keeps the model so the click handler can read and flip its state; the selected flag
         * drives the TextView's selected drawable and text state.
         */
        public void setData(CreateComicResMenuBaseTypeModel model) {
            this.model = model;
            mTextViewMenuItem.setText(model.getBtnText());
            mTextViewMenuItem.setCompoundDrawablesWithIntrinsicBounds(null, model.getBtnImage(), null, null);
            mTextViewMenuItem.setSelected(model.isSelect());
        }

        @Override
        public void onClick(View view) {
            if (mCallBack != null) {
                // These ids only report the click; their selection is never toggled and
                // currentModel is not moved.
                if (model.getId() == 1 || model.getId() == 3) {
                    mCallBack.onClickCloudResMenuBaseTypeItem(model.getId());
                    return;
                }
                // Deselects the previous item first so only one stays selected; clicking the same
                // item again skips this and just toggles it.
                if (currentModel != null && currentModel != model && currentModel.isSelect()) {
                    currentModel.setSelect(false);
                }
                // Toggle: a second click on the selected item turns it off and sends the cancel
                // callback instead.
                model.setSelect(!model.isSelect());
                if (model.isSelect()) {
                    mCallBack.onClickCloudResMenuBaseTypeItem(model.getId());
                } else {
                    mCallBack.onClickCloudResMenuBaseTypeItemCancel(model.getId());
                }
                currentModel = model;
                // Full redraw because both the old and the new item may have changed.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_create_comic_res_menu_base_type_item, parent, false);
        return new ViewHolder(view);
    }

    public void setHasMirror(boolean hasMirror) {
        if (hasMirror) {
            initHasMirrorList();
        } else {
            initNotHasMirrorList();
        }
    }

    private void initHasMirrorList() {
        mDataList.clear();
        // The two arrays are read by the same index i, so the icon array must have at least as
        // many entries as the label array.
        String[] mArrayStr = ContextUtil.getApplication().getResources().getStringArray(R.array.create_comic_menu_text);
        TypedArray mArrayImg = ContextUtil.getApplication().getResources().obtainTypedArray(R.array.create_comic_menu_img);
        for (int i = 0; i < mArrayStr.length; i++) {
            CreateComicResMenuBaseTypeModel menuBottomModel = new CreateComicResMenuBaseTypeModel();
            menuBottomModel.setBtnText(mArrayStr[i]);
            menuBottomModel.setBtnImage(mArrayImg.getDrawable(i));
            // The id is the original index, so it survives removals: after index 3 is dropped,
            // list position 3 holds the model with id 4.
            menuBottomModel.setId(i);
            mDataList.add(menuBottomModel);
        }
        // Releases the TypedArray once every drawable has been taken out of it.
        mArrayImg.recycle();
        notifyDataSetChanged();
    }

    private void initNotHasMirrorList() {
        // Builds the full list first, so repeated calls always remove the same single entry; the
        // arrays need at least four labels or remove(3) throws.
        initHasMirrorList();
        //移除镜子
        mDataList.remove(3);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Clears the selection from outside without sending the cancel callback, and redraws only if
     * something was actually selected.
     */
    public void clearCurrentSelectBtn() {
        if (currentModel != null && currentModel.isSelect()) {
            currentModel.setSelect(false);
            notifyDataSetChanged();
        }
    }
}
