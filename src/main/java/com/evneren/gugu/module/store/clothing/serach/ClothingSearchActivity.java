/*
 * Hosts the clothing search flow: it opens with a recommend-word page, forwards search bar events
 * to whichever page is current, and hands typed keywords to the presenter. Page fragments share
 * one container through the inner Router, which tags each one with its class name so that
 * getCurrentPage, findPage and getRecommendWordPage can look it up by that tag. Callers start the
 * screen with open and pass their onActivityResult arguments to onHandleResult, which turns the
 * result codes into Callback calls. A picked item goes back as a parcelable extra, and "use" posts
 * an event that may also close the screen, depending on the from_type extra.
 */
package com.evneren.gugu.module.store.clothing.serach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.SearchKeyword;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchPageFragment;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchRecommendWordFragment;
import com.evneren.gugu.module.store.clothing.serach.widget.ClothingSearchBar;
import com.evneren.gugu.module.store.clothing.sp.GotoUseResourceEvent;
import com.evneren.lib.app.ContextProxy;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ClothingSearchActivity extends MvpActivity<ClothingSearchPresenter>
        implements ClothingSearchPresenter.MainView, ClothingSearchBar.SearchListener{

    /**
     * Key under which onClickRecommend puts the picked item into the result intent, and under
     * which onHandleResult reads it back.
     */
    private static final String EXTRA_CLOTHING_DATA = "EXTRA_CLOTHING_DATA";
    /**
     * Passed by open to startActivityForResult; onHandleResult ignores results that carry any
     * other request code.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Result codes that onHandleResult maps to callbacks: 200 to onClickRecommend and 201 to
     * onClickUse.
     */
    private static final int RESULT_PREVIEW = 200;
    private static final int RESULT_USE_RESOURCE = 201;
    private ClothingSearchBar searchBar;

    private Router mRouter = new Router();

    /**
     * Starts the screen for a result, so the caller must route its onActivityResult through
     * onHandleResult; sex and fromType go in the "extra_sex" and "from_type" extras.
     */
    public static void open(ContextProxy contextProxy, int sex, int fromType) {
        Intent intent = new Intent(contextProxy.getContext(), ClothingSearchActivity.class);
        intent.putExtra("extra_sex", sex);
        intent.putExtra("from_type", fromType);
        contextProxy.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clothing_search);

        searchBar = (ClothingSearchBar) findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // If no sex extra was passed, the presenter gets 2.
        int sex = getIntent().getIntExtra("extra_sex", 2);
        getPresenter().setSex(sex);

        // The single-argument addFragment passes isAddToBack true, so the Router always adds a new
        // instance here instead of showing an existing one.
        addFragment(ClothingSearchPageFragment.instantiate(this, ClothingSearchRecommendWordFragment.class));

        //focus search bar
        searchBar.requestEtFocus();
        // The keyboard opens 500 ms after focus is requested; bindToLifecycle drops the timer if
        // the activity ends first, so toggleKeyboard is not called on a dead screen.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
            toggleKeyboard(searchBar.getEditText(), true);
        });
    }

    @Override
    @NonNull
    protected ClothingSearchPresenter createPresenter() {
        return new ClothingSearchPresenter(this);
    }

    /**
     * 从ClothingSearchActivity返回的结果处理
     * @return true if is onHandle
     */
    public static boolean onHandleResult(int requestCode, int resultCode, Intent data, Callback callback) {
        // Returns false, and leaves callback untouched, when the callback is null, the request
        // code is not 101, or a preview result has no data. For example, 101 with 200 and an
        // intent calls onClickRecommend with the parcelable extra, while 101 with 201 calls
        // onClickUse without reading data.
        if (callback == null) {
            return false;
        }

        if (requestCode != REQUEST_CODE) {
            return false;
        }

        switch (resultCode) {
            case RESULT_PREVIEW:
                if (data == null) {
                    return false;
                }
                callback.onClickRecommend((ClothingGoodsItemData) data.getParcelableExtra(EXTRA_CLOTHING_DATA));
                return true;
            case RESULT_USE_RESOURCE:
                callback.onClickUse();
                return true;
            default:
                return false;
        }
    }

    @Override
    @NonNull
    public ClothingSearchPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    public void addFragment(ClothingSearchPageFragment fragment) {
        addFragment(fragment, true);
    }

    @Override
    public void addFragment(ClothingSearchPageFragment fragment, boolean isAddToBack) {
        // The margin is set before routing, so the container's top offset matches the incoming
        // page's getContentTopMargin.
        resetTopMargin(fragment);

        mRouter.go(fragment, isAddToBack);
    }

    private void resetTopMargin(ClothingSearchPageFragment fragment) {
        if (fragment != null) {
            View fragmentContainer = findViewById(R.id.fragment_container);
            ViewGroup.MarginLayoutParams
                    params = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            params.topMargin = fragment.getContentTopMargin();
            fragmentContainer.requestLayout();
        }
    }

    @Nullable
    @Override
    public ClothingSearchPresenter.PageView getCurrentPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // currentPage changes as soon as go runs, but the fragment is added later on the main
        // thread with an asynchronous commit, so just after addFragment this can still return
        // null.
        if (fragmentManager.findFragmentByTag(mRouter.currentPage) != null &&
                fragmentManager.findFragmentByTag(mRouter.currentPage) instanceof ClothingSearchPresenter.PageView) {
            return (ClothingSearchPresenter.PageView) fragmentManager.findFragmentByTag(mRouter.currentPage);
        }
        return null;
    }

    @Nullable
    @Override
    public <T extends ClothingSearchPageFragment> T findPage(Class<T> pageClass) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Unlike getCurrentPage, a missing page throws a NullPointerException rather than
        // returning null, so callers should ask only for pages that were already added.
        if (fragmentManager.findFragmentByTag(pageClass.getName()) != null &&
                fragmentManager.findFragmentByTag(pageClass.getName()) instanceof ClothingSearchPageFragment) {
            return (T) fragmentManager.findFragmentByTag(pageClass.getName());
        }

        throw new NullPointerException("Could not find page:" + pageClass.getName() + ", "
                + "make sure the page has added.");
    }

    @Override
    public void closeKeyboard() {
        closeKeyboard(searchBar.getEditText());
    }

    @Override
    public void setSearchBarText(String key) {
        // Filling the text from code also hides the keyboard.
        searchBar.setSearchText(key);
        closeKeyboard();
    }

    @Nullable
    @Override
    public ClothingSearchPresenter.RecommendKeywordView getRecommendWordPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment found under this tag is cast straight to RecommendKeywordView, with no
        // instanceof check.
        if (fragmentManager.findFragmentByTag(ClothingSearchRecommendWordFragment.class.getName()) != null) {
            return (ClothingSearchPresenter.RecommendKeywordView) fragmentManager.findFragmentByTag(ClothingSearchRecommendWordFragment.class.getName());
        }
        return null;
    }

    @Override
    public void onClickRecommend(@NonNull ClothingGoodsItemData clothingGoodsItemData) {
        // Sends the item back as RESULT_PREVIEW and closes the screen with the scale_out exit
        // animation.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CLOTHING_DATA, (Parcelable) clothingGoodsItemData);
        setResult(RESULT_PREVIEW, intent);
        finish(true);
    }

    /**
     * Returns 0 when there is no intent or no from_type extra. Only 1 (creation) and 2 (edit sp
     * character) change behaviour in onClickUse.
     */
    private int getFromType() {
        Intent intent = getIntent();
        if (intent == null) {
            return 0;
        }
        return intent.getIntExtra("from_type", 0);
    }

    private boolean isFromCreation() {
        return getFromType() == 1;
    }

    private boolean isFromEditSpCharacter() {
        return getFromType() == 2;
    }

    @Override
    public void onClickUse() {
        // The event is always posted, but the screen closes only for from_type 1 or 2; with 0 or
        // any other value it stays open.
        EventBus.getDefault().post(new GotoUseResourceEvent());
        if (isFromCreation() || isFromEditSpCharacter()) {
            finish();
        }
    }


    @Override public <T> ObservableTransformer<T, T> bindLoadingAndLife(String loadingText, boolean cancelable) {
        return super.bindLoadingAndLife(loadingText, cancelable);
    }

    public interface Callback {
        void onClickRecommend(ClothingGoodsItemData data);

        void onClickUse();
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    class Router {
        public String currentPage;
        /**
         * Records the tag right away, then runs the transaction on the main thread.
         * bindUntilEvent(PAUSE) drops the transaction if the activity pauses before it runs. The
         * visible fragment in the container is hidden first. If a fragment with this tag already
         * exists and isAddToBack is false, that fragment is shown again; otherwise toFragment is
         * added under its class-name tag.
         */
        public synchronized void go(final Fragment toFragment, final boolean isAddToBack) {
            currentPage = toFragment.getClass().getName();
            Observable.just(toFragment)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .subscribe(fragment -> {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction =
                                getSupportFragmentManager().beginTransaction();
                        Fragment current = getCurrentFragment();
                        if (current != null && current.isVisible()) {
                            transaction.hide(current);
                        }
                        if (fragmentManager
                                .findFragmentByTag(toFragment.getClass().getName()) != null && !isAddToBack) {
                            transaction.show(fragmentManager.
                                    findFragmentByTag(toFragment.getClass().getName()))
                                    .commit();
                        } else {
                            transaction.add(R.id.fragment_container,
                                    fragment, fragment.getClass().getName())
                                    .commit();
                        }

                    });
        }
    }

    @Override
    public void onSearchTextChanged(String str) {
        // Forwarded only when a page is current.
        if (getCurrentPage() != null) {
            getCurrentPage().onSearchTextChanged(str);
        }
    }

    @Override
    public void onSearchClick(String str) {
        // Clicks made while the result page is current are ignored. Otherwise the typed text fills
        // both keyword fields, and the presenter runs the search.
        if (getCurrentPage() instanceof ClothingSearchPresenter.ResultView) {
            return;
        }
        SearchKeyword keyword = new SearchKeyword();
        keyword.keyword = str;
        keyword.searchKeyword = str;
        getPresenter().onSearchKeyword(keyword);
    }

    @Override
    public void onSearchBarClick(String str) {
        // Forwarded only when a page is current.
        if (getCurrentPage() != null) {
            getCurrentPage().onSearchBarClick(str);
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Back closes the whole screen instead of returning to an earlier page, because the Router
     * never uses the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A plain finish has no custom animation; only onClickRecommend calls finish(true).
     */
    @Override public void finish() {
        finish(false);
    }

    /**
     * overridePendingTransition is called after super.finish so the scale_out exit applies to this
     * closing activity.
     */
    private void finish(boolean anim) {
        super.finish();
        if (anim) {
            overridePendingTransition(0,R.anim.scale_out);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
