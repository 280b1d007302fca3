/*
 * Shows a grid of cloud-comic images. Each cell is sized to the width and height stored on its
 * CloudComicsContent item, and the image is fetched from QiniuApi at exactly that size. The list
 * passed to the constructor is kept by reference and read on every call; there is no setter.
 * Recycled cells keep their image view in a ViewHolder held as the view's tag.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.CloudComicsContent;

import java.util.List;

public class CloudComicsAdapter extends BaseAdapter {
    private String TAG = "CloudComicsAdapter";
    private Context _context;

    private List<CloudComicsContent> _listCloudComicsContent;

    public CloudComicsAdapter(Context context, List<CloudComicsContent> listCloudComicsContent) {
        _context = context;
        _listCloudComicsContent = listCloudComicsContent;
    }

    @Override
    public int getCount() {
        // Logs the item count at error level on every getCount call, which the list makes often.
        Log.e(TAG, "getCount" + _listCloudComicsContent.size());
        return _listCloudComicsContent.size();
    }

    @Override
    public Object getItem(int position) {
        return _listCloudComicsContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.gridview_cloudcomics_item, null);
            holder.gci_ll_ivCloudImg = (SimpleDraweeView) convertView.findViewById(R.id.gci_ll_ivCloudImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The existing LayoutParams object is reused, and its width and height are overwritten on
        // each bind. This keeps a recycled cell from keeping the size of the item it showed
        // before. The model's values are applied directly as pixel sizes.
        ViewGroup.LayoutParams params = holder.gci_ll_ivCloudImg.getLayoutParams();
        params.width = _listCloudComicsContent.get(position).getWidth();
        params.height = _listCloudComicsContent.get(position).getHeight();
        holder.gci_ll_ivCloudImg.setLayoutParams(params);

        // The same width and height are sent to the image service, so the fetched bitmap matches
        // the cell it fills.
        String images_url = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + _listCloudComicsContent.get(position)
                .getImage(), _listCloudComicsContent.get(position).getWidth(), _listCloudComicsContent.get(position)
                .getHeight());
        holder.gci_ll_ivCloudImg.setImageURI(Uri.parse(images_url));

        return convertView;
    }


    private class ViewHolder {

        private SimpleDraweeView gci_ll_ivCloudImg;
    }
}
