/*
 * Shows the works of one Category in two tabs, by popularity and by latest update, each a
 * ComicListFragment in a ViewPager. The Category comes from the intent, or on re-creation from the
 * saved state. If it is missing, the screen reports the error and closes. A filter button in the
 * title bar opens a popup list of type labels. Picking a label updates the button text and posts a
 * FilterEvent on the default EventBus, which the tab fragments use to reload.
 */
package com.evneren.gugu.modules.home.categorydetail.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.home.category.data.Category;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CategoryComicListActivity extends BaseActivity {
    /**
     * This key holds the Parcelable Category in both the intent and the saved state.
     */
    private static final String EXTRA_CATEGORY = "extra_category";
    private static final String EXTRA_FILTER_TYPE = "extra_filter_type";

    /**
     * These are the values carried by FilterEvent.filter and passed on as the fragments' filter
     * id.
     */
    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_COMIC = 1;
    public static final int FILTER_TYPE_DRAMA = 2;
    public static final int FILTER_TYPE_MOVIE = 3;

    /**
     * These are the tab titles, and their order matches the fragments created in onCreate.
     */
    private final String[] mTitleList = {"人气","更新"};
    /**
     * The popup shows these labels, and the chosen label is matched back to a filter constant by
     * comparing text with these entries.
     */
    private final String[] mFilterList = {"全部","漫画","漫剧","对话剧"};

    /**
     * This puts the category and the default filter type into the intent extras and starts the
     * activity.
     */
    public static void open(@NonNull Context context, @NonNull Category category, @FilterType int defFilterType) {
        Intent intent = new Intent(context, CategoryComicListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_FILTER_TYPE, defFilterType);
        context.startActivity(intent);
    }

    public static void open(@NonNull Context context, @NonNull Category category) {
        open(context, category, FILTER_TYPE_ALL);
    }

    private TextView mFilterTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_comic_list);

        final Category category;
        // A fresh launch reads the intent, and a re-created activity reads the bundle that
        // onSaveInstanceState filled.
        if (savedInstanceState == null) {
            category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        } else {
            category = savedInstanceState.getParcelable(EXTRA_CATEGORY);
        }

        // Without a category there is no title or tag id, so the error is reported to Bugly and
        // the activity closes. The return stops the views from being set up.
        if (category == null) {
            CrashReport.postCatchedException(new IllegalArgumentException("Category required!"));
            finish();
            return;
        }

        final TextActionTitleBar textActionTitleBar = findViewById(R.id.title_bar);
        textActionTitleBar.setTitle(category.name);

        mFilterTextView = textActionTitleBar.getTextActionView();
        // The arrow icon is tinted, but only when it loaded. A null drawable simply leaves no icon
        // on the right.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_xz_down);
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_222222), PorterDuff.Mode.SRC_ATOP);
        }
        mFilterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mFilterTextView.setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
        // This starting label equals mFilterList[0], so the popup first marks "全部" as checked.
        mFilterTextView.setText("全部");

        textActionTitleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("sy25");
                showFilterPopWindow();
            }
        });

        textActionTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both tabs start unfiltered with filter id 0 and differ only in their tab type.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ComicListFragment.create(this, category.id, 0, ComicListFragment.TYPE_HOT));
        fragmentList.add(ComicListFragment.create(this, category.id, 0, ComicListFragment.TYPE_NEW));

        final ViewPager viewPager = findViewById(R.id.view_pager);
        // With two pages, this keeps both fragments in memory instead of destroying the one off
        // screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerStateFragmentAdapter(
                getSupportFragmentManager(),
                mTitleList,
                fragmentList,
                this
        ));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int pos) {
                // Position 1 is the "更新" tab, so only switching to it is tracked.
                if (pos == 1) {
                    AnalyticsUtil.trackEvent("sy26");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        final MPagerSlidingTabStrip pagerSlidingTabStrip = findViewById(R.id.tabStrip);
        pagerSlidingTabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The category is copied from the intent instead of from any saved bundle. A re-created
        // activity still has the same intent, so it writes the same value each time.
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        outState.putParcelable(EXTRA_CATEGORY, category);
    }

    private void showFilterPopWindow() {
        final PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);

        // The current button text decides which row is checked, so the popup reflects the last
        // choice.
        String localTitle = mFilterTextView.getText().toString();
        List<String> strings = Arrays.asList(mFilterList);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.list_popup_unit_item, strings));
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.color_bdbdbd)));
        listView.setDividerHeight(1);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(strings.indexOf(localTitle), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String newTitle = (String) adapterView.getAdapter().getItem(i);
                mFilterTextView.setText(newTitle);
                FilterEvent event = new FilterEvent();
                // If the text matches no label, event.filter keeps its default of 0, which is
                // FILTER_TYPE_ALL.
                if (TextUtils.equals(mFilterList[0], newTitle)) {
                    event.filter = FILTER_TYPE_ALL;
                } else if (TextUtils.equals(mFilterList[1], newTitle)) {
                    event.filter = FILTER_TYPE_COMIC;
                } else if (TextUtils.equals(mFilterList[2], newTitle)) {
                    event.filter = FILTER_TYPE_MOVIE;
                } else if (TextUtils.equals(mFilterList[3], newTitle)) {
                    event.filter = FILTER_TYPE_DRAMA;
                }
                // Every ComicListFragment that is registered at this moment receives the event and
                // reloads its first page.
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
            }
        });

        popupWindow.setContentView(listView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is a fixed 65dp wide.
        popupWindow.setWidth(ScreenUtil.dpToPx(65));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.category_filter_bg));
        // The popup is shifted 20dp to the left of the filter text so it lines up under the
        // button.
        PopupWindowCompat.showAsDropDown(popupWindow, mFilterTextView, -ScreenUtil.dpToPx(20), 0, Gravity.START | Gravity.TOP);
    }

    /**
     * This lint-only constraint limits the defFilterType argument of open to the four filter
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FILTER_TYPE_ALL, FILTER_TYPE_COMIC, FILTER_TYPE_DRAMA, FILTER_TYPE_MOVIE})
    @interface FilterType {}

}
