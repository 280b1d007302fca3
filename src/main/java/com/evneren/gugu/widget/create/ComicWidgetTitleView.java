/*
 * Horizontal scrolling strip of title tabs built from a BaseAdapter. Each adapter position becomes
 * a child view with its own click handler, and the tab at changeIndex gets a highlight background.
 * A click or clickDefault reports the index to the listener and then moves the highlight.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class ComicWidgetTitleView extends HorizontalScrollView {

    private BaseAdapter adapter;

    private LinearLayout llPage;

    private int changeIndex = 0;

    private OnEmojiTitleItemClickListener listener;

    public ComicWidgetTitleView(Context context) {
        super(context);
        init();
    }

    public ComicWidgetTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComicWidgetTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.widget_comic_create_title_view, this);
        llPage = (LinearLayout) findViewById(R.id.emoji_base_title_layout);

    }

    /**
     * Must be called before notifyDataSetChanged, which reads the adapter without a null check.
     */
    public void setAdapter(BaseAdapter adapter){
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(){
        llPage.removeAllViews();
        for(int i = 0; i < adapter.getCount(); i++){
            // Views are created fresh with no convertView and no parent, so nothing is reused
            // between rebuilds.
            View view = adapter.getView(i, null, null);

            view.setOnClickListener(new ViewOnClick(i));
            // Only the selected tab gets a background here; the other tabs keep the background of
            // the adapter's view until setChangeIndex paints them white.
            if(i == changeIndex){
                view.setBackgroundResource(R.color.color_f8f8f8);
            }
            llPage.addView(view);
        }
        adapter.notifyDataSetChanged();
    }

    public void setChangeIndex(int i){
        // Returns early on the same index, so a click on the tab that is already selected does not
        // repaint.
        if(changeIndex == i){
            return;
        }
        changeIndex = i;
        for(int m = 0; m < llPage.getChildCount(); m++){
            View child = llPage.getChildAt(m);
            child.setBackgroundResource(m == changeIndex ? R.color.color_f8f8f8 : R.color.white);
        }
    }

    public void clickDefault(int defaultIndex){
        if(listener != null){
            // The listener gets a null view here, so it must not rely on v being set.
            listener.onItemClick(null, defaultIndex);
        }
        setChangeIndex(defaultIndex);
    }


    public void setOnEmojiTitleItemClickListener(OnEmojiTitleItemClickListener listener){
        this.listener = listener;
    }

    public interface OnEmojiTitleItemClickListener{
        void onItemClick(View v, int index);
    }

    private class ViewOnClick implements View.OnClickListener{

        private int position;

        public ViewOnClick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(v, position);
            }
            setChangeIndex(position);
        }
    }
}
