/*
 * Shows suggested users at registration as rows with an avatar and a nickname, and a check icon is
 * visible only on selected rows. Selection lives in a separate Boolean list read at the same index
 * as the user list. The two lists must line up, and the check list must be at least as long as the
 * user list. Avatar paths may be absolute URLs or paths relative to the Qiniu server.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.welecome.Regeist_UserList;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class NewRegeistUserAdapter extends BaseAdapter {
    private boolean showTag = true;
    private Context _ctx;
    private LayoutInflater inflater;
    private List<Regeist_UserList> list_comment;
    private List<Boolean> checkList;

    public NewRegeistUserAdapter(Context ctx, List<Regeist_UserList> list, List<Boolean> checkList) {
        _ctx = ctx;
        inflater = LayoutInflater.from(_ctx);
        list_comment = list;
        this.checkList = checkList;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_newregeist_topics_view, null);
            vh.checkBox = (ImageView) view.findViewById(R.id.checkBox);
            vh.icon = (SimpleDraweeView) view.findViewById(R.id.iv_icon);
            vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final Regeist_UserList info = this.getItem(i);

        boolean isChecked = checkList.get(i);
        if (isChecked) {
            // Unchecked rows use GONE rather than INVISIBLE, so the check icon takes up no space
            // in the layout.
            vh.checkBox.setVisibility(View.VISIBLE);
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }
        vh.tv_name.setText(info.getNickname());

        String url = info.getAvatar();
        Uri uri;
        // When TPUtil.isStrEmpty reports the avatar as empty, a blank URI is set instead of a
        // server-prefixed one.
        if (TPUtil.isStrEmpty(url)) {
            uri = Uri.parse("");
        } else {
            // Any value containing "http" is used as is; otherwise the server base is prepended,
            // so "a/b.jpg" becomes the server URL followed by "a/b.jpg".
            if (url.contains("http")) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.parse(String.format("%s%s", API.getQiniuServerURL(), url));
            }}
        vh.icon.setImageURI(uri);

        return view;
    }

    @Override
    public int getCount() {
        return list_comment.size();
    }

    @Override
    public Regeist_UserList getItem(int i) {
        return list_comment.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ViewHolder {
        ImageView checkBox;
        SimpleDraweeView icon;
        TextView tv_name;
    }
}
