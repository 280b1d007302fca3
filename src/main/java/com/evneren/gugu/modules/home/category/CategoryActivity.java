/*
 * Shows the category list full screen: it wires a back title bar and places a CategoryFragment
 * without its top margin into the container.
 */
package com.evneren.gugu.modules.home.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;

public class CategoryActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(v -> onBackPressed());
        // Skipped after recreation because the fragment manager restores the existing fragment,
        // and adding again would stack a second copy; commitNow applies the transaction before
        // onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.discover_container, CategoryFragment.getInstance(false)).commitNow();
        }
    }

    @Override
    public String getPageName() {
        return "1tjfl";
    }
}
