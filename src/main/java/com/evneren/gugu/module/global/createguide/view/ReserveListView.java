/*
 * Builds a vertical stack of ShopBookView rows, one for each non-null ReserveData, and passes each
 * row's click, with that row and its data, to a listener. Each setDataList call replaces every
 * existing row.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.data.model.pencil.ReserveData;

import java.util.List;

public class ReserveListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(ShopBookView view, @NonNull ReserveData data);
    }

    public ReserveListView(Context context) {
        super(context);
    }

    public ReserveListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReserveListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Existing rows are removed before the null and empty check, so a null or empty list leaves
     * the view empty. Null entries are skipped, so there can be fewer rows than list items.
     */
    public void setDataList(List<ReserveData> dataList){
        setOrientation(VERTICAL);
        removeAllViews();

        if(dataList == null || dataList.isEmpty()) {
            return;
        }

        for(ReserveData data : dataList){
            if(data == null){
                continue;
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            addView(createChildView(data),layoutParams);
        }
    }

    /**
     * Read when a row is clicked rather than when it is created, so a listener set after
     * setDataList still receives clicks.
     */
    public OnItemClickListener mOnItemClickListener;

    private View createChildView(@ NonNull final ReserveData data){
        final ShopBookView bookView = new ShopBookView(getContext());
        bookView.setData(data);
        bookView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(bookView,data);
                }
            }
        });
        return bookView;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
