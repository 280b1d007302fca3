/*
 * RecyclerView adapter that shows ResList entries as image tiles, as an "add" tile, or with a
 * caption strip, and reports taps through ICreateComicResDetailsAdapter. onBindViewHolder hands
 * each list item to ViewHolder.setData, which stores the item as the row view's tag. onClick reads
 * that tag back, so a tap reports whatever item was last bound to that row. The constructor keeps
 * the caller's list reference, so changes made through getmDataList need an adapter notify to
 * show. showTitle and setmCallBack take effect only for rows bound or tapped after the call.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

public class CreateComicResDetailsAdapter extends RecyclerView.Adapter<CreateComicResDetailsAdapter.ViewHolder> {

    /**
     * A row whose res_id equals this value (-1) shows the add text view instead of an image. The
     * field is static, so it is shared by every adapter instance.
     */
    public static int TYPE_ADD_CHARACTER = -1;
    private ICreateComicResDetailsAdapter mCallBack;
    private ArrayList<ResList> mDataList;
    private Context mContext;
    /**
     * Read in setData on every bind. Changing it through showTitle affects only rows bound
     * afterwards.
     */
    private boolean hasTitle;
    /**
     * Tile edge in pixels (60dp, converted once in the constructor). It is used as both the width
     * and height of non-"app" thumbnail requests.
     */
    private int widthItem;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView simpleDraweeViewRes;
        private TextView mTextViewAdd;
        private TextView mTextViewTilte;

        public ViewHolder(View itemView) {
            super(itemView);
            simpleDraweeViewRes = (SimpleDraweeView) itemView.findViewById(R.id.emojicon_icon);
            mTextViewAdd = (TextView) itemView.findViewById(R.id.textViewPic);
            mTextViewTilte = (TextView) itemView.findViewById(R.id.textViewTitle);
            itemView.setOnClickListener(this);
        }

        public void setData(ResList resList) {
            // The tag lets onClick recover the item from the clicked view without looking up its
            // position.
            itemView.setTag(resList);
            if (hasTitle) {
                mTextViewTilte.setVisibility(View.VISIBLE);
                mTextViewTilte.setText(resList.getTitle());

                // res_id 0 gets the grey caption background. Any other id, including the add
                // sentinel -1, gets the other colour.
                if (resList.getRes_id() == 0) {
                    mTextViewTilte.setBackgroundResource(R.color.color_bdbdbd_90);
                }else{
                    mTextViewTilte.setBackgroundResource(R.color.color_B2FC6970);
                }
            } else {
                mTextViewTilte.setVisibility(View.GONE);
            }

            // The add tile hides the image view and loads no thumbnail.
            if (resList.getRes_id() == TYPE_ADD_CHARACTER) {
                mTextViewAdd.setVisibility(View.VISIBLE);
                simpleDraweeViewRes.setVisibility(View.GONE);
            } else {
                mTextViewAdd.setVisibility(View.GONE);
                simpleDraweeViewRes.setVisibility(View.VISIBLE);

                // With an empty thumbnail the image URI is cleared on this bind.
                if (!TPUtil.isStrEmpty(resList.getThumbnail())) {
                    String resUrl = "";
                    // Thumbnails starting with "app" are resolved against QINIU_SERVER_URL and
                    // sized to a fixed narrow aspect ratio. All others go through cloudSpliceUrl
                    // as square widthItem tiles.
                    if (resList.getThumbnail().startsWith("app")) {
                        int sizeHeight = ScreenUtil.dpToPx(60);
                        // Width keeps a 417.6:998 ratio to the 60dp height. For example, if 60dp
                        // is 180px, the width is (int)(180 * 417.6 / 998.0) = (int)75.3 = 75.
                        int sizeWeight =(int) (sizeHeight * 417.6 / 998.0);

                        simpleDraweeViewRes.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        resUrl = QiniuApi.getImagePressUrl(QiniuApi.QINIU_SERVER_URL + resList.getThumbnail(), sizeWeight, sizeHeight);
                        // The scale type is set on every bind in both branches because a recycled
                        // holder may previously have shown the other kind of thumbnail.
                        simpleDraweeViewRes.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                        CreateUtils.trace(this, "name  characters=" + resUrl);
                    } else {

                        resUrl = QiniuApi.getImagePressUrl2(TPUtil.cloudSpliceUrl(resList.getThumbnail()), widthItem, widthItem, 70);
                        simpleDraweeViewRes.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        CreateUtils.trace(this, "name = " + resUrl);
                    }
                    simpleDraweeViewRes.setImageURI(Uri.parse(resUrl));
                } else {
                    simpleDraweeViewRes.setImageURI((Uri) null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            ResList resList = (ResList) v.getTag();
            CreateUtils.trace(this, "onClick===" + resList);
            // A tap is dropped when no callback is set or when TPUtil.isFastClick500() returns
            // true.
            if (mCallBack != null && !TPUtil.isFastClick500()) {
                mCallBack.onResDetailsItemClick(resList);
            }
        }


    }


    public interface ICreateComicResDetailsAdapter {
        void onResDetailsItemClick(ResList resList);
    }


    /**
     * The context is kept for inflating rows and for resolving the white colour resource in
     * setData.
     */
    public CreateComicResDetailsAdapter(Context context, ArrayList<ResList> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        widthItem = ScreenUtil.dpToPx(60);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_create_comic_res_details_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    public ArrayList<ResList> getmDataList() {
        return this.mDataList;
    }

    public void setmCallBack(ICreateComicResDetailsAdapter mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ResList resList = mDataList.get(position);
        holder.setData(resList);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Rows that are already bound keep their old caption state until the adapter is notified.
     */
    public void showTitle(boolean b) {
        this.hasTitle = b;
    }
}
