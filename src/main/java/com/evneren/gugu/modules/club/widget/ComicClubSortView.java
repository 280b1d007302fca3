/*
 * Shows a serial page count and a sort view, inflated from a layout into this RelativeLayout.
 * Clicks on the sort view are passed as a TextView to up to two optional listeners, one for read
 * sort and one for edit sort. setSerialCount fills the count text from a format string resource.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ComicClubSortView extends RelativeLayout implements View.OnClickListener {

    private OnReadSortClickListener onReadSortClickListener;
    private OnEditSortClickListener onEditSortClickListener;
    private TextView serialCount;
    private TextView serialSort;


    public ComicClubSortView(Context context) {
        this(context, null);
    }

    public ComicClubSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicClubSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnReadSortClickListener(OnReadSortClickListener onReadSortClickListener) {
        this.onReadSortClickListener = onReadSortClickListener;
    }

    public void setOnEditSortClickListener(OnEditSortClickListener onEditSortClickListener) {
        this.onEditSortClickListener = onEditSortClickListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comic_club_sort, this);
        serialCount = (TextView) findViewById(R.id.comic_club_magazine_context);
        serialSort = (TextView) findViewById(R.id.tv_sort);
        // Only the sort view is registered for clicks, so onClick always receives it, which is why
        // the TextView casts in onClick hold.
        serialSort.setOnClickListener(this);
    }

    public void setSerialCount(int nowPage, int maxPage) {
        String text = getContext().getResources().getString(R.string.comic_club_add_magazine_serial_page);
        // The resource is formatted with nowPage and then maxPage as its two arguments, so with 3
        // and 10 they are filled in that order.
        text = String.format(text, nowPage, maxPage);
        serialCount.setText(text);
    }

    @Override
    public void onClick(View view) {
        // When both listeners are set, both run, with read sort first.
        if (onReadSortClickListener != null) {
            onReadSortClickListener.onReadSort((TextView) view);
        }
        if (onEditSortClickListener != null) {
            onEditSortClickListener.onEditSort((TextView) view);
        }
    }


    public interface OnReadSortClickListener {
        void onReadSort(TextView view);
    }

    public interface OnEditSortClickListener {
        void onEditSort(TextView view);
    }
}
