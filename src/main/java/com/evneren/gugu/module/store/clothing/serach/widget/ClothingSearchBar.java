/*
 * Provides a search bar with back, clear and search buttons around an EditText, and reports events
 * through SearchListener. Typed text is trimmed, shows or hides the clear button, and passes
 * through a 200ms debounce before reaching onSearchTextChanged. Text set through setSearchText
 * raises the lock flag, so the next debounced emission is dropped. The EditText cannot take focus
 * by touch until a click calls requestEtFocus, and it returns to that state when it loses focus.
 */
package com.evneren.gugu.module.store.clothing.serach.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class ClothingSearchBar extends LinearLayout implements View.OnClickListener{

	private View mBtnClear;
	private View mBtnSearch;
	private View mSearchBar;
	private EditText mEtSearch;
	/**
	 * Set only by code-driven setText; the next debounced emission clears it and is not passed on.
	 */
	private boolean lock = false;

	private SearchListener mListener;

	public ClothingSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ClothingSearchBar(Context context) {
		this(context, null);
	}

	public ClothingSearchBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.color.color_ffffff);
		inflate(context, R.layout.v_clothing_search_bar, this);

		mBtnClear = findViewById(R.id.iv_clear);
		mBtnSearch = findViewById(R.id.tv_search);
		mEtSearch = findViewById(R.id.et_search);
		mSearchBar = findViewById(R.id.fl_search_bar);
		mBtnClear.setOnClickListener(this);
		mEtSearch.setOnClickListener(this);

		// While touch focus is off, a tap on the field fires its click listener directly instead
		// of only focusing it; the focus listener restores this state on blur.
		mEtSearch.setFocusableInTouchMode(false);
		mEtSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                mEtSearch.setFocusableInTouchMode(false);
            }
		});

		// The IME search key sends the trimmed keyword and ignores empty text; returning false
		// leaves default editor handling in place.
		mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (mListener != null) {
					String keyword = mEtSearch.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						mListener.onSearchClick(keyword);
					}
				}
			}
			return false;
		});

		mEtSearch.addTextChangedListener(new TextWatcher() {
			// One subject per watcher, subscribed once in the initializer. Typing "a" then "b"
			// within 200ms produces a single onSearchTextChanged("ab"). Results are moved back to
			// the main thread, because debounce emits on RxJava's computation scheduler.
			private PublishSubject<String> publishSubject = PublishSubject.create();

			{
				publishSubject.debounce(200, TimeUnit.MILLISECONDS)
						.compose(RxUtil.bindToLifecycle(ClothingSearchBar.this))
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(keyword -> {
							if (mListener != null){
							    // The lock is checked only when a listener exists, so with no
							    // listener it stays set.
							    if (lock) {
							        lock = false;
							        return;
                                }
								mListener.onSearchTextChanged(keyword);
							}
						});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text trims to empty, which hides the clear button and emits "".
				String keyword = mEtSearch.getText().toString().trim();
				mBtnClear.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
				publishSubject.onNext(keyword);
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
	}

	public void setSearchBarHint(String hint) {
	    mEtSearch.setHint(hint);
    }

	/**
	 * Marks the change as non-user so it does not reach onSearchTextChanged, then drops focus from
	 * the field.
	 */
	public void setSearchText(String text) {
		setText(text, false);
		mEtSearch.clearFocus();
	}

	public void setOnSearchListener(SearchListener listener) {
		mListener = listener;
	}

	/**
	 * A user action such as the clear button leaves lock untouched, so clearing still reports ""
	 * after the debounce.
	 */
	private void setText(String keyword, boolean isUserAction) {
		if (!isUserAction) {
			lock = true;
		}
		mEtSearch.setText(keyword);
	}

	public EditText getEditText() {
	    return mEtSearch;
    }

	@Override
	public void onClick(View v) {
		// With no listener set, every click, including clear and back, does nothing.
		if (mListener ==null){
			return;
		}

		switch (v.getId()){
			case R.id.iv_clear:
				setText("", true);
				requestEtFocus();
				((BaseActivity) getContext()).toggleKeyboard(mEtSearch, true);
				break;
			case R.id.et_search:
				requestEtFocus();
				((BaseActivity) getContext()).toggleKeyboard(mEtSearch, true);
				// Unlike the search paths, this passes the untrimmed text.
				mListener.onSearchBarClick(mEtSearch.getText().toString());
				break;
			case R.id.tv_search:
				String keyword = mEtSearch.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					mListener.onSearchClick(keyword);
				}
				break;
			case R.id.iv_back:
				mListener.onBackClick();
				break;
		}
	}

	/**
	 * Hiding the search button gives the field a 12dp right margin; both branches request focus
	 * for the field.
	 */
	public void setSearchBtnVisibility(boolean isShow) {
        if (isShow) {
            mBtnSearch.setVisibility(View.VISIBLE);
            ((MarginLayoutParams)mSearchBar.getLayoutParams()).rightMargin = 0;
            mEtSearch.requestFocus();
        } else {
            mBtnSearch.setVisibility(View.GONE);
            ((MarginLayoutParams)mSearchBar.getLayoutParams()).rightMargin = DisplayUtils.dp2px(12);
            mEtSearch.requestFocus();
        }
    }

    /**
     * Touch focus must be enabled first, because requestFocus fails in touch mode on a view that
     * is not focusable in touch mode.
     */
    public void requestEtFocus() {
        mEtSearch.setFocusableInTouchMode(true);
        mEtSearch.requestFocus();
    }

    public interface SearchListener {
		void onSearchBarClick(String keyword);
		void onSearchTextChanged(String keyword);
		void onSearchClick(String keyword);
		void onBackClick();
	}
}
