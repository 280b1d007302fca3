/*
 * Shows storyboard templates as square thumbnails fetched from the image service at a fixed pixel
 * size. Callers fill the list through getDataList and notify the adapter. Each row stores its bean
 * as the view tag at bind time, and a click hands that bean to the callback. Rapid repeat clicks
 * are filtered out.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;

import java.util.ArrayList;
import java.util.List;

public class StoryboardRecyclerViewAdapter extends RecyclerView.Adapter<StoryboardRecyclerViewAdapter.ViewHolder> {
    /**
     * Same instance returned by getDataList, so callers change it in place.
     */
    private List<StoryboardBean> mDataList;
    private Context mContext;
    /**
     * Pixel size used for both the width and the height of the requested thumbnail.
     */
    private int mWidth = ScreenUtil.dpToPx(60);

    private IStoryboardRecyclerViewAdapter mCallBack;

    public interface IStoryboardRecyclerViewAdapter {

        /**
         * Receives the bean that was bound to the clicked row.
         */
        void onClickStoryboardItem(StoryboardBean bean);
    }

    public StoryboardRecyclerViewAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    public void setCallBack(IStoryboardRecyclerViewAdapter callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_storyboard_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataList.get(position));
    }

    public List<StoryboardBean> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView mSimpleDraweeViewIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
            itemView.setOnClickListener(this);
        }

        public void setData(StoryboardBean data) {
            // Storing the bean itself, rather than a position, means the click reports the item
            // bound to this view even if positions change.
            itemView.setTag(data);
            String url = QiniuApi.getImagePressUrl2(TPUtil.cloudSpliceUrl(data.getTitle_thumb()), mWidth, mWidth, 70);
            mSimpleDraweeViewIcon.setImageURI(Uri.parse(url));
        }

        @Override
        public void onClick(View v) {
            StoryboardBean data = (StoryboardBean) v.getTag();
            // Clicks within the TPUtil.isFastClick500 window, or with no callback set, are
            // ignored.
            if (mCallBack != null && !TPUtil.isFastClick500()) {
                mCallBack.onClickStoryboardItem(data);
            }
        }
    }
}
