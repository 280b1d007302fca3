/*
 * Shows a paged grid of ResList items. The list is cut into pages of ten, each page is built as a
 * ComicItemView, and the pages are fed to a ViewPager through a ViewPagerAdapter. A row of dots
 * under the pager matches the page count, and this view listens for page changes so it can turn
 * the current dot red. The pages are built on the UI thread at construction and again by
 * reInitData or clearData. A loading widget can be shown in place of the pager and dots.
 */
package com.evneren.gugu.widget.create;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class ComicViewPagerItemView extends STBaseView implements ViewPager.OnPageChangeListener {
    private ViewPager vp;  //表情包Item面板
    private LinearLayout dotsPage; //底部点面板
    /**
     * Page views in order, replaced by a new list on every build; its size is the page count that
     * the dots follow.
     */
    private ArrayList<View> arrayList;  //按照每页十个表情进行切割的表情集合
    private InterfaceComicWidget listener;
    private final int BASE_EMOJI_ITEM_COUNT = 10; //每页显示十个表情
    private List<ResList> arraysEmojiList;  //每个面板上表情集合
    private ComicLoadingWidget comicLoadingWidget;//loading块

    /**
     * The context must be an Activity, since it is cast so the page build can be posted to the UI
     * thread.
     */
    public ComicViewPagerItemView(Context context, final List<ResList> arraysEmoji, InterfaceComicWidget listener) {
        super(context);
        this.listener = listener;
        vp = (ViewPager) getView().findViewById(R.id.emoji_view_pager);
        comicLoadingWidget = (ComicLoadingWidget) getView().findViewById(R.id.comicLoadingWidget);
        dotsPage = (LinearLayout) getView().findViewById(R.id.emoji_dots_layout);
        // Integer division runs first: a value of 1080 gives 1080 / 5 = 216, then 216 * 2 = 432
        // pixels of height.
        vp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getWidthPixels() / 5 * 2)); //设置Item高度
        // An empty list stops here, so the pager keeps its height but arraysEmojiList stays null
        // and no adapter or dots are set.
        if (arraysEmoji.size() == 0) {
             return;
        } else {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is held by reference, so clearData later empties the caller's list
                    // as well.
                    arraysEmojiList = arraysEmoji;
                    arrayList = new ArrayList<>();
                    // Number of full pages; 23 items give 23 / 10 = 2 full pages, covering indexes
                    // 0–9 and 10–19.
                    int result = arraysEmojiList.size() / BASE_EMOJI_ITEM_COUNT;
                    for (int i = 0; i < result; i++) {
                        ComicItemView view = new ComicItemView(getContext(), arraysEmojiList.subList(i * BASE_EMOJI_ITEM_COUNT, (i + 1) * BASE_EMOJI_ITEM_COUNT), ComicViewPagerItemView.this.listener);
                        arrayList.add(view.getView());
                    }

                    // A remainder adds one short page; for 23 items that is subList(20, 23), which
                    // makes 3 pages and 3 dots. An exact multiple such as 20 adds nothing.
                    if (arraysEmojiList.size() % BASE_EMOJI_ITEM_COUNT > 0) {
                        ComicItemView view = new ComicItemView(getContext(), arraysEmojiList.subList(result * BASE_EMOJI_ITEM_COUNT, arraysEmojiList.size()), ComicViewPagerItemView.this.listener);
                        arrayList.add(view.getView());
                    }
                    // initDots reads the page count from this adapter, so the adapter must be set
                    // before the dots are built.
                    vp.setAdapter(new ViewPagerAdapter(arrayList, null));
                    vp.setOffscreenPageLimit(0);
                    vp.addOnPageChangeListener(ComicViewPagerItemView.this);
                    initDots();
                }
            });
        }
    }

    public ViewPager getVp() {
        return vp;
    }

    public void setVp(ViewPager vp) {
        this.vp = vp;
    }

    public List<ResList> getArraysEmojiList() {
        return arraysEmojiList;
    }

    public void setArraysEmojiList(List<ResList> arraysEmojiList) {
        this.arraysEmojiList = arraysEmojiList;
    }

    public ComicLoadingWidget getComicLoadingWidget() {
        return comicLoadingWidget;
    }

    /**
     * Hides the pager and dots behind the loading widget; hideLoadingWidget reverses all three
     * visibilities.
     */
    public void showLoadingWidget() {
        comicLoadingWidget.setVisibility(View.VISIBLE);
        vp.setVisibility(View.GONE);
        dotsPage.setVisibility(View.GONE);
    }

    public void hideLoadingWidget() {
        comicLoadingWidget.setVisibility(View.GONE);
        vp.setVisibility(View.VISIBLE);
        dotsPage.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the pages from the current arraysEmojiList in the same way as the constructor, so
     * that list must already have been set by the constructor or by setArraysEmojiList.
     */
    public void reInitData() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayList = new ArrayList<>();
                int result = ComicViewPagerItemView.this.arraysEmojiList.size() / BASE_EMOJI_ITEM_COUNT;
                for (int i = 0; i < result; i++) {
                    ComicItemView view = new ComicItemView(getContext(), ComicViewPagerItemView.this.arraysEmojiList.subList(i * BASE_EMOJI_ITEM_COUNT, (i + 1) * BASE_EMOJI_ITEM_COUNT), ComicViewPagerItemView.this.listener);
                    arrayList.add(view.getView());
                }

                if (ComicViewPagerItemView.this.arraysEmojiList.size() % BASE_EMOJI_ITEM_COUNT > 0) {
                    ComicItemView view = new ComicItemView(getContext(), ComicViewPagerItemView.this.arraysEmojiList.subList(result * BASE_EMOJI_ITEM_COUNT, ComicViewPagerItemView.this.arraysEmojiList.size()), ComicViewPagerItemView.this.listener);
                    arrayList.add(view.getView());
                }
                vp.setAdapter(new ViewPagerAdapter(arrayList, null));
                vp.setOffscreenPageLimit(0);

                vp.addOnPageChangeListener(ComicViewPagerItemView.this);
                initDots();
            }
        });
    }

    /**
     * Empties the held list in place and rebuilds, which leaves an adapter with no pages and an
     * empty dot row. It does nothing if no list was ever set.
     */
    public void clearData() {
        if (this.arraysEmojiList == null) {
            return;
        }
        this.arraysEmojiList.clear();
        reInitData();
    }

    @Override
    public View setContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.widget_comic_dot_viewpager, null);
    }

    /**
     * Adds one dot per adapter page, the first red and the rest gray, to match the pager starting
     * on page 0. The padding is 8 raw pixels, since setPadding takes pixels.
     */
    private void initDots() {
        dotsPage.removeAllViews();
        int paddingImage = 8;
        for (int i = 0; i < vp.getAdapter().getCount(); i++) {
            ImageView dotItem = new ImageView(getContext());
            dotItem.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dotItem.setScaleType(ImageView.ScaleType.MATRIX);
            dotItem.setPadding(paddingImage, paddingImage, paddingImage, paddingImage);
            dotItem.setImageResource(i == 0 ? R.drawable.guide_dot_red : R.drawable.guide_dot_gray);

            // The tag holds the page index of this dot.
            dotItem.setTag(i);
            dotsPage.addView(dotItem);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentDot(position);
    }

    /**
     * Paints the dot at position red and every other dot gray; a position outside the adapter's
     * page range is ignored.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position >= vp.getAdapter().getCount() || dotsPage == null) {
            return;
        }
        for (int i = 0; i < dotsPage.getChildCount(); i++) {
            ImageView iv = (ImageView) dotsPage.getChildAt(i);
            iv.setImageResource(i == position ? R.drawable.guide_dot_red : R.drawable.guide_dot_gray);
        }
    }


    private class AsyncEmojiDateTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            return true;
        }

        @Override
        protected void onPostExecute(Boolean splashResult) {
            super.onPostExecute(splashResult);
        }
    }


}
