/*
 * A list-row view for one of the user's comics: it inflates its layout into itself and exposes its
 * child views through getters, so an adapter fills in the title, description, page, likes and
 * icon. The caller drives visibility of the check box, the drag handle and the hint area, and
 * swaps the check box drawable to show selection; the view keeps no data or selection state of its
 * own. comicEdit shows the edit button and wires it to pass the comic to the draft manager and
 * then open the create screen.
 */
package com.evneren.gugu.common.widget.adapterView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.Comic;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;

/**
 *
 *  - 漫画subView
 */
public class UserComicStripDetailItemView extends RelativeLayout {

    private ImageView mCkeckBox;
    private SimpleDraweeView mIcon;
    private TextView mTitle;
    private TextView mDes;
    private TextView mPage;
    private ImageView mDragView;
    private View mView;
    private FrameLayout mHintLayout;
    private ImageView mEdit;
    private TextView tv_like;

    public UserComicStripDetailItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Given a non-null root, inflate attaches the layout to this view and returns that root,
        // so mView is this view and the lookups below search its children.
        mView = inflate(getContext(), R.layout.adapter_item_user_comicstrip_detail, this);
        initView();
    }

    private void initView() {
        mCkeckBox = (ImageView) mView.findViewById(R.id.checkBox);
        mIcon = (SimpleDraweeView) mView.findViewById(R.id.icon);
        // When TPUtil.bSpeicalPhone() reports true, TPUtil applies its extra setup to the icon
        // before any image is bound.
        if(TPUtil.bSpeicalPhone()) {
            TPUtil.setSpecialSimpleDraweeView(mIcon);
        }
        mTitle = (TextView) mView.findViewById(R.id.title);
        mDes = (TextView) mView.findViewById(R.id.des);
        mPage = (TextView) mView.findViewById(R.id.page);
        mDragView = (ImageView) mView.findViewById(R.id.dragview);
        mEdit = (ImageView) mView.findViewById(R.id.edit);
        mHintLayout = (FrameLayout) mView.findViewById(R.id.hine);
        tv_like = (TextView) mView.findViewById(R.id.tv_like);
    }

    public void isShowHint(boolean isShowCheck,boolean isShowDragView)
    {
        // The hint area is hidden only when both flags are false; for example, (false, true) still
        // shows it so the drag handle has room.
        if(!isShowCheck && !isShowDragView)
        {
            mHintLayout.setVisibility(View.GONE);
        }else
        {
            mHintLayout.setVisibility(View.VISIBLE);
        }
    }

    public void isShowCheckBox(boolean isShowCheck)
    {
        if(isShowCheck)
        {
            mCkeckBox.setVisibility(View.VISIBLE);
        }else
        {
            mCkeckBox.setVisibility(View.GONE);
        }
    }

    public void isSelectCheckBox(boolean isSelectCheck)
    {
        if(isSelectCheck)
        {
            // Selection is shown only by swapping the drawable, so the adapter must call this on
            // every bind to keep recycled rows right.
            mCkeckBox.setImageResource(R.drawable.checkbox_select);
        }else
        {
            mCkeckBox.setImageResource(R.drawable.checkbox_normal);
        }
    }

    public void isShowDragView(boolean isShowDragView)
    {
        if(isShowDragView)
        {
            mDragView.setVisibility(View.VISIBLE);
        }else
        {
            mDragView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新编辑
     */
    public void comicEdit(final Comic comic) {
        // Nothing in this class sets the edit button back to GONE.
        mEdit.setVisibility(View.VISIBLE);
        // The comics object is captured now, so the click uses the data from bind time.
        final comics comics = comic.getComics();
        mEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateUtils.trace(UserComicStripDetailItemView.this, "comicEdit() comicPath = " + comics.getId()); //$NON-NLS-1$ //$NON-NLS-2$
                int comicId = comics.getComic_id();
                // A comic_id of 0 counts as absent; for example, comic_id 0 with id 57 opens the
                // create screen for 57.
                if (comicId == 0) {
                    comicId = comics.getId();
                }

                // The draft manager receives the comics object before the create screen opens with
                // the chosen id, title and data JSON.
                UserDraftManager.getInstance().updateComic(comics);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A534);
                CreateActivity.open(getContext(), comicId, comics.getTitle(),comics.getData_json(), false);
            }
        });
    }

    /**
     * These getters hand out the child views so the adapter can set text and images directly.
     */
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

    public TextView getTv_like() {
        return tv_like;
    }
}
