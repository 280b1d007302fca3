/*
 * Builds one list row for a user's production: it inflates listview_user_production_item into
 * itself and caches the cover, title, description, like count, unpublished label and two badge
 * images. The owner creates the row with a Context and then calls the setters, which only change
 * text, image or visibility, so a recycled row can be filled again in any order.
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

public class AnotherItemViewItem extends RelativeLayout {
    private TextView title;
    private TextView unpublish;
    private TextView des;
    private TextView tv_like;
    private SimpleDraweeView icon;
    private ImageView superb;
    private ImageView match;

    private View mView;

    public AnotherItemViewItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.listview_user_production_item,
                this);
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
        superb = (ImageView) mView.findViewById(R.id.superb);
        match = (ImageView) mView.findViewById(R.id.match);

        // Fresco reads the aspect ratio as width divided by height, so a cover laid out 161 px
        // wide gets about 100 px of height.
        icon.setAspectRatio(1.61f);

    }

    public void setIcon(Uri uri) {
        icon.setImageURI(uri);
    }

    /**
     * The label shows only for the exact string "0"; null, "1" or any other value hides it with
     * GONE, so it takes no space.
     */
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

    public void setDes(String desText) {
        des.setText(desText);
    }

    public void setLike(int likeCount) {
        tv_like.setText(String.valueOf(likeCount));
    }

    public void setLike(String like) {
        tv_like.setText(like);
    }

    /**
     * Any non-zero state shows the selection badge. Zero uses INVISIBLE rather than GONE, so the
     * badge keeps its space and the row layout does not shift.
     */
    public void setJingxuan(int jingxuanState) {
        if (jingxuanState != 0) {
            superb.setVisibility(View.VISIBLE);
            superb.setImageResource(R.drawable.user_selection);
        } else {
            superb.setVisibility(INVISIBLE);
        }
    }

    /**
     * The badge is made visible first, and only the default branch hides it again. States 1, 2 and
     * 3 pick gold, silver and copper, and any other value, 0 included, leaves the space blank.
     */
    public void setMatch(int matchState) {
        match.setVisibility(View.VISIBLE);
        switch (matchState) {
            case 1:
                match.setImageResource(R.drawable.user_gold);
                break;
            case 2:
                match.setImageResource(R.drawable.user_silver);
                break;
            case 3:
                match.setImageResource(R.drawable.user_copper);
                break;
            default:
                match.setVisibility(INVISIBLE);
                break;
        }
    }
}
