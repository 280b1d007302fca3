/*
 * Shows downloadable fonts as round thumbnails, each reflecting its model's cached, downloading,
 * progress and last-used flags. Callers fill the list through getDataList and notify the adapter
 * themselves. A click stores the font's file URL in global settings and then resets flags across
 * the whole list. What happens next depends on the model: a cached font becomes the only last-used
 * one and is reported as selected, a downloading font is reported as cancelled, and any other font
 * is reported as a download to start. The click handler changes models but does not notify, so
 * rows redraw only when something else notifies the adapter.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.widget.CircleProgressView;
import com.evneren.gugu.modules.create.models.FontListDownLoadModel;

import java.util.ArrayList;
import java.util.List;

public class FontListDownLoadRecyclerViewAdapter extends RecyclerView.Adapter<FontListDownLoadRecyclerViewAdapter.ViewHolder> {
    /**
     * Owned here and shared with callers through getDataList, which returns the same list, not a
     * copy.
     */
    private List<FontListDownLoadModel> mDataList;
    private Context mContext;
    /**
     * Pixel size for the square thumbnail requested from the image service, for both width and
     * height.
     */
    private int mWidth = ScreenUtil.dpToPx(43);
    private int mBorderWidth = ScreenUtil.dpToPx(1);

    private IFontListDownLoadRecyclerView mCallBack;

    private int mLastClickPosition = -1;

    public interface IFontListDownLoadRecyclerView {

        /**
         * Called for a font that is already cached; by then it is the only model marked last used.
         */
        void onFontSelect(FontListDownLoadModel model);

        /**
         * Called for a font that is neither cached nor downloading.
         */
        void onFontDownLoadStart(FontListDownLoadModel model);

        /**
         * Called when a font that is currently downloading is clicked again.
         */
        void onFontDownLoadCancel(FontListDownLoadModel model);
    }

    public void setCallBack(IFontListDownLoadRecyclerView callBack) {
        this.mCallBack = callBack;
    }

    public FontListDownLoadRecyclerViewAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_font_list_download_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    public List<FontListDownLoadModel> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView mSimpleDraweeViewIcon;
        private CircleProgressView mCircleProgressView;
        private ImageView imageViewStop;
        private TextView mTextViewBorder;
        private View mTextViewBg;

        public ViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
            imageViewStop = (ImageView) itemView.findViewById(R.id.imageViewStop);
            mCircleProgressView = (CircleProgressView) itemView.findViewById(R.id.circleProgressView);
            mTextViewBorder = (TextView) itemView.findViewById(R.id.textViewBorder);

            mTextViewBg = itemView.findViewById(R.id.bg);
            itemView.setOnClickListener(this);
        }

        /**
         * The row position is stored as the view's tag so the click handler can find the model
         * again.
         */
        public void setData(int position) {
            FontListDownLoadModel data = mDataList.get(position);
            itemView.setTag(position);
            setBorder(data);
            setDownLoadState(data);
            // Cached fonts use the second thumbnail URL and others use the first, so the icon
            // shows whether the font is available.
            if (data.isHasCache()) {
                mSimpleDraweeViewIcon.setImageURI(Uri.parse(QiniuApi.getImagePressUrl(TPUtil.cloudSpliceUrl(data.getTitle_thumb2()), mWidth, mWidth)));
            } else {
                mSimpleDraweeViewIcon.setImageURI(Uri.parse(QiniuApi.getImagePressUrl(TPUtil.cloudSpliceUrl(data.getTitle_thumb1()), mWidth, mWidth)));
            }
        }

        public void setBorder(FontListDownLoadModel data) {
            // The highlighted border marks both the last used font and the one being downloaded;
            // all others get the grey border.
            if (data.isLastUser() || data.isDownLoading()) {
                mTextViewBorder.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_00000000_circle_border_fc6070_1dp));
            } else {
                mTextViewBorder.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_00000000_circle_border_dbdbdb_1dp));
            }
        }

        private void setDownLoadState(FontListDownLoadModel data) {
            // The stop icon tracks only the downloading flag, while the ring and dim background
            // also need progress other than 100; at progress 100 only the stop icon remains.
            imageViewStop.setVisibility(data.isDownLoading() ? View.VISIBLE : View.GONE);

            if (data.isDownLoading() && data.getProgress() != 100) {
                mTextViewBg.setVisibility(View.VISIBLE);
                mCircleProgressView.setVisibility(View.VISIBLE);
                mCircleProgressView.setProgressNotInUiThread(data.getProgress());
            } else {
                mCircleProgressView.setVisibility(View.GONE);
                mTextViewBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            FontListDownLoadModel data = mDataList.get(position);

            // Clicks within the TPUtil.isFastClick500 window, or with no callback set, do nothing
            // at all, so not even the URL below is stored.
            if (mCallBack != null && !TPUtil.isFastClick500()) {
                // Stored before the branch, so the URL is recorded for select, cancel and start
                // alike.
                SettingsManagement.global().put("key_dialog_fon_url", data.getTtf_url());
                if (data.isHasCache()) {
                    // Clears every model's download state and last-used mark, so after this only
                    // the clicked font is marked last used.
                    for (int i = 0; i < mDataList.size(); i++) {
                        mDataList.get(i).setDownLoading(false);
                        mDataList.get(i).setProgress(0);
                        mDataList.get(i).setLastUser(false);
                    }
                    data.setLastUser(true);
                    mCallBack.onFontSelect(data);
                } else {
                    if (data.isDownLoading()) {
                        // Cancelling resets downloading and progress on all models, not only the
                        // clicked one.
                        for (int i = 0; i < mDataList.size(); i++) {
                            mDataList.get(i).setDownLoading(false);
                            mDataList.get(i).setProgress(0);
                        }
                        mCallBack.onFontDownLoadCancel(data);
                    } else {
                        // Only the downloading flags are cleared here, so existing progress values
                        // and last-used marks are kept; the clicked model's own flag is not set by
                        // this adapter.
                        for (int i = 0; i < mDataList.size(); i++) {
                            mDataList.get(i).setDownLoading(false);
                        }
                        mCallBack.onFontDownLoadStart(data);
                    }
                }
            }
        }
    }
}
