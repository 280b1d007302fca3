/*
 * Shows a list of res items as thumbnails and reports taps through an optional callback. Items
 * whose db_id is TYPE_CLEAR or TYPE_TURN show a local drawable. Any other item loads a thumbnail,
 * sized to a fifth of the screen width, from a URL built from its thumbnail path. Each bound row
 * stores its res as the view tag, and onClick reads that tag back to pass the item to the
 * callback.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.res;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

public class CreateCharacterMenuTopRecyclerViewAdapter
        extends RecyclerView.Adapter<CreateCharacterMenuTopRecyclerViewAdapter.ViewHolder> {

    /**
     * Sentinel db_id values. setData compares db_id against TYPE_CLEAR and TYPE_TURN to pick a
     * local image.
     */
    public static final int TYPE_CLEAR = -1;
    public static final int TYPE_TURN = -2;
    public static final int TYPE_SP_DIY_ADD = -99;

    private Context mContext;
    private ArrayList<res> mDataList;
    private ICreateCharacterMenuTopRecyclerViewAdapter mCallBack;

    public CreateCharacterMenuTopRecyclerViewAdapter(Context context, ArrayList<res> datalist) {
        this.mContext = context;
        // The list is kept by reference, not copied, so changes the caller makes show up after a
        // notify call on this adapter.
        this.mDataList = datalist;
    }

    public ICreateCharacterMenuTopRecyclerViewAdapter getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(ICreateCharacterMenuTopRecyclerViewAdapter callBack) {
        this.mCallBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建一个View
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_create_character_menu_top_item, parent, false);
        // 创建一个ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mDataList.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView mSimpleDraweeViewRes;
        private ImageView mImageViewNew;
        /**
         * Example: a screen 1080 px wide gives 216, which is used as both width and height when
         * the thumbnail URL is requested.
         */
        protected final int mWidth = ScreenUtil.getWidthPixels() / 5;

        public ViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeViewRes = (SimpleDraweeView) itemView.findViewById(R.id.imageViewRes);
            mImageViewNew = (ImageView) itemView.findViewById(R.id.imageViewNew);
            itemView.setOnClickListener(this);
        }

        public void setData(res res) {
            // The tag is set on every bind, so a recycled view always reports the item it
            // currently shows.
            itemView.setTag(res);
            if (res.getDb_id() == CreateCharacterMenuTopRecyclerViewAdapter.TYPE_CLEAR) {
                mSimpleDraweeViewRes.setImageResource(R.drawable.gugu_create_clear);
            } else if (res.getDb_id() == CreateCharacterMenuTopRecyclerViewAdapter.TYPE_TURN) {
                // Turn items supply their own drawable resource, while the clear item's image is
                // fixed.
                mSimpleDraweeViewRes.setImageResource(res.getDrawableRes());
            } else {
                String imagePressUrl = QiniuApi.getImagePressUrl(TPUtil.cloudSpliceUrl(res.getThumbnail()), mWidth, mWidth);
                CreateUtils.trace(this, "setResDataToView==" + imagePressUrl);
                mSimpleDraweeViewRes.setImageURI(Uri.parse(imagePressUrl));
            }
            CreateUtils.trace(this, "setResDataToView() isItemNewTag = " + res.isNewTag());

            if (res.isNewTag()) {
                mImageViewNew.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout, so rows with
                // and without the badge line up the same.
                mImageViewNew.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            res res = (res) view.getTag();

            // Without a callback, the tap is ignored.
            if (mCallBack != null) {
                mCallBack.onClickMenuTopView(res);
            }
        }
    }

    public interface ICreateCharacterMenuTopRecyclerViewAdapter {
        void onClickMenuTopView(res res);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
