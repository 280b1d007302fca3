/*
 * Shown while the search bar is empty, listing history, recommended and hot keywords as rows of
 * tappable pills. On creation it asks the presenter for recommended keywords, which arrive through
 * setRecommendKeyword; history arrives through setHistoryKeyword. Every pill carries a
 * SearchKeyword in its tag, which a shared click listener reads to start the search. Typing any
 * text moves to the autocomplete page.
 */
package com.evneren.gugu.module.store.clothing.serach.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;
import com.evneren.gugu.data.model.clothing.SearchKeyword;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchPresenter;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.Observable;

import java.util.List;

public class ClothingSearchRecommendWordFragment extends ClothingSearchPageFragment implements ClothingSearchPresenter.RecommendKeywordView {
    private FlowLayout mRecommendWordList;
    private FlowLayout mHotWordList;
    private FlowLayout mHistoryWordList;
    private LinearLayout mHistoryTitle;
    private TextView mHotTitle;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecommendWordList = view.findViewById(R.id.recommend_word_list);
        mHotWordList = view.findViewById(R.id.recommend_hot_word_list);
        mHistoryWordList = view.findViewById(R.id.history_word_list);
        mHistoryTitle = view.findViewById(R.id.ll_history_word);
        mHotTitle = view.findViewById(R.id.tv_hot_title);
        // Hides the history section at once instead of waiting for the presenter to report an
        // empty history.
        view.findViewById(R.id.iv_delete_history).setOnClickListener(v -> {
            mHistoryTitle.setVisibility(View.GONE);
            mHistoryWordList.setVisibility(View.GONE);
            getPresenter().clearSearchHistory();
        });

        // Only recommended keywords are requested here; history arrives separately through
        // setHistoryKeyword.
        getPresenter().getRecommendKeyword();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_clothing_search_recommend_word;
    }

    @Override
    public int getContentTopMargin() {
        return DisplayUtils.dp2px(44);
    }

    @Override
    public void setRecommendKeyword(List<SearchKeyword> keywords) {
        // A null or empty answer leaves the pills already shown in place.
        if (keywords == null || keywords.size() == 0) {
            return;
        }
        // Both lists are cleared before refilling, so a repeated answer doesn't duplicate pills.
        mRecommendWordList.removeAllViews();
        mHotWordList.removeAllViews();
        if (keywords.isEmpty()) {
            mHotTitle.setVisibility(View.GONE);
        } else {
            mHotTitle.setVisibility(View.VISIBLE);
            // Splits the keywords by isHot == 1: hot ones go to mHotWordList with an icon, and the
            // rest go to mRecommendWordList, each pill 30dp tall and as wide as its text.
            // fromIterable emits synchronously, so all pills are added during this call. Example:
            // keywords with isHot 1, 0, 1 give two hot pills and one recommended pill, and each
            // list keeps the input order.
            Observable.fromIterable(keywords)
                    .compose(ClothingSearchRecommendWordFragment.this.<SearchKeyword>bindToLifecycle())
                    .groupBy(searchKeyword -> searchKeyword.isHot == 1)
                    .subscribe(booleanSearchKeywordGroupedObservable -> {
                        if (booleanSearchKeywordGroupedObservable.getKey()) {
                            booleanSearchKeywordGroupedObservable.subscribe(searchKeyword -> mHotWordList.addView(createHotKeywordView(searchKeyword), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30))));
                        } else {
                            booleanSearchKeywordGroupedObservable.subscribe(searchKeyword -> mRecommendWordList.addView(createRecommendKeywordView(searchKeyword), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30))));
                        }
                    });
        }

    }

    @Override
    public void setHistoryKeyword(List<String> keywords) {
        // A non-empty history shows the section and rebuilds its pills; otherwise the whole
        // section is hidden.
        if (keywords != null && keywords.size() != 0) {
            mHistoryTitle.setVisibility(View.VISIBLE);
            mHistoryWordList.setVisibility(View.VISIBLE);
            mHistoryWordList.removeAllViews();
            for (String keyword : keywords) {
                mHistoryWordList.addView(createHistoryKeywordView(keyword), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(30)));
            }
        } else {
            mHistoryTitle.setVisibility(View.GONE);
            mHistoryWordList.setVisibility(View.GONE);
        }
    }

    /**
     * Each pill's tag holds the SearchKeyword it stands for, set by the create methods below.
     */
    private View.OnClickListener onKeywordClickListener = v -> {
        SearchKeyword keyword = (SearchKeyword) v.getTag();
        getPresenter().onSearchKeyword(keyword);
    };

    @Override
    public void onSearchTextChanged(String text) {
        // Empty text keeps this page; any text moves to autocomplete and passes the text under
        // "key_word".
        if (!TextUtils.isEmpty(text)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_word", text);
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchAutomatedKeywordFragment.class, bundle));
        }
    }

    /**
     * The base pill style shared by all three kinds. A history string is wrapped in a new
     * SearchKeyword with both keyword and searchKeyword set to it, so a click can handle it like
     * the received keywords.
     */
    public TextView createHistoryKeywordView(String keyword) {
        TextView tv = new TextView(getContext());
        tv.setText(keyword);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        tv.setBackgroundResource(R.drawable.bg_f6f8fc_corner_15_border_0);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(DisplayUtils.dp2px(15), 0, DisplayUtils.dp2px(15), 0);
        SearchKeyword searchKeyword = new SearchKeyword();
        searchKeyword.keyword = keyword;
        searchKeyword.searchKeyword = keyword;
        tv.setTag(searchKeyword);
        tv.setOnClickListener(onKeywordClickListener);
        return tv;
    }

    /**
     * Reuses the history style, darkens the text and replaces the wrapped tag with the given
     * keyword object, so its other fields reach the click handler.
     */
    public TextView createRecommendKeywordView(SearchKeyword keyword) {
        TextView tv = createHistoryKeywordView(keyword.keyword);
        tv.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
        tv.setTag(keyword);
        return tv;
    }

    public TextView createHotKeywordView(SearchKeyword keyword) {
        // Adds the hot icon to the left of the text, 5dp from it; the tag is the same keyword
        // object as in createRecommendKeywordView.
        TextView tv = createRecommendKeywordView(keyword);
        tv.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_hot_36), null, null, null);
        tv.setCompoundDrawablePadding(DisplayUtils.dp2px(5));
        tv.setTag(keyword);
        return tv;
    }
}
