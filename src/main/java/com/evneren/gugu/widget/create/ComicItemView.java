/*
 * Shows one page of resources as a grid and reports which one the user taps. The constructor
 * stores the list and an InterfaceComicWidget, then finds the grid in the layout returned by
 * setContentView. It sets an adapter that draws each ResList thumbnail into a square cell one
 * fifth of the screen wide. A tap passes the ResList at that position to inputComic on the
 * listener. Depending on its fields, a thumbnail comes from app assets, from a local file or from
 * the cloud.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ComicItemView extends STBaseView {

    private GridView gv;
    /**
     * The adapter and the click handler both index this list, so a grid position maps straight to
     * a ResList.
     */
    private List<ResList> arrayList;
    private InterfaceComicWidget listener;
    private GridListAdapter adapter;
    private int widthItem;

    public ComicItemView(Context context, List<ResList> arrayList, InterfaceComicWidget listener) {
        super(context);
        this.listener = listener;
        this.arrayList = arrayList;
        gv = (GridView) this.getView().findViewById(R.id.base_emoji_item_gv);
        // One fifth of the screen width, used for both sides of each cell; on a 1080 px screen
        // that is 216 px.
        widthItem = ScreenUtil.getWidthPixels() / 5;
        adapter = new GridListAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, the tap is ignored.
                if (ComicItemView.this.listener != null) {
                    ComicItemView.this.listener.inputComic(ComicItemView.this.arrayList.get(position));
                }

            }
        });
    }

    @Override
    public View setContentView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.widget_base_comic_item_grid, null);

    }

    private class GridListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.widget_comic_item_view, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(widthItem, widthItem));
                vh.etv = (SimpleDraweeView) convertView.findViewById(R.id.emojicon_icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // 加载资源文件
            if (!TPUtil.isStrEmpty(arrayList.get(position).getThumbnailx2()) && arrayList.get(position).getThumbnailx2().contains("@2x.png")) {
                Bitmap bitmap = null;
                InputStream inputStream = null;
                try {
                    inputStream = getContext().getAssets().open(arrayList.get(position).getThumbnail());

                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                vh.etv.setImageBitmap(bitmap);
            } else if (!TPUtil.isStrEmpty(arrayList.get(position).getThumbnail())) {
                String name;
                // Paths starting with /data take one of two routes: paths containing characters
                // are rewritten to a server URL, and all others are decoded straight from that
                // file.
                if (arrayList.get(position).getThumbnail().startsWith("/data")) {
                    name = arrayList.get(position).getThumbnail();
                    CreateUtils.trace(this, "name=/data=" + name);
                    if (name != null && name.contains("characters")) {

                        // The Settings.getAppDirectory prefix is replaced with app and the result
                        // is appended to API.QINIU_SERVER_URL, so the part of the path below the
                        // app directory becomes the server path. A square one fifth of the screen
                        // wide is then requested.
                        name = QiniuApi.getImagePressUrl(API.QINIU_SERVER_URL + name.replace(Settings.getAppDirectory(), "app"), ScreenUtil.getWidthPixels() / 5, ScreenUtil.getWidthPixels() / 5);
                        CreateUtils.trace(this, "name=/data  characters=" + name);
                        vh.etv.setImageURI(Uri.parse(name));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(name);
                        vh.etv.setImageBitmap(bitmap);
                    }
                } else {
                    // All other thumbnails are cloud paths joined by TPUtil.cloudSpliceUrl and
                    // sized through QiniuApi.getImagePressUrl2, while the title tabs use
                    // getImagePressUrl.
                    name = QiniuApi.getImagePressUrl2(TPUtil.cloudSpliceUrl(arrayList.get(position).getThumbnail()), ScreenUtil.getWidthPixels() / 5, ScreenUtil.getWidthPixels() / 5);
                    CreateUtils.trace(this, "name==" + name);
                    vh.etv.setImageURI(Uri.parse(name));
                }
            }

            return convertView;
        }

        private class ViewHolder {

            public SimpleDraweeView etv;
        }
    }
}
