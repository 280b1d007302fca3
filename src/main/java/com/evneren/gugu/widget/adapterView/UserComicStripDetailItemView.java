/*
 * Builds one row of a user's comic strip detail list from adapter_item_user_comicstrip_detail. The
 * row holds a check box, an icon, title, description and page texts, a drag handle and a hint
 * container. It has only a Context constructor, so it is created in code rather than from XML.
 * Callers set the visibility of the check box, its selected image, the drag handle and the hint
 * container separately, then fill the texts and icon through the getters.
 */
package com.evneren.gugu.widget.adapterView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.utils.TPUtil;

public class UserComicStripDetailItemView extends RelativeLayout {

    private View mView;
    private ImageView mCkeckBox;
    private SimpleDraweeView mIcon;
    private TextView mTitle;
    private TextView mDes;
    private TextView mPage;
    private ImageView mDragView;
    private FrameLayout mHintLayout;

    public UserComicStripDetailItemView(Context context) {
        super(context);

        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.adapter_item_user_comicstrip_detail, this);
        initView();
    }

    private void initView() {
        mCkeckBox = (ImageView) mView.findViewById(R.id.checkBox);
        mIcon = (SimpleDraweeView) mView.findViewById(R.id.icon);
        // When TPUtil.bSpeicalPhone() returns true, the icon is passed to
        // TPUtil.setSpecialSimpleDraweeView before use.
        if (TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(mIcon);
        }
        mTitle = (TextView) mView.findViewById(R.id.title);
        mDes = (TextView) mView.findViewById(R.id.des);
        mPage = (TextView) mView.findViewById(R.id.page);
        mDragView = (ImageView) mView.findViewById(R.id.dragview);
        mHintLayout = (FrameLayout) mView.findViewById(R.id.hine);
    }

    /**
     * The hint container is hidden only when neither the check box nor the drag handle is shown;
     * with either flag true it stays visible. It does not touch the check box or drag handle
     * themselves, so isShowCheckBox and isShowDragView are called as well.
     */
    public void isShowHint(boolean isShowCheck, boolean isShowDragView) {
        if (!isShowCheck && !isShowDragView) {
            mHintLayout.setVisibility(GONE);
        } else {
            mHintLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否显示单选框
     * @param isShowCheck
     */
    public void isShowCheckBox(boolean isShowCheck) {
        if (isShowCheck) {
            mCkeckBox.setVisibility(VISIBLE);
        } else {
            mCkeckBox.setVisibility(GONE);
        }
    }

    /**
     * Only swaps the image. Visibility is left to isShowCheckBox, so selecting a hidden check box
     * shows nothing.
     */
    public void isSelectCheckBox(boolean isSelectCheck) {
        if (isSelectCheck) {
            mCkeckBox.setImageResource(R.drawable.checkbox_select);
        } else {
            mCkeckBox.setImageResource(R.drawable.checkbox_normal);
        }
    }

    /**
     * 是否显示移动图标
     * @param isShowDragView
     */
    public void isShowDragView(boolean isShowDragView) {
        if (isShowDragView) {
            mDragView.setVisibility(VISIBLE);
        } else {
            mDragView.setVisibility(GONE);
        }
    }

    public ImageView getmCkeckBox() {
        return mCkeckBox;
    }

    public SimpleDraweeView getmIcon() {
        return mIcon;
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public TextView getmDes() {
        return mDes;
    }

    public TextView getmPage() {
        return mPage;
    }

    public ImageView getmDragView() {
        return mDragView;
    }
}
