/*
 * Compound vertical view inflated from one layout, whose child views are looked up once in the
 * constructor and then driven by setters. Callers pick the bottom with setMode or showBottom, fill
 * the cover, title and intro, and hand in click listeners; the getters expose the buttons for
 * direct access. setEditFollow and setClub both assign the listener of the same btnClubAndFollow
 * view, so the later call replaces the earlier one.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The header of a magazine page: cover, title and introduction, then either the editor's bottom
 * (edit button, contribution state, follower count) or the reader's bottom (follow buttons,
 * follower count, the club the magazine belongs to).
 */
public class MagazineHeadView extends LinearLayout {
    /**
     * Mode of the magazine's own editor; any other mode is a reader.
     */
    public static final int MODE_EDIT = 1;

    private SimpleDraweeView sdvTitleImg;
    private TextView tvTitle;
    private TextView tvIntro;
    private View btnEdit;
    private TextView btnClubAndFollow;
    private TextView tvContributeState;
    private TextView tvFollowCount;
    private TextView tvReadFollow;
    private TextView tvReadUnFollow;
    private TextView tvReadFollowCount;
    private SimpleDraweeView sdvClub;
    private TextView tvClubTitle;
    private View editBottom;
    private View readBottom;

    public MagazineHeadView(Context context) {
        this(context, null);
    }

    public MagazineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaches the layout under this view; every id looked up below must exist in it, or the
        // matching field is null and its setter throws.
        LayoutInflater.from(context).inflate(R.layout.view_magazine_head, this, true);
        sdvTitleImg = (SimpleDraweeView) findViewById(R.id.sdv_title_img);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        btnEdit = findViewById(R.id.btn_edit);
        btnClubAndFollow = (TextView) findViewById(R.id.btn_club_and_follow);
        tvContributeState = (TextView) findViewById(R.id.tv_contribute_state);
        tvFollowCount = (TextView) findViewById(R.id.tv_follow_count);
        tvReadFollow = (TextView) findViewById(R.id.tv_read_follow);
        tvReadUnFollow = (TextView) findViewById(R.id.tv_read_unfollow);
        tvReadFollowCount = (TextView) findViewById(R.id.tv_read_follow_count);
        sdvClub = (SimpleDraweeView) findViewById(R.id.sdv_club);
        tvClubTitle = (TextView) findViewById(R.id.tv_club_title);
        editBottom = findViewById(R.id.ll_edit_bottom);
        readBottom = findViewById(R.id.ll_read_bottom);
    }

    public View getBtnClubAndFollow() {
        return btnClubAndFollow;
    }

    public View getBtnEdit() {
        return btnEdit;
    }

    public View getTvReadFollow() {
        return tvReadFollow;
    }

    public View getTvReadUnFollow() {
        return tvReadUnFollow;
    }

    public void setMode(int mode) {
        // Any mode other than MODE_EDIT, e.g. 0 or 2, shows the reader's bottom.
        showBottom(mode == MODE_EDIT);
    }

    /**
     * true shows the editor's bottom, false the reader's.
     */
    public void showBottom(boolean isEdit) {
        editBottom.setVisibility(isEdit ? VISIBLE : GONE);
        // The two bottoms always get opposite visibility, GONE rather than INVISIBLE, so the
        // hidden one takes no space.
        readBottom.setVisibility(isEdit ? GONE : VISIBLE);
    }

    public void setBtnEdit(OnClickListener listener) {
        btnEdit.setOnClickListener(listener);
    }

    public void setMagazineTitleImg(Uri uri) {
        sdvTitleImg.setImageURI(uri);
    }

    public void setMagazineTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMagazineIntro(String intro) {
        tvIntro.setText(intro);
    }

    /**
     * The featured application state: applyScale is the shown text, and an application in
     * progress (status 1) marks the state as selected.
     */
    public void setEditContributeState(int applyStatus, String applyScale) {
        tvContributeState.setText(applyScale);
        // setSelected lets a state selector in the layout restyle the text; any status other than
        // 1 clears it.
        tvContributeState.setSelected(applyStatus == 1);
    }

    public void setEditFollow(int subscribeNum, OnClickListener listener) {
        // tvFollowCount is the editor's counter; the reader's count is tvReadFollowCount, set by
        // setReadFollowCount.
        tvFollowCount.setText(String.valueOf(subscribeNum));
        btnClubAndFollow.setOnClickListener(listener);
    }

    /**
     * Shows follow when not subscribed (0) and unfollow otherwise.
     */
    public void setReadFollowText(int hasSubscribe, OnClickListener listener) {
        tvReadFollow.setVisibility(hasSubscribe == 0 ? VISIBLE : GONE);
        tvReadUnFollow.setVisibility(hasSubscribe == 0 ? GONE : VISIBLE);
        // Both buttons share one listener, so it has to tell them apart by the clicked view or by
        // the current subscription state.
        tvReadFollow.setOnClickListener(listener);
        tvReadUnFollow.setOnClickListener(listener);
    }

    public void setReadFollowCount(int subscribeNum) {
        tvReadFollowCount.setText(String.valueOf(subscribeNum));
    }

    public void setClub(String clubImage, String clubTitle, OnClickListener listener) {
        // The club image string goes through TPUtil.parseAvatarForSize45 rather than being used as
        // given.
        sdvClub.setImageURI(TPUtil.parseAvatarForSize45(clubImage));
        tvClubTitle.setText(clubTitle);
        // Replaces any listener set by setEditFollow on the same view.
        btnClubAndFollow.setOnClickListener(listener);
    }
}
