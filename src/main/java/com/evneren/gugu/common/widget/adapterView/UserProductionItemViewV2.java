/*
 * Builds one row of the user's own comic list: it inflates adapter_item_user_comic_detail into
 * itself and holds its cover, text views and three action icons. The adapter fills the row through
 * the setters and then calls setOnClick with the row position and its Comics item. Each click on
 * more, edit or share is passed to the OnBtnClickListener along with those two values.
 */
package com.evneren.gugu.common.widget.adapterView;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class UserProductionItemViewV2 extends RelativeLayout {
    private TextView title;
    private TextView unpublish;
    private TextView des;
    private TextView tv_like;
    private SimpleDraweeView icon;
    private ImageView share;
    private ImageView edit;
    private ImageView more;

    private View mView;


    public UserProductionItemViewV2(Context context) {
        super(context);
        init();
    }

    private void init() {
        // When the root passed to inflate is not null, the layout is attached to it and the root
        // is returned, so mView is this row itself.
        mView = View.inflate(getContext(), R.layout.adapter_item_user_comic_detail, this);
        initView();
    }

    private void initView() {
        icon = (SimpleDraweeView) mView.findViewById(R.id.icon);
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(icon);
        }
        title = (TextView) mView.findViewById(R.id.title);
        unpublish = (TextView) mView.findViewById(R.id.unpublish);
        des = (TextView) mView.findViewById(R.id.des);
        tv_like = (TextView) mView.findViewById(R.id.tv_like);
        more = (ImageView) mView.findViewById(R.id.more);
        edit = (ImageView) mView.findViewById(R.id.edit);
        share = (ImageView) mView.findViewById(R.id.share);
        icon.setAspectRatio(1.61f);
    }

    public void setIcon(Uri uri) {
        icon.setImageURI(uri);
    }

    public void setPublish(String state) {
        if ("0".equals(state)) {
            unpublish.setVisibility(View.VISIBLE);
        } else {
            unpublish.setVisibility(View.GONE);
        }
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    /**
     * desText must be non-null and have at least ten characters; only the characters at indexes 5
     * to 9 are shown, so "abcdefghijkl" is shown as "fghij".
     */
    public void setDes(String desText) {
        String s = desText.substring(5, 10);
        des.setText(s);
    }

    public void setLike(int likeCount) {
        tv_like.setText(String.valueOf(likeCount));
    }


    /**
     * Callbacks for the three action icons. setOnClick passes the row position as the int
     * argument, and the Comics item the row was bound to as the second.
     */
    public interface OnBtnClickListener {
        void onMoreClick(int type, Comics comic);

        void onEditClick(int type, Comics comic);

        void onShareClick(int type, Comics comic);
    }

    /**
     * The listeners capture position and comic when this is called, so it must be called again
     * each time the row is bound to a new item. A null listener is only traced, and any click
     * listeners set earlier stay in place.
     */
    public void setOnClick(final int position, final Comics comic, final OnBtnClickListener onBtnClickListener) {
        if (onBtnClickListener == null) {
            CreateUtils.trace(this, "setOnClick() listener = null");
        } else {
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.onMoreClick(position, comic);
                }
            });
            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.onEditClick(position, comic);
                }
            });
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.onShareClick(position, comic);
                }
            });

        }
    }
}
