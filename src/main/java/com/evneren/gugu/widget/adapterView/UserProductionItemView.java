/*
 * Builds a grid cell for one of the user's comics from adapter_item_userfragment_my_comic. The
 * cell has an icon, a title, and an image and text pair that form a cover over the icon. init
 * inflates the layout and looks up the children before giving both images the same aspect ratio,
 * so the lookups must come first. showCover and hideCover toggle the cover's image and text
 * together.
 */
package com.evneren.gugu.widget.adapterView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.utils.TPUtil;

public class UserProductionItemView extends FrameLayout{
    private View mView;
    private SimpleDraweeView icon;
    private SimpleDraweeView iconCover;
    private TextView textCover;
    private TextView title;

    public UserProductionItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.adapter_item_userfragment_my_comic, this);
        initView();
        initSize();
    }

    private void initSize() {
        icon.setAspectRatio(1.6129032F);
        iconCover.setAspectRatio(1.6129032F);
    }

    private void initView() {
        icon = (SimpleDraweeView) mView.findViewById(R.id.icon);
        // The layout is inflated into this view, so findViewById on this reaches the same children
        // as mView.
        iconCover = (SimpleDraweeView) findViewById(R.id.icon_cover);
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(icon);
            TPUtil.setSpecialSimpleDraweeView(iconCover);
        }
        textCover = (TextView) findViewById(R.id.text_cover);
        title = (TextView) findViewById(R.id.title);
    }

    public void showCover() {
        iconCover.setVisibility(VISIBLE);
        textCover.setVisibility(VISIBLE);
    }

    public void hideCover() {
        iconCover.setVisibility(GONE);
        textCover.setVisibility(GONE);
    }

    public SimpleDraweeView getIcon() {
        return icon;
    }

    public TextView getTitle() {
        return title;
    }
}
