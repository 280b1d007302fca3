/*
 * A rounded search bar that cycles hot-search keywords in a MarqueeLayout beside a search icon,
 * filled by a hot-search request made from the constructor. Tapping a keyword or the icon reports
 * a keyword to the registered OnSearchListener, with fromButton telling the two apart.
 * updateSearchUiColor switches between a white and a grey scheme and records the choice in light
 * and currentColor. setExpanded(true) reapplies that stored choice, while setExpanded(false)
 * clears the background and hides the marquee.
 */
package com.evneren.gugu.modules.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.marquee.ItemViewCreator;
import com.evneren.gugu.common.widget.marquee.MarqueeLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class HotSearchView extends LinearLayout {

    private ImageView searchBtn;
    private MarqueeLayout<String> marqueeLayout;
    private OnSearchListener mOnSearchListener;
    private List<String> dataList;
    /**
     * Read by onBindData whenever an item is bound, so keywords bound after a scheme change pick
     * up the new color.
     */
    @ColorInt private int currentColor = Color.WHITE;
    /**
     * Remembered so that setExpanded(true) can rebuild the background and colors for the last
     * chosen scheme.
     */
    private boolean light = false;
    public HotSearchView(@NonNull Context context) {
        this(context, null);
    }

    public HotSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Starting background until updateSearchUiColor or setExpanded replaces it; the huge
        // corner radius gives fully rounded ends.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#80ffffff"));
        gd.setCornerRadius(1000);
        gd.setAlpha(128);
        ViewCompat.setBackground(this, gd);
        inflate(context, R.layout.view_hot_search, this);
        marqueeLayout = findViewById(R.id.marquee_view);
        marqueeLayout.setItemViewCreator(new ItemViewCreator<String>() {
            @NonNull
            @Override
            public View createItemView(@NonNull MarqueeLayout<String> marqueeLayout) {
                return View.inflate(getContext(), R.layout.view_item_search_tips, null);
            }

            // Runs for each keyword the marquee shows; it applies currentColor here because the
            // item layout carries no color of its own.
            @Override
            public void onBindData(@NonNull View itemView, @NonNull String data, int position) {
                TextView textView = itemView.findViewById(R.id.content);
                textView.setText(data);
                textView.setTextColor(currentColor);
            }
        });
        // A tap on the scrolling keyword reports it with fromButton false.
        marqueeLayout.setOnItemClickListener((target, data, position) -> {
            AnalyticsUtil.trackEvent("cx009");
            if(mOnSearchListener != null) mOnSearchListener.onSearch(data, false);
        });
        searchBtn = findViewById(R.id.iv_search);
        searchBtn.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("cx010");
            if(mOnSearchListener != null) {
                try{
                    // The icon searches the keyword currently shown. Any exception here, such as
                    // dataList still null before loading finishes or an index outside the list, is
                    // caught and reported as an empty keyword with fromButton false.
                    int index = marqueeLayout.getCurrentDataIndex();
                    String string = dataList.get(index);
                    mOnSearchListener.onSearch(string, true);
                }catch (Exception e){
                    mOnSearchListener.onSearch("", false);
                }
            }
        });
        loadData();
    }

    /**
     * Tied to this view's lifecycle through RxUtil and delivered on the main thread; on failure a
     * toast shows the error description and the marquee stays empty.
     */
    private void loadData() {
        RepositoryProvider.getSearchRepository()
                .getHotSearch()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSearchData, e -> ToastUtils.show(ExceptionUtils.getDescription(e)));
    }

    public void setOnSearchListener(OnSearchListener listener){
        mOnSearchListener = listener;
    }

    /**
     * Expanding calls updateSearchUiColor with the stored flag, which also replaces the
     * transparent background set when collapsing.
     */
    public void setExpanded(boolean mExpand){
        if(mExpand){
            updateSearchUiColor(light);
            marqueeLayout.setVisibility(VISIBLE);
        }else {
            ViewCompat.setBackground(this, new ColorDrawable(Color.TRANSPARENT));
            marqueeLayout.setVisibility(GONE);
        }
    }

    /**
     * The visible item is recolored directly because it is already bound; items bound later read
     * currentColor in onBindData.
     */
    public void updateSearchUiColor(boolean light){
        this.light = light;
        searchBtn.setColorFilter(light ? Color.parseColor("#666666") : Color.WHITE);
        currentColor = light ? Color.parseColor("#666666") : Color.WHITE;
        View currentView = marqueeLayout.getCurrentView();
        if(currentView != null){
            TextView textView = currentView.findViewById(R.id.content);
            if(textView != null){
                textView.setTextColor(currentColor);
            }
        }
        if(light){
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setCornerRadius(1000);
            gd.setStroke(1, Color.parseColor("#666666"));
            ViewCompat.setBackground(this, gd);
        }else{
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setCornerRadius(1000);
            gd.setAlpha(25);
            ViewCompat.setBackground(this, gd);
        }
    }

    /**
     * The list is kept for the search icon's index lookup; stopFlipping halts automatic scrolling,
     * so keywords advance only through showNextKeyword.
     */
    public void setSearchData(List<String> dataList){
        this.dataList = dataList;
        marqueeLayout.setData(dataList);
        marqueeLayout.stopFlipping();
    }

    /**
     * The null check covers calls before the marquee is found.
     */
    public void showNextKeyword(){
        if(marqueeLayout != null) {
            marqueeLayout.showNext();
        }
    }

    /**
     * fromButton is true only when the search icon found a keyword at the marquee's current index.
     */
    public interface OnSearchListener{
        void onSearch(String keyWord, boolean fromButton);
    }
}
