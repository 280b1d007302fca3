/*
 * Lists comment notifications. Each row shows the commenter's avatar, one colored line with the
 * commenter, an optional reply target and the message, and the creation time in grey. Data arrives
 * through setData, and each element is cast to comment. Tapping the avatar opens AnotherActivity
 * with the commenter's user id in the bundle. Because getItem returns null, callers have to read
 * the data list they supplied themselves.
 */
package com.evneren.gugu.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态通知--评论适配器
 */
public class NewsCommentAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so that getCount works before setData is called.
     */
    private List list = new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Leaves the inflater null; getView needs the instance to have been built with the Context
     * constructor.
     */
    public NewsCommentAdapter() {
    }

    public NewsCommentAdapter(Context context) {
        this.context = context;
        // The context must be an Activity, since its layout inflater is taken through a cast.
        inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * The given list is kept by reference, not copied; a null list makes getCount report zero.
     */
    public void setData(List list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_news_item, null);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final comment comment1 = (comment) list.get(position);
        // A null entry leaves the recycled row's previous text and image in place.
        if (comment1 != null) {

            String urlImg = API.getQiniuServerURL() + comment1.getAvatar();
            // The avatar is requested at 40 by 40 dp, converted to pixels.
            urlImg = QiniuApi.getImagePressUrl(urlImg, ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
            holder.imgHeader.setImageURI(Uri.parse(urlImg));
            holder.imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    // The user id is passed as a string under KEY_ANOTHERACTIVITY_USERID.
                    b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + comment1.getUser_id());
                    TPUtil.startActivity(context, AnotherActivity.class, b);
                }
            });
            String people = comment1.getNickname();
            String replyUser = comment1.getReply_to_user();
            String msg = comment1.getMessage(); //内容
            // A null or empty nickname is replaced with the guest name.
            if (people == null || people.length() == 0) {
                people = context.getString(R.string.gugu_noname); //游客
            }
            // A null reply target is treated as empty.
            if (replyUser == null) {
                replyUser = "";
            }
            // With a reply target the line reads commenter, "回复", target and message; without one
            // it reads commenter, a colon and the message, with names in gold and text in grey.
            if (replyUser != null) {
                if (replyUser.length() > 0) {
                    holder.txtName.setText(Html.fromHtml("<font color=#c99065>" + people + "</font> <font color=#737373>回复</font> <font color=#c99065>" + replyUser + "：</font> <font color=#737373>" + msg + "</font>"));
                } else {
                    holder.txtName.setText(Html.fromHtml("<font color=#c99065>" + people + "：</font><font color=#737373>" + msg + "</font>"));
                }
            }
            // The created value is shown as stored, with no reformatting.
            holder.txtTime.setText(Html.fromHtml("<font color=#9d9d9d>" + comment1.getCreated() + "</font>"));


        }

        return convertView;
    }

    private void initView(View view, ViewHolder holder) {
        holder.txtName = (TextView) view.findViewById(R.id.txtName);
        holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
        holder.imgHeader = (SimpleDraweeView) view.findViewById(R.id.imgHeader);
    }

    public class ViewHolder {
        private SimpleDraweeView imgHeader;
        private TextView txtName;
        private TextView txtTime;
    }
}
