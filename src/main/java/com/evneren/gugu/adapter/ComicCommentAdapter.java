/*
 * Shows comments with an avatar, nickname, optional reply target, message and time. Binding
 * happens in the inner CommentViewHolder, which reads straight from the adapter's list. The
 * adapter is also the click listener for every avatar and opens AnotherActivity with the
 * commenter's user id. The one-argument constructor takes its inflater from the context cast to an
 * Activity. The no-argument constructor leaves context and inflater null, so getView and onClick
 * then have neither available.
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

public class ComicCommentAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * An untyped list whose entries build casts to comment. setData replaces it by reference.
     */
    private List list = new ArrayList();

    private Context context;

    private LayoutInflater inflater;

    public ComicCommentAdapter() {

    }


    public ComicCommentAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException when the context passed in is not an Activity.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    public void setData(List list) {
        this.list = list;
    }

    public void onClick(View view) {
        // The avatar view carries its row's holder as its tag, set in the holder constructor. This
        // lets one shared listener reach the comment currently bound to the tapped row.
        CommentViewHolder holder = (CommentViewHolder) view.getTag();
        if (holder.comment != null) {
            Bundle b = new Bundle();
            // The numeric user id is turned into a String by concatenating it with an empty string
            // before it goes into the Bundle.
            b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, holder.comment.getUser_id() + "");
            TPUtil.startActivity(context, AnotherActivity.class, b);
        }
    }

    @Override
    public int getCount() {
        return null != list ? list.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_item, null);
            holder = new CommentViewHolder(convertView);
            // The listener is attached once, when the view is inflated. Because onClick reads the
            // holder's comment at click time, recycled rows still open the right user.
            holder.setupEvents(this);
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.build(position);
        return convertView;
    }

    public class CommentViewHolder {


        private TextView txtName;

        private TextView txtTime;

        private SimpleDraweeView imgHeader;

        private TextView txtComment;

        /**
         * The comment most recently bound by build. onClick reads it to find the user id.
         */
        private comment comment;

        public CommentViewHolder(View convertView) {
            txtName = (TextView) convertView.findViewById(R.id.txtName);
            txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            imgHeader = (SimpleDraweeView) convertView.findViewById(R.id.imgHeader);
            txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            imgHeader.setTag(this);
        }

        public void build(int position) {
            comment = (comment) list.get(position);
            if (comment != null) {
                String urlImg = "";
                // An avatar containing "http" is used as a complete URL. Any other value is
                // treated as a path on the Qiniu server and requested at 50dp square.
                if (comment.getAvatar().contains("http")) {
                    urlImg = comment.getAvatar();
                } else {
                    urlImg = QiniuApi.getImagePressUrl(API.getQiniuServerURL() + comment.getAvatar(), ScreenUtil
                            .dpToPx(50), ScreenUtil.dpToPx(50));
                }
                Uri uri = Uri.parse(urlImg);
                imgHeader.setImageURI(uri);
                String people = comment.getNickname();
                String replyUser = comment.getReply_to_user() != null ? comment.getReply_to_user() : "";
                String msg = comment.getMessage();
                // Only an empty nickname is replaced with the placeholder string; a null nickname
                // goes to setText unchanged.
                if (people != null && people.length() == 0) {
                    people = context.getString(R.string.gugu_noname);
                }
                txtName.setText(people);
                // A null reply_to_user is treated as empty, so only the message is shown. A non-empty
                // value adds a "回复 name：" prefix before the message.
                if (replyUser != null) {
                    if (replyUser.length() > 0) {
                        txtComment.setText(Html.fromHtml("<font color=#737373>回复</font>" + " " + "<font " +
                                "color=#737373>" + replyUser + "：" + "</font> " + "<font color=#737373>" + msg +
                                "</font>"));

                    } else {
                        txtComment.setText(Html.fromHtml("<font color=#737373>" + msg + "</font>"));
                    }
                }

                // The created value is shown exactly as stored, only wrapped in a font color.
                txtTime.setText(Html.fromHtml("<font color=#9d9d9d>" + comment.getCreated() + "</font>"));
            }
        }

        public void setupEvents(ComicCommentAdapter comicCommentAdapter) {
            imgHeader.setOnClickListener(comicCommentAdapter);
        }
    }


}
