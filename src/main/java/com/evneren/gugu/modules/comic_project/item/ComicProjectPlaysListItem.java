/*
 * Renders one script entry in a list: an optional cover image, the content text and an author
 * line. A tap goes either to the edit screen or to the read-only screen. The choice compares the
 * entry's user_id, turned into a string, with the locally stored user id, so only the matching
 * author gets the editor. Calling setData with null keeps the last drawn state.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysEditActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysReadActivity;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysVal;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ComicProjectPlaysListItem extends LinearLayout {
    public ComicProjectPlaysListItem(Context context) {
        super(context);
        inflate(context, R.layout.project_plays_list_item, this);
    }

    private Object mData;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }

    private void init() {
        final ComicProjectPlaysVal val = ((ComicProjectPlaysVal) mData);

        SimpleDraweeView img = findViewById(R.id.img);
        // Both a null and an empty title_image hide the image view, so no blank placeholder takes
        // up space.
        if (null != val.title_image && !val.title_image.isEmpty()) {
            img.setVisibility(VISIBLE);
            // The URL is rewritten by QiniuUtil for a 350 by 175 crop before loading.
            img.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(val.title_image, 350, 175));
        } else {
            img.setVisibility(GONE);
        }

        TextView desc = findViewById(R.id.desc);
        desc.setText(val.content);

        TextView author = findViewById(R.id.author);
        if (null != val.nickname) {
            author.setVisibility(val.nickname.isEmpty() ? GONE : VISIBLE);
            String author_str = "by " + val.nickname;
            CreateUtils.trace(this, author_str);
            author.setText(author_str);
        }

        // This runs after the nickname check, so is_out alone decides the final author visibility:
        // an out entry hides the line even when it has a nickname.
        author.setVisibility(val.is_out ? GONE : VISIBLE);


        setOnClickListener(v -> {
            String local_user_id = SettingsManagement.getUserId();
            // equals on a null local id returns false, so without a stored id every tap falls
            // through to the read screen.
            if (String.valueOf(val.user_id).equals(local_user_id)) { // 是当前登录用户创作的剧本
                // 编辑
                ComicProjectPlaysEditActivity.open((Activity) getContext(), val.chapter_id, val.work_id, val.title, val.content, val.title_image);
            } else { // 不是当前登录用户创作的剧本
                // The read screen also receives club_id, which the edit screen call does not take.
                ComicProjectPlaysReadActivity.open((Activity) getContext(), val.chapter_id, val.work_id, val.title, val.content, val.title_image, val.club_id);
            }
        });
    }
}
