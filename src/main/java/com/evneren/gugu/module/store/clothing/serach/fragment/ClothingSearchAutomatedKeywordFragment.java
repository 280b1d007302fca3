/*
 * Shows autocomplete suggestions for the text typed in the search bar and highlights the typed
 * part inside each suggestion. The host's presenter drives the page: onSearchTextChanged records
 * the text and calls getAutomatedKeyword, and the presenter answers through setAutomatedKeyword,
 * which redraws the list. Tapping a row hands the chosen SearchKeyword back to the presenter, and
 * clearing the text swaps this page for the recommended-words page. KeywordTextUtil supplies the
 * case-insensitive search that finds where to place the highlight.
 */
package com.evneren.gugu.module.store.clothing.serach.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.clothing.SearchKeyword;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchPresenter;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClothingSearchAutomatedKeywordFragment extends ClothingSearchPageFragment implements ClothingSearchPresenter.AutomatedKeywordView {
    private MultipleTypeRecyclerAdapter mAdapter;
    private RecyclerView rvKeyword;
    /**
     * The text the current suggestions are highlighted against. It is set before each request, so
     * rows drawn from the answer compare against that same text. It starts empty, which the
     * matcher finds at index 0, so an empty colored span is appended and the row looks
     * unhighlighted.
     */
    private String curKeyword = "";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = MultipleTypeRecyclerAdapter.create(getContext())
                .register(new AdapterItem<SearchKeyword>() {
                    @Override
                    protected int getLayoutResId(@NonNull SearchKeyword keyword) {
                        return R.layout.item_clothing_automated_keyword;
                    }

                    @Override
                    protected void onItemClick(@NonNull SearchKeyword searchKeyword, int position) {
                        super.onItemClick(searchKeyword, position);
                        getPresenter().onSearchKeyword(searchKeyword);
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull SearchKeyword keyword, int position) {
                        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
                        // Highlight example: for the suggestion "Blue Shirt" and the typed text
                        // "shirt", the match is at index 5. So "Blue " is appended plain, "Shirt"
                        // is colored in the suggestion's own case, and the empty tail is appended.
                        // A suggestion with no match is shown unchanged.
                        if (KeywordTextUtil.containsIgnoreCase(keyword.keyword, curKeyword)) {
                            int curIndexStart = KeywordTextUtil.indexOf(keyword.keyword, curKeyword);
                            int curIndexEnd = curIndexStart + curKeyword.length();
                            if (curIndexStart >= 0) {
                                htmlStringBuilder.appendStr(keyword.keyword.substring(0, curIndexStart));
                                htmlStringBuilder.appendColorStr("#FF2F4C", keyword.keyword.substring(curIndexStart, curIndexEnd));
                                htmlStringBuilder.appendStr(keyword.keyword.substring(curIndexEnd));
                            } else {
                                htmlStringBuilder.appendStr(keyword.keyword);
                            }
                        } else {
                            htmlStringBuilder.appendStr(keyword.keyword);
                        }
                        helper.setText(R.id.tv_keyword, htmlStringBuilder.build());
                    }
                });

        rvKeyword = view.findViewById(R.id.rv_keyword);
        rvKeyword.setLayoutManager(new LinearLayoutManager(getContext()));
        rvKeyword.setAdapter(mAdapter);

        rvKeyword.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled also fires with dy 0 after layout changes, so only a real vertical
                // scroll hides the keyboard.
                if (dy != 0) {
                    KeyboardUtils.hide(getActivity());
                }
            }
        });

        // Other pages pass the typed text under "key_word" when they switch to this one; a
        // non-empty value starts the first lookup at once.
        String word = getArguments().getString("key_word");
        if (!TextUtils.isEmpty(word)) {
            onSearchTextChanged(word);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_clothing_search_automated_word;
    }

    @Override
    public int getContentTopMargin() {
        return DisplayUtils.dp2px(44);
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Empty text means the bar was cleared, so the recommended-words page replaces this one
        // and no request is made.
        if (TextUtils.isEmpty(text)) {
            getPresenter().getView().addFragment(ClothingSearchPageFragment.instantiate(getContext(), ClothingSearchRecommendWordFragment.class), false);
            return;
        }
        curKeyword = text;
        getPresenter().getAutomatedKeyword(text);
    }

    @Override
    public void setAutomatedKeyword(List<SearchKeyword> list) {
        // Replaces the whole list rather than merging, so each answer shows only its own
        // suggestions.
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(list);
        notifyDataSafely();
    }

    /**
     * Calling notifyDataSetChanged while RecyclerView is computing a layout throws, so in that
     * case this retries every 100 ms on the main thread until the layout pass ends.
     * bindToLifecycle stops the retries when the fragment's lifecycle ends.
     */
    private void notifyDataSafely() {
        if (!rvKeyword.isComputingLayout()) {
            mAdapter.notifyDataSetChanged();
        } else {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .compose(this.<Long>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> notifyDataSafely());
        }
    }

    /**
     * Case-insensitive substring search that compares char by char instead of building lowercased
     * copies of the strings.
     */
    static class KeywordTextUtil {

        static boolean containsIgnoreCase(String that, String keyword) {
            return indexOf(that, keyword, 0) > -1;
        }

        static int indexOf(String that, String keyword) {
            return indexOf(that, keyword, 0);
        }

        /**
         * Returns the first index at or after fromIndex where keyword occurs ignoring case, or -1
         * if there is none. An empty keyword matches at fromIndex, clamped to between 0 and the
         * length of that. Trace for "Blue Shirt" and "shirt": max is 10 - 5 = 5, the scan skips to
         * i = 5 where 'S' matches 's', then j runs from 6 to end 10 over "hirt" and reaches end,
         * so 5 is returned.
         */
        static int indexOf(String that, String keyword, int fromIndex) {
            int thisLen = that.length();
            int targetCount = keyword.length();
            if (fromIndex >= thisLen) {
                return (targetCount == 0 ? thisLen : -1);
            }
            if (fromIndex < 0) {
                fromIndex = 0;
            }
            if (targetCount == 0) {
                return fromIndex;
            }

            char first = keyword.charAt(0);
            // The last start index that still leaves room for the whole keyword; a keyword longer
            // than that gives a negative max, and the loop never runs.
            int max = (thisLen - targetCount);

            for (int i = fromIndex; i <= max; i++) {
                // Skips ahead to the next position whose char matches the keyword's first char,
                // ignoring case.
                if (!charEqualsIgnoreCase(that.charAt(i), first)) {
                    while (++i <= max && !charEqualsIgnoreCase(that.charAt(i), first)) ;
                }
                if (i <= max) {
                    int j = i + 1;
                    int end = j + targetCount - 1;
                    // Compares the rest of the keyword; j reaches end only if every char matched.
                    for (int k = 1; j < end && charEqualsIgnoreCase(that.charAt(j), keyword.charAt(k)); j++, k++) ;
                    if (j == end) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Compares two chars ignoring case by converting a to b's case when one is upper case and
         * the other lower: 'A' against 'a' compares toLowerCase('A') with 'a', which is true.
         * Chars without case, such as digits, fall through to plain equality.
         */
        static boolean charEqualsIgnoreCase(char a, char b) {
            boolean _a_is_upper_case = Character.isUpperCase(a);
            boolean _b_is_upper_case = Character.isUpperCase(b);
            if ((_b_is_upper_case && !_a_is_upper_case) || (Character.isLowerCase(b) && _a_is_upper_case)) {
                return _a_is_upper_case ? Character.toLowerCase(a) == b : Character.toUpperCase(a) == b;
            } else {
                return a == b;
            }
        }
    }
}
