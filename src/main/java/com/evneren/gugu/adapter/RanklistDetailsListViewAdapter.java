/*
 * Binds a ranking list of users into listview_ranklist_item rows showing rank text, a rounded
 * avatar, the nickname and the rating. Rows are inflated once and reused through ViewHolder tags.
 * Avatars are loaded by an xUtils BitmapUtils instance built from the context that ContextUtils
 * supplies.
 */
package com.evneren.gugu.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.users;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.RoundViewUtils;

import java.util.List;

public class RanklistDetailsListViewAdapter extends BaseAdapter {

    private List<users> list_user;
    /**
     * One loader for all rows, so its configuration is shared across getView calls.
     */
    private BitmapUtils bitmapUtils = null;

    public RanklistDetailsListViewAdapter(List<users> list_user) {
        this.list_user = list_user;
        bitmapUtils = new BitmapUtils(ContextUtils.getInstance());
    }

    @Override
    public int getCount() {
        return list_user.size();
    }

    @Override
    public Object getItem(int position) {
        return list_user.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder vh = null;

        // A new row is inflated only when no recycled view is given; otherwise its holder is read
        // back from the tag set here.
        if (convertView == null) {

            convertView = LayoutInflater.from(ContextUtils.getInstance()).inflate(R.layout.listview_ranklist_item, null);
            vh = new ViewHolder();
            initView(convertView, vh);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The rank column shows the user's id field, turned into text by concatenating an empty
        // string.
        vh.textView_ranking.setText(list_user.get(position).getId() + "");
        // The placeholder shows while the avatar loads; the full URL is the Qiniu server base plus
        // the stored avatar path.
        bitmapUtils.configDefaultLoadingImage(R.drawable.img);
        bitmapUtils.display(vh.imageView_img, API.getQiniuServerURL() + list_user.get(position).getAvatar(), new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                // A loaded avatar is replaced by the round version of the bitmap from
                // RoundViewUtils before it is shown.
                imageView.setImageBitmap(RoundViewUtils.toRoundBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                // On failure the avatar falls back to the same drawable used as the loading
                // placeholder.
                imageView.setImageResource(R.drawable.img);
            }
        });
        vh.textView_name.setText(list_user.get(position).getNickname());
        vh.textView_integral.setText("2131231279" + list_user.get(position).getRated() + "2131231280");

        return convertView;
    }

    public class ViewHolder {
        private ImageView imageView_img;
        private TextView textView_ranking;
        private TextView textView_name;
        private TextView textView_integral;
        private TextView textView_attention;
    }

    /**
     * Looks up each holder view by id once per inflated row; an id missing from
     * listview_ranklist_item leaves its field null.
     */
    private void initView(View v, ViewHolder vh) {
        vh.imageView_img = (ImageView) v.findViewById(R.id.imageView_img);
        vh.textView_ranking = (TextView) v.findViewById(R.id.textView_ranking);
        vh.textView_name = (TextView) v.findViewById(R.id.textViewName);
        vh.textView_integral = (TextView) v.findViewById(R.id.textView_integral);
        vh.textView_attention = (TextView) v.findViewById(R.id.fp_ll_top_tv_attention);
    }
}
