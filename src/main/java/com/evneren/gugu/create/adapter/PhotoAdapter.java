/*
 * Grid adapter over a list of local image paths, shown as square thumbnails three to a row. The
 * list arrives through setmPhotos, which redraws the grid; until then the count is 0. A tap opens
 * CutImageActivity for the tapped path, and the from tag given to the constructor chooses which
 * open call is used.
 */
package com.evneren.gugu.create.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.create.activity.CutImageActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    private static final String TAG = "PhotoAdapter";
    private LeiLeiBaseActivity mContext;
    private String mFrom;//请求页面
    private List<String> mPhotos;

    /**
     * From is stored as given and read only in onItemClick.
     */
    public PhotoAdapter(LeiLeiBaseActivity context,String From) {
        mContext = context;
        mFrom = From;
    }

    @Override
    public int getCount() {
        // 0 before setmPhotos is called, or when it is given null.
        return mPhotos != null ? mPhotos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreateUtils.trace(this, "---get View");
        ViewHolder holder;
        if (convertView == null) {
            // Recycled views keep their holder in the tag, so the size setup runs once per
            // inflated view.
            convertView = View.inflate(mContext, R.layout.view_banner, null);
            holder = new ViewHolder();
            holder.simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.simpleDraweeView);
            //设置比例
            holder.simpleDraweeView.setAspectRatio(1f);
            //设置宽高
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.simpleDraweeView.getLayoutParams();
            // Three columns after 4dp of gaps; a 1080px screen at density 3 gives (1080 - 12) / 3
            // = 356px, and the height is set equal to make a square.
            params.width = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(4.0f)) / 3;
            params.height = params.width;
            holder.simpleDraweeView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String url = mPhotos.get(position);
        url = String.format("%s%s", "file://", url);
        Uri uri = Uri.parse(url);
        //加载本地图片
        holder.simpleDraweeView.setImageURI(uri);
        return convertView;
    }


    public class ViewHolder {
        public SimpleDraweeView simpleDraweeView;
    }

    public List<String> getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(List<String> photos) {
        mPhotos = photos;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A String switch compares with equals; a tag that matches no case makes the tap do
        // nothing.
        switch (mFrom)
        {
            case "newtask":/**新建任务书封面*/
            case "user":/**用户头像*/
                // Cover and avatar crops pass a fixed size of 70dp by 70dp.
                CutImageActivity.open(mContext,mPhotos.get(position), ScreenUtil.dpToPx(70.0f),ScreenUtil.dpToPx(70.0f),mFrom);
                break;
            case "create":/**新建任务书*/
            case "group":/**小组修改*/
            case "user_group":/**创建小组*/
                // These callers use the open overload without a size.
                CutImageActivity.open(mContext,mPhotos.get(position),mFrom);
                break;
        }

    }
}
