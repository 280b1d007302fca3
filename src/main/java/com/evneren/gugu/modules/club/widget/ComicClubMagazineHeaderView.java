/*
 * Shows a club magazine header: a title image, title, view and like counts, intro text, and a club
 * entrance with a logo and name. All of these are filled in one call by setHeaderData, which also
 * keeps the data for getMagazine. Clicks on the edit view and the club entrance are forwarded to
 * two optional listeners. The edit view starts hidden and appears once an edit listener is set;
 * the only visibility change for the club entrance here is showClubBtn.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.club.model.ComicClubMagazine;

public class ComicClubMagazineHeaderView extends LinearLayout implements View.OnClickListener {
    private OnEditClickListener onEditClickListener;
    private View btnEdit;
    private View btnClub;
    private OnClubEntranceClickListener onClubEntranceClickListener;
    private SimpleDraweeView titleImg;
    private TextView magazineTitle;
    private TextView magazinePreview;
    private TextView magazineLike;
    private TextView magazinaIntro;
    private TextView clubName;
    private SimpleDraweeView clubIcon;
    /**
     * Holds the last object given to setHeaderData; it is null before that call.
     */
    private ComicClubMagazine magazine;


    public ComicClubMagazineHeaderView(Context context) {
        this(context, null);
    }

    public ComicClubMagazineHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicClubMagazineHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public ComicClubMagazine getMagazine() {
        return magazine;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comic_club_magazine_header, this);
        titleImg = (SimpleDraweeView) findViewById(R.id.comic_club_magazine_title_img);
        clubIcon = (SimpleDraweeView) findViewById(R.id.comic_club_icon);
        btnEdit = findViewById(R.id.comic_club_magazine_edit_btn);
        btnClub = findViewById(R.id.comic_club_entrance);
        magazineTitle = (TextView) findViewById(R.id.tv_name);
        magazinePreview = (TextView) findViewById(R.id.tv_preview);
        magazineLike = (TextView) findViewById(R.id.tv_like);
        magazinaIntro = (TextView) findViewById(R.id.comic_club_magazine_intro);
        clubName = (TextView) findViewById(R.id.comic_club_name);
        btnEdit.setOnClickListener(this);
        btnClub.setOnClickListener(this);
        // Hidden by default, so the edit view shows only for callers that register a listener.
        btnEdit.setVisibility(View.GONE);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
        // Setting any listener, including null, makes the edit view visible, and nothing in this
        // class hides it again.
        btnEdit.setVisibility(View.VISIBLE);
    }

    public void setOnClubEntranceClickListener(OnClubEntranceClickListener onClubEntranceClickListener) {
        this.onClubEntranceClickListener = onClubEntranceClickListener;
    }

    public void setHeaderData(ComicClubMagazine data) {
        magazine = data;
        // data must not be null, because every field is read from it. The two counts become text
        // through String.valueOf, so 12 views shows as 12.
        setTitleImg(data.getTitle_image());
        setTitle(data.getTitle());
        setPreview(String.valueOf(data.getViews()));
        setLike(String.valueOf(data.getLike()));
        setIntro(data.getDesc());
        setClubEntranceMsg(data.getClub_logo_url(), data.getClub_name());
    }

    public void setIntro(String intro) {
        magazinaIntro.setText(intro);
    }

    public void setLike(String like) {
        magazineLike.setText(like);
    }

    public void setPreview(String preview) {
        magazinePreview.setText(preview);
    }

    public void setTitleImg(String img) {
        // Requests the image at the screen width by that width divided by 1.6, truncated to an
        // int. On a 1080-pixel-wide screen, that is 1080 by 675.
        String imgUrl = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(img),
                ScreenUtil.getWidthPixels(), (int)(ScreenUtil.getWidthPixels()/1.6), 90);
        titleImg.setImageURI(Uri.parse(imgUrl));
    }

    public void setTitle(String title) {
        magazineTitle.setText(title);
    }

    public void setClubEntranceMsg(String logoImg, String name) {
        clubIcon.setImageURI(TPUtil.parseAvatarForSize30(logoImg));
        clubName.setText(name);
    }

    public void showClubBtn() {
        btnClub.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The two checks are independent, and each ignores the click when its own listener is
        // unset.
        if (view == btnEdit && onEditClickListener != null) {
            onEditClickListener.onEdit();
        }
        if (view == btnClub && onClubEntranceClickListener != null) {
            onClubEntranceClickListener.onClubEntrance();
        }
    }

    public interface OnEditClickListener {
        void onEdit();
    }

    public interface OnClubEntranceClickListener {
        void onClubEntrance();
    }
}
