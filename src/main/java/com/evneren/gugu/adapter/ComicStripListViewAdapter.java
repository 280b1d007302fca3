/*
 * Builds each row of a list of ComicStripInfo in code: a 72dp cover on the left, and the strip's
 * name above a line holding the author's nickname and the summary. Rows are built only when no
 * recycled view comes in; after that, the holder in the row's tag gives the views back. Every bind
 * sets the cover and both texts again.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.ComicStripInfo;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

/**
 * The comic strips list: each row shows the cover, the name, the author and the summary.
 */
public class ComicStripListViewAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Elements must be ComicStripInfo, as getView casts them; a null list counts as empty.
     */
    private final List mList;

    public ComicStripListViewAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /** The item's place in the list, which the screens use to look the item up again. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = ScreenUtil.dpToPx(10f);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new Holder();
            holder.image = new SimpleDraweeView(mContext);
            int size = ScreenUtil.dpToPx(72f);
            row.addView(holder.image, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            holder.title = new TextView(mContext);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.detail = new TextView(mContext);
            holder.detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(holder.title);
            texts.addView(holder.detail);
            // Zero width and weight 1 give the text column all the width that the cover and the
            // padding leave.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        ComicStripInfo item = (ComicStripInfo) mList.get(position);
        String url = imageUrl(item.getTitle_image());
        // Set on every bind in both directions, since a recycled row may still show a previous
        // item's cover; only a non-null address is loaded.
        holder.image.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) {
            holder.image.setImageURI(Uri.parse(url));
        }
        holder.title.setText(item.getName());
        // Two spaces separate the nickname and the summary, so nickname "A" and summary "B" give
        // "A  B".
        holder.detail.setText(item.getNickname() + "  " + item.getSummary());
        return convertView;
    }

    /**
     * A null or empty path gives null, which hides the cover. A path starting with "http" is kept
     * as it is, and any other is appended to the media server address from API.
     */
    private static String imageUrl(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return path.startsWith("http") ? path : API.getQiniuServerURL() + path;
    }

    private static class Holder {
        SimpleDraweeView image;
        TextView title;
        TextView detail;
    }
}
