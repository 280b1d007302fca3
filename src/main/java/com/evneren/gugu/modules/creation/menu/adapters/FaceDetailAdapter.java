/*
 * Shows face resource packages as fixed-size cells, each with a thumbnail and a name, and marks
 * one cell as selected. A tap stores the tapped item's index in the data list, redraws every row
 * so that only that row is selected, and then notifies the listener. setSelectPosition stores a
 * preset selection without refreshing the rows.
 */
package com.evneren.gugu.modules.creation.menu.adapters;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class FaceDetailAdapter extends QuickRecyclerAdapter<ResourcePackageInfo> implements View.OnClickListener {

    private static final int IMAGE_WIDTH = DisplayUtils.getWidthPixels() / 6;
    /**
     * The cell is 6dp taller than it is wide. For example, on a 1080px screen at density 3 the
     * cell is 180 by 198 px.
     */
    private static final int IMAGE_HEIGHT = DisplayUtils.getWidthPixels() / 6 + DisplayUtils.dp2px(6);

    private OnItemClickListener<ResourcePackageInfo> listener;

    /**
     * -1 is used as "nothing selected" because it matches no bound position.
     */
    private int selectPosition = -1;

    public FaceDetailAdapter(@NonNull OnItemClickListener<ResourcePackageInfo> listener) {
        super(AppUtils.getApplication());
        this.listener = listener;
    }

    @Override
    protected void convert(int i, ViewHolderHelper viewHolderHelper, ResourcePackageInfo faceInfo, int i1) {
        viewHolderHelper.setImageURI(R.id.sdv_image, QiniuUtil.fixQiniuPublicUrl(faceInfo.thumbnail,IMAGE_WIDTH,IMAGE_WIDTH));
        viewHolderHelper.setText(R.id.tv_name, faceInfo.name);
        // Overwrites the root view's layout size on each bind, so every cell gets the computed
        // dimensions whatever the layout file declares.
        viewHolderHelper.getContentView().getLayoutParams().width = IMAGE_WIDTH;
        viewHolderHelper.getContentView().getLayoutParams().height = IMAGE_HEIGHT;
        viewHolderHelper.setTag(R.id.root_view,faceInfo);

        // Selection is decided by matching the stored index against the position being bound.
        viewHolderHelper.setSelected(R.id.root_view,selectPosition == i1);
    }

    @Override
    protected void onItemClick(ResourcePackageInfo item, int position) {
        if(listener == null){
            return;
        }
        if(item != null) {
            // indexOf uses equals, so when duplicates are present the first equal element's index
            // is chosen.
            selectPosition = getData().indexOf(item);
            // A full refresh is needed so that the previously selected row is rebound and loses
            // its selected state.
            notifyDataSetChanged();
            listener.onItemClick(item,position);
        }
    }

    /**
     * The new value only shows once the rows are rebound.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    protected int getLayoutResId(int i) {
        return R.layout.item_creation_menu_face_detail;
    }
}
