/*
 * Shows one category's ranked comic list, with the category name as the title. The category comes
 * in as a parcelable extra through open() and is saved again in onSaveInstanceState so it survives
 * recreation. Its id goes to a CategoryComicRankFragment as the "arg_tag_id" argument, and that
 * fragment fills the rank container. Without a category the activity reports the error and closes.
 */
package com.evneren.gugu.modules.home.categorydetail.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.home.category.data.Category;
import com.tencent.bugly.crashreport.CrashReport;

public class CategoryRankListActivity extends BaseActivity {
    private static final String EXTRA_CATEGORY = "extra_category";

    /**
     * Both arguments are required: the category must be parcelable because it travels as an intent
     * extra under EXTRA_CATEGORY.
     */
    public static void open(@NonNull final Context context, @NonNull final Category category) {
        Intent intent = new Intent(context, CategoryRankListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        context.startActivity(intent);
    }

    private Category mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_rank_list);

        // A fresh launch reads the category from the intent. A recreated activity reads the copy
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mCategory = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        } else {
            mCategory = savedInstanceState.getParcelable(EXTRA_CATEGORY);
        }

        // A missing category is reported to the crash service rather than thrown. The activity
        // then finishes before any view setup, so the title bar and fragment are never touched.
        if (mCategory == null) {
            CrashReport.postCatchedException(new IllegalArgumentException("Category required!"));
            finish();
            return;
        }
        final Category category = mCategory;

        //noinspection ConstantConditions
        BackTitleBar titleBar = ((BackTitleBar) findViewById(R.id.title_bar));
        titleBar.setTitle(category.name);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The fragment is only added on first creation. After recreation the fragment manager
        // restores the earlier fragment, and a new replace would discard it. commitNow applies the
        // transaction before onCreate returns.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("arg_tag_id", category.id);
            Fragment fragment = Fragment.instantiate(this, CategoryComicRankFragment.class.getName(), bundle);
            //noinspection ConstantConditions
            getSupportFragmentManager().beginTransaction().replace(R.id.rank_container, fragment).commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_CATEGORY, mCategory);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This sets the same value that onCreate already read from this bundle.
        mCategory = savedInstanceState.getParcelable(EXTRA_CATEGORY);
    }
}
