package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.content.Intent;

import com.evneren.gugu.modules.web_h5.WebViewActivity;

/**
 * The income help page: the plain web page screen, opened with the help URL and title.
 */
public class MyIncomeWebHelpActivity extends WebViewActivity {

    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, MyIncomeWebHelpActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("can_scroll", true);
        context.startActivity(intent);
    }
}
