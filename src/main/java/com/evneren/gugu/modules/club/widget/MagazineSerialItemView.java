/*
 * Compound row view built on a FrameLayout: the constructor fixes full width and wrapped height,
 * inflates the row layout and looks up the cover, title, author and ban views once; setters fill
 * them, and showBanView or hideBanView toggle the ban view.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A serial row of a magazine stage: cover, title and author, with a remove (ban) button shown
 * while editing.
 */
public class MagazineSerialItemView extends FrameLayout {

    private SimpleDraweeView sdvCover;
    private TextView tvTitle;
    private TextView tvAuthor;
    private View banView;

    public MagazineSerialItemView(Context context) {
        this(context, null);
    }

    public MagazineSerialItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set before any parent exists, so a parent that adds the row without its own params keeps
        // full width; params passed to addView replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_magazine_serial_item, this, true);
        sdvCover = (SimpleDraweeView) findViewById(R.id.comic_club_magazine_serial_icon);
        tvTitle = (TextView) findViewById(R.id.comic_club_magazine_serial_title);
        tvAuthor = (TextView) findViewById(R.id.comic_club_magazine_serial_author);
        banView = findViewById(R.id.comic_club_magazine_serial_ban);
    }

    /**
     * Exposed so callers can attach the ban click listener themselves.
     */
    public View getBanView() {
        return banView;
    }

    public void setComicSerialIcon(String icon) {
        // The icon string goes through TPUtil.parseThumbImg before reaching the image view.
        sdvCover.setImageURI(TPUtil.parseThumbImg(icon));
    }

    public void setSerialTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSerialAuthor(String author) {
        tvAuthor.setText(author);
    }

    public void showBanView() {
        banView.setVisibility(VISIBLE);
    }

    public void hideBanView() {
        // GONE rather than INVISIBLE, so the row gives back the button's space.
        banView.setVisibility(GONE);
    }
}
